/*
 * Draws a round check box whose look is driven by a progress value from 0 (unchecked) to 1
 * (checked). setChecked updates visibility and calls refreshProgress, which either animates
 * progress through the "progress" property or sets it directly; setProgress then redraws. onDraw
 * paints a background circle, then a coloured disc revealed by a shrinking cleared hole, then
 * optional text or a drawable uncovered by a ring erased outward. Paints are static and shared by
 * all instances, while the two offscreen bitmaps belong to each view and are sized from the size
 * attribute.
 */
package com.fenmevo.wisdomseal.doc.view;

import app.ColorResources;
import app.StyleableRes;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import static com.fenmevo.wisdomseal.doc.utils.DisplayUtils.dpToPx;

public class CheckBox extends View {

    /**
     * The first instance creates all static paints in initPaints. Because strokePaint is shared,
     * its colour is set again before each use in onDraw.
     */
    private static Paint strokePaint;

    /**
     * Per-view offscreen layer of size by size pixels, so clearPaint can cut holes in the disc
     * without touching the view's own canvas.
     */
    private Bitmap checkBitmap;
    private Canvas checkCanvas;

    private boolean checked;
    private Animator animator;
    /**
     * The first half of the range drives the disc fill and the second half drives the ring reveal.
     */
    private float progress;

    private int checkboxColor;
    private int uncheckedColor;
    private int disabledColor;
    private int borderColor;
    /**
     * Direction of the last animation. When it is false, onDraw mirrors progress so the pulse
     * plays the same way in both directions.
     */
    private boolean forward = true;
    private boolean drawBackground;
    private boolean attached;
    private int size;
    private int offset;
    private boolean invisibleWhenUnchecked;

    private static Paint clearPaint;
    private static Paint ringPaint;
    private static Paint fillPaint;
    private static TextPaint textPaint;

    private Bitmap ringBitmap;
    private Canvas ringCanvas;

    private StaticLayout textLayout;
    private float textLineLeft;
    private float textLineWidth;
    private float textLineBottom;
    private Drawable checkedDrawable;

