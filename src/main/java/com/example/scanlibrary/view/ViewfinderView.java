/*
 * Draws the scanning overlay over the camera preview, reading the framing rectangle from
 * CameraManager on each draw. Outside the frame it paints a mask; inside, while no result bitmap
 * is held, it draws corner marks, a scan-line image moving down 5 px per draw, prompt text picked
 * by ScanTextConfig.mode, and candidate points. Points given to addPossibleResultPoint show bright
 * on the next draw and faded on the one after. Each animated draw schedules a redraw of the frame
 * area 10 ms later.
 */
package com.example.scanlibrary.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.example.scanlibrary.ColorRes;
import com.example.scanlibrary.DrawableRes;
import com.example.scanlibrary.StringRes;
import com.google.zxing.ResultPoint;

import camera.CameraManager;
import config.ScanTextConfig;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

	/**
	 * Static, so each new instance overwrites the value for all instances; it scales text size and
	 * the text offsets below the frame.
	 */
	private static float density;

	/**
	 * Set on the first draw with a non-null frame; after that scanLine only returns to the frame
	 * top when it wraps.
	 */
	boolean boundsInitialized;
	/**
	 * 15 dp in pixels, truncated; at density 2 the corner bars are 30 px long.
	 */
	private int cornerLength;
	private Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;

	private final int resultColor;
	private final int possibleResultColor;
	private int scanLine;
	/**
	 * Points added since the last draw; onDraw swaps in a fresh set so points arriving later go to
	 * the next draw.
	 */
	private Collection possibleResultPoints;
	private Collection lastPossibleResults;
	private int frameBottom;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		float screenDensity = context.getResources().getDisplayMetrics().density;
		density = screenDensity;
		this.cornerLength = ((int) (screenDensity * 15.0F));
		this.paint = new Paint();
		Resources resources = getResources();
		this.maskColor = resources.getColor(ColorRes.viewfinder_mask);
		this.resultColor = resources.getColor(ColorRes.result_view);
		this.possibleResultColor = resources.getColor(ColorRes.possible_result_points);
		this.possibleResultPoints = new HashSet(5);
	}

	/**
	 * Coordinates are treated as offsets from the frame's top-left corner, since onDraw adds
	 * frame.left and frame.top.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		this.possibleResultPoints.add(point);
	}

	/**
	 * Dropping the bitmap switches onDraw back to the mask color and the animated branch, and the
	 * draw that invalidate triggers restarts the 10 ms redraw loop.
	 */
	public void clearResultBitmap() {
		this.resultBitmap = null;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.getInstance().getFramingRect();
		// With no framing rectangle nothing is drawn and no redraw is scheduled, so the animation
		// halts until something else invalidates the view.
		if (frame == null)
			return;
		if (!this.boundsInitialized) {
			this.boundsInitialized = true;
			this.scanLine = frame.top;
			this.frameBottom = frame.bottom;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		Paint framePaint = this.paint;
		int backgroundColor;
		if (this.resultBitmap != null)
			backgroundColor = this.resultColor;
		else
			backgroundColor = this.maskColor;
		framePaint.setColor(backgroundColor);
		// The four rectangles surround the frame; the +1 on the right and bottom leaves the
		// frame's last column and row unmasked.
		canvas.drawRect(0.0F, 0.0F, width, frame.top, this.paint);
		canvas.drawRect(0.0F, frame.top, frame.left, 1 + frame.bottom, this.paint);
		canvas.drawRect(1.0F + frame.right, frame.top, width, 1 + frame.bottom, this.paint);
		canvas.drawRect(0.0F, 1 + frame.bottom, width, height, this.paint);
		if (this.resultBitmap != null) {
			this.paint.setAlpha(255);
			canvas.drawBitmap(this.resultBitmap, frame.left, frame.top, this.paint);
		} else {
			// 画扫描框边上的角，总共8个部分
			this.paint.setColor(Color.parseColor("#d3ae68"));
			// Each corner is two bars inside the frame, one cornerLength wide and 5 px tall, the
			// other 5 px wide and cornerLength tall.
			canvas.drawRect(frame.left, frame.top, frame.left + this.cornerLength, 0.0f + (frame.top + 0 + 0 + 5), this.paint);

			canvas.drawRect(frame.left, frame.top, frame.left + 0 + 5, 0f + frame.top + this.cornerLength, this.paint);

			canvas.drawRect(frame.right - this.cornerLength, frame.top, frame.right, 0f
					+ frame.top + 0 + 5, this.paint);

			canvas.drawRect(frame.right - 0 - 5, frame.top, frame.right, 0f + frame.top
					+ this.cornerLength, this.paint);

			canvas.drawRect(frame.left, frame.bottom - 0 - 5, frame.left + this.cornerLength,
					frame.bottom, this.paint);

			canvas.drawRect(frame.left, frame.bottom - this.cornerLength, (frame.left + 0 + 5),
					frame.bottom, this.paint);

			canvas.drawRect(frame.right - this.cornerLength, frame.bottom - 0 - 5, frame.right,
					frame.bottom, this.paint);

			canvas.drawRect(frame.right - 0 - 5, frame.bottom - this.cornerLength, frame.right,
					frame.bottom, this.paint);
			// 绘制扫描框上下移动的图片
			this.scanLine = (5 + this.scanLine);
			// With top 100 and bottom 400 the line's top runs 105 through 395, then 400 wraps to
			// 100; the 18 px image can reach past the bottom by up to 13 px.
			if (this.scanLine >= frame.bottom)
				this.scanLine = frame.top;
			Rect scanLineRect = new Rect();
			scanLineRect.left = frame.left;
			scanLineRect.right = frame.right;
			scanLineRect.top = this.scanLine;
			scanLineRect.bottom = (18 + scanLineRect.top);

			// A null source rect scales the whole bitmap into the 18 px strip spanning the frame's
			// width.
			Bitmap scanLineBitmap = ((BitmapDrawable) getResources().getDrawable(DrawableRes.qrcode_scan_line)).getBitmap();
			canvas.drawBitmap(scanLineBitmap, null, scanLineRect, this.paint);

			// 根据配置选择底部文字
			if (ScanTextConfig.mode == 1) {

				// Mode 1 draws two centered lines, 30 dp and 60 dp below the frame; setColor with
				// opaque white sets alpha to 255, so setAlpha must follow it, and style 1 is
				// Typeface.BOLD.
				this.paint.setColor(Color.WHITE);
				this.paint.setTextSize(15.0f * density);
				this.paint.setAlpha(64);
				Typeface firstTypeface = Typeface.create("System", 1);
				this.paint.setTypeface(firstTypeface);
				String firstText = getResources().getString(StringRes.scan_text_one);
				float firstTextWidth = this.paint.measureText(firstText);
				canvas.drawText(firstText, (width - firstTextWidth) / 2.0f, frame.bottom + 30.0f * density, this.paint);

				this.paint.setColor(Color.WHITE);
				this.paint.setTextSize(15.0f * density);
				this.paint.setAlpha(64);
				Typeface secondTypeface = Typeface.create("System", 1);
				this.paint.setTypeface(secondTypeface);
				String secondText = getResources().getString(StringRes.scan_text_two);
				float secondTextWidth = this.paint.measureText(secondText);
				canvas.drawText(secondText, (width - secondTextWidth) / 2.0f, frame.bottom + 30.0f * density * 2, this.paint);

			} else if (ScanTextConfig.mode == 0) {
				// Mode 0 draws one string resource and mode 2 the text held in ScanTextConfig; any
				// other mode draws no text.
				this.paint.setColor(Color.WHITE);
				this.paint.setTextSize(15.0f * density);
				this.paint.setAlpha(64);
				Typeface typeface = Typeface.create("System", 1);
				this.paint.setTypeface(typeface);
				String text = getResources().getString(StringRes.scan_text);
				float textWidth = this.paint.measureText(text);
				canvas.drawText(text, (width - textWidth) / 2.0f, frame.bottom + 30.0f * density, this.paint);
			} else if (ScanTextConfig.mode == 2) {
				this.paint.setColor(Color.WHITE);
				this.paint.setTextSize(15.0f * density);
				this.paint.setAlpha(64);
				Typeface typeface = Typeface.create("System", 1);
				this.paint.setTypeface(typeface);
				String text = ScanTextConfig.text;
				float textWidth = this.paint.measureText(text);
				canvas.drawText(text, (width - textWidth) / 2.0f, frame.bottom + 30.0f * density, this.paint);
			}
			// 绘制可能的结果点
			Collection currentPoints = this.possibleResultPoints;
			// Captured before the swap, so the points drawn faded below are the ones drawn bright
			// last time; an empty current set clears them, so a faded dot lasts one draw at most.
			Collection lastPoints = this.lastPossibleResults;
			if (currentPoints.isEmpty()) {
				this.lastPossibleResults = null;
			} else {
				this.possibleResultPoints = new HashSet(5);
				this.lastPossibleResults = currentPoints;
				this.paint.setAlpha(255);
				this.paint.setColor(this.possibleResultColor);
				for (Object item : currentPoints) {
					ResultPoint point = (ResultPoint) item;
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), 6.0f,
							this.paint);
				}
			}
			if (lastPoints != null) {
				this.paint.setAlpha(127);
				this.paint.setColor(this.possibleResultColor);
				for (Object item : lastPoints) {
					ResultPoint lastPoint = (ResultPoint) item;
					canvas.drawCircle(frame.left + lastPoint.getX(), frame.top
							+ lastPoint.getY(), 3.0f,
							this.paint);
				}
			}
			postInvalidateDelayed(10L,
					frame.left,
					frame.top,
					frame.right,
					frame.bottom);
		}
	}
}
