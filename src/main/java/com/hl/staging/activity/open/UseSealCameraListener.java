/*
 * Relays camera events into the owning UseSealActivity by writing straight into its fields. On
 * open it records preview and view sizes and builds the step view on the UI thread. On a preview
 * frame it passes one frame to checkPaperHandler when a check was requested. On a captured picture
 * it stops the capture thread, timer, dialog and preview, turns the bytes into a base64 string and
 * hands that to a new UseSealPictureTask thread, which reaches the activity back through the owner
 * field.
 */
package com.hl.staging.activity.open;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Message;
import android.util.Log;

import com.hl.staging.utils.CameraListener;

/**
 * 相机监听器
 */
class UseSealCameraListener implements CameraListener {

    final UseSealActivity owner;

    UseSealCameraListener(UseSealActivity activity) {
        owner = activity;
    }

    @Override
    public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror) {
        Log.i("打开摄像机","ok");
        // The supported picture size is taken from the camera's preview size, not from a separate
        // picture size.
        owner.previewSize = camera.getParameters().getPreviewSize();
        owner.supportedPicWidth = owner.previewSize.width;
        owner.supportedPicHeight = owner.previewSize.height;
        owner.measuredWidth = owner.surfaceView.getMeasuredWidth();
        owner.measuredHeight = owner.surfaceView.getMeasuredHeight();
        // runOnUiThread keeps initStepView on the main thread whichever thread delivers this
        // callback.
        owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                owner.initStepView();
            }
        });
    }

    @Override
    public void onCameraClosed() {
        Log.i("相机关闭","OK");
    }

    @Override
    public void onCameraError(Exception e) {
        Log.i("相机出错","OK");
        owner.showToast("文件摄像头连接失败，请关机重启");
    }

    @Override
    public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {
        Log.i("相机变化",displayOrientation + "----------" +cameraID);
    }

    @Override
    public void onPreview(final byte[] nv21, Camera camera) {
        owner.isPreview = true;
        // isCheckPaper works as a one-shot request: clearing it here means only the first frame
        // after a request is stored, and the handler gets message 6 after 100 ms.
        if (owner.isCheckPaper){
            owner.isCheckPaper = false;
            Message message = new Message();
            message.what = 6;
            owner.checkPaperDataSize = camera.getParameters().getPreviewSize();
            owner.checkPaperData = nv21;
            owner.checkPaperHandler.sendMessageDelayed(message,100);
        }
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // Pictures that arrive after the activity set isClose are dropped without stopping
        // anything.
        if (!owner.isClose){
            owner.endTime = System.currentTimeMillis();
             if (owner.cameraThread != null){
                 owner.cameraThread.interrupt();
                 owner.cameraThread = null;
             }
            owner.cancelTimer();
            owner.showProDialog(false, null);
            if (owner.cameraHelper != null){
                owner.cameraHelper.stopPreview();
            }
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            String base64Str = owner.bitmapToBase64(bmp);
            // The upload and the follow-up steps run on their own thread so this camera callback
            // returns at once.
            new Thread(new UseSealPictureTask(this, base64Str)).start();
        }
    }
}
