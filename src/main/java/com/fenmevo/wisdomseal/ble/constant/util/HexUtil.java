/*
 * Static helpers that convert between bytes and hex text; toBytes reads the text two digits at a
 * time.
 */
package com.fenmevo.wisdomseal.ble.constant.util;

/**
 * 十六进制文本与字节互转,输出为大写、无分隔符。
 */
public class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking after the shift removes sign extension; for example, byte -1 gives F and F
            // rather than a negative index.
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 补足偶数位,如 10 为 "0A",2024 为 "07E8"。
     */
    public static String intToHex(int value) {
        // Negative values give eight digits; for example, -1 gives FFFFFFFF.
        String hex = Integer.toHexString(value).toUpperCase();
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    public static byte[] toBytes(String hex) {
        // An odd trailing digit is ignored, lowercase digits are accepted, and a pair that is not
        // hex throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
