/*
 * Asks the activity's camera helper for a picture; cameraHelper must be non-null when it runs.
 */
package com.hl.staging.activity;

class UseSealTakePictureTask implements Runnable {

    final UseSealActivity activity;

    UseSealTakePictureTask(UseSealActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cameraHelper.takePicture();
    }

}
