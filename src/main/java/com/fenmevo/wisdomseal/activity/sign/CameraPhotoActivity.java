/*
 * Captures a photo by hand or, when launched with the "fx" extra, by automatic face detection,
 * then returns the result to a web page through a broadcast. onCreate binds views, reads the
 * intent, wires clicks and opens the camera, in that order. In manual mode one preview frame
 * becomes JPEG bytes in photoData and a confirm bar appears. In face mode CameraPreview supplies
 * photoData directly while an 18-step countdown runs. savePhoto writes photoData to a file,
 * rotates it, compresses it with Luban, encodes it to base64 and wraps it for JavaScript; the
 * success, face-mode error and timeout paths each store their text in WisdomApplication.appLabel
 * and send an Other_BroadcastReceiver broadcast with other_flag_type 66.
 */
package com.fenmevo.wisdomseal.activity.sign;

import app.IdRes;
import app.LayoutRes;
import app.DrawableRes;
import app.StyleRes;
import app.DeviceUtils;

import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;

import callback.FileCallback;

import logging.Logger;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.camera.BitmapSaver;
import com.fenmevo.wisdomseal.camera.CameraPreview;
import com.fenmevo.wisdomseal.camera.OverCameraView;
import com.fenmevo.wisdomseal.camera.RotateAnimHelper;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.ClickTimeUtils;
import com.fenmevo.wisdomseal.utils.JsToUtils;
import com.fenmevo.wisdomseal.view.waitingdialog.ContextActivityUtils;
import com.ble.utils.ToastUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.lang.ref.WeakReference;

import rx.functions.Action1;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 签名-点击相机
 */
