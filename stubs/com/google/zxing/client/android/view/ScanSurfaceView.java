// Stand-in for MNZXingCode's scanning preview (com.google.zxing.client.android.view.ScanSurfaceView,
// not served): the back camera's preview in a SurfaceView; each preview frame is searched for a QR code
// with zxing core off the main thread, and the first code found is reported with the frame (in grey)
// until restartScan(). takePicture() takes a picture with the same camera.
package com.google.zxing.client.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.model.MNScanConfig;
import com.google.zxing.client.android.other.OnScanCallback;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanSurfaceView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final SurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private Activity activity;
    private MNScanConfig scanConfig;
    private OnScanCallback onScanCallback;
    private Camera camera;
    private boolean surfaceReady;
    private boolean resumed;
    private boolean scanning = true;
    private boolean decoding;

    public ScanSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void setScanConfig(MNScanConfig scanConfig) {
        this.scanConfig = scanConfig;
    }

    public void setOnScanCallback(OnScanCallback onScanCallback) {
        this.onScanCallback = onScanCallback;
    }

    public void onResume() {
        resumed = true;
        openCamera();
    }

    public void onPause() {
        resumed = false;
        releaseCamera();
    }

    public void onDestroy() {
        resumed = false;
        releaseCamera();
        decoder.shutdownNow();
    }

    public void restartScan() {
        scanning = true;
        if (onScanCallback != null) {
            onScanCallback.onRestartScan();
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
    }

    public void takePicture(Camera.PictureCallback callback) {
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }

    private void openCamera() {
        if (camera != null || !resumed) {
            return;
        }
        try {
            camera = Camera.open();
            if (surfaceReady) {
                camera.setPreviewDisplay(surfaceView.getHolder());
            }
            startPreview();
        } catch (Exception e) {
            camera = null;
            if (onScanCallback != null) {
                onScanCallback.onFail("相机打开失败：" + e.getMessage());
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera == null) {
            openCamera();
        } else {
            try {
                camera.setPreviewDisplay(holder);
                startPreview();
            } catch (Exception e) {
                if (onScanCallback != null) {
                    onScanCallback.onFail(e.getMessage());
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (!scanning || decoding || data == null || cam == null) {
            return;
        }
        final Camera.Size size = cam.getParameters().getPreviewSize();
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        decoding = true;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false);
                Result result = null;
                try {
                    result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // 这一帧里没有二维码
                }
                final Result found = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        if (found == null || !scanning) {
                            return;
                        }
                        scanning = false;
                        Bitmap frame = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
                        if (onScanCallback != null) {
                            onScanCallback.onScanSuccess(found.getText(), frame);
                            onScanCallback.onStopScan();
                        }
                    }
                });
            }
        });
    }
}
