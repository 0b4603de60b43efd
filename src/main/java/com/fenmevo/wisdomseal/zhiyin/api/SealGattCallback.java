/*
 * Both methods do nothing by default, so a subclass overrides only the events it needs.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

public abstract class SealGattCallback {
    public void onConnectionStateChange(Boolean connected) {

    }

    public void onReceive(byte frameType, ResponseData data) {

    }
}