public class CameraPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Opens the screen without the "fx" extra, so cameraFacing stays 0 and the manual mode with
     * the shutter and switch buttons is used.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CameraPhotoActivity.class);
        activity.startActivity(intent);
    }

    //申请相机与存储权限，授权后以人脸识别模式打开
    public static void startFaceCapture(final Activity activity) {
        final Intent intent = new Intent(activity, CameraPhotoActivity.class);
        // The screen opens only when the permission request reports true; on refusal nothing is
        // launched and no result is broadcast.
        RxPermissions.getInstance(activity).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean flag) {
                if (flag) {
                    // The value 1 matches the front-facing value of Camera.CameraInfo.facing, and
                    // any value above 0 also turns on face mode in initFromIntent.
                    intent.putExtra("fx", 1);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Holds a Camera.CameraInfo.facing value (0 back, 1 front); findCameraId turns it into a
     * camera index, and it is copied back from CameraPreview after a switch.
     */
    private int cameraFacing = 0;//摄像头方向

    private ImageView flashButton;//闪光灯
    private ImageView changeButton;
    CameraPreview cameraPreview;
    private FrameLayout previewContainer;
    private Camera camera;
    private View takePhotoButton;  //拍照按钮
    private ImageView backButton;

    private RelativeLayout photoLayout;  //拍照相关
    private RelativeLayout confirmLayout;
    private Button cancelSaveButton;
    private Button saveButton;

    /**
     * JPEG bytes of the frame being confirmed; set by takePhoto or the face listener, read by
     * savePhoto and cleared by resetCaptureUi.
     */
    private byte[] photoData;

    private boolean flashOn;//闪光灯
    private boolean capturing;//拍照中
    private OverCameraView overCameraView;
    private boolean focusing;//聚焦中


    /**
     * Holds the activity weakly so runnables and messages still queued after the activity ends do
     * not keep it in memory; the countdown and focus runnables are posted to it.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<CameraPhotoActivity> mActivity;

        public ActivityHandler(CameraPhotoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraPhotoActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:

                        break;
                    default:

                        break;
                }
            }
        }
    }

    private CameraPhotoActivity.ActivityHandler handler;
    private boolean faceMode = false;
    private Dialog loadingDialog;
    /**
     * Remaining seconds of the face-mode countdown; the first tick runs at once, so the tip first
     * shows 17 and the timeout fires at 0, about 17 seconds after the start.
     */
    private int countdown = 18;
    private TextView tipText;
    private Runnable countdownRunnable;

    /**
     * Must run after initView because face mode hides the shutter and switch buttons and shows the
     * tip text; any "fx" value above 0 enables face mode and starts the countdown.
     */
    private void initFromIntent(){
        loadingDialog = new Dialog(this, StyleRes.loading_dialog);
        ContextActivityUtils.initDialog(this,loadingDialog);
        cameraFacing = getIntent().getIntExtra("fx", 0);
        if (cameraFacing > 0) {
            faceMode = true;
            takePhotoButton.setVisibility(View.GONE);
            changeButton.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
            startCountdown();
        }
    }

    //查找指定朝向的摄像头编号
    private int findCameraId(int flag) {
        // Returns the index of the first camera whose facing equals flag; with the back camera at
        // index 0 and the front at 1, flag 1 yields 1.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        int i = 0;
        for (i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == flag) {
                break;
            }
        }
        return i;
    }

    //保存照片
    private void savePhoto() {
        //将byte[]转化为文件
        AsyncTaskUtils.getSaveFile(loadingDialog, photoData, new FileCallback() {
            @Override
            public void getResult(boolean flag, String photoName) {
                if (flag) {
                    //图像进行压缩
                    Bitmap bitmap = BitmapFactory.decodeFile(photoName);
                    // Rotation is written into the same file using the current camera's id, so the
                    // compressed copy and the base64 sent onward carry the corrected orientation.
                    BitmapSaver.saveBitmap(BitmapSaver.rotateBitmap(findCameraId(cameraFacing), bitmap), photoName);
                    // Luban writes its copy to cameraPath/images; 2048 is the size threshold below
                    // which it does not compress, and the filter skips empty paths and GIFs.
                    Luban.with(CameraPhotoActivity.this).load(photoName).ignoreBy(2048)
                            .setTargetDir(Constants.cameraPath + File.separator + "images").filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    }).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            loadingDialog.show();
                        }

                        @Override
                        public void onSuccess(final File file) {
                            loadingDialog.dismiss();
                            //将base64发给html
                            AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                            AsyncTaskUtils.fileToBase(loadingDialog, file, new AsyncTaskUtils.GetBase64String() {
                                    @Override
                                    public void getResult(boolean flag, String base64) {
                                        if (flag) {
                                            // The suffix is everything after the first dot, so
                                            // "img.v2.jpg" gives "v2.jpg", and a name with no dot
                                            // gives the whole name because indexOf returns -1.
                                            final String fileSuffix = file.getName().substring(file.getName().indexOf(".") + 1);
                                            AsyncTaskUtils.toJsString(loadingDialog, new AndroidToJsListBean.DataBean(1, fileSuffix, file.getName(), base64), new AsyncTaskUtils.GetBase64String() {
                                                @Override
                                                public void getResult(boolean flag, String result) {
                                                    Logger.info("flag:" + flag);
                                                    Logger.info("result:" + result);
                                                    // The result text travels through appLabel, not the
                                                    // intent, which only carries other_flag and type 66,
                                                    // so appLabel must be set before sendBroadcast.
                                                    Intent intent = new Intent();
                                                    intent.setAction(RequestConfiger.Other_BroadcastReceiver);
                                                    intent.putExtra("other_flag", true);
                                                    intent.putExtra("other_flag_type", 66);
                                                    // When wrapping fails, the raw result is wrapped
                                                    // again with code "1" so the page still gets a
                                                    // reply, and the screen closes in both cases.
                                                    if (!flag) {
                                                        result = JsToUtils.androidToJs("1", result, "");
                                                    }
                                                    WisdomApplication.getInstance().appLabel = result;
                                                    sendBroadcast(intent);
                                                    finish();
                                                }
                                            });
                                        } else {
                                            ToastUtil.show(CameraPhotoActivity.this, "此照片处理异常请重试");
                                            // Returns to the live preview so the user can shoot
                                            // again.
                                            resetCaptureUi();
                                        }
                                    }
                                }
                                );
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                            ToastUtil.show(CameraPhotoActivity.this, "照片处理异常");
                            // Only face mode closes the screen with an error reply; in manual mode
                            // the confirm bar stays up so the user can cancel or try saving again.
                            if (faceMode) {
                                Intent intent = new Intent();
                                intent.setAction(RequestConfiger.Other_BroadcastReceiver);
                                intent.putExtra("other_flag", true);
                                intent.putExtra("other_flag_type", 66);
                                WisdomApplication.getInstance().appLabel = JsToUtils.androidToJs("1", "照片处理异常", "");
                                sendBroadcast(intent);
                                finish();
                            }
                        }
                    }).launch();
                } else {
                    // If the bytes could not be written, only a toast is shown and the confirm bar
                    // stays up.
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    ToastUtil.show(CameraPhotoActivity.this, "照片处理异常");
                }
            }
        });
    }

    /**
     * Undoes the end of takePhoto: it shows the shutter bar again, restarts the preview stopped
     * after capture and re-enables camera switching.
     */
    private void resetCaptureUi() {
        changeButton.setClickable(true);
        photoLayout.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);
        camera.startPreview();
        photoData = null;
        capturing = false;
    }

    private void bindClickListeners() {
        cancelSaveButton.setOnClickListener(this);//取消
        backButton.setOnClickListener(this);//返回
        flashButton.setOnClickListener(this);//闪光灯
        changeButton.setOnClickListener(this);//转换
        takePhotoButton.setOnClickListener(this);//拍照
        saveButton.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_camre_add_photo_layout);
        handler = new CameraPhotoActivity.ActivityHandler(this);
        // Views are bound before initFromIntent shows or hides them. openCamera runs last because
        // it reads cameraFacing and faceMode, which come from the intent.
        initView();
        initFromIntent();
        bindClickListeners();
        openCamera();
    }

    private void initView() {
        // Hides two parts of the shared layout that this screen does not use.
        findViewById(IdRes.mlayout).setVisibility(View.GONE);
        findViewById(IdRes.camera_tip).setVisibility(View.GONE);
        previewContainer = findViewById(IdRes.camera_preview_layout);
        photoLayout = findViewById(IdRes.ll_photo_layout);
        confirmLayout = findViewById(IdRes.ll_confirm_layout);
        takePhotoButton = findViewById(IdRes.take_photo_button);
        cancelSaveButton = findViewById(IdRes.cancle_save_button);
        backButton = findViewById(IdRes.btn_sign_back);
        saveButton = findViewById(IdRes.save_button);
        flashButton = findViewById(IdRes.flash_button);
        changeButton = findViewById(IdRes.change_button);
        tipText = findViewById(IdRes.tcFacehint);
    }

    private void openCamera() {
        Logger.debug("CAMERA_FACING:" + CameraPhotoActivity.this.cameraFacing);
        int cameraId = this.findCameraId(this.cameraFacing);
        // Camera.open takes the index found by findCameraId, not the facing value itself.
        this.camera = Camera.open(cameraId);
        // The last argument is true when a front-facing value was requested, which is the
        // face-mode launch.
        this.cameraPreview = new CameraPreview(this, this.camera, this.previewContainer, CameraPhotoActivity.this.cameraFacing > 0);
        this.cameraPreview.cameraFacing = this.cameraFacing;
        overCameraView = new OverCameraView(CameraPhotoActivity.this);
        previewContainer.addView(cameraPreview);
        if (faceMode) {
            // In face mode the detected frame replaces manual capture. The countdown is cancelled
            // first so a timeout cannot race the save, and the frame is saved without the confirm
            // bar.
            cameraPreview.setFaceListener(new CameraPreview.FaceSuccessListener() {
                @Override
                public void onSuccess(byte[] data) {
                    ToastUtil.show(CameraPhotoActivity.this, "识别成功");
                    photoData = data;
                    cancelTimer();
                    savePhoto();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        //防抖
        if (!ClickTimeUtils.isFastClick()) {
            ToastUtil.show(CameraPhotoActivity.this, "请勿过快频繁操作");
            return;
        }
        //拍照
        if (viewId == IdRes.take_photo_button) {
            takePhoto();
        } else if (viewId == IdRes.flash_button) {//闪光灯
            toggleFlash();
        } else if (viewId == IdRes.change_button) {//切换
            // 切换方向
            this.camera = cameraPreview.switchCamera();
            cameraFacing = cameraPreview.cameraFacing;
        } else if (viewId == IdRes.save_button) {//保存
            savePhoto();
        } else if (viewId == IdRes.cancle_save_button) {//取消
            resetCaptureUi();
        } else if (viewId == IdRes.btn_sign_back) {//返回
            finish();
        }

    }

    private void toggleFlash() {
        // The flag and the icon change first and are reverted in the catch block if the camera
        // rejects the mode.
        flashOn = !flashOn;
        flashButton.setImageResource(flashOn ? DrawableRes.flash_open : DrawableRes.flash_close);
        RotateAnimHelper.with(flashButton).start(120.0F, 360.0F);
        // 设置闪光灯
        try {
            Camera.Parameters params = camera.getParameters();
            // takePhoto captures a preview frame instead of calling takePicture, so a continuous
            // torch is what lights that frame.
            params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        } catch (Exception e) {
            // Thrown when the device rejects the flash mode; flashOn and the icon are restored.
            flashOn = !flashOn;
            flashButton.setImageResource(flashOn ? DrawableRes.flash_open : DrawableRes.flash_close);
            Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    //拍照
    private void takePhoto() {
        // capturing is set here and only cleared by resetCaptureUi.
        capturing = true;
        // 拍照
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                CameraPhotoActivity.this.camera.setOneShotPreviewCallback(null);
                photoLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.VISIBLE);
                changeButton.setClickable(false);
                RotateAnimHelper.with(confirmLayout).start(120.0F, 360.0F);
                // The raw preview bytes are converted to JPEG using the current camera before
                // stopPreview freezes the shown image until resetCaptureUi restarts it.
                photoData = DeviceUtils.cameraFrameToJpeg(CameraPhotoActivity.this.camera, data);
                CameraPhotoActivity.this.camera.stopPreview();
            }
        });
    }

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Focus state and the overlay are reset once autofocus reports, whatever the value of
            // success.
            focusing = false;
            overCameraView.setFoucuing(false);
            overCameraView.hideFocus();
            handler.removeCallbacks(focusRunnable);
        }
    };

    private Runnable focusRunnable;

    private void startCountdown() {
        // Removing any pending tick first keeps a second call from running two countdowns at once.
        if (countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                countdown--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tipText.setText("请对准人脸，检测将在 " + countdown + " S后退出");
                    }
                });
                // At 0 the timeout reply is sent and the screen closes; otherwise the same
                // runnable is posted again one second later.
                if (countdown == 0) {
                    handler.removeCallbacks(this);
                    sendTimeoutResult();
                    finish();
                } else {
                    handler.postDelayed(countdownRunnable, 1000);
                }


            }
        };
        handler.post(countdownRunnable);
    }

    /**
     * Stops the face-mode countdown; in manual mode no runnable exists and nothing is removed.
     */
    private void cancelTimer() {
        if (countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
        }
    }


    /**
     * Replies to the page with a timeout message through appLabel and the same broadcast used for
     * a capture, then closes the screen.
     */
    public void sendTimeoutResult() {
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.Other_BroadcastReceiver);
        intent.putExtra("other_flag", true);
        intent.putExtra("other_flag_type", 66);
        String result;
        result = JsToUtils.androidToJs("1", "已超时", "");
        WisdomApplication.getInstance().appLabel = result;
        sendBroadcast(intent);
        finish();
    }

    int maxFrames = 17;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
        // Clearing all handler callbacks stops a pending tick from broadcasting a timeout after
        // the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs; the extras of the new intent are not read, so the current mode and camera
        // stay as they are.
        Logger.info("onNewIntent");
    }
}
