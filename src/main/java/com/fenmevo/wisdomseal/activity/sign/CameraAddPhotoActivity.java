/*
 * Runs a custom camera screen where the user shoots document photos one at a time and uploads each
 * one, up to a limit read from the shared WisdomApplication.jsToBean parameters. onResume opens
 * the back camera and adds a CameraPreview and an OverCameraView overlay, and onPause removes them
 * and releases the camera. Tapping the shutter captures JPEG data and swaps the shoot controls for
 * confirm controls. Saving writes the data to a file, compresses it with Luban, Base64-encodes it
 * into JSON and posts it, and a failed post offers a retry through an alert. Each success raises
 * the used count, broadcasts the result and resets the preview, and leaving returns whether any
 * upload succeeded.
 */
package com.fenmevo.wisdomseal.activity.sign;

import app.IdRes;
import app.LayoutRes;
import app.DrawableRes;
import app.StringRes;
import app.StyleRes;

import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;

import callback.FileCallback;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.camera.BitmapSaver;
import com.fenmevo.wisdomseal.camera.CameraPreview;
import com.fenmevo.wisdomseal.camera.OverCameraView;
import com.fenmevo.wisdomseal.camera.RotateAnimHelper;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.ClickTimeUtils;
import com.fenmevo.wisdomseal.utils.JsToUtils;
import com.fenmevo.wisdomseal.utils.OkhttpUtils;
import com.fenmevo.wisdomseal.view.waitingdialog.ContextActivityUtils;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.ble.utils.ToastUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 自定义照相界面
 */
