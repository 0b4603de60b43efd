/*
 * Configures a caller-supplied dialog as a loading box: sets its layout, stops the back key and
 * outside touches from closing it, and centers its window when one exists.
 */
package com.fenmevo.wisdomseal.view.waitingdialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;

import app.LayoutRes;

/**
 * 加载框：居中显示加载布局，点外部不消失
 */
public class ContextActivityUtils {

    public static void initDialog(Activity activity, Dialog dialog) {
        dialog.setContentView(LayoutRes.dialog_view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
    }
}
