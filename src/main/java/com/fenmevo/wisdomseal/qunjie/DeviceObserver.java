/*
 * Callback through which ObserverManager hands a FastBle device to each registered listener.
 */
package com.fenmevo.wisdomseal.qunjie;

import com.clj.fastble.data.BleDevice;

public interface DeviceObserver {
    void onDeviceUpdated(BleDevice device);
}
