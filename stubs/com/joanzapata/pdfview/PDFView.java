// Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview, not served): shows one page of a
// PDF file at a time, fitted to the view, through Android's PdfRenderer; a fling (vertical or
// horizontal, as set) turns the page. load() throws when the file cannot be opened as a PDF.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {
    private final GestureDetector gestures;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private int currentPage;
    private Bitmap pageBitmap;
    private int bitmapPage = -1;
    private OnPageChangeListener onPageChangeListener;
    private OnDrawListener onDrawListener;
    private boolean swipeVertical;
    private boolean swipeEnabled = true;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float velocity = swipeVertical ? velocityY : velocityX;
                if ((swipeVertical ? Math.abs(velocityY) > Math.abs(velocityX) : Math.abs(velocityX) > Math.abs(velocityY))) {
                    showPage(velocity < 0 ? currentPage + 1 : currentPage - 1);
                    return true;
                }
                return false;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener;
        private OnDrawListener onDrawListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private boolean swipeVertical;
        private boolean enableSwipe = true;

        private Configurator(File file) {
            this.file = file;
        }

        /** The page shown first, from 1. */
        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            this.onDrawListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        /** No minimap is drawn in this stand-in. */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            this.swipeVertical = vertical;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            this.enableSwipe = enable;
            return this;
        }

        /**
         * Here the file opens on the calling thread, and a failure is thrown as
         * IllegalStateException; the library decodes the document in a background task and reports
         * completion afterwards.
         */
        public void load() {
            recycle();
            try {
                descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(descriptor);
            } catch (IOException | RuntimeException e) {
                recycle();
                throw new IllegalStateException("cannot open " + file, e);
            }
            PDFView.this.onPageChangeListener = onPageChangeListener;
            PDFView.this.onDrawListener = onDrawListener;
            PDFView.this.swipeVertical = swipeVertical;
            PDFView.this.swipeEnabled = enableSwipe;
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(renderer.getPageCount());
            }
            currentPage = -1;
            showPage(defaultPage - 1);
        }
    }

    private void showPage(int page) {
        if (renderer == null || renderer.getPageCount() == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, renderer.getPageCount() - 1));
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        invalidate();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(page + 1, renderer.getPageCount());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer == null || currentPage < 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (pageBitmap == null || bitmapPage != currentPage) {
            PdfRenderer.Page page = renderer.openPage(currentPage);
            float scale = Math.min(getWidth() / (float) page.getWidth(), getHeight() / (float) page.getHeight());
            if (pageBitmap != null) pageBitmap.recycle();
            pageBitmap = Bitmap.createBitmap(Math.max(1, Math.round(page.getWidth() * scale)),
                    Math.max(1, Math.round(page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
            pageBitmap.eraseColor(Color.WHITE);
            page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            bitmapPage = currentPage;
        }
        float left = (getWidth() - pageBitmap.getWidth()) / 2f;
        float top = (getHeight() - pageBitmap.getHeight()) / 2f;
        canvas.drawBitmap(pageBitmap, left, top, null);
        if (onDrawListener != null) {
            canvas.save();
            canvas.translate(left, top);
            onDrawListener.onLayerDrawn(canvas, pageBitmap.getWidth(), pageBitmap.getHeight(), currentPage + 1);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bitmapPage = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycle();
    }

    private void recycle() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                // already closed
            }
            descriptor = null;
        }
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        bitmapPage = -1;
    }
}
