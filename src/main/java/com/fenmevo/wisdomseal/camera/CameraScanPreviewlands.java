/*
 * Shows a landscape camera preview for scanning on a SurfaceView, setting up the camera when its
 * surface is created and releasing it when the surface is destroyed. startCamera takes the last
 * preview size listed for an 800:600 ratio, registers one fixed 1600x1200 picture size, rotates
 * the surrounding layout and sizes it from the chosen preview, then applies the parameters and
 * starts the preview. getDisplayOrientation derives the rotation for both the preview and saved
 * pictures from the orientation and cameraId fields. PreviewFrameForwarder passes a single preview
 * frame, with its size, to a Handler.
 */
package com.fenmevo.wisdomseal.camera;

import app.ScanResultListener;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

public class CameraScanPreviewlands extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;
    private AspectRatio aspectRatio;
    private boolean previewing;

    private SizeList previewSizes = new SizeList();
    private SizeList pictureSizes = new SizeList();
    private CameraSize previewSize;
    private CameraSize pictureSize;

    /**
     * orientation holds a Surface.ROTATION_* value; cameraId is the index passed to
     * Camera.getCameraInfo.
     */
    private int orientation;
    public int cameraId;


    protected CameraScanPreviewlands() {
        super(null);
    }

    private FrameLayout layout;


    /**
     * On any exception the camera is released and set to null, so surfaceChanged and
     * surfaceDestroyed skip it afterwards.
     */
    private void startCamera(SurfaceHolder holder) {
        try {
            aspectRatio = AspectRatio.of(800, 600);
            camera.setDisplayOrientation(getDisplayOrientation());
            Camera.Parameters parameters = camera.getParameters();
            previewSizes.clear();
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                int w = Math.min(size.width, size.height);
                int h = Math.max(size.width, size.height);
                //w h 倒转一下
                CameraSize s = new CameraSize(h, w);
                previewSizes.add(s);
            }
            pictureSizes.clear();
            // 1600:1200 is the same ratio as 800:600, so this single entry is the picture size
            // chosen for that ratio.
            CameraSize pics = new CameraSize(1600, 1200);
            pictureSizes.add(pics);

            previewSize = previewSizes.getSizes(aspectRatio).last();
            pictureSize = pictureSizes.getSizes(aspectRatio).last();
            // Must run after previewSize is chosen, because the layout's width is computed from
            // it.
            setViewGroupA3(800);
            parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
            parameters.setPictureSize(Math.max(pictureSize.getWidth(), pictureSize.getHeight()), Math.min(pictureSize.getWidth(), pictureSize.getHeight()));
            parameters.setPictureFormat(ImageFormat.JPEG);
            // The display orientation is reused as the rotation for saved pictures.
            parameters.setRotation(getDisplayOrientation());
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();

            previewing = true;
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            Log.e("CameraPreview", "相机预览错误: " + e.getMessage());
        }
    }

    public void release(){

    }

    /**
     * Example: back sensor 90 with orientation ROTATION_0 maps to 90 degrees and gives (90 - 90 +
     * 360) % 360 = 0; front sensor 270 gives (360 - 360 % 360) % 360 = 0.
     */
    private int getDisplayOrientation() {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        // ROTATION_0 is treated like ROTATION_90 here
        switch (orientation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        } else {  // back-facing
            return (info.orientation - degrees + 360) % 360;
        }
    }

    /**
     * Sends one message (what 0, arg1 width, arg2 height, obj the frame bytes) and then drops the
     * handler, so each setProperties call forwards at most one frame.
     */
    class PreviewFrameForwarder implements Camera.PreviewCallback {
        private Handler handler;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (handler != null) {
                handler.obtainMessage(0, camera.getParameters().getPreviewSize().width,
                        camera.getParameters().getPreviewSize().height, data).sendToTarget();
                handler = null;
            }
        }

        public void setProperties(Handler handler) {
            this.handler = handler;
        }
    }

    private PreviewFrameForwarder previewCallback;

    public void setGetScanResult(ScanResultListener scanResult) {
        throw new NullPointerException();
    }

    public String getVideoSavePath() {
        return videoSavePath;
    }

    public void setVideoStateListening(VideoStateListener videoStateListening) {
    }

    /**
     * Rotates the layout by 90 degrees and fixes its height. The width uses integer division
     * before the 0.83 factor: preview 800x600 with height 800 gives 800*800/600 = 1066, then
     * 1066*0.83 = 884.78, truncated to 884. The layout params must be RelativeLayout params.
     */
    private void setViewGroupA3(int height) {
        layout.setRotation(90);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        ((RelativeLayout.LayoutParams) layoutParams).height = height;
        ((RelativeLayout.LayoutParams) layoutParams).width = (int) (previewSize.getWidth() * height / previewSize.getHeight() * 0.83);
        ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Prefers 720p, then 480p, then falls back to getDefaultRecordingProfile.
     */
    public CamcorderProfile getBaseRecordingProfile() {
        CamcorderProfile result;
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            result = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            result = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else {
            result = getDefaultRecordingProfile();
        }
        return result;
    }

    /**
     * Tries QUALITY_HIGH, then QUALITY_LOW, and throws if neither profile is available.
     */
    private CamcorderProfile getDefaultRecordingProfile() {
        CamcorderProfile result = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        if (result != null) {
            return result;
        }

        result = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        if (result == null) {
            throw new RuntimeException("No quality level found");
        }

        return result;
    }


    private MediaRecorder recorder;
    private String videoSavePath;

    public void setVideoTimeListening(VideoTimeListener videoTimeListening) {
    }


    public interface VideoTimeListener {
    }

    public interface VideoStateListener {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        startCamera(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null || camera == null) {
            return;
        }
        // The preview is stopped before rebinding so the new surface takes effect on restart.
        camera.stopPreview();

        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is stopped and released only when previewing is true; the forwarder's handler
        // is then cleared so no frame is delivered afterwards.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            if (previewing) {
                previewing = false;
                camera.stopPreview();
                camera.release();
                camera = null;
                if (previewCallback != null) {
                    previewCallback.setProperties(null);
                }
            }
        }
        release();
    }
}
