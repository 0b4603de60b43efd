/*
 * Shows non-cancelable countdown dialogs and reports each outcome through ResultListener: 0 when
 * the countdown reaches zero, or a negative code for a button, each with a string-resource
 * message. TimeCountDownUtils drives the countdown, and dismissing a dialog calls its timerCancel.
 * The lock dialog leaves closing to the caller, while the waiting dialog cancels itself before
 * reporting.
 */
package com.fenmevo.wisdomseal.view;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;

import com.fenmevo.wisdomseal.data.BaseData;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenmevo.wisdomseal.utils.TimeCountDownUtils;

/**
 * Dialog创建工具类
 */

public abstract class SignDialogUtil {

    public static AlertDialog showLockDialog(Activity context, long waitingTime, final ResultListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(false);
        // Content is set after show() because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        dialog.getWindow().setContentView(LayoutRes.dialog_lock_sign);
        final Button btnContinue = (Button) dialog.getWindow().findViewById(IdRes.btn_left);
        final Button btnClose = (Button) dialog.getWindow().findViewById(IdRes.btn_right);
        final TextView tvTime = (TextView) dialog.getWindow().findViewById(IdRes.tv_lock_time);

        TimeCountDownUtils.setTimeCountDown(2, tvTime, waitingTime, new TimeCountDownUtils.timeCountDownListener() {
            @Override
            public void timeListener(int num) {
                if (num == 0) {
                    // On timeout this dialog stays open, so the caller closes it through the
                    // returned reference.
                    listener.getResult(0, context.getString(StringRes.lab_waittimed_out));
                }
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_left reports -1 with the termination text, and btn_right reports -2 with the
                // keep-waiting text, and neither closes the dialog.
                listener.getResult(-1, context.getString(StringRes.lab_termination_seal));
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.getResult(-2, context.getString(StringRes.lab_keep_waiting));
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TimeCountDownUtils.timerCancel();
            }
        });
        return dialog;


    }

    public static AlertDialog showWaitingDialog(final Activity context, final String msg, final ResultListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(LayoutRes.dialog_waiting_sign);
        final Button btnContinue = (Button) dialog.getWindow().findViewById(IdRes.btn_waiting);
        final TextView tvmsg = (TextView) dialog.getWindow().findViewById(IdRes.tv_waiting_hint);
        final TextView tvTime = (TextView) dialog.getWindow().findViewById(IdRes.tv_waiting_time);
        tvmsg.setText(msg);

        // The waiting time comes from BaseData.waiting_dialog_time, not from a parameter.
        TimeCountDownUtils.setTimeCountDown(1, tvTime, BaseData.waiting_dialog_time, new TimeCountDownUtils.timeCountDownListener() {
            @Override
            public void timeListener(int num) {
                if (num == 0) {
                    // The dialog is cancelled, which also leads to the dismiss listener stopping
                    // the timer, and then the timeout is reported with code 0.
                    dialog.cancel();
                    listener.getResult(0, context.getString(StringRes.lab_waittimed_out));

                }
            }
        });


        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                listener.getResult(-1, context.getString(StringRes.lab_cancel_wait));
            }
        });

        // Runs on every dismissal, including the cancel calls above, so the countdown stops
        // however the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.cancel();
                TimeCountDownUtils.timerCancel();
            }
        });
        return dialog;
    }

    /**
     * rtn is 0 for a timeout, and -1 or -2 for a button press; msg is the matching resource text.
     */
    public interface ResultListener {
        void getResult(int rtn, String msg);
    }
}
