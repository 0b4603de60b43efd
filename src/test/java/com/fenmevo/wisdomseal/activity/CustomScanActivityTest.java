/*
 * Drives the barcode scan screen under Robolectric with the camera permission granted. One test
 * feeds a synthetic preview frame holding a QR code and expects the decoded text back as the
 * result. The other presses back and expects a cancelled result. Frames can only be fed once the
 * surface exists and the preview is active, so the scan test performs those steps first.
 */
package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenmevo.wisdomseal.testing.Phone;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import app.IdRes;

/**
 * The page's "scan": the bridge starts the scan screen for request 99 and reads SCAN_RESULT.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomScanActivityTest {
    private CustomScanActivity activity;

    @Before
    public void setUp() {
        // Granted before the activity is built, so the permission is already held while setup()
        // creates and resumes the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Phone.camera();
        // the intent LoadAppActivity.createScanIntent() sends
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomScanActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_FORMATS", "QR_CODE_MODE");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        activity = Robolectric.buildActivity(CustomScanActivity.class, intent).setup().get();
    }

    @Test
    public void aQrCodeInFrontOfTheCameraIsReturnedAsScanResult() throws Exception {
        BarcodeView barcodeView = activity.findViewById(IdRes.zxing_barcode_surface);
        final SurfaceView surface = (SurfaceView) barcodeView.getChildAt(0);
        final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The test itself tells every callback the view registered that the surface exists; the
        // size is reported separately below.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Phone.until(() -> {
            // Each evaluation sends the surface size again, so the condition keeps prompting the
            // view until its preview reports active.
            holder.emitSurfaceChanged(0, surface.getWidth(), surface.getHeight());
            return barcodeView.isPreviewActive();
        });
        // getCameraManager is fetched as a declared method and made accessible. The manager it
        // returns holds the Camera whose shadow can inject preview frames.
        Method manager = CameraInstance.class.getDeclaredMethod("getCameraManager");
        manager.setAccessible(true);
        final Camera camera = ((CameraManager) manager.invoke(barcodeView.getCameraInstance())).getCamera();

        // one NV21 preview frame, 640x480, with a QR code in the middle
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Bytes from 640*480, where the luma plane ends, to the end of the array are interleaved
        // chroma; 128 means no colour, so the frame starts plain white.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        // The UTF-8 hint keeps the non-ASCII characters intact. The leading space is part of the
        // text, and the result must reproduce it exactly.
        BitMatrix qr = new QRCodeWriter().encode(" 印章编号 SEAL-0001", BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (qr.get(x, y)) {
                    // Dark modules become black luma. The offsets centre the 200x200 code:
                    // (640-200)/2 = 220 and (480-200)/2 = 140.
                    frame[(y + 140) * 640 + x + 220] = 0;
                }
            }
        }
        Phone.until(() -> {
            // The same frame is fed on each evaluation until the decoded result finishes the
            // activity.
            shadowOf(camera).invokePreviewCallback(frame);
            return activity.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(" 印章编号 SEAL-0001", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    /**
     * Back before any scan must finish with RESULT_CANCELED and no result intent at all.
     */
    @Test
    public void backCancelsTheScanWithoutAResult() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
