// Stand-in for ImageSelector's StringUtils (com.donkingliang.imageselector, not served).
package com.donkingliang.imageselector.utils;

public class StringUtils {
    /** True for null or "". */
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }
}
