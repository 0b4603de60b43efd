/*
 * Returns true at the first null or empty value; a null array also counts as empty, while no
 * arguments at all give false.
 */
package com.fenmevo.wisdomseal.utils;

public class InfoUtils {

    /**
     * 任一值为null或空串时返回true
     */
    public static boolean checkEmpty(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
