/*
 * Runs a landscape camera screen for taking extra document photos, each uploaded one at a time
 * within a limit read from WisdomApplication.jsToBean. onResume opens the camera and adds the
 * preview, and onPause takes both down again. A photo moves through these steps: capture into
 * photoData, confirm, compressAndUpload (save, compress, Base64, JSON), then uploadFileToServer. A
 * successful upload raises usedTimes, sends a broadcast to JS and returns to the live preview. A
 * failed upload opens a retry dialog that re-sends the same JSON, held in failedJson. The back
 * button returns whether any upload succeeded.
 */
package com.fenmevo.wisdomseal.activity.sign;

import app.IdRes;
import app.LayoutRes;
import app.DeviceUtils;
import app.StyleRes;

import com.fenmevo.wisdomseal.data.Constants;

import callback.FileCallback;

import logging.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.camera.BitmapSaver;
import com.fenmevo.wisdomseal.camera.CameraVideoPreviewlands;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.ClickTimeUtils;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.OkhttpUtils;
import com.fenmevo.wisdomseal.view.alert.AlertViewLand;
import com.fenmevo.wisdomseal.view.waitingdialog.ContextActivityUtils;
import com.ble.utils.ToastUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CameraAutoPlatformAddActivity extends BaseActivity implements View.OnClickListener {
    private TextView canUseNumberText, usedNumberText, hintText;
    private RadioButton a3Radio, a4Radio;
    private LinearLayout takePhotoButton, confirmButton, cancelButton, functionLayout, confirmLayout;
    private FrameLayout previewLayout;

    private int usedTimes;//使用次数
    private View backButton;
    /**
     * JPEG bytes from the last capture. They are set by takePicture and cleared by resetPreview,
     * and compressAndUpload reads them after the user confirms.
     */
    private byte[] photoData;
    private Camera camera;
    private CameraVideoPreviewlands cameraPreview;
    private AlertViewLand alertView;
    /**
     * Set to false only after the server accepts an upload; the back button reports its inverse as
     * the "result" extra.
     */
    private boolean noUploadYet = true;
    /**
     * The JSON of the last failed upload, kept in a field so the dialog's listener, built only
     * once, always retries the latest payload.
     */
    private String failedJson;
    private Dialog progressDialog;
    /**
     * Upper limit on extra photos; the remaining count shown to the user is this minus usedTimes.
     */
    int pickupPhotoNum;

    private void initView() {
        backButton = findViewById(IdRes.btn_sign_back);
        canUseNumberText = findViewById(IdRes.tv_add_can_user_number);
        usedNumberText = findViewById(IdRes.tv_add_used_number);
        hintText = findViewById(IdRes.tv_add_hint);
        a3Radio = findViewById(IdRes.rb_a3_take_photo);
        a4Radio = findViewById(IdRes.rb_a4_take_photo);
        takePhotoButton = findViewById(IdRes.lin_add_take_photo_btn);
        confirmButton = findViewById(IdRes.btn_take_photo_ok);
        cancelButton = findViewById(IdRes.btn_take_photo_cancel);
        functionLayout = findViewById(IdRes.ll_function_layout);
        confirmLayout = findViewById(IdRes.photo_confirm_layout);
        previewLayout = findViewById(IdRes.camera_preview_layout);
        backButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void initData() {
        progressDialog = new Dialog(this, StyleRes.loading_dialog);
        ContextActivityUtils.initDialog(this, progressDialog);
        // WisdomApplication.jsToBean must be set before this activity starts; its param object
        // supplies the limits, URL, token and apply codes.
        jsToBean = WisdomApplication.jsToBean;
        usedTimes = jsToBean.getParamObj().getUsedTimes();
        pickupPhotoNum = jsToBean.getParamObj().getPickupPhotoNum();
        canUseNumberText.setText(pickupPhotoNum + "");
        refreshCountText();
        // The listener uses cameraPreview, which is built in onResume, so A3 mode can only change
        // once the preview exists.
        a3Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                cameraPreview.setA3Mode(check);
            }
        });
    }

    /**
     * Returns the screen to the live-preview state after a cancel, a finished upload or any
     * processing error. The camera null check covers calls made while the activity is paused.
     */
    private void resetPreview() {
        functionLayout.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);
        if (camera != null) {
            camera.startPreview();
        }
        photoData = null;
    }

    private void takePicture() {
        // The lambda is the JPEG callback, the fourth argument. Its camera parameter hides the
        // field, hence this.camera. The preview is stopped so the captured frame stays on screen
        // while the confirm buttons are shown.
        camera.takePicture(null, null, null, (bs, camera) -> {
            photoData = bs;
            this.camera.stopPreview();
            confirmLayout.setVisibility(View.VISIBLE);
            functionLayout.setVisibility(View.GONE);
        });
    }

    /**
     * Chains asynchronous steps, each one started from the callback of the one before. The bytes
     * are written to a file, the bitmap is saved back through rotateBitmap(0, …), then Luban
     * compresses it. The result becomes Base64, then a one-element JSON list, which is uploaded.
     * Every failure branch dismisses the dialog if needed, shows a toast and calls resetPreview.
     */
    private void compressAndUpload() {
        AsyncTaskUtils.getSaveFile(progressDialog, photoData, new FileCallback() {
            @Override
            public void getResult(boolean success, String path) {
                if (success) {
                    BitmapSaver.saveBitmap(BitmapSaver.rotateBitmap(0, BitmapFactory.decodeFile(path)), path);
                    Luban
                            .with(CameraAutoPlatformAddActivity.this)
                            .load(path)
                            .ignoreBy(2 * 1024)
                            .setTargetDir(Constants.cameraPath + File.separator + "images")
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    // Empty paths and GIFs fail the filter and are left
                                    // uncompressed.
                                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                }
                            }).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            progressDialog.show();
                        }

                        @Override
                        public void onSuccess(final File file) {
                            progressDialog.dismiss();
                            final List<AndroidToJsListBean.DataBean> list = new ArrayList<>();
                            // Runs on Constants.cameraPath once the compressed file exists; this
                            // file is written to the images subfolder of that path.
                            AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                            AsyncTaskUtils.fileToBase(progressDialog, file, new AsyncTaskUtils.GetBase64String() {
                                @Override
                                public void getResult(boolean success, String data) {
                                    if (success) {
                                        AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean();
                                        bean.setFileNameType("5");
                                        // The suffix is taken from the first dot, so "a.b.jpg"
                                        // gives "b.jpg", and a name with no dot gives the whole
                                        // name (indexOf -1 + 1 = 0).
                                        bean.setSuffixName(file.getName().substring(file.getName().indexOf(".") + 1));
                                        bean.setFileName(file.getName());
                                        bean.setFile(data);
                                        bean.setApplyCode(jsToBean.getParamObj().getApplyCode());
                                        bean.setReplenishState(jsToBean.getParamObj().getReplenishState());
                                        bean.setReplenishCode(jsToBean.getParamObj().getReplenishCode());
                                        list.add(bean);
                                        // The list always holds exactly one bean here, because
                                        // each confirm uploads a single photo.
                                        AsyncTaskUtils.beanToJSON(progressDialog, list, new AsyncTaskUtils.GetBase64String() {
                                            @Override
                                            public void getResult(final boolean success, final String data) {
                                                if (success) {
                                                    uploadFileToServer(data);
                                                } else {
                                                    ToastUtil.show(CameraAutoPlatformAddActivity.this, data);
                                                    resetPreview();
                                                }
                                            }
                                        });

                                    } else {
                                        ToastUtil.show(CameraAutoPlatformAddActivity.this, "此照片处理异常请重试");
                                        resetPreview();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            ToastUtil.show(CameraAutoPlatformAddActivity.this, "照片处理异常");
                            resetPreview();
                        }
                    }).launch();
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.show(CameraAutoPlatformAddActivity.this, "照片处理异常");
                    resetPreview();
                }
            }
        });
    }

    /**
     * Posts the JSON with the token from the param object. The call counts as successful only if
     * "code" is "0". Other codes, transport failures and parse errors all open the retry dialog
     * with the same JSON, so nothing is lost before the user retries.
     */
    private void uploadFileToServer(final String json) {
        OkhttpUtils.toHttpSend(this, jsToBean.getParamObj().getUploadPhotoUrl(), json, jsToBean.getParamObj().getToken(), progressDialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onFailure(String e) {
                showUploadErrorDialog(json);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getString throws if "code" or "msg" is missing, which goes to the catch and
                    // treats the response as a failure.
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    if (code.equals("0")) {
                        AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean();
                        // The "data" field holds the uploaded image URL, and its suffix is taken
                        // from that URL for the bean sent to JS.
                        String url = object.getString("data");
                        bean.setImgUrl(url);
                        bean.setSuffixName(FileUtil.getFileSuffixFromFileName(url));
                        bean.setFileNameType("5");
                        sendBroadcastToJs(bean);

                        noUploadYet = false;
                        usedTimes++;
                        refreshCountText();
                        resetPreview();
                    } else {
                        ToastUtil.show(CameraAutoPlatformAddActivity.this, msg);
                        showUploadErrorDialog(json);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAutoPlatformAddActivity.this, "解析异常");
                    showUploadErrorDialog(json);
                }

            }
        });
    }

    /**
     * The dialog is created once and reused. Its only button, "重新上传", calls
     * uploadFileToServer(failedJson), which may fail again and come back here.
     */
    private void showUploadErrorDialog(final String json) {
        failedJson = json;
        if (alertView == null) {
            alertView = new AlertViewLand(
                    "上传通知",
                    "拍照文件上传失败，请完成上传后继续操作",
                    null,
                    null,
                    new String[]{"重新上传"},
                    this,
                    AlertViewLand.Style.Alert,
                    new com.bigkoo.alertview.OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Position -1 is skipped, so the dialog does not re-send on a position
                            // of -1.
                            if (position != -1) {
                                uploadFileToServer(failedJson);
                                alertView.dismiss();
                            }
                        }
                    }
            );
        }
        // If the dialog is already showing, show() is called again after 1500 ms instead of at
        // once.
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
     * Example: pickupPhotoNum 5 and usedTimes 2 show "2" as used and a remaining count of 3 in the
     * hint.
     */
    private void refreshCountText() {
        usedNumberText.setText(usedTimes + "");
        hintText.setText("请对准需要补拍的文件" + "\n\n可拍数量为" + (pickupPhotoNum - usedTimes) + "张");
    }

    /**
     * 取得相机和存储权限后打开补拍页面
     */
    public static void start(Activity activity, int requestCode) {
        // Nothing is started if any permission is refused, so the caller gets no result in that
        // case.
        RxPermissions.getInstance(activity)
                .request(DeviceUtils.getCameraStoragePermissions())
                .subscribe(granted -> {
                    if (granted) {
                        activity.startActivityForResult(new Intent(activity, CameraAutoPlatformAddActivity.class), requestCode);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("===============" + this.getClass().getSimpleName() + "================");
        setContentView(LayoutRes.activity_platform_camre_add_photo_layout);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera 0 is opened on every resume, and onPause releases it, so the camera and preview
        // are rebuilt after each pause.
        camera = Camera.open(0);
        cameraPreview = new CameraVideoPreviewlands(this, camera, previewLayout);
        previewLayout.addView(cameraPreview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the preview's view already stops and releases the camera (surfaceDestroyed);
        // release() again does nothing.
        if (cameraPreview != null) {
            previewLayout.removeView(cameraPreview);
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // When isFastClick returns false, the click is dropped with a toast, and none of the
        // branches below run.
        if (!ClickTimeUtils.isFastClick()) {
            ToastUtil.show(this, "请勿过快频繁操作");
            return;
        }
        if (id == IdRes.lin_add_take_photo_btn) {
            // Compares against the current param value rather than the pickupPhotoNum field.
            // Example: with a limit of 3, the button works while usedTimes is 0, 1 or 2.
            if (usedTimes < jsToBean.getParamObj().getPickupPhotoNum()) {
                takePicture();
            } else {
                ToastUtil.show(this, "补拍照片数量已达上限");
            }
        } else if (id == IdRes.btn_take_photo_ok) {
            // The confirm buttons are hidden right away so the same photo cannot be submitted
            // twice while processing runs.
            confirmLayout.setVisibility(View.GONE);
            progressDialog.show();
            compressAndUpload();
        } else if (id == IdRes.btn_take_photo_cancel) {
            resetPreview();
        } else if (id == IdRes.btn_sign_back) {
            Intent intent = new Intent();
            intent.putExtra("result", !noUploadYet);//true 有补拍文档
            // -1 is Activity.RESULT_OK. It is returned whether or not a photo was uploaded, and
            // the "result" extra tells the caller which.
            setResult(-1, intent);
            finish();
        }
    }
}
