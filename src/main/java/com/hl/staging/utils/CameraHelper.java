/*
 * Opens one camera through the legacy Camera API. It sets NV21 preview, preview size and focus
 * mode, shows the preview on a TextureView, and forwards frames and photos to a CameraListener.
 * The Builder fixes the settings. start() must run before takePicture, stopPreview or
 * restartPreview do anything, and release() closes the camera so start() can open it again. start,
 * takePicture, stopPreview, restartPreview and release synchronize on the helper, so opening,
 * capturing and releasing do not interleave.
 */
package com.hl.staging.utils;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;
import android.view.TextureView;

import java.util.List;

/**
 * 封装 android.hardware.Camera：打开指定摄像头、在 TextureView 上预览、回调预览帧与拍照结果
 */
public class CameraHelper implements Camera.PreviewCallback {
    /**
     * Null until start succeeds and again after release; each public control method checks it
     * first.
     */
    private Camera mCamera;
    private int mCameraId;
    private final Point previewViewSize;
    private final int rotation;
    private final Integer specificCameraId;
    private final boolean isMirror;
    private final TextureView previewDisplayView;
    private final CameraListener cameraListener;

    private CameraHelper(Builder builder) {
        previewViewSize = builder.previewViewSize;
        rotation = builder.rotation;
        specificCameraId = builder.specificCameraId;
        isMirror = builder.isMirror;
        previewDisplayView = builder.previewDisplayView;
        cameraListener = builder.cameraListener;
    }

    /**
     * Calling start again while the camera is open does nothing.
     */
    public synchronized void start() {
        if (mCamera != null) {
            return;
        }
        // Without a specific id, the constant CAMERA_FACING_BACK is used as the camera index.
        mCameraId = specificCameraId != null ? specificCameraId : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            mCamera = Camera.open(mCameraId);
            int displayOrientation = getCameraOri(rotation);
            mCamera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            Camera.Size previewSize = getBestSupportedSize(parameters.getSupportedPreviewSizes());
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);
            if (previewDisplayView != null) {
                mCamera.setPreviewTexture(previewDisplayView.getSurfaceTexture());
            }
            // Frames arrive through onPreviewFrame below, which passes them on to the listener.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            if (cameraListener != null) {
                cameraListener.onCameraOpened(mCamera, mCameraId, displayOrientation, isMirror);
            }
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            if (cameraListener != null) {
                cameraListener.onCameraError(e);
            }
        }
    }

    /**
     * Converts the rotation constant to degrees and combines it with the sensor orientation;
     * unknown values count as 0. A back camera with sensor 90 at ROTATION_90 gives (90 - 90 + 360)
     * % 360 = 0. A front camera with sensor 270 at ROTATION_0 gives (360 - 270) % 360 = 90.
     */
    private int getCameraOri(int rotation) {
        int degrees = 0;
        switch (rotation) {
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
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    //取宽高比与预览控件最接近的预览尺寸
    private Camera.Size getBestSupportedSize(List<Camera.Size> sizes) {
        // Returns null when the size list or the view size is missing, and start then keeps the
        // camera's default preview size.
        if (sizes == null || sizes.isEmpty() || previewViewSize == null) {
            return null;
        }
        float ratio = (float) previewViewSize.x / previewViewSize.y;
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - ratio);
            float bestDiff = Math.abs((float) best.width / best.height - ratio);
            // A tie in aspect ratio goes to the wider size. For a 1280x720 view (ratio 1.78),
            // 1920x1080 beats both 1280x720 and 640x480.
            if (diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * Does nothing when the camera is not open; the JPEG bytes come back through the listener's
     * onPictureTaken.
     */
    public synchronized void takePicture() {
        if (mCamera != null) {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    if (cameraListener != null) {
                        cameraListener.onPictureTaken(data, camera);
                    }
                }
            });
        }
    }

    public synchronized void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * The camera stops its preview after taking a picture, so this call resumes it.
     */
    public synchronized void restartPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public synchronized void release() {
        if (mCamera == null) {
            return;
        }
        // Clears the frame callback before stopping, so no frame is delivered for a released
        // camera.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        // onCameraClosed is reported only when a camera was actually open.
        if (cameraListener != null) {
            cameraListener.onCameraClosed();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (cameraListener != null) {
            cameraListener.onPreview(data, camera);
        }
    }

    /**
     * Unset fields keep Java defaults: rotation 0, no camera id, no mirror flag, no preview view
     * and no listener.
     */
    public static final class Builder {
        private Point previewViewSize;
        private int rotation;
        private Integer specificCameraId;
        private boolean isMirror;
        private TextureView previewDisplayView;
        private CameraListener cameraListener;

        public Builder previewViewSize(Point val) {
            previewViewSize = val;
            return this;
        }

        public Builder rotation(int val) {
            rotation = val;
            return this;
        }

        public Builder specificCameraId(Integer val) {
            specificCameraId = val;
            return this;
        }

        public Builder isMirror(boolean val) {
            isMirror = val;
            return this;
        }

        public Builder previewOn(TextureView val) {
            previewDisplayView = val;
            return this;
        }

        public Builder cameraListener(CameraListener val) {
            cameraListener = val;
            return this;
        }

        public CameraHelper build() {
            return new CameraHelper(this);
        }
    }
}
