// Stand-in for MNZXingCode's callback of its scanning preview (com.google.zxing.client.android.other,
// not served): a code read from the preview, with the frame it was read in.
package com.google.zxing.client.android.other;

import android.graphics.Bitmap;

public interface OnScanCallback {
    void onScanSuccess(String resultTxt, Bitmap barcode);

    void onFail(String msg);

    void onRestartScan();

    void onStopScan();
}
