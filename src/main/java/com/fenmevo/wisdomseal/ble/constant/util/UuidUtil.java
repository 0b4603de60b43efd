/*
 * Turns a four-character short UUID into the Bluetooth base UUID ("1000" becomes
 * 00001000-0000-1000-8000-00805f9b34fb); any other string is parsed as a full UUID.
 */
package com.fenmevo.wisdomseal.ble.constant.util;

import java.util.UUID;

public abstract class UuidUtil {

    public static UUID fromShortUuid(String shortUuid) {
        return UUID.fromString(shortUuid.length() == 4? "0000XXXX-0000-1000-8000-00805f9b34fb".replace("XXXX", shortUuid): shortUuid);
    }

}
