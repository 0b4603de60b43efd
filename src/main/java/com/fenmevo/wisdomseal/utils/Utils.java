/*
 * Decode builds text with the platform default charset, UTF-8 on Android, and maps null to "";
 * getString reads a string resource.
 */
package com.fenmevo.wisdomseal.utils;

import android.content.Context;

public class Utils {

    /**
     * 设备回传的字节转为文本
     */
    public static String Decode(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return new String(bytes);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
