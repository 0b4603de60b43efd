/*
 * Builds two non-cancelable countdown dialogs from custom layouts and reports what the user chose,
 * or a timeout, through setWaitingDialogListener. Each dialog starts a TimeCountDownUtils
 * countdown into a TextView, and closing the dialog stops it through the static timerCancel.
 * Result codes are 0 for timeout, -1 for the left or only button, and -2 for the right button.
 */
package com.fenmevo.wisdomseal.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.data.BaseData;
import com.fenmevo.wisdomseal.utils.TimeCountDownUtils;

public class AlertDialogManager {

    /**
     * The result string is the localized label of the outcome.
     */
    public interface setWaitingDialogListener{
        void getResult(int position, String result);
    }
    /**
     * 手动停止签章
     * @param context
     * @param endTime
     * @param listener
     * @return
     */
    public static AlertDialog showLockSignDialog(Activity context, long endTime, setWaitingDialogListener listener) {
        // The dialog is shown before its window content is set, so the custom layout replaces the
        // content the dialog creates when it is first shown.
        final AlertDialog myDialog = new AlertDialog.Builder(context).create();
        myDialog.show();
        myDialog.setCancelable(false);
        Window window = myDialog.getWindow();
        window.setContentView(R.layout.dialog_lock_sign);
        final Button btn_left = window.findViewById(R.id.btn_left);
        final Button btn_right = window.findViewById(R.id.btn_right);
        final TextView tv_time = window.findViewById(R.id.tv_lock_time);
        // Counts down to endTime in mode 2; reaching 0 reports a timeout but leaves the dialog
        // open, and neither button closes it either, so the caller must dismiss it.
        TimeCountDownUtils.setTimeCountDown(2,tv_time, endTime,  new TimeCountDownUtils.timeCountDownListener() {
            @Override
            public void timeListener(int time) {
                if (time==0){
                    listener.getResult(0,context.getString(R.string.lab_waittimed_out));
                }
            }
        });
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.getResult(-1,context.getString(R.string.lab_termination_seal));
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.getResult(-2,context.getString(R.string.lab_keep_waiting));
            }
        });
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // timerCancel takes no argument, so it stops the one shared countdown rather than
                // one tied to this dialog.
                TimeCountDownUtils.timerCancel();
            }
        });
        return myDialog;
    }
    /**
     * 签章等待框
     * @param context
     * @param hint_msg
     * @param listener
     * @return
     */
    public static AlertDialog showWaitingSignDialog(Activity context, String hint_msg, setWaitingDialogListener listener) {
        final AlertDialog myDialog = new AlertDialog.Builder(context).create();
        myDialog.show();
        myDialog.setCancelable(false);
        Window window = myDialog.getWindow();
        window.setContentView(R.layout.dialog_waiting_sign);
        final Button btn_waiting = window.findViewById(R.id.btn_waiting);
        final TextView tv_hint = window.findViewById(R.id.tv_waiting_hint);
        final TextView tv_time = window.findViewById(R.id.tv_waiting_time);
        tv_hint.setText(hint_msg);
        // Uses the fixed BaseData.waiting_dialog_time in mode 1, unlike the lock dialog, which
        // takes an end time.
        TimeCountDownUtils.setTimeCountDown(1,tv_time, BaseData.waiting_dialog_time,  new TimeCountDownUtils.timeCountDownListener() {
            @Override
            public void timeListener(int time) {
                if (time==0){
                    // The dialog is cancelled before the listener runs, so the dismiss handler has
                    // already stopped the countdown when the result arrives.
                    myDialog.cancel();
                    listener.getResult(0,context.getString(R.string.lab_waittimed_out));
                }
            }
        });
        btn_waiting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
                listener.getResult(-1,context.getString(R.string.lab_cancel_wait));
            }
        });
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.cancel();
                TimeCountDownUtils.timerCancel();
            }
        });
        return myDialog;
    }
}
