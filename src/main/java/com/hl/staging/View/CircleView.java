/*
 * Draws a dashed red seal outline, with an optional centered name, into an offscreen bitmap once
 * in the constructor. It then paints that bitmap centered on a point that callers move through
 * bitmapX and bitmapY, followed by invalidate() to repaint.
 */
package com.hl.staging.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 盖章预览的虚线印章框：以 (bitmapX, bitmapY) 为中心画出印章外形与印章名称
 */
public class CircleView extends View {
    public float bitmapX;
    public float bitmapY;
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param shape 1 为方章，其余为圆章或椭圆章（宽高不等时）
     */
    public CircleView(Context context, float x, int y, int shape, int w, int h, String name) {
        super(context);
        bitmapX = x;
        bitmapY = y;
        // Each side is at least 1 px because createBitmap rejects zero or negative sizes.
        bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setColor(Color.RED);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(3);
        outline.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        // Inset by 2 px so the 3 px stroke, which is centered on the path, is not clipped at the
        // bitmap edge.
        RectF rect = new RectF(2, 2, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
        if (shape == 1) {
            canvas.drawRect(rect, outline);
        } else {
            canvas.drawOval(rect, outline);
        }
        if (name != null) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.RED);
            text.setTextAlign(Paint.Align.CENTER);
            // One eighth of the height, with a floor of 10: h = 160 gives 20, and h = 40 gives 10.
            text.setTextSize(Math.max(bitmap.getHeight() / 8f, 10));
            // The baseline sits at the vertical center, so the text appears just above the middle.
            canvas.drawText(name, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, text);
        }
    }

    public float getBitmapWidth() {
        return bitmap.getWidth();
    }

    public float getBitmapHeight() {
        return bitmap.getHeight();
    }

    public float getBitmapY() {
        return bitmapY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Offsets by half the bitmap size so the point becomes the center: a 100 px wide bitmap at
        // bitmapX = 300 starts at x = 250.
        canvas.drawBitmap(bitmap, bitmapX - bitmap.getWidth() / 2f, bitmapY - bitmap.getHeight() / 2f, paint);
    }
}
