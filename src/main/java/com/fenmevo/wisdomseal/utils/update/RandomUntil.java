/*
 * Draws each of n characters uniformly from 62 digits and letters with one shared SecureRandom; n
 * of 0 gives "", and a negative n throws when sizing the StringBuilder.
 */
package com.fenmevo.wisdomseal.utils.update;

import java.security.SecureRandom;

public class RandomUntil {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom random = new SecureRandom();

    /**
     * n位随机字符：数字、小写和大写字母
     */
    public static String getNumLargeSmallLetter(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
