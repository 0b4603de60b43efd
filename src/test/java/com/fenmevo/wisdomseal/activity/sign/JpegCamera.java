package com.fenmevo.wisdomseal.activity.sign;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Robolectric's camera, whose takePicture hands over a real (small) JPEG instead of no bytes, and
 * which remembers the camera that last got a preview callback, so that a test can show it a frame
 * (show()) or give one to the one-shot callback last set (frame()).
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {
    static Camera previewing;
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
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        if (callback != null) {
            previewing = camera;
        }
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        if (callback != null) {
            previewing = camera;
        }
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

    /** The camera that is previewing sees a frame (NV21, its preview size): grey, or showing a QR code of the text. */
    public static void show(String qrText) throws Exception {
        Camera.Size size = previewing.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        if (qrText != null) {
            Arrays.fill(nv21, 0, w * h, (byte) 255);
            int side = Math.min(w, h) * 4 / 5;
            BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (m.get(x, y)) {
                        nv21[(y + (h - side) / 2) * w + x + (w - side) / 2] = 0;
                    }
                }
            }
        }
        shadowOf(previewing).invokePreviewCallback(nv21);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
