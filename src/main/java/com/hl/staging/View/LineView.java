/*
 * Draws one green 4 px line between two points fixed in the constructor, in the view's own
 * coordinates. Showing a different line means creating a new view.
 */
package com.hl.staging.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 盖章位置的移动轨迹：(x1, y1) 到 (x2, y2) 的一条线
 */
public class LineView extends View {
    private final int x1, y1, x2, y2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineView(Context context, int x1, int y1, int x2, int y2) {
        super(context);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }
}
