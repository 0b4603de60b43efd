/*
 * Colors the status bar, and lets content draw under it with matching top padding.
 */
package statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色与沉浸式布局
 */
public class StatusBarUtils {

    /**
     * alpha：0-255，叠加在颜色上的黑色透明度，0为原色
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        // The translucent flag must be off and the system-bar-background flag on for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Darkens by scaling each channel by 1 - alpha/255 and rounding. Color (200, 100, 50) with
        // alpha 51 gives factor 0.8 and (160, 80, 40); alpha 255 gives black.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        window.setStatusBarColor(Color.rgb(red, green, blue));
    }

    /**
     * 内容延伸到状态栏下，并给根布局加上状态栏高度的上边距
     */
    public static void applyStatusBarPadding(Activity activity, View view) {
        if (view == null) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        int height = 0;
        // A missing resource yields id 0, which leaves the extra padding at 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = activity.getResources().getDimensionPixelSize(resourceId);
        }
        // Adds to the existing top padding, so each call on the same view pushes content down
        // again.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }
}
