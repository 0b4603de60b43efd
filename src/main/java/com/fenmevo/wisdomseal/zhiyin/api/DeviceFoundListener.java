/*
 * Receives each matching device that a scan started by SealBleManager finds.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

public abstract class DeviceFoundListener {


    public abstract void onReceive(ScannedDevice device);
}
