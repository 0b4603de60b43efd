/*
 * Creates threads that first set their own Android thread priority to the value given at
 * construction and then run the submitted task. If setting the priority fails, the error is
 * printed and the task still runs.
 */
package com.fenmevo.wisdomseal.utils;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class BackgroundThreadFactory implements ThreadFactory {
    private final int mThreadPriority;

    public BackgroundThreadFactory(int threadPriority) {
        mThreadPriority = threadPriority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {

        Runnable wrapperRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs inside the new thread, so setThreadPriority changes that thread and not
                    // the caller.
                    Process.setThreadPriority(mThreadPriority);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                runnable.run();
            }
        };
        return new Thread(wrapperRunnable);
    }
}
