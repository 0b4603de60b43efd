// Stand-in for FastBle's com.clj.fastble.callback.BleWriteCallback (vendor fork, not served); the app's callback.* and ble.* copies are this type.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
