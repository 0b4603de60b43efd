// Stand-in for the MNZXingCode scan library (not served): what ScanSurfaceView reports.
package com.google.zxing.client.android.other;

import android.graphics.Bitmap;

public interface OnScanCallback {
    /** A code was read: its text and the preview frame it was read from. */
    void onScanSuccess(String message, Bitmap barCode);

    void onFail(String message);

    void onRestartScan();

    void onStopScan();
}
