/*
 * Stands in for android.hardware.Camera in Robolectric tests, built on JpegCamera. A test calls
 * plugIn to register two camera infos, two USB devices in the shadow UsbManager and a media-info
 * provider. Each overridden method asks onUsb, which looks for either product id among the
 * UsbManager's devices on every call, so plugging in partway through a test changes behaviour from
 * then on. Until then every call goes straight to JpegCamera.
 */
package com.hl.staging.testing;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.fenmevo.wisdomseal.activity.sign.JpegCamera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/**
 * Robolectric's camera as the cabinet's two USB cameras (0: face, 1: file): a preview start gives one frame, and a
 * picture arrives as a JPEG a moment after the shutter, on the camera's own thread, whichever takePicture form
 * was called. Until they are plugged in, it is the phone's camera (JpegCamera).
 */
@Implements(Camera.class)
public class ShadowUsbCamera extends JpegCamera {
    /**
     * Filled in by Robolectric with the Camera this shadow belongs to; it is handed back to the
     * jpeg callback.
     */
    @RealObject
    private Camera camera;

    /** both cameras on USB (product ids 0x6366, 0x9230), and a media player that plays any clip */
    public static void plugIn() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Id 0 faces front, id 1 faces back.
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(id, info);
        }
        UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        // The true flag also grants the app permission for each device.
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", 0x6366), true);
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", 0x9230), true);
        // Every data source is reported as a 300 ms clip that prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private static UsbDevice usbDevice(String name, int productId) {
        // Built without running a constructor; the name and product id go straight into the
        // UsbDevice's private fields by reflection.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mProductId", productId);
        return device;
    }

    private static boolean onUsb() {
        UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        for (UsbDevice device : usb.getDeviceList().values()) {
            // Either camera alone counts as plugged in.
            if (device.getProductId() == 0x6366 || device.getProductId() == 0x9230) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    @Override
    protected void startPreview() {
        // JpegCamera's own preview start runs in both cases; only on USB does one all-zero frame
        // follow.
        super.startPreview();
        if (!onUsb()) {
            return;
        }
        Camera.Size size = getParameters().getPreviewSize();
        // width × height × 3/2 bytes is the size of a 4:2:0 YUV frame such as NV21, so a 640×480
        // preview gives 460800 bytes.
        invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (!onUsb()) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        // Calls this class's four-argument form with no postview callback, so both forms share the
        // USB path.
        takePicture(shutter, raw, null, jpeg);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview,
                               Camera.PictureCallback jpeg) {
        if (!onUsb()) {
            super.takePicture(shutter, raw, postview, jpeg);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 64×48 picture compressed at quality 80 on the caller's thread, before the delayed
        // thread starts.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        // A new thread per picture calls the shutter callback after 100 ms, then the JPEG
        // callback. The raw and postview callbacks are never called, and an interrupt during the
        // wait drops both callbacks.
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        }).start();
    }
}
