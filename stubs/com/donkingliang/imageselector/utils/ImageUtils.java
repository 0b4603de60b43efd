// Stand-in for ImageSelector's image helpers (com.donkingliang.imageselector, not served): the one
// the app calls.
package com.donkingliang.imageselector.utils;

public class ImageUtils {
    /** True for a null or empty path. */
    public static boolean isEmpty(String path) {
        return path == null || path.length() == 0;
    }
}
