/*
 * Static second-by-second countdown on one shared main-thread Handler. Each call posts its own
 * Runnable, which reposts itself every second until it reports finish.
 */
package com.fenmevo.wisdomseal.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 按秒倒计时：在主线程依次回调 n…0（isFinish为false），之后回调一次isFinish为true
 */
public class CountdownTimeUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public interface TimeUpdateResult {
        void getResult(boolean isFinish, String time);
    }

    public static void setCountdownListening(final int seconds, final TimeUpdateResult result) {
        handler.post(new Runnable() {
            int left = seconds;

            @Override
            public void run() {
                // With seconds 3, the callbacks are 3, 2, 1 and 0, one second apart, then finish
                // with "0" a second later, about four seconds in all.
                if (left >= 0) {
                    result.getResult(false, String.valueOf(left));
                    left--;
                    handler.postDelayed(this, 1000);
                } else {
                    result.getResult(true, "0");
                }
            }
        });
    }
}
