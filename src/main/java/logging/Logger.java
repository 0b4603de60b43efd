/*
 * Writes one-line messages to Android's log under a single tag. log, d and debug log at debug
 * level, verbose at verbose, info at info, and e and error at error level.
 */
package logging;

import android.util.Log;

/**
 * 日志工具：各处按级别打印一行日志
 */
public final class Logger {
    private static final String TAG = "WisdomSeal";

    private Logger() {
    }

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null", so Log always gets a string.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
