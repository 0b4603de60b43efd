/*
 * Transparent overlay on the camera preview. focus draws a 200x200 green box around the tap point
 * and, when the camera supports focus areas, maps that box into the camera's -1000..1000
 * coordinates before it starts autofocus. The box stays on screen until hideFocus or
 * setFoucuing(false) is called.
 */
package com.fenmevo.wisdomseal.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机预览上的遮罩层：点按处画对焦框，并让相机对该区域对焦
 */
public class OverCameraView extends View {
    /**
     * Half the side length of the focus box, in view pixels.
     */
    private static final int FOCUS_SIZE = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect touchFocusRect;
    private boolean foucuing;

    public OverCameraView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.GREEN);
    }

    /**
     * 以(x,y)为中心画对焦框，并按该区域自动对焦，结果交给callback
     */
    public void focus(Camera camera, Camera.AutoFocusCallback callback, float x, float y) {
        int left = (int) x - FOCUS_SIZE;
        int top = (int) y - FOCUS_SIZE;
        // Near the edges the box can extend past the view, and toCamera clamps it.
        touchFocusRect = new Rect(left, top, left + 2 * FOCUS_SIZE, top + 2 * FOCUS_SIZE);
        foucuing = true;
        invalidate();
        try {
            Camera.Parameters parameters = camera.getParameters();
            // A maximum of zero focus areas means areas are unsupported. Width and height are
            // checked because toCamera divides by them.
            if (parameters.getMaxNumFocusAreas() > 0 && getWidth() > 0 && getHeight() > 0) {
                // 预览坐标换算到相机的-1000..1000坐标系
                Rect area = new Rect(toCamera(touchFocusRect.left, getWidth()), toCamera(touchFocusRect.top, getHeight()),
                        toCamera(touchFocusRect.right, getWidth()), toCamera(touchFocusRect.bottom, getHeight()));
                List<Camera.Area> areas = new ArrayList<>();
                areas.add(new Camera.Area(area, 1000));
                parameters.setFocusAreas(areas);
                camera.setParameters(parameters);
            }
            // Cancels any running autofocus first so the new area takes effect.
            camera.cancelAutoFocus();
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            Log.e("OverCameraView", "对焦失败: " + e.getMessage());
        }
    }

    private static int toCamera(int value, int size) {
        // Maps 0..size onto -1000..1000. For example, x=540 in a 1080-wide view gives 0, and
        // x=-100 gives -185-1000 = -1185, which is clamped to -1000.
        int v = value * 2000 / size - 1000;
        return Math.max(-1000, Math.min(1000, v));
    }

    public void setFoucuing(boolean foucuing) {
        this.foucuing = foucuing;
    }

    /**
     * 清除对焦框
     */
    public void hideFocus() {
        touchFocusRect = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (foucuing && touchFocusRect != null) {
            canvas.drawRect(touchFocusRect, paint);
        }
    }
}
