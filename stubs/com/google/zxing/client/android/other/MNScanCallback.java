// Stand-in for MNZXingCode's scan result callback (com.google.zxing.client.android.other, not served).
package com.google.zxing.client.android.other;

import android.content.Intent;

public interface MNScanCallback {
    void onActivityResult(int resultCode, Intent data);
}
