/*
 * Turns text into an encrypted string and back. The text's bytes are Base64-encoded, ended with
 * ";", padded with "i" to a multiple of 32 bytes, AES-CBC encrypted and Base64-encoded again.
 * Decryption undoes each step, cutting at the first ";" before the last Base64 decode. jiami and
 * jiemi use the built-in key, while updateJiami and updateJiemi take the key from the caller, and
 * every cipher here uses the same fixed IV.
 */
package com.fenmevo.wisdomseal.utils.update;

import android.util.Base64;

import com.fenmevo.wisdomseal.utils.Base64Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密/解密
 */
public class AES {

    // 解密
    public static String Decrypt(String value) throws Exception {

        // NoPadding needs the ciphertext to be whole 16-byte blocks, and any failure in decoding
        // or decryption is caught and becomes null.
        try {
            byte[] raw = "AES_KEY_16_CHARS".getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec("Aze@tmf09~SdfdsL".getBytes()));//使用CBC模式，需要一个向量iv，可增加加密算法的强度
            byte[] encrypted1 = Base64Utils.getFromBASE64Byte(value);
            // For input from Encrypt(byte[]), the PKCS5 block added there stays in this output,
            // but it falls after the ";" marker, so jiemi's cut drops it.
            byte[] original = cipher.doFinal(encrypted1);
            String originalString = new String(original);
            return originalString;
        } catch (Exception ex) {
            return null;
        }
    }

    // 加密
    public static String Encrypt(byte[] clearArray) throws Exception {
        // PKCS5Padding accepts any length, and the Base64.DEFAULT output contains line breaks,
        // which jiami removes.
        byte[] raw = "AES_KEY_16_CHARS".getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec("Aze@tmf09~SdfdsL".getBytes()));//使用CBC模式，需要一个向量iv，可增加加密算法的强度
        byte[] encryptedData = cipher.doFinal(clearArray);
        byte[] encryptedByte = android.util.Base64.encode(encryptedData, Base64.DEFAULT);
        String encryptedStr = new String(encryptedByte);
        return encryptedStr;
    }

    // Base64编码后以";"结尾，再用"i"补齐到32的倍数
    private static byte[] coverBase64To32(byte[] data) {
        // Example: "abc" encodes to "YWJj" plus the newline Base64.DEFAULT appends, which is 5
        // characters, and 6 with ";", so 26 "i" follow for 32 in total. All characters are ASCII,
        // so the byte count matches, and a multiple of 32 also fits the 16-byte blocks that the
        // NoPadding Encrypt requires.
        byte[] base64Data = Base64.encode(data, Base64.DEFAULT);
        String str = new String(base64Data).concat(";");
        int remainder = str.length() % 32;
        if (remainder > 0) {
            int count = 32 - remainder;
            for (int i = 0; i < count; i++) {
                str = str + "i";
            }
        }
        return str.getBytes();
    }

    /**
     * If Encrypt throws, result is still "" and that empty string is returned.
     */
    public static String jiami(String str) {
        String result = "";
        try {
            result = Encrypt(coverBase64To32(transInputstreamToBytes(new ByteArrayInputStream(str.getBytes()))));
            return result.replaceAll("\r|\n", "");
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    public static String jiemi(String str) {
        try {
            byte[] data = transInputstreamToBytes(new ByteArrayInputStream(str.getBytes()));
            // When Decrypt returns null, indexOf throws and the catch returns null. A ";" at
            // position 0, or no ";" at all, leaves the whole string for decoding.
            String decrypted = Decrypt(new String(data));
            // 去掉";"之后的补齐内容
            return Base64Utils.getFromBASE64gbkString(decrypted.indexOf(";") > 0 ? decrypted.substring(0, decrypted.indexOf(";")) : decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads 4096-byte chunks until read returns 0 or -1. It returns null after an IOException and
     * leaves the given stream open.
     */
    public static byte[] transInputstreamToBytes(InputStream stream) {
        byte[] result = null;
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (true) {
                int read = stream.read(buffer, 0, 4096);
                if (read <= 0) {
                    break;
                }
                out.write(buffer, 0, read);
                out.flush();
            }
            result = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Uses the NoPadding Encrypt with the caller's key, so line breaks are kept, and failures give
     * "".
     */
    public static String updateJiami(String str, String key) {
        try {
            return Encrypt(coverBase64To32(transInputstreamToBytes(new ByteArrayInputStream(str.getBytes()))), key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String updateJiemi(String str, String key) {
        try {
            byte[] data = transInputstreamToBytes(new ByteArrayInputStream(str.getBytes()));
            String decrypted = Decrypt(new String(data), key);
            // 去掉";"之后的补齐内容
            return Base64Utils.getFromBASE64gbkString(decrypted.indexOf(";") > 0 ? decrypted.substring(0, decrypted.indexOf(";")) : decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 使用指定秘钥解密
    public static String Decrypt(String value, String key) throws Exception {
        // Because NoPadding checks no padding, a wrong key of valid length gives garbage text, not
        // null.
        try {
            byte[] raw = key.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec("Aze@tmf09~SdfdsL".getBytes()));
            byte[] original = cipher.doFinal(Base64Utils.getFromBASE64Byte(value));
            return new String(original);
        } catch (Exception ex) {
            return null;
        }
    }

    // 使用指定秘钥加密
    public static String Encrypt(byte[] clearArray, String key) throws Exception {
        // clearArray's length must be a multiple of 16, or doFinal throws and the exception
        // reaches the caller.
        byte[] raw = key.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NOPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec("Aze@tmf09~SdfdsL".getBytes()));
        byte[] encryptedByte = Base64.encode(cipher.doFinal(clearArray), Base64.DEFAULT);
        return new String(encryptedByte);
    }
}
