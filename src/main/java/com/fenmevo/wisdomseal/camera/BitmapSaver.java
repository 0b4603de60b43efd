/*
 * Post-capture image helpers: rotateBitmap turns a captured frame by the mounting angle the camera
 * reports and mirrors frames from a front camera, and saveBitmap writes a bitmap to a path as JPEG
 * at quality 100.
 */
package com.fenmevo.wisdomseal.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照后按摄像头方向旋转图片并保存
 */
public class BitmapSaver {

    /**
     * 按cameraId对应摄像头的安装角度旋转，前置摄像头再左右镜像；取不到摄像头信息时原样返回
     */
    public static Bitmap rotateBitmap(int cameraId, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            // An invalid cameraId or an unavailable camera makes getCameraInfo throw, and the
            // input bitmap is then returned unrotated.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 以JPEG写入path，覆盖原文件
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // Write failures are only printed, so the caller cannot tell that the file was not
            // written.
            e.printStackTrace();
        }
    }
}
