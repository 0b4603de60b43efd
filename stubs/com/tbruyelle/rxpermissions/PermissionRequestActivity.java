// Stand-in for RxPermissions 0.x (com.tbruyelle.rxpermissions, not served): the invisible screen
// that asks Android for the permissions and hands the answer back to RxPermissions.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PermissionRequestActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_REQUEST = "request";

    private int request;
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = getIntent().getIntExtra(EXTRA_REQUEST, 0);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (savedInstanceState == null) {
            requestPermissions(permissions == null ? new String[0] : permissions, 42);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean all = grantResults.length > 0;
        for (int result : grantResults) {
            all &= result == PackageManager.PERMISSION_GRANTED;
        }
        answered = true;
        RxPermissions.onResult(request, all);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!answered && isFinishing()) {
            RxPermissions.onResult(request, false);
        }
    }
}
