/*
 * Keeps at most one shared progress dialog in static fields, and creates, updates and closes it
 * through main-thread posts.
 */
package com.hl.staging.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局的加载框；可在任意线程调用，统一切到主线程按调用顺序执行
 */
public class ProgressUtil {
    /**
     * Every action is posted here, so dialog and owner are read and written only on the main
     * thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static ProgressDialog dialog;
    private static Context owner;

    public static void show(Context context, String msg) {
        HANDLER.post(() -> {
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            // A second show for the same context while the dialog is visible only changes the
            // message; it does not stack a new dialog.
            if (dialog != null && dialog.isShowing() && owner == context) {
                dialog.setMessage(msg);
                return;
            }
            // A show for a different context first closes the old dialog.
            closeDialog();
            owner = context;
            dialog = new ProgressDialog(context);
            dialog.setMessage(msg);
            dialog.setCancelable(false);
            dialog.show();
        });
    }

    public static void dismiss() {
        HANDLER.post(ProgressUtil::closeDialog);
    }

    private static void closeDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // 所在窗口已销毁
            }
            // Cleared even when dismiss failed, so the next show starts fresh.
            dialog = null;
            owner = null;
        }
    }
}
