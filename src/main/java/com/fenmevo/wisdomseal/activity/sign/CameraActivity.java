/*
 * Shows a camera preview with a card-outline overlay and returns one captured JPEG to the caller.
 * The android.hardware.Camera is opened in onResume and released in onPause, while the
 * SurfaceHolder callbacks track whether the preview surface exists; whichever of the two happens
 * second attaches the preview display. takePhoto writes the picture bytes to a timestamped file
 * and finishes with its path. When the write fails, it instead restarts the preview and allows
 * another try.
 */
package com.fenmevo.wisdomseal.activity.sign;

import app.DrawableResources;
import app.IdRes;
import app.LayoutRes;
import app.StringRes;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ble.utils.ToastUtil;
import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.TimeUtils;

import java.io.File;

import logging.Logger;

/**
 * 证件拍照：相机预览上盖一层证件框（蒙层），拍下的照片存到Constants.cameraPath，
 * 路径放在"filePath"里返回；取消时返回不带路径的Intent
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * 蒙层类型
     */
    public enum MongolianLayerType {
        /** 身份证人像面 */
        IDCARD_POSITIVE
    }

    /**
     * Intent extra key for the overlay type; startMe writes it and onCreate reads it.
     */
    private static final String EXTRA_TYPE = "MongolianLayerType";

    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume attaches the preview display only
     * while it is set.
     */
    private boolean surfaceReady;
    /**
     * Blocks a second takePicture while one is in flight; cleared only when saving fails, because
     * success finishes the activity.
     */
    private boolean taking;

    /**
     * Starts for a result; on success the caller's onActivityResult gets the filePath extra.
     */
    public static void startMe(Activity activity, int requestCode, MongolianLayerType type) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_camre_layout);
        // The SurfaceView is created in code and added to the preview container; registering this
        // activity as its callback keeps surfaceReady current.
        surfaceView = new SurfaceView(this);
        ((FrameLayout) findViewById(IdRes.camera_preview_layout)).addView(surfaceView);
        surfaceView.getHolder().addCallback(this);
        MongolianLayerType type = (MongolianLayerType) getIntent().getSerializableExtra(EXTRA_TYPE);
        // A missing extra falls back to the ID card front overlay, so the mask image and tip are
        // always set.
        if (type == null) {
            type = MongolianLayerType.IDCARD_POSITIVE;
        }
        ImageView mask = findViewById(IdRes.mask_img);
        TextView tip = findViewById(IdRes.camera_tip);
        if (type == MongolianLayerType.IDCARD_POSITIVE) {
            mask.setImageResource(DrawableResources.icon_frame);
            tip.setText(R.string.lab_idcard_positive_tip);
        }
        findViewById(IdRes.take_photo_button).setOnClickListener(this);
        findViewById(IdRes.cancle_button).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            // When the surface already exists, for example after returning from a pause, attach it
            // now; otherwise surfaceCreated attaches it later.
            if (surfaceReady) {
                camera.setPreviewDisplay(surfaceView.getHolder());
            }
            camera.startPreview();
        } catch (Exception e) {
            Logger.e("camera open failed: " + e);
            // Camera.open or a later call can fail while the camera is already held, so release it
            // before dropping the reference; camera then stays null and takePhoto ignores clicks.
            if (camera != null) {
                camera.release();
            }
            camera = null;
            ToastUtil.show(this, StringRes.lable_photo_error);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera while the screen is hidden; onResume opens it again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.take_photo_button) {
            takePhoto();
        } else if (v.getId() == IdRes.cancle_button) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // 调用方总是读取返回的Intent，所以取消时也带一个
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    private void takePhoto() {
        // Ignore the click when there is no camera (open failed or activity paused) or a capture
        // is still running.
        if (camera == null || taking) {
            return;
        }
        taking = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // The file name is IMG_ plus the current time string, placed under
                // Constants.cameraPath.
                String path = Constants.cameraPath + File.separator + "IMG_" + TimeUtils.getCurrentTime() + ".jpg";
                if (FileUtil.writeFile(path, data)) {
                    Intent intent = new Intent();
                    intent.putExtra("filePath", path);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    taking = false;
                    // Taking a picture stops the preview, so it must be restarted before the user
                    // can try again.
                    camera.startPreview();
                    ToastUtil.show(CameraActivity.this, StringRes.lable_photo_error);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // The camera may not be open yet; in that case onResume attaches this holder once it opens
        // the camera.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                Logger.e("camera preview failed: " + e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera itself is released in onPause.
        surfaceReady = false;
    }
}
