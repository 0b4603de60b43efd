/*
 * Closes the activity's popup window through the callback's activity reference.
 */
package com.hl.staging.activity;

class UseSealStatusCallbackDismiss implements Runnable {

    final UseSealStatusCallback callback;

    UseSealStatusCallbackDismiss(UseSealStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.popWindow.dismiss();

    }

}
