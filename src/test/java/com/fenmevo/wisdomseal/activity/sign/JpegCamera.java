package com.fenmevo.wisdomseal.activity.sign;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Robolectric's camera, whose takePicture hands over a real (small) JPEG instead of no bytes, and
 * whose one-shot preview callback can be given a frame (frame()).
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {
    static Camera waiting;
    static Camera.PreviewCallback oneShot;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (jpeg != null) {
            jpeg.onPictureTaken(jpeg(), camera);
        }
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview,
                               Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, jpeg);
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        waiting = camera;
        oneShot = callback;
    }

    /** The camera shows one NV21 preview frame to the one-shot callback last set; false if none is set. */
    static boolean frame() {
        Camera.PreviewCallback callback = oneShot;
        if (callback == null) {
            return false;
        }
        oneShot = null;
        Camera.Size size = waiting.getParameters().getPreviewSize();
        callback.onPreviewFrame(new byte[size.width * size.height * 3 / 2], waiting);
        return true;
    }

    static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
