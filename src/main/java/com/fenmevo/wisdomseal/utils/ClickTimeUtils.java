package com.fenmevo.wisdomseal.utils;

/**
 * Process-wide click throttle whose isFastClick returns true when a click is allowed through.
 */
public class ClickTimeUtils {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * 距上次点击不少于500毫秒时返回true（允许点击）
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_INTERVAL) {
            // For example, clicks at 1000 and 1300 ms: the second returns false and the stamp
            // stays at 1000, so a click at 1500 passes.
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
