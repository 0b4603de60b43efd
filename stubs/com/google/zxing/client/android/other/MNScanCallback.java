// Stand-in for the MNZXingCode scan library's scan-screen callback (not served): the app only
// passes it (ScanManager.startScan) and calls none of its members.
package com.google.zxing.client.android.other;

public interface MNScanCallback {
}
