/*
 * Sets im to the yes3 drawable and stops its animation, with no check of connection state.
 */
package com.hl.staging.activity;

import com.hl.staging.R;

class UseSealStatusCallbackIcon implements Runnable {
    final UseSealStatusCallback callback;

    UseSealStatusCallbackIcon(UseSealStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.im.setImageDrawable(callback.activity.getResources().getDrawable(R.drawable.yes3));
        callback.activity.im.clearAnimation();
    }

}
