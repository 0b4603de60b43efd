// Stand-in for android-pdfview (com.joanzapata.pdfview, not served): told the page shown (from 1).
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
