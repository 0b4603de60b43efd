/*
 * Hosts a barcode scanner screen built on zxing-android-embedded. onCreate binds a CaptureManager
 * to the layout's DecoratedBarcodeView, configures it from the launching Intent and starts
 * decoding at once. Every lifecycle, state-saving and permission callback calls the superclass
 * first and then the CaptureManager, so the camera opens, pauses and is freed in step with the
 * activity.
 */
package com.fenmevo.wisdomseal.activity;

import app.IdRes;
import app.LayoutRes;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * 扫码页面：按启动它的Intent（com.google.zxing.client.android.SCAN）扫码，
 * 扫到后以RESULT_OK返回，结果在"SCAN_RESULT"里；按返回键取消
 */
public class CustomScanActivity extends Activity {
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_custom_barcodescanner);
        barcodeScannerView = findViewById(IdRes.zxing_barcode_scanner);
        capture = new CaptureManager(this, barcodeScannerView);
        // Passing savedInstanceState lets the manager restore its own state when the activity is
        // recreated.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses go to the scanner view first; only keys it does not consume fall through to
        // the activity's default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
