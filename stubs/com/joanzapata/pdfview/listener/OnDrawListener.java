// Stand-in for android-pdfview (com.joanzapata.pdfview, not served): lets the app draw over the page shown.
package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
