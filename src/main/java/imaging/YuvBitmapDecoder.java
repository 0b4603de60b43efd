/*
 * Converts an NV21 preview frame to a Bitmap. It passes the frame to DeviceUtils.yuvToJpeg and
 * decodes the returned bytes with BitmapFactory, which yields null for data it cannot decode.
 */
package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.DeviceUtils;

/**
 * 相机预览帧（NV21）转Bitmap
 */
public class YuvBitmapDecoder {
    private final Context context;

    public YuvBitmapDecoder(Context context) {
        this.context = context;
    }

    public Bitmap decode(byte[] nv21, int width, int height) {
        byte[] jpeg = DeviceUtils.yuvToJpeg(width, height, nv21);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
