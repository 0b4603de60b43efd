/*
 * Callback contract reporting whether a BLE write succeeded or failed with a fastble exception.
 */
package com.fenmevo.wisdomseal;

import com.clj.fastble.exception.BleException;

public interface BleWriteLintener {
    void onWriteSuccess(String mTo);

    void onWriteFailure(BleException exception);
}
