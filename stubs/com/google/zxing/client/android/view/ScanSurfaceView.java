// Stand-in for the MNZXingCode scan library's preview view (com.google.zxing.client.android.view,
// not served): a camera preview placed in a layout that reads QR codes from the preview frames with
// zxing core and reports the first one read (then stops until restartScan); it also takes pictures.
// The owner forwards its lifecycle: onResume opens the back camera, onPause and onDestroy release it.
package com.google.zxing.client.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.model.MNScanConfig;
import com.google.zxing.client.android.other.OnScanCallback;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;

public class ScanSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "ScanSurfaceView";
    private Activity activity;
    private MNScanConfig config;
    private OnScanCallback callback;
    private Camera camera;
    private boolean surfaceReady;
    private boolean scanning = true;
    /**
     * QRCodeReader reads only QR codes, while the library's decoder also reads one-dimensional
     * barcodes.
     */
    private final QRCodeReader reader = new QRCodeReader();

    public ScanSurfaceView(Context context) {
        this(context, null);
    }

    public ScanSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * The config is kept but never read here, so beep, vibration, hint text, colours, laser, zoom
     * and full-screen settings have no effect, unlike in the library.
     */
    public void setScanConfig(MNScanConfig config) {
        this.config = config;
    }

    public void setOnScanCallback(OnScanCallback callback) {
        this.callback = callback;
    }

    public void onResume() {
        if (camera == null) {
            try {
                camera = Camera.open(0);
            } catch (RuntimeException e) {
                Log.e(TAG, "open camera: " + e);
                if (callback != null) callback.onFail("相机打开失败");
                return;
            }
        }
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                decode(data, cam);
            }
        });
        if (surfaceReady) {
            startPreview();
        }
    }

    public void onPause() {
        release();
    }

    public void onDestroy() {
        release();
    }

    private void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(getHolder());
        } catch (Exception e) {
            Log.e(TAG, "preview display: " + e);
        }
        camera.startPreview();
    }

    public void takePicture(Camera.PictureCallback jpeg) {
        if (camera != null) {
            camera.takePicture(null, null, jpeg);
        }
    }

    public void restartScan() {
        scanning = true;
        if (callback != null) callback.onRestartScan();
    }

    private void decode(byte[] data, Camera cam) {
        if (!scanning || data == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        if (data.length < w * h) {
            return;
        }
        Result result;
        try {
            // The whole preview frame is decoded with no framing rectangle, whatever
            // fullScreenScan is set to.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return;
        }
        scanning = false;
        Bitmap frame = null;
        if (data.length >= w * h * 3 / 2) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new YuvImage(data, ImageFormat.NV21, w, h, null).compressToJpeg(new Rect(0, 0, w, h), 90, out);
            byte[] jpeg = out.toByteArray();
            frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        }
        if (callback != null) {
            callback.onScanSuccess(result.getText(), frame);
            callback.onStopScan();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
