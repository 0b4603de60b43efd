/*
 * Shows a one-button message dialog and hands the caller's dismiss listener to it.
 */
package com.hl.staging.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 提示后结束的对话框：确定或关闭时回调 onDismiss
 */
public class PermissionDialogUtil {

    public static void showDialog(Activity activity, String message, DialogInterface.OnDismissListener onDismiss) {
        // When the activity is finishing, nothing is shown and onDismiss is never called.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .create();
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }
}
