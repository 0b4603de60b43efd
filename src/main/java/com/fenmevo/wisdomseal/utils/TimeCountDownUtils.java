/*
 * Runs one app-wide countdown held in static fields. setTimeCountDown cancels any earlier timer,
 * then stores the view, display type and listener. MyCountDownTimer reads these fields on every
 * tick, so starting a new countdown takes over the previous caller's view and listener.
 */
package com.fenmevo.wisdomseal.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

//确认时间倒计时
public class TimeCountDownUtils {
    private static TextView timeTv;
    private static int type;
    private static CountDownTimer timer;
    private static timeCountDownListener countDownListener;

    /**
     * Formats as mm:ss with minutes unbounded. For example, 125000 ms is 125 s, giving "02:05",
     * and 3725000 ms gives "62:05".
     */
    public static String formatTime(long millisUntilFinished) {
        long totalSecond = millisUntilFinished / 1000;
        int second = (int) (totalSecond % 60);
        int minute = (int) (totalSecond / 60);

        if (minute < 10) {
            if (second < 10) {
                return "0" + minute + ":" + "0" + second;
            } else {
                return "0" + minute + ":" + second;
            }
        } else { // 分钟数大于等于 10
            if (second < 10) {
                return minute + ":" + "0" + second;
            } else {
                return minute + ":" + second;
            }
        }
    }

    /**
     * Shows hours only when they are nonzero. For example, 3725000 ms gives "01:02:05" and 65000
     * ms gives "01:05".
     */
    public static String formatTimeLong(long millisUntilFinished) {
        int timeS = (int) (millisUntilFinished / 1000);   //将毫秒转换成秒
        int s = timeS % 60;    //秒
        int min = timeS / 60 % 60;    //分
        int h = timeS / 3600;     //时
        String ms = "";
        if (h > 0) {
            ms = String.format("%02d:%02d:%02d", h, min, s);
        } else {
            ms = String.format("%02d:%02d", min, s);
        }
        return ms;
    }

    /**
     * mtype：1-显示“确认时间倒计时”前缀，其他-只显示时间
     */
    public static void setTimeCountDown(int mtype, TextView mTimeTv, long mSecond, timeCountDownListener listener) {
        timerCancel();
        type = mtype;
        timeTv = mTimeTv;
        // mSecond is passed as millisInFuture, so callers must give milliseconds. Ticks come every
        // 1000 ms.
        timer = new MyCountDownTimer(mSecond, 1000);
        timerStart();
        countDownListener = listener;
    }


    public static class MyCountDownTimer extends CountDownTimer {

        //millisInFuture总计时长，countDownInterval时间间隔(一般为1000ms)
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        //每隔countDownInterval毫秒回调一次
        @Override
        public void onTick(long millisUntilFinished) {
            if (timeTv != null) {
                if (type == 1) {
                    timeTv.setText("确认时间倒计时 " + formatTime(millisUntilFinished));
                } else {
                    timeTv.setText(formatTimeLong(millisUntilFinished));
                }
            }

        }

        @Override
        public void onFinish() {
            if (timeTv != null) {
                // onFinish always writes the prefixed text, even for a countdown started with a
                // type other than 1.
                timeTv.setText("确认时间倒计时 " + "00:00");
            }

            if (countDownListener != null) {
                // State 0 is the only value this class sends to the listener.
                countDownListener.timeListener(0);
            }
        }
    }

    public static void timerStart() {
        if (timer != null) {
            timer.start();
        }
    }

    public static void timerCancel() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field makes a repeated cancel harmless, and timerStart does nothing
            // until setTimeCountDown creates a new timer.
            timer = null;
        }
    }

    public static interface timeCountDownListener {
        void timeListener(int state);
    }

}
