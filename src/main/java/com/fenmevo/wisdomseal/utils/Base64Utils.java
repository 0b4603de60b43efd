/*
 * Converts between text, bytes and Base64 using android.util.Base64. Each method that takes a
 * String returns null for null input and for any exception, such as invalid Base64 or an
 * unsupported charset.
 */
package com.fenmevo.wisdomseal.utils;

import android.util.Base64;

import logging.Logger;

public class Base64Utils {

    /**
     * 字符串(utf-8)转成BASE64字节
     */
    public static byte[] getFromBASE64ByteEncodeByte(String base64string) {

        if (base64string == null) {
            return null;
        }
        try {

            byte[] b_base64string = base64string.getBytes("utf-8");
            return Base64.encode(b_base64string, Base64.NO_WRAP);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes with DEFAULT flags, reading the text with the platform charset; invalid input throws
     * IllegalArgumentException and yields null.
     */
    public static byte[] getFromBASE64Byte(String base64string) {

        if (base64string == null) {
            return null;
        }
        try {

            return Base64.decode(base64string.getBytes(), Base64.DEFAULT);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes the Base64 and interprets the bytes as GBK text.
     */
    public static String getFromBASE64gbkString(String base64string) {

        if (base64string == null) {
            return null;
        }
        try {

            byte[] temp = Base64.decode(base64string.getBytes(), Base64.DEFAULT);


            return new String(temp, "gbk");

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 从BASE64转换成String(utf-8)
     */
    public static String getFromBASE64StringUtf(String base64string) {

        if (base64string == null) {
            return null;
        }
        try {
            byte[] temp = Base64.decode(base64string.getBytes(), Base64.NO_WRAP);

            return new String(temp, "utf-8");

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * String转BASE64
     */
    public static String getFromBASE64EncodeStr(String string) {
        String base64string;

        if (string == null) {
            return null;
        }
        try {
            // Logs the full input text before encoding it.
            Logger.log("input:" + string);
            byte[] bytes = Base64.encode(string.getBytes("utf-8"), Base64.NO_WRAP);

            base64string = new String(bytes);

            return base64string;

        } catch (Exception e) {


            return null;
        }
    }

    /**
     * 字节数组转BASE64
     */
    public static String getFromBASE64StringEncode(byte[] bytes) {
        String base64string;
        if (bytes.length < 0) {
            return null;
        }
        try {

            byte[] temp = Base64.encode(bytes, Base64.NO_WRAP);

            base64string = new String(temp);

            return base64string;
        } catch (Exception e) {

            return null;
        }
    }
}
