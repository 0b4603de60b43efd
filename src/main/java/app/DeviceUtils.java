/*
 * Collects static helpers for the app: fixed permission lists handed out by getters, clearing of
 * WebView cookies, storage, history and form data, and conversion of camera preview frames to
 * JPEG. cameraFrameToJpeg reads the preview size from the camera and passes it, with the raw
 * frame, to yuvToJpeg, which compresses the whole frame at top quality. The getters for
 * permissionsFull and cameraStoragePermissions return the shared static arrays themselves, so a
 * caller that edits a returned array changes it for every later caller.
 */
package app;

import android.Manifest;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;

import logging.Logger;

/**
 * 全局使用工具类
 */
public abstract class DeviceUtils {

    private static String[] permissionsBasic = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_ADMIN
    };

    /**
     * Returned as-is by getAndroid30Permissions.
     */
    public static String[] permissionsFull = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,

            Manifest.permission.BLUETOOTH,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    /**
     * 相机、存储权限数组
     */
    public static String[] cameraStoragePermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 相机、存储、媒体及录音权限数组
     */
    public static String[] mediaPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "android.permission.READ_MEDIA_AUDIO",
            "android.permission.READ_MEDIA_VIDEO",
            "android.permission.READ_MEDIA_IMAGES",
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * clear WebView Data
     */
    public static void clearWebData(WebView webView) {
        // A null WebView makes the method return without touching cookies or storage either.
        if (webView != null) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                // Only session cookies are removed; the null argument means no callback is
                // notified, and flush then writes the cookie store's current state to disk.
                cookieManager.removeSessionCookies(null);
                cookieManager.flush();
                // Clears Web Storage data for every origin, not just the one this WebView has
                // loaded.
                WebStorage.getInstance().deleteAllData();
                webView.clearHistory();
                webView.clearFormData();
                return;
            } catch (Exception e) {
                e.getMessage();
                return;
            }
        }
    }

    /**
     * 将相机预览帧转换为JPEG
     */
    public static byte[] cameraFrameToJpeg(Camera camera, byte[] byteBuffer) {
        // The frame in byteBuffer must match the camera's current preview size, since the same
        // width and height are used to interpret it.
        int width = camera.getParameters().getPreviewSize().width;
        int height = camera.getParameters().getPreviewSize().height;
        return yuvToJpeg(width, height, byteBuffer);
    }


    public static byte[] yuvToJpeg(int width, int height, byte[] byteBuffer) {
        // The buffer is read as NV21 with default row strides, so it needs width*height*3/2 bytes;
        // a 640x480 frame needs 460800.
        YuvImage yuvImage = new YuvImage(byteBuffer, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The rectangle covers the full frame and the quality is 100, the highest JPEG quality.
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        byte[] imageBytes = out.toByteArray();
        return imageBytes;
    }

    /**
     * 获取完整权限数组
     */
    public static String[] getAndroid30Permissions() {
        // Logs a marker on every call before returning the shared array.
        Logger.log("===permissions30===");
        return permissionsFull;
    }

    /**
     * 获取相机、存储的权限
     */
    public static String[] getCameraStoragePermissions() {
        // Returns the static array itself, not a copy.
        return cameraStoragePermissions;
    }

    /**
     * 获取所有权限
     *
     * @return 权限集合
     */
    public static String[] getAllPermissions() {
        // Builds a new array on each call, so callers may change it freely.
        return new String[]{Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
    }

}