public class CameraAddPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Container that onPause empties and onResume refills with the preview view and then the
     * overlay view.
     */
    private FrameLayout cameraPreviewLayout;
    private RelativeLayout photoLayout;
    private RelativeLayout confirmLayout;
    private ImageView flashButton, changeButton;
    private LinearLayout takePhotoButton;
    private Button cancelSaveButton;
    private View backButton;
    private Button saveButton;
    private Handler handler = new Handler();
    private int unusedCounter = 0;
    /**
     * A new instance is created on every resume, and the focus callback and focus timeout act on
     * the instance that is current at that moment.
     */
    private OverCameraView overCameraView;
    /**
     * Read only on exit, where both the back button and the back key put its negation into the
     * "result" extra.
     */
    private boolean noUploadSucceeded = true;
    private boolean flashOn;
    private AlertView alertView;
    /**
     * Last JSON body whose upload failed; the alert's retry button reposts this field, so each new
     * failure replaces it before the alert shows again.
     */
    private String uploadJson;
    /*当前较焦标志，为true时表示正在较焦*/
    private boolean focusing;
    /*较焦延迟执行任务，一定时间后自动取消较焦*/
    private Runnable focusRunnable;
    private Camera camera;
    CameraPreview cameraPreview;
    /**
     * Guards the shutter: set in onClick and takePicture, and cleared only by resetPreview or when
     * the limit is reached. It stays true while a captured photo waits for save or cancel, and
     * during that time it also stops tap-to-focus.
     */
    private boolean takingPhoto;
    /**
     * Raw bytes from the JPEG callback; savePhoto hands them to AsyncTaskUtils to write, and
     * resetPreview drops them.
     */
    private byte[] photoData;
    /**
     * Photo limit copied from the parameters in initData and shown as the denominator in
     * numberView.
     */
    int pickupPhotoNum = 0;
    private TextView tipView, numberView;
    /**
     * Count of photos already uploaded; seeded from the parameters and raised once per successful
     * upload.
     */
    private int usedTimes;
    private Dialog loadingDialog;
    private JsToBean jsBean;

    /**
     * The camera calls this when a focus attempt ends, whether it succeeded or not. It clears the
     * focusing flag and the overlay, and cancels the 3 second timeout posted in onTouchEvent so
     * the timeout toast does not appear.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusing = false;
            overCameraView.setFoucuing(false);
            overCameraView.hideFocus();
            handler.removeCallbacks(focusRunnable);

        }
    };

    /**
     * Builds the alert once and reuses it. json is stored first because the retry callback reads
     * the field, so a retry always resends the latest failed body. If the alert is still on
     * screen, show is called 1.5 seconds later on a new Handler instead of straight away.
     */
    private void showUploadErrorDialog(String json) {
        uploadJson = json;
        if (alertView == null) {
            alertView = new AlertView(getString(StringRes.lab_upload_notif), getString(StringRes.lab_upload_error), null, null, new String[]{getString(StringRes.lab_rec_upload)}, CameraAddPhotoActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Only the single retry button resends; the cancel position does nothing here.
                    if (position != AlertView.CANCELPOSITION) {
                        uploadPhoto(uploadJson);//重新上传
                        alertView.dismiss();
                    }
                }
            });
        }

        if (alertView.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertView.show();
                }
            }, 1500);
        } else {
            alertView.show();
        }
    }

    /**
     * Returns the screen to shooting mode after a cancel, a successful upload or a failed later
     * step. It re-enables camera switching, swaps the confirm controls back for the shutter
     * controls, and restarts the preview that takePicture stopped. It then clears photoData and
     * takingPhoto so the shutter accepts a new tap.
     */
    private void resetPreview() {
        changeButton.setClickable(true);
        photoLayout.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);
        RotateAnimHelper.with(photoLayout).start(120, 360);
        if (camera != null) {
            camera.startPreview();
        }
        photoData = null;
        takingPhoto = false;
    }

    /**
     * Must run after initView because updateTipAndNumber writes to tipView and numberView. It
     * reads jsBean from the application static, so that static must be set before this activity
     * starts.
     */
    private void initData() {
        loadingDialog = new Dialog(CameraAddPhotoActivity.this, StyleRes.loading_dialog);
        ContextActivityUtils.initDialog(CameraAddPhotoActivity.this, loadingDialog);
        jsBean = WisdomApplication.jsToBean;
        usedTimes = jsBean.getParamObj().getUsedTimes();
        pickupPhotoNum = jsBean.getParamObj().getPickupPhotoNum();
        updateTipAndNumber();
    }

    /**
     * Posts the JSON body with the token from the parameters and lets OkhttpUtils use
     * loadingDialog. The response must be a JSON object with string fields code and msg; code "0"
     * means success, and data then holds the stored image path. Any other code, a parse error or a
     * transport failure goes to showUploadErrorDialog with the same body, and the screen stays in
     * confirm mode so a retry can send it again.
     */
    private void uploadPhoto(String json) {
        OkhttpUtils.toHttpSend(this, jsBean.getParamObj().getUploadPhotoUrl(), json, jsBean.getParamObj().getToken(), loadingDialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String strJson) {
                try {
                    JSONObject object = new JSONObject(strJson);
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    //数据返回正确
                    if (code.equals("0")) {
                        String filePath = object.getString("data");
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        dataBean.setImgUrl(filePath);
                        // File type "5" matches the type set on the uploaded bean in savePhoto and
                        // the ZGJ_flag_type extra below.
                        dataBean.setFileNameType("5");
                        RequestConfiger.photoOneMore = JsToUtils.androidToJs("0", "", dataBean);
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        // The broadcast carries the result already written to
                        // RequestConfiger.photoOneMore, so that assignment must come before
                        // sendBroadcast.
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);
                        sendBroadcast(intent);
                        // Once any upload succeeds, noUploadSucceeded stays false, so the returned
                        // "result" extra is true from then on.
                        noUploadSucceeded = false;
                        // usedTimes is raised before updateTipAndNumber so the counter and the
                        // remaining count on screen both include this upload. resetPreview then
                        // reopens the shutter for the next photo.
                        usedTimes++;
                        updateTipAndNumber();
                        resetPreview();//已成功上传，需要重新初始化界面
                    } else {
                        ToastUtil.show(CameraAddPhotoActivity.this, msg);
                        showUploadErrorDialog(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAddPhotoActivity.this, e + "");
                    showUploadErrorDialog(json);
                }
            }

            @Override
            public void onFailure(String msg) {
                showUploadErrorDialog(json);
            }
        });
    }

    /**
     * Chain of asynchronous steps, each started from the previous step's callback. It writes
     * photoData to a file, rotates the bitmap by 0 and saves it back, compresses it with Luban
     * into the images folder under Constants.cameraPath, and Base64-encodes the compressed file.
     * It then wraps the file in a one-element bean list, converts the list to JSON and uploads it.
     * A failing step shows a toast, and every failing step after the first also calls
     * resetPreview.
     */
    private void savePhoto() {
        AsyncTaskUtils.getSaveFile(loadingDialog, photoData, new FileCallback() {
            @Override
            public void getResult(boolean isSuccess, String path) {
                if (isSuccess) {
                    Bitmap bmp = BitmapFactory.decodeFile(path);
                    bmp = BitmapSaver.rotateBitmap(0, bmp);
                    BitmapSaver.saveBitmap(bmp, path);
                    // ignoreBy sets Luban's size threshold below which a file is not compressed,
                    // and the filter passes over empty paths and paths ending in .gif.
                    Luban.with(CameraAddPhotoActivity.this).load(path).ignoreBy(2048).setTargetDir(Constants.cameraPath + File.separator + "images")
                            .filter(new CompressionPredicate() {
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
                        public void onSuccess(File file) {
                            loadingDialog.dismiss();
                            //删除文件
                            AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                            AsyncTaskUtils.fileToBase(loadingDialog, file, new AsyncTaskUtils.GetBase64String() {
                                @Override
                                public void getResult(boolean isSuccess, String bitmap64) {
                                    if (isSuccess) {
                                        //生成转json的bean类
                                        List<AndroidToJsListBean.DataBean> dataBeans = new ArrayList<>();
                                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                                        dataBean.setFileNameType("5");
                                        // The suffix is everything after the first dot in the file
                                        // name: "photo.jpg" gives "jpg" and "a.b.jpg" gives
                                        // "b.jpg". A name with no dot gives the whole name, since
                                        // indexOf returns -1 and the substring starts at 0.
                                        dataBean.setSuffixName(file.getName().substring(file.getName().indexOf(".") + 1));
                                        dataBean.setFileName(file.getName());
                                        dataBean.setFile(bitmap64);
                                        dataBean.setApplyCode(jsBean.getParamObj().getApplyCode());
                                        dataBean.setReplenishState(jsBean.getParamObj().getReplenishState());
                                        dataBean.setReplenishCode(jsBean.getParamObj().getReplenishCode());
                                        dataBeans.add(dataBean);

                                        AsyncTaskUtils.beanToJSON(loadingDialog, dataBeans, new AsyncTaskUtils.GetBase64String() {
                                            @Override
                                            public void getResult(boolean isSuccess, String json) {
                                                if (isSuccess) {
                                                    //转json成功后调用上传图片接口
                                                    uploadPhoto(json);
                                                } else {
                                                    //提示错误信息
                                                    ToastUtil.show(CameraAddPhotoActivity.this, json + "," + getString(StringRes.lab_reshoot));
                                                    resetPreview();
                                                }
                                            }
                                        });
                                    } else {
                                        ToastUtil.show(CameraAddPhotoActivity.this, StringRes.lab_photo_exception);
                                        resetPreview();//异常情况，需要重新初始化界面
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 当压缩过程出现问题时调用
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ToastUtil.show(CameraAddPhotoActivity.this, StringRes.lab_photo_exception);
                            resetPreview();
                        }
                    }).launch();//启动压缩
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(CameraAddPhotoActivity.this, StringRes.lab_photo_exception);
                }
            }
        });
    }

    /**
     * 绑定监听器
     */
    private void bindClickListeners() {
        cancelSaveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * 启动此拍照activity
     */
    public static void start(final Activity activity, final int requestCode) {
        /*先获取权限，通过之后才可以启动这个activity*/
        RxPermissions.getInstance(activity).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // The activity is started for a result under requestCode only when both
                // permissions are granted; a denial does nothing.
                if (aBoolean) {
                    Intent intent = new Intent(activity, CameraAddPhotoActivity.class);
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    /**
     * 切换闪光灯
     */
    private void toggleFlash() {
        // Flips the flag and the icon first, then sets torch or off on the camera. If getting or
        // setting the parameters throws, the flag and the icon are flipped back so they keep
        // matching the camera, and the exception text is shown in a toast.
        flashOn = !flashOn;
        flashButton.setImageResource(flashOn ? DrawableRes.flash_open : DrawableRes.flash_close);
        RotateAnimHelper.with(flashButton).start(120, 360);
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (Exception e) {
            flashOn = !flashOn;
            flashButton.setImageResource(flashOn ? DrawableRes.flash_open : DrawableRes.flash_close);
            Toast.makeText(this, e + "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 照相
     */
    private void takePicture() {
        // Only the JPEG callback is passed. When the image arrives, the shoot controls hide, the
        // confirm controls show, and camera switching is disabled until resetPreview. The preview
        // is stopped so the captured frame stays on screen until the user saves or cancels.
        takingPhoto = true;
        camera.takePicture(null, null, null, (data, camera) -> {
            photoLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
            changeButton.setClickable(false);
            RotateAnimHelper.with(confirmLayout).start(120, 360);
            photoData = data;
            CameraAddPhotoActivity.this.camera.stopPreview();
        });
    }

    //更新UI
    private void updateTipAndNumber() {
        // Shows uploaded over limit and the remaining count; for example, usedTimes 3 with
        // pickupPhotoNum 5 shows 3/5 and 2 available.
        numberView.setText(usedTimes + "/" + pickupPhotoNum);
        tipView.setText(getString(StringRes.lab_align_the_file) + "\n\n" + getString(StringRes.lab_available_number) + (pickupPhotoNum - usedTimes) + getString(StringRes.lab_zhang));
    }

    private void initView() {
        //获得预览视图
        cameraPreviewLayout = findViewById(IdRes.camera_preview_layout);
        //获得拍照和确认布局
        photoLayout = findViewById(IdRes.ll_photo_layout);
        confirmLayout = findViewById(IdRes.ll_confirm_layout);
        //获得一些按钮
        takePhotoButton = findViewById(IdRes.take_photo_button);
        cancelSaveButton = findViewById(IdRes.cancle_save_button);
        backButton = findViewById(IdRes.btn_sign_back);
        saveButton = findViewById(IdRes.save_button);
        flashButton = findViewById(IdRes.flash_button);
        changeButton = findViewById(IdRes.change_button);
        tipView = findViewById(IdRes.tv_camera_tip);
        numberView = findViewById(IdRes.add_photo_number);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every button is gated by ClickTimeUtils.isFastClick; when it returns false, the tap is
        // dropped and a toast is shown.
        if (ClickTimeUtils.isFastClick()) {
            //获得图片
            if (id == IdRes.take_photo_button) {
                if (!takingPhoto) {
                    takingPhoto = true;
                    // The limit is read from jsBean here rather than from pickupPhotoNum. When
                    // usedTimes has reached the limit, the flag is cleared and a toast is shown;
                    // with a limit of 5, after 5 uploads a sixth shot is refused.
                    if (usedTimes < jsBean.getParamObj().getPickupPhotoNum()) {
                        takePicture();
                    } else {
                        takingPhoto = false;
                        ToastUtil.show(CameraAddPhotoActivity.this, StringRes.lab_photo_reshoot_limit);
                    }
                }
            }//闪光灯
            else if (id == IdRes.flash_button) {
                toggleFlash();
            }//切换摄像头
            else if (id == IdRes.change_button) {
                // switchCamera returns the new camera, and it replaces the field so flash, focus,
                // capture and onPause all act on it.
                camera = cameraPreview.switchCamera();
            }//保存
            else if (id == IdRes.save_button) {
                savePhoto();
            }//取消保存
            else if (id == IdRes.cancle_save_button) {
                resetPreview();
            }//回退按钮
            else if (id == IdRes.btn_sign_back) {
                // Gives the same result as the back key: RESULT_OK with "result" true once at
                // least one upload has succeeded.
                Intent intent = new Intent();
                intent.putExtra("result", !noUploadSucceeded);
                setResult(RESULT_OK, intent);
                finish();
            }

        } else {
            ToastUtil.show(CameraAddPhotoActivity.this, StringRes.lab_not_quickly);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_camre_add_photo_layout);
        initView();
        initData();
        bindClickListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same result as the back button. super.onKeyDown is never called,
        // and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //重置Activity返回的Intent
            Intent intent = new Intent();
            intent.putExtra("result", !noUploadSucceeded);
            setResult(RESULT_OK, intent);
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //打开摄像头并且将展示口交给CameraPreview
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        cameraPreview = new CameraPreview(this, camera, cameraPreviewLayout);
        //初始化遮罩层
        overCameraView = new OverCameraView(this);
        //显示这两个View
        cameraPreviewLayout.addView(cameraPreview);
        cameraPreviewLayout.addView(overCameraView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the preview's view already stops and releases the camera (surfaceDestroyed);
        // release() again does nothing.
        cameraPreviewLayout.removeAllViews();
        // Setting the field to null makes the null checks in resetPreview and onTouchEvent skip
        // the released camera.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One focus attempt runs at a time: the focusing flag blocks new touches until the
        // autofocus callback or the timeout clears it. The flag and the timeout are set even when
        // no focus starts because the camera is null or a photo is pending, so in that case the
        // timeout toast appears after 3 seconds.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !focusing) {
            final float x = event.getX();
            final float y = event.getY();
            focusing = true;

            if (camera != null && !takingPhoto) {
                overCameraView.focus(camera, autoFocusCallback, x, y);
            }
            //设置超时方法，超过三秒就取消较焦
            handler.postDelayed(focusRunnable = () -> {
                Toast.makeText(CameraAddPhotoActivity.this, StringRes.lab_auto_focusing, Toast.LENGTH_SHORT).show();
                focusing = false;
                overCameraView.setFoucuing(false);
                overCameraView.hideFocus();
            }, 3000);
        }
        return super.onTouchEvent(event);
    }

}
