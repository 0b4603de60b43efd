/*
 * Draws a vertical track with a round thumb and turns touch positions into a progress value. Touch
 * down and move set the progress and report it each time. Lift or cancel reports the last value as
 * the end of the drag.
 */
package com.hl.staging.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖向滑条：进度 0-100，顶端为 100
 */
public class VerticalSeekBar extends View {
    private float progress;
    /**
     * Volatile, so dragging can be switched on or off from another thread.
     */
    private volatile boolean dragable = true;
    private OnStateChangeListener onStateChangeListener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(8);
        thumbPaint.setColor(Color.rgb(0xFF, 0x8A, 0x00));
    }

    /**
     * Stores the value without clamping it and without notifying the listener.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.onStateChangeListener = listener;
    }

    /**
     * Maps y inside the padded area to 100 at the top and 0 at the bottom. With paddingTop 10 and
     * an inner height of 200, y = 60 gives (1 - 50/200) * 100 = 75. Points outside the area clamp
     * to 0 or 100.
     */
    private float toProgress(float y) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the inner height is not positive, so the current value is kept.
        if (height <= 0) {
            return progress;
        }
        float p = (1 - (y - getPaddingTop()) / height) * 100;
        return Math.max(0, Math.min(100, p));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragable || !isEnabled()) {
            // Returning false leaves the gesture to the parent.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setProgress(toProgress(event.getY()));
                if (onStateChangeListener != null) {
                    onStateChangeListener.OnStateChangeListener(this, progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onStateChangeListener != null) {
                    // Reports the progress from the last down or move; the lift position itself is
                    // not applied.
                    onStateChangeListener.onStopTrackingTouch(this, progress);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float top = getPaddingTop();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        canvas.drawLine(cx, top, cx, top + height, trackPaint);
        // The thumb center uses the same mapping in reverse, and its radius is a third of the view
        // width.
        canvas.drawCircle(cx, top + height * (1 - progress / 100), getWidth() / 3f, thumbPaint);
    }

    public interface OnStateChangeListener {
        void OnStateChangeListener(View v, float progress);

        void onStopTrackingTouch(View v, float progress);
    }
}
