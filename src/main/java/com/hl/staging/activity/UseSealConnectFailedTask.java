/*
 * Handles a failed Bluetooth connection for UseSealActivity. It resets both status icons and stops
 * their animations, dismisses the popup, and clears the infrared and code modes. It then shows a
 * toast, tears down the Bluetooth helper and finishes the activity. It touches views, so it has to
 * run on the main thread.
 */
package com.hl.staging.activity;

import com.hl.staging.R;

class UseSealConnectFailedTask implements Runnable {
    final UseSealActivity activity;

    UseSealConnectFailedTask(UseSealActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.im1.setImageDrawable(activity.getResources().getDrawable(R.drawable.no1));
        activity.im1.clearAnimation();
        activity.im.setImageDrawable(activity.getResources().getDrawable(R.drawable.no1));
        activity.im.clearAnimation();
        activity.popWindow.dismiss();
        activity.useInfrared = false;
        activity.useCode = false;

        activity.showToast("连接蓝牙失败！");
        if (activity.blueToothHelper != null) {
            if (UseSealActivity.isBleConnected) {
                activity.blueToothHelper.disConnect();
                activity.blueToothHelper.close();
            }
            if (activity.isConnected) {
                activity.blueToothHelper.setNotify();
                // 断开连接，关闭GATT
                activity.blueToothHelper.disConnect();
                activity.blueToothHelper.close();
            } else {
                // When not connected, only an ongoing scan is stopped. Any exception is printed
                // and teardown goes on.
                try {
                    if (activity.blueToothHelper.isScan()) {
                        activity.blueToothHelper.cancelScan();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Later code checking blueToothHelper for null sees no helper.
            activity.blueToothHelper = null;

        }
        activity.finish();
    }

}