    private boolean showBorderWhenChecked;

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * size is read before initPaints because both bitmaps are sized from it; it defaults to 22 dp.
     */
    public CheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.CheckBox);
        checkboxColor = a.getColor(StyleableRes.CheckBox_checkbox_color, getResources().getColor(ColorResources.stress_clickable));
        uncheckedColor = a.getColor(StyleableRes.CheckBox_unchecked_color, getResources().getColor(ColorResources.stress_text));
        disabledColor = a.getColor(StyleableRes.CheckBox_disabled_color, getResources().getColor(ColorResources.weaken_divider_block_with_text));
        borderColor = a.getColor(StyleableRes.CheckBox_border_color, Color.WHITE);
        size = a.getDimensionPixelSize(StyleableRes.CheckBox_checkbox_size, dpToPx(22));
        invisibleWhenUnchecked = a.getBoolean(StyleableRes.CheckBox_invisible_in_unchecked_state, false);
        checkedDrawable = a.getDrawable(StyleableRes.CheckBox_checked_drawable);
        showBorderWhenChecked = a.getBoolean(StyleableRes.CheckBox_show_border_in_check_state, false);

        a.recycle();

        initPaints();
    }

    private void animateProgress(boolean forward) {
        Log.e("donm","1111111111111111111111111" + forward);
        this.forward = forward;
        // ObjectAnimator finds setProgress and getProgress by the name "progress", so renaming
        // those methods stops the animation. It animates from the current value to 1 or 0 over 300
        // ms.
        animator = ObjectAnimator.ofFloat(this, "progress", forward ? 1 : 0);
        animator.setDuration(300);
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null)
            animator.cancel();
    }

    private void initPaints() {

        // A null fillPaint marks the first instance, and all static paints are created together
        // here.
        if (fillPaint == null) {

            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);//此构造方法可以抗锯齿
            textPaint.setColor(Color.WHITE);//字体颜色
            textPaint.setTextSize(dpToPx(16));

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            clearPaint.setColor(0);
            // CLEAR mode erases pixels in the offscreen bitmaps instead of painting a colour.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            ringPaint.setColor(0);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(dpToPx(28));
            ringPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(dpToPx(2));
        }
        strokePaint.setColor(borderColor);

        // The 1 dp offset shifts checkedDrawable down when it is drawn.
        setCheckOffset(dpToPx(1));
        setDrawBackground(true);
        checkBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        checkCanvas = new Canvas(checkBitmap);

        ringBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        ringCanvas = new Canvas(ringBitmap);

    }

    /**
     * When the view is not attached or no animation is wanted, any running animation is cancelled
     * and progress jumps to 1 or 0.
     */
    public void refreshProgress(boolean animation) {
        if (attached && animation) {
            animateProgress(checked);
        } else {
            cancelAnimation();
            setProgress(checked ? 1.0f : 0.0f);
        }
    }

    public void setChecked(boolean value, boolean animation) {
        // Repeating the current state does nothing, so no animation restarts.
        if (value == checked) {
            return;
        }
        checked = value;
        if (!checked) {
            // Unchecking hides the view only when invisible_in_unchecked_state is set, and
            // checking always shows it. A hidden view returns early in onDraw, so the unchecking
            // animation is not seen.
            if (invisibleWhenUnchecked) {
                setVisibility(View.INVISIBLE);
            }
        } else {
            setVisibility(View.VISIBLE);
        }
        refreshProgress(animation);
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing when the view is not visible, or when the background is off and progress
        // is exactly 0, since nothing would show.
        if (getVisibility() != View.VISIBLE || !drawBackground && progress == 0.0) {
            return;
        }

        checkBitmap.eraseColor(0);
        // cx and cy start as half the content width and height, and rad is the smaller of the two.
        // They then become the top-left of a 2·rad square centred in the content. Example: 60×40
        // content with no padding gives rad 20, cx 10 and cy 0.
        int cx = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int cy = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        float rad = Math.min(cx, cy);

        cx = getPaddingLeft() + cx - (int)rad;
        cy = getPaddingTop() + cy - (int)rad;

        float progressToUse = progress;
        float progress1;
        float progress2;
        float progress3;

        // progress1 rises from 0 to 1 while progress goes from 0 to 0.5, then stays at 1.
        // progress2 stays 0 until 0.5, then rises to 1. Example: progress 0.75 gives progress1 1
        // and progress2 0.5.
        if (progress >= 0.5f) {
            progress1 = 1.0f;
        } else {
            progress1 = progress / 0.5f;
        }
        if (progress < 0.5f) {
            progress2 = 0.0f;
        } else {
            progress2 = (progress - 0.5f) / 0.5f;
        }

        if (!forward) {
            progressToUse = 1.0f - progressToUse;
        }

        // progress3 is the background radius. It shrinks by 2 dp over the first 20% and grows back
        // over the next 20%, giving a short pulse. Example: at 0.1 with density 1 it is rad - 1.
        if (progressToUse < 0.2f) {
            progress3 = rad - dpToPx(2) * progressToUse / 0.2f;
        } else if (progressToUse < 0.4f) {
            progress3 = rad - (dpToPx(2) - dpToPx(2) * (progressToUse - 0.2f) / 0.2f);
        } else {
            progress3 = rad;
        }

        if (drawBackground) {
            fillPaint.setColor(uncheckedColor);
            strokePaint.setColor(borderColor);
            canvas.drawCircle(cx + rad, cy + rad, progress3 - dpToPx(1), fillPaint);
            canvas.drawCircle(cx + rad, cy + rad, progress3 - dpToPx(1), strokePaint);

        }

        fillPaint.setColor(isEnabled() ? checkboxColor : disabledColor);

        // The disc is filled, then a concentric hole is cleared whose radius shrinks as progress1
        // rises; at progress1 = 1 the hole is gone. With showBorderWhenChecked both circles are
        // 1.2 dp smaller, so the border drawn behind stays visible.
        checkCanvas.drawCircle(rad, rad, showBorderWhenChecked ? rad - dpToPx(1.2f) : rad, fillPaint);
        checkCanvas.drawCircle(rad, rad,
                showBorderWhenChecked ? (rad - dpToPx(1.2f)) * (1.0f - progress1) : rad * (1.0f - progress1), clearPaint);

        canvas.drawBitmap(checkBitmap, cx, cy, null);

        ringBitmap.eraseColor(0);
        if (textLayout != null) {
            ringCanvas.save();
            ringCanvas.translate(rad - textLineWidth / 2, rad - textLineBottom / 2);
            textLayout.draw(ringCanvas);
            ringCanvas.restore();
        } else if (checkedDrawable != null) {
            int w = checkedDrawable.getIntrinsicWidth();
            int h = checkedDrawable.getIntrinsicHeight();
            // Centring uses the view's measured size in ring-bitmap coordinates. These match view
            // coordinates when cx and cy are 0, that is with no padding and a square content area.
            int x = (getMeasuredWidth() - w) / 2;
            int y = (getMeasuredHeight() - h) / 2;
            checkedDrawable.setBounds(x, y + offset, x + w, y + h + offset);
            checkedDrawable.draw(ringCanvas);
        }
        // A stroke of width rad at radius rad/2 + rad·progress2 clears the band from rad·progress2
        // to rad·(1 + progress2). At 0 this erases the whole icon, at 0.5 it leaves the inner half
        // visible, and at 1 it lies fully outside the disc.
        ringPaint.setStrokeWidth(rad);
        ringCanvas.drawCircle(rad, rad, (rad / 2 + rad * progress2), ringPaint);
        canvas.drawBitmap(ringBitmap, cx, cy, null);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setCheckOffset(int value) {
        offset = value;
    }

    public void setDrawBackground(boolean value) {
        drawBackground = value;
    }

    @SuppressWarnings("SameParameterValue")
    public void setNormalColor(int value) {
        checkboxColor = value;
    }

    /**
     * The animator calls this every frame; invalidate schedules the redraw that reads the new
     * value.
     */
    public void setProgress(float value) {
        progress = value;
        invalidate();
    }

    @SuppressWarnings("SameParameterValue")
    public void setSize(int value) {
        size = value;
    }

    /**
     * Null or empty text leaves any earlier layout in place. Only the first line's metrics of a
     * layout 100 dp wide are used for centring, and text takes precedence over checkedDrawable in
     * onDraw.
     */
    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            textLayout = new StaticLayout(text, textPaint, dpToPx(100), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            if (textLayout.getLineCount() > 0) {
                textLineLeft = textLayout.getLineLeft(0);
                textLineWidth = textLayout.getLineWidth(0);
                textLineBottom = textLayout.getLineBottom(0);
                invalidate();
            }else {
                textLayout = null;
            }
        }
    }

}
