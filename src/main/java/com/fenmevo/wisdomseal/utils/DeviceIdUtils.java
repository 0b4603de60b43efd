package com.fenmevo.wisdomseal.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.UUID;

/**
 * Supplies a persisted random device identifier and the local Bluetooth adapter address.
 */
public class DeviceIdUtils {

    /**
     * 本机的唯一编号：首次生成后保存，之后不变
     */
    public static String getDeviceID(Context context) {
        String id = SharedPreferencesTools.getDeviceID(context);
        if (id.isEmpty()) {
            // A random UUID without its dashes gives 32 hex characters. It is saved so later calls
            // return the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesTools.saveDeviceID(context, id);
        }
        return id;
    }

    /**
     * 本机蓝牙地址，蓝牙未打开时为空串
     */
    public static String getBlueDeviceID(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return "";
        }
        String address = adapter.getAddress();
        return address == null ? "" : address;
    }
}
