/*
 * Draws a ring gauge: a background arc over the whole configured sweep, then a progress arc
 * covering the same share of that sweep as progressNum is of maxNum. Colors, stroke width and
 * angles come from XML attributes, and both paints share one round-capped stroke.
 */
package com.fenmevo.wisdomseal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.StyleableRes;

/**
 * 圆形进度条（视频压缩进度）
 */
public class CircleBarView extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float barWidth;
    private float startAngle;
    private float sweepAngle;
    private float maxNum = 100;
    private float progressNum;

    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.CircleBarView);
        // Defaults when an attribute is absent: 10 px wide, light gray and green, starting at 0°
        // (three o'clock) and sweeping a full 360°.
        barWidth = a.getDimension(StyleableRes.CircleBarView_bar_width, 10);
        bgPaint.setColor(a.getColor(StyleableRes.CircleBarView_bg_color, Color.LTGRAY));
        progressPaint.setColor(a.getColor(StyleableRes.CircleBarView_progress_color, Color.GREEN));
        startAngle = a.getFloat(StyleableRes.CircleBarView_start_angle, 0);
        sweepAngle = a.getFloat(StyleableRes.CircleBarView_sweep_angle, 360);
        a.recycle();
        for (Paint p : new Paint[]{bgPaint, progressPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(barWidth);
            p.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    public void setMaxNum(float maxNum) {
        this.maxNum = maxNum;
    }

    /**
     * @param progressNum 当前进度（0到maxNum）
     * @param time        动画时长（毫秒），0为立即显示
     */
    public void setProgressNum(float progressNum, int time) {
        // Clamped to 0..maxNum, e.g. 150 of 100 draws a full arc; a positive time only delays one
        // redraw, and no frames are drawn in between.
        this.progressNum = Math.max(0, Math.min(progressNum, maxNum));
        if (time > 0) {
            postInvalidateDelayed(time);
        } else {
            postInvalidate();
        }
    }

    public float getProgressNum() {
        return progressNum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = barWidth / 2;
        // The half-stroke inset keeps the thick line inside the bounds; a non-square view draws an
        // oval.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(rect, startAngle, sweepAngle, false, bgPaint);
        // A maxNum of 0 or less skips the division; e.g. 25 of 100 with a 360° sweep draws 90°.
        if (maxNum > 0) {
            canvas.drawArc(rect, startAngle, sweepAngle * progressNum / maxNum, false, progressPaint);
        }
    }
}
