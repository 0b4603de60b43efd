/*
 * Writes a text command to a BLE device through the FastBle manager, encoded as ASCII bytes, on
 * the fixed service ffe0 and characteristic ffe1. The outcome goes to the callback.
 */
package com.fenmevo.wisdomseal.utils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;

import java.nio.charset.StandardCharsets;

/**
 * 向群杰印章写 ASCII 指令(服务 ffe0,特征 ffe1)。
 */
public class BleUtil {
    public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";

    public static void send(BleDevice bleDevice, String command, BleWriteCallback callback) {
        // Hex-text commands go out as their characters, not as decoded bytes: EE00040500FF is sent
        // as 12 ASCII bytes.
        BleManager.getInstance().write(bleDevice, SERVICE_UUID, CHARACTERISTIC_UUID,
                command.getBytes(StandardCharsets.US_ASCII), callback);
    }
}
