/*
 * Holds shared display state in static fields; dpToPx converts dp to pixels by multiplying by
 * density and rounding up.
 */
package com.fenmevo.wisdomseal.doc.utils;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

public abstract class DisplayUtils {
    public static float density = 1;
    public static Point screenSize = new Point();
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static int flag = 0;
    public static int dpToPx(float dp) {
        if (dp == 0) {
            return 0;
        }
        // With density 1.5, 3 dp gives ceil(4.5) = 5 pixels, so any nonzero fraction rounds up to
        // a whole pixel.
        return (int) Math.ceil(density * dp);
    }
}
