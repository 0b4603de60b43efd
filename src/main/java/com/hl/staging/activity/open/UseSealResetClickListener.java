package com.hl.staging.activity.open;

import android.util.Log;
import android.view.View;

/**
 * Shows the owner's progress dialog, then runs UseSealResetTask on a new thread so the reset
 * command stays off the UI thread.
 */
class UseSealResetClickListener implements View.OnClickListener {

    final UseSealActivity owner;

    UseSealResetClickListener(UseSealActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        Log.e(owner.TAG, "onClick: 22" );
        owner.progressDialog.show();
        new Thread(new UseSealResetTask(this)).start();
    }
}
