/*
 * Timer task that, when run, sends the ApiConstant.BLE_USE_SEAL command through the owning
 * activity's Bluetooth helper from the Timer's own thread.
 */
package com.hl.staging.activity;

import com.hl.staging.constant.ApiConstant;

import java.util.TimerTask;

class PulseTimerTask extends TimerTask {
    final SealPickPlaceActivity activity;

    PulseTimerTask(SealPickPlaceActivity sealPickPlaceActivity) {
        this.activity = sealPickPlaceActivity;
    }


    @Override
    public void run() {

        String sealPulseValue = ApiConstant.BLE_USE_SEAL;
        this.activity.blueToothHelper.sendMessage(sealPulseValue);
    }
}
