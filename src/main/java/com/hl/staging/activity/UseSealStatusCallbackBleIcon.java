/*
 * Sets im1 to the yes3 drawable and stops its animation, but only if the static isBleConnected
 * flag is true when this runs.
 */
package com.hl.staging.activity;

import com.hl.staging.R;

class UseSealStatusCallbackBleIcon implements Runnable {
    final UseSealStatusCallback callback;

    UseSealStatusCallbackBleIcon(UseSealStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (UseSealActivity.isBleConnected) {
            callback.activity.im1.setImageDrawable(callback.activity.getResources().getDrawable(R.drawable.yes3));
            callback.activity.im1.clearAnimation();
        }
    }

}
