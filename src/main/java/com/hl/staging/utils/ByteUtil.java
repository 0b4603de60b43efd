/*
 * Static conversions between bytes, hex strings, binary strings and decimal numbers, plus two
 * checksums over hex strings: an additive sum (makeChecksum) and an XOR (yihuo). BlueToothHelper
 * uses hexStr2bytes to turn outgoing hex messages into bytes. Methods differ in letter case and
 * padding: some return uppercase and some lowercase hex, and only a few pad to even or fixed
 * lengths.
 */
package com.hl.staging.utils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class ByteUtil {


    public static String bytes2BinaryStr(byte b) {
        String binaryStr = "";
        String[] binaryArray = {
                "0000", "0001", "0010", "0011",
                "0100", "0101", "0110", "0111",
                "1000", "1001", "1010", "1011",
                "1100", "1101", "1110", "1111"};
        // Masking with 0xF0 before shifting keeps a negative byte from sign-extending. For
        // example, (byte)0xA5 gives high 10 and low 5, so the result is "1010" + "0101" =
        // "10100101".
        int high = (b & 0xF0) >> 4;
        int low = b & 0x0F;
        binaryStr += binaryArray[high];
        binaryStr += binaryArray[low];

        return binaryStr;
    }

    /**
     * 字节转String
     *
     * @param bytes
     * @return
     */
    public static String bytes2HexStr(byte[] bytes) {
        StringBuilder hexStringBuffer = new StringBuilder();
        if (bytes == null || bytes.length <= 0) {
            return "";
        }
        for (byte aByte : bytes) {
            char[] chars = new char[2];
            // The byte is promoted to int, and the & 0x0F keeps only the high nibble after the
            // shift, so (byte)0xAB still gives "A" then "B".
            chars[0] = Character.forDigit((aByte >>> 4) & 0x0F, 16);
            chars[1] = Character.forDigit(aByte & 0x0F, 16);
            hexStringBuffer.append(chars);
        }

        return hexStringBuffer.toString().toUpperCase();
    }

    /**
     * 字节数组转, 字符串
     *
     * @param bytes
     * @param start
     * @param length 截取的字节数
     * @return
     */
    public static String bytes2HexStr(byte[] bytes, int start, int length) {
        byte[] bs1 = new byte[length];
        // Copies length bytes starting at start; System.arraycopy throws if start + length runs
        // past the array.
        System.arraycopy(bytes, start, bs1, 0, length);
        return bytes2HexStr(bs1);
    }

    /**
     * 十进制数转十六进制字符串, 补足偶数位
     *
     * @param decimalNum
     * @return
     */
    public static String decimal2fitHex(long decimalNum) {
        String s = Long.toHexString(decimalNum);
        String fitHex = s.toUpperCase();
        // Pads to an even digit count so the result splits into whole bytes: 255 gives "FF", and
        // 256 gives "100", which becomes "0100". A negative value yields Long.toHexString's
        // 16-digit two's-complement form.
        if (fitHex.length() % 2 != 0){
            fitHex = "0" + fitHex;
        }
        return fitHex.toUpperCase();
    }

    /**
     * 十进制数转十六进制字符串, 左侧补0
     *
     * @param decimalNum
     * @param length      返回字符串的最小长度
     * @return
     */
    public static String decimal2fitHex(long decimalNum, int length) {
        String s = decimal2fitHex(decimalNum);
        StringBuilder s1 = new StringBuilder(s);
        // Only pads and never truncates: decimal2fitHex(5, 4) gives "05" and then "0005", while a
        // result already longer than length is returned unchanged.
        while (s1.length() < length) {
            s1.insert(0,"0");
        }
        return s1.toString();
    }


    /**
     * Puts a space before each even-indexed character to split the string into pairs, for example
     * "0102F" becomes "01 02 F" after trim. yihuo relies on this.
     */
    private static String change(String str) {
        String res= "";
        for (int i=0;i<str.length();i++){
            if (i%2==0){
                res+=" "+str.substring(i,i+1);
            }else{
                res+=str.substring(i,i+1);
            }
        }
        return res.trim();
    }
    /**
     * Only the digits 0-9 and the uppercase letters A-F are mapped. Any other character makes
     * map.get return null, and unboxing it throws NullPointerException. The result sums digit *
     * 16^position, for example "1F" gives 1*16 + 15 = 31.
     */
    public static int decodeHEX(String hex) {
        int sum = 0;
        int temp;
        String hexadecimal = "0123456789ABCDEF";
        String[] hexSa = new String[]{"A","B","C","D","E","F"};
        Map<String,Integer> map = new HashMap<>();
        for (int i=0;i<=9;i++){
            map.put(i+"",i);
        }
        for (int i=10;i<hexadecimal.length();i++){
            map.put(hexSa[i-10],i);
        }
        int bit = hex.length();
        String[] hexSA = new String[bit];
        for (int i = 0;i<hexSA.length;i++){
            hexSA[i] = hex.substring(i, i + 1);
        }
        for (int i = 0;i<bit;i++){
            temp = map.get(hexSA[i]);
            sum = (int) (sum + temp * Math.pow(16, bit - 1 - i));
        }
        return sum;
    }

    /**
     * BigInteger accepts either letter case; intValue keeps only the low 32 bits, so "1FFFFFFFF"
     * returns -1.
     */
    public static Integer decodeHex(String hex) {
        BigInteger bi = new BigInteger(hex, 16);
        return bi.intValue();
    }

    /**
     * Pads to two lowercase hex digits, for example 10 gives "0a"; a value above 255 keeps all of
     * its digits.
     */
    private static String format(int a) {
        String a1 = Integer.toHexString(a);
        if (a1.length() < 2) {
            a1 = "0" + a1;
        }
        return a1;
    }

    /**
     * Lowercase with no padding; a negative value gives the 8-digit two's-complement form.
     */
    public static String encodeHEX(Integer value) {
        return Integer.toHexString(value);
    }

    public static String fitDecimalStr(int decimalNum, int length) {
        StringBuilder decimalNumStr = new StringBuilder(String.valueOf(decimalNum));
        while (decimalNumStr.length() < length) {
            decimalNumStr.insert(0,"0");
        }
        return decimalNumStr.toString();
    }

    /**
     * hexCharCode转INT
     *
     * @param c
     * @return
     */
    private static int hexChar2byte(char c) {
        for (int j = 0; j < 10; j++) {
            if (c == ('0' + j))
                return j;
        }
        for (int j = 0; j < 6; j++) {
            if (c == ('A' + j))
                return 10 + j;
        }
        for (int j = 0; j < 6; j++) {
            if (c == ('a' + j))
                return 10 + j;
        }
        return -1;
    }

    /**
     * Emits the value's bytes low byte first in lowercase, with at least two bytes. For example,
     * 0x1234 gives "34" + "12" = "3412", 90 gives "5a00", and 0x123456 recurses to give "56" +
     * "3412".
     */
    private static String hexInt(int a) {
        int a1 = a / 256;
        int a2 = a % 256;
        if (a1 > 255) {
            return format(a2) + hexInt(a1);
        } else {
            return format(a2) + format(a1);
        }
    }

    /**
     * hex字符串 转换成 byte[]
     *
     * @param b
     * @return
     */
    public static byte[] hexStr2bytes(String b) {
        // A trailing odd character is ignored because count is the length divided by 2. For
        // example, "0A1f" gives {0x0A, 0x1F}.
        int count = b.length() / 2;
        byte[] res = new byte[count];
        char[] bb = b.toUpperCase().toCharArray();
        for (int i = 0; i < res.length; i++) {
            // Each output byte combines the character at 2i as the high nibble with the character
            // at 2i+1 as the low nibble.
            res[i] = (byte) ((hexChar2byte(bb[i << 1]) << 4) | hexChar2byte(bb[(i << 1) + 1]));
        }
        return res;
    }

    public static long hexStr2decimal(String hexStr) {
        // Throws NumberFormatException on non-hex input or on a value outside the signed long
        // range.
        return Long.parseLong(hexStr, 16);
    }

    /**
     * 整形转换成4字节数组
     *
     * @param intValue
     * @return
     */
    public static byte[] intToByteArray(int intValue) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Writes big-endian: offsets 24, 16, 8 and 0, so 0x01020304 gives {1, 2, 3, 4}.
            int offset = (b.length - 1 - i) * 8;
            b[i] = (byte) ((intValue >> offset) & 0xFF);
        }
        return b;
    }

    /**
     * 校验和
     *
     * @param str
     * @return
     */
    public static String makeChecksum(String str) {
        // Returns "00" both for empty input and, below, for an odd digit count after spaces are
        // removed.
        if (str == null || str.equals("")) {
            return "00";
        } else {
            str = str.replaceAll(" ", "");//清空空格
            int total = 0;
            int len = str.length();
            int num = 0;
            if (len % 2 != 0) {
                return "00";
            } else {
                while (num < len) {
                    String s = str.substring(num, num + 2);
                    total += Integer.parseInt(s, 16);
                    num = num + 2;
                }
                // The sum of all byte values is formatted low byte first by hexInt. For example,
                // "01 02 FF" sums to 258 = 0x102 and yields "0201".
                return hexInt(total);
            }
        }
    }

    /**
     * 字符串转HexString
     *
     * @param str
     * @return
     */
    public static String str2HexString(String str) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder();
        byte[] b = null;

        try {
            // The UTF-8 bytes are hex-encoded in uppercase, for example "A" gives "41".
            b = str.getBytes("utf8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < b.length; i++) {
            sb.append(chars[(b[i] & 0xF0) >> 4]);
            sb.append(chars[b[i] & 0x0F]);
        }

        return sb.toString();
    }

    /**
     * XORs every two-digit group of str1, for example "0102FF" gives 1 ^ 2 ^ 255 = 252, returned
     * as "FC". An empty string splits into one empty token, and parsing it throws
     * NumberFormatException.
     */
    public static String yihuo(String str1) {
        String b= change(str1);
        String[] a = b.split(" ");
        int abcd = 0;
        for(int i=0;i<a.length;i++){
            abcd^=Integer.parseInt(a[i],16);
        }
        // 单个十六进制位时补0, 保持两位
        if(abcd<16){
            return 0+""+Integer.toHexString(abcd).toUpperCase();
        }
        return Integer.toHexString(abcd).toUpperCase();
    }
}
