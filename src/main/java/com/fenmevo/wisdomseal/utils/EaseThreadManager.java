/*
 * Singleton dispatcher that runs work on the main thread or on a cached pool of
 * background-priority threads. toZGJControl always answers on the main thread: it dismisses the
 * given dialog and passes failure to the callback, with a localized message in a ZGJBean.
 */
package com.fenmevo.wisdomseal.utils;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.ZGJBean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ResultCallback;
import app.StringRes;

/**
 * 主线程与IO线程的任务调度
 */
public class EaseThreadManager {
    private static final EaseThreadManager INSTANCE = new EaseThreadManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The cached pool creates threads on demand and reuses idle ones. BackgroundThreadFactory is
     * given the background thread priority.
     */
    private final ExecutorService ioExecutor = Executors.newCachedThreadPool(new BackgroundThreadFactory(android.os.Process.THREAD_PRIORITY_BACKGROUND));
    private int signTime;

    public static EaseThreadManager getInstance() {
        return INSTANCE;
    }

    /**
     * 已在主线程时直接执行，否则投递到主线程
     */
    public void runOnMainThread(Runnable runnable) {
        // Running inline keeps the call synchronous on the main thread, so code that follows sees
        // its effects.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void runOnIOThread(Runnable runnable) {
        ioExecutor.execute(runnable);
    }

    public void setSignTime(int time) {
        signTime = time;
    }

    /**
     * 新任务通道：没有接入印章设备，按设备无应答回调失败
     */
    public void toZGJControl(final Dialog dialog, int sign, final ResultCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(dialog);
                ZGJBean bean = new ZGJBean();
                bean.setContent(WisdomApplication.getInstance().getString(StringRes.lable_lose));
                // Every call reports false with the lable_lose text, whatever sign is passed.
                callback.getResult(false, bean);
            }
        });
    }
}
