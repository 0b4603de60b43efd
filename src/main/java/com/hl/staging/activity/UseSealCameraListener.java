/*
 * Camera callback for UseSealActivity that reads and writes the activity's fields directly.
 * onPreview scans preview frames for the expected QR code and, on a match, takes a picture.
 * onPictureTaken base64-encodes that picture and uploads it. canScan acts as a gate: a frame is
 * processed only while it is true, and it is cleared before the background thread starts. It is
 * set back on each retryable failure so the next frame is tried. The qrcodeResult left by
 * onPreview later picks the upload type in onPictureTaken.
 */
package com.hl.staging.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.hl.staging.R;
import com.hl.staging.utils.CameraListener;
import com.hl.staging.utils.ProgressUtil;
import com.hl.staging.utils.QRHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class UseSealCameraListener implements CameraListener {
    final UseSealActivity activity;

    UseSealCameraListener(UseSealActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(final byte[] data, final Camera camera) {
        Log.e(activity.TAG, "onPictureTaken: canScan=" + activity.canScan);

        // Keeps new preview frames from starting a scan while this picture is handled.
        activity.canScan = false;
        activity.cameraHelper.stopPreview();
        // A new single-thread executor per picture; shutdown below lets the queued task finish and
        // then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            //预览
            activity.cameraHelper.restartPreview();

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            // Encoded before recycling, since a recycled bitmap's pixels can no longer be read.
            String base64 = activity.bitmapToBase64(bitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // Upload type is 2 when isThird, 1 when a QR result is pending, otherwise 0.
            if (activity.isThird) {
                ProgressUtil.dismiss();
                activity.uploadImage(base64, 2);
            } else {
                if (activity.qrcodeResult != null) {
                    activity.isMoving = false;
                    // Once cleared, a later picture callback, such as the one for the picture
                    // taken just below, goes to the type 0 branch unless qrcodeResult is set again
                    // meanwhile.
                    activity.qrcodeResult = null;
                    if (activity.isFirstConnect) {
                        activity.cameraHelper.switchCamera();
                        activity.cameraHelper.takePicture();
                    }
                    Log.i(activity.TAG, "enclosureType---------------1: " + activity.cameraHelper.getCameraId());
                    activity.uploadImage(base64, 1);
                } else {
                    Log.i(activity.TAG, "onPictureTaken---------------: " + activity.isFirstConnect);
                    if (activity.isFirstConnect) {
                        activity.cameraHelper.switchCamera();
                    }
                    Log.i(activity.TAG, "enclosureType---------------0: " + activity.cameraHelper.getCameraId());
                    activity.uploadImage(base64, 0);
                }
            }
        });
        executor.shutdown();
    }

    @Override
    public void onPreview(final byte[] data, final Camera camera) {

        // Both flags must be true. canScan is cleared at once so only one frame is decoded at a
        // time.
        if (activity.isShowQRCode && activity.canScan) {
            activity.canScan = false;
            new Thread(() -> {
                // When qrCodeValue holds the literal "qrCodeValue", recognition is skipped. A
                // picture is taken and qrcodeResult is set to that value, so onPictureTaken uses
                // the type 1 path.
                if (activity.qrCodeValue.equals("qrCodeValue")) {
                    if (activity.cameraHelper != null) {
                        activity.cameraHelper.takePicture();
                        activity.qrcodeResult = activity.qrCodeValue;
                    }
                } else {
                    // 识别次数用尽，放弃识别
                    if (activity.identifyQRCodeCount >= 10) {
                        // The count rises only after a frame is decoded, so after ten decodes the
                        // next eligible frame gives up. isShowQRCode is cleared and canScan stays
                        // false, so no further frames are scanned here.
                        activity.isShowQRCode = false;
                        if (activity.blueToothHelper != null) {
                            activity.blueToothHelper.sendMessage("AA00040800FF");
                            Log.e(activity.TAG, "identifyQRCodeCount: ---BLE_CHECK_HOME_PAGE---");
                        }
                        ProgressUtil.dismiss();
                        // The toast and button background touch views, so they go through
                        // runOnUiThread.
                        activity.runOnUiThread(() -> {
                            activity.showToast("二维码识别失败，请重新用印");
                            activity.startScanBtn.setBackground(ContextCompat.getDrawable(activity, R.mipmap.icon_use_seal_btn));
                        });
                    } else {
                        if (camera.getParameters() == null || "".equals(camera.getParameters())) {
                            activity.canScan = true;
                            Log.e(activity.TAG, "onPreview: -----------canScan=" + activity.canScan);
                            return;
                        }
                        // An OutOfMemoryError while converting the frame skips that frame and sets
                        // canScan back, instead of ending the thread with the error.
                        try {
                            activity.bitmap = activity.convertBitmap2(data, camera.getParameters().getPreviewSize().width, camera.getParameters().getPreviewSize().height);
                        } catch (OutOfMemoryError e) {
                            activity.canScan = true;
                            Log.i(activity.TAG, "OutOfMemoryError-------: canScan==" + e);
                            return;
                        }
                        if (activity.bitmap == null) {
                            activity.canScan = true;
                            Log.e(activity.TAG, "onPreview: -----------3");
                            return;
                        }
                        // A null result or a different value counts as a failed attempt.
                        activity.qrcodeResult = QRHelper.getResult(activity.bitmap);
                        activity.identifyQRCodeCount++;
                        Log.e(activity.TAG, "onPreview: -------1----identifyQRCodeCount::" + activity.identifyQRCodeCount);
                        if (activity.qrcodeResult != null && activity.qrcodeResult.equals(activity.qrCodeValue)) {
                            activity.isShowQRCode = false;
                            if (activity.blueToothHelper != null) {
                                activity.blueToothHelper.sendMessage("AA00040800FF");
                                Log.e(activity.TAG, "qrcodeResult: ---BLE_CHECK_HOME_PAGE---");
                            }
                            ProgressUtil.dismiss();
                            ProgressUtil.show(activity, "图片上传中，请稍后...");
                            Runnable progressRunnable = () -> {
                                //停止进度弹窗
                                Log.e(activity.TAG, "progressRunnable: dismiss ");
                                activity.canScan = false;
                                ProgressUtil.dismiss();
                                activity.startScanBtn.setBackground(ContextCompat.getDrawable(activity, R.mipmap.icon_use_seal_btn));
                            };
                            if (activity.handler != null) {
                                // Passing null removes every pending callback and message on this
                                // handler, so only the timeout below stays queued.
                                activity.handler.removeCallbacksAndMessages(null);
                                Log.e(activity.TAG, "qrcodeResult----removeCallbacksAndMessages: ");
                            }
                            // Unless removed first, after 40000 ms (40 s) the runnable dismisses
                            // the progress dialog and restores the button; canScan stays false.
                            activity.handler.postDelayed(progressRunnable, 40000);
                            if (activity.cameraHelper != null) {
                                activity.cameraHelper.takePicture();
                            }
                        } else {
                            // No match, so the gate is reopened and the next preview frame is
                            // tried.
                            activity.canScan = true;
                            Log.e(activity.TAG, "onPreview: -----------2");
                        }
                    }
                }

            }).start();
        }
    }

    /**
     * 相机关闭
     */
    @Override
    public void onCameraClosed() {
        Log.i("相机关闭", "OK");
    }

    @Override
    public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {
        Log.i("相机变化", displayOrientation + "----------" + cameraID);
    }

    @Override
    public void onCameraOpened(Camera camera, int cameraID, int displayOrientation,
                               boolean isMirror) {
        camera.getParameters().getPreviewSize();
    }

    /**
     * 相机出错
     *
     * @param e
     */
    @Override
    public void onCameraError(Exception e) {
        Log.i("相机出错", "OK");
    }
}
