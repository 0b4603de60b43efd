/*
 * Ends a signing screen. tokenCancel stores the success flag in the result Intent, and finishSign
 * sends control code -1 through AsyncTaskUtils, finishing the activity once the callback fires.
 */
package com.fenmevo.wisdomseal.utils;

import app.ResultCallback;

import android.app.Activity;
import android.content.Intent;

import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.ble.utils.ToastUtil;

public class SignUtil {
    /**
     * Intent extra key holding the boolean success flag that tokenCancel returns to the caller.
     */
    public static final String KEY_IMAGE_FLAG = "result";

    /**
     * 结束盖章
     */
    public static void finishSign(final Activity context) {
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AsyncTaskUtils.toZGJControl(-1,new ResultCallback() {
                        @Override
                        public void getResult(boolean status, ZGJBean data) {
                            // The activity finishes whatever status the device command returns.
                            if (context != null) context.finish();
                        }
                    });
                }
            });
        }
    }


    public static void tokenCancel(Activity context, boolean status) {
        if (!status) {
            // The toast shows only for a false status, which is taken to mean the account was
            // logged in elsewhere.
            ToastUtil.show(context,"账号被他人登录，请检查账号密码是否泄漏");
        }
        Intent intent = new Intent();
        //返回盖章是否成功
        intent.putExtra(KEY_IMAGE_FLAG, status);
        // The result is set before finishSign runs, because the activity finishes only later
        // inside the device callback.
        context.setResult(Activity.RESULT_OK, intent);
        finishSign(context);
    }
}
