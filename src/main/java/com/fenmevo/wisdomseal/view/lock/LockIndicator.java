/*
 * Draws a 3×3 grid and fills each dot whose digit, 1 to 9 read row by row, occurs in path; the
 * rest stay gray outlines. Order, repeats and other characters change nothing, as only membership
 * is tested.
 */
package com.fenmevo.wisdomseal.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 设置手势时上方的3×3小图：第一次画的图案经过的格子（数字1到9）填上颜色
 */
public class LockIndicator extends View {
    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_SELECTED = 0xFF1E6FD9;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String path = "";

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param path 经过的格子的数字，如"1235"
     */
    public void setPath(String path) {
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Radius is 0.35 of the smaller cell side and the stroke a quarter of that; a 90×90 view
        // gives 30 px cells, 10.5 px dots and a 2.625 px stroke.
        float radius = Math.min(cellWidth, cellHeight) * 0.35f;
        paint.setStrokeWidth(radius / 4f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Row 1, column 2 looks for '1'+5, which is '6'.
                boolean selected = path.indexOf((char) ('1' + row * 3 + column)) >= 0;
                paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
                canvas.drawCircle(column * cellWidth + cellWidth / 2f, row * cellHeight + cellHeight / 2f, radius, paint);
            }
        }
    }
}
