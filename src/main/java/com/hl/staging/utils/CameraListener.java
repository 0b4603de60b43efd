/*
 * Callbacks from CameraHelper. CameraHelper calls the two-argument onPreview, which forwards to
 * the three-argument form with a null list, so an override of the three-argument form always sees
 * null buffers here.
 */
package com.hl.staging.utils;

import android.hardware.Camera;

import java.util.List;

/**
 * CameraHelper 的回调。预览帧有两种接法：只要帧的实现 onPreview(byte[], Camera)，
 * 也要缓冲区的实现 onPreview(byte[], Camera, List)
 */
public interface CameraListener {

    void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror);

    default void onPreview(byte[] data, Camera camera) {
        onPreview(data, camera, null);
    }

    default void onPreview(byte[] data, Camera camera, List<byte[]> buffers) {
    }

    default void onPictureTaken(byte[] data, Camera camera) {
    }

    void onCameraClosed();

    void onCameraError(Exception e);

    void onCameraConfigurationChanged(int cameraID, int displayOrientation);
}
