/*
 * A custom view that reads the default display's size in init and prepares a fill paint that
 * erases pixels instead of painting them. onDraw only calls View's own drawing, so the stored size
 * and paint do not affect what is drawn.
 */
package com.fenmevo.wisdomseal.face;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

public class CircleCanvasView extends View {


    private Context context;
    private float width = 0f;
    private float height = 0f;
    private boolean ready = false;
    private Paint paint;

    public CircleCanvasView(Context context) {
        super(context);
        init(context);
    }

    public CircleCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Casts the context to Activity to reach its window manager, so the view throws
     * ClassCastException if it is built with any other kind of context.
     */
    public void init(Context ctx) {
        context = ctx;
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(0);
        // CLEAR mode makes anything drawn with this paint reset its pixels to transparent.
        paint.setXfermode(new PorterDuffXfermode (PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
