/*
 * Runs the seal-use screen for a Bluetooth seal device: one camera preview both scans QR codes and
 * takes photos of documents, and buttons start single, cross-page or batch stamping. A stamp
 * request goes from onClick through startSign and startSignMode2 to signWithType. When remotePush
 * is on, it first passes a remote confirmation step, an HTTP check and then a WebSocket wait. It
 * then goes to updateCount on the server, and only after the server accepts does a worker thread
 * send the device command. Success returns through onSignCompleted, which broadcasts the result
 * and starts the photo step, in which photos are saved, compressed, turned into Base64 JSON and
 * uploaded. Shared state lives in static RequestConfiger flags (GZ_PT, GZ_QF, GZ_PL,
 * linkBlueConnection, macAddress) and in fields such as sealFlag, signingType, batchSigning and
 * photoBytes, and resetToReady puts them all back to the idle state.
 */
package com.fenmevo.wisdomseal.activity.sign;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.ColorResources;

import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.data.BaseData;

import callback.FileCallback;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.app.WisConfg;
import com.fenmevo.wisdomseal.app.ScanManager;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.bean.ParsingBean2;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.camera.BitmapSaver;
import com.fenmevo.wisdomseal.hlsd.constant.SealBleManager;
import com.fenmevo.wisdomseal.view.SignDialogUtil;
import com.fenmevo.wisdomseal.utils.AlertUtils;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.BitmapUtils;
import com.fenmevo.wisdomseal.utils.ClickTimeUtils;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.GsonHelper;
import com.fenmevo.wisdomseal.utils.OkhttpUtils;
import com.fenmevo.wisdomseal.utils.RemoteConfirmUtils;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.ble.utils.ToastUtil;
import com.clj.fastble.BleManager;
import com.donkingliang.imageselector.utils.StringUtils;
import com.google.zxing.client.android.model.MNScanConfig;
import com.google.zxing.client.android.other.OnScanCallback;
import com.google.zxing.client.android.view.ScanSurfaceView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import logging.Logger;

import okhttp3.WebSocket;

import rx.functions.Action1;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Every button except the seal-switch one is wired to onClick by bindClickListeners; the
 * seal-switch button is wired in initView, and all of them are dispatched by view id in onClick.
 */
public class CameraHlsdActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout cameraPreviewLayout;
    private LinearLayout photoLayout;
    private RelativeLayout takePhotoLayout;
    private LinearLayout takePhotoButton;
    private LinearLayout toSignButton;
    private LinearLayout toPagingSignButton;
    private LinearLayout toBatchSignButton;
    private LinearLayout toBatchSignOverButton;
    private Button takePhotoCancelButton;
    private Button takePhotoOkButton;
    private Button signBackButton;
    private LinearLayout completeButton;
    private RelativeLayout cameraTipLayout;
    private TextView cameraTipText;
    private TextView takePhotoHint;
    private TextView autoUsedNumber;
    private TextView autoRemainNumber;
    private TextView autoCanQifengSign;
    private RadioButton autoTakePhotoRadio;
    private RadioButton manualTakePhotoRadio;
    /**
     * Static, so each onCreate replaces it with a new main-looper Handler. Messages and delayed
     * runnables posted to it (HANDLER_QR, HANDLER_TOAST, the scan-result delay) reach the most
     * recently created instance.
     */
    private static Handler handler;
    /**
     * Registered in registerSignReceiver during onCreate and unregistered in onDestroy, so it only
     * receives broadcasts while this screen exists.
     */
    private ZGJToSignBroadcastReceiver signReceiver;
    /**
     * Holds the most recent disconnect alert built by showDisconnectAlert; each call builds a new
     * one and overwrites this reference.
     */
    private AlertView remoteAlert = null;

    /**
     * 二维码扫描相关
     */
    private static MNScanConfig scanConfig;

    /**
     * Image bytes waiting to be processed: either the JPEG data from takePicture or the scanned QR
     * frame converted by onQrScanned. resetToReady and resetCameraPreview set it to null, and
     * uploadPendingPhoto does nothing while it is null.
     */
    private byte[] photoBytes;
    /**
     * Id of the remote-confirmation request, read from paramObj in loadConfig and sent with every
     * remote check, notice, cancel and socket call.
     */
    private String remoteId;
    /**
     * Address handed to socketMobileNotice when waiting for a remote user to approve a stamp.
     */
    private String webSocketUrl;
    /**
     * Shown in the waiting dialog text so the operator knows whose approval is pending.
     */
    private String remoteUserName;
    /**
     * Socket kept while a remote approval is pending (result type 0 in initSignSocket);
     * closeSocket cancels it and sets it to null, and resetToReady and onDestroy both call
     * closeSocket.
     */
    private WebSocket signSocket;

    /**
     * Gains one placeholder entry per successful upload in uploadFileToServer; only its size is
     * read, by resetToReady, to choose between the "拍照" and "继续拍照" hints and to show the complete
     * button. showSealInfo and applySealData replace it with an empty list.
     */
    List<AndroidToJsListBean.DataBean> signedList;

    /**
     * False only while a manually taken photo waits for the operator to confirm it; the cancel
     * button then calls resetCameraPreview (retake) instead of resetToReady. A successful upload
     * sets it back to true.
     */
    private boolean photoAccepted = true;

    /**
     * Remaining authorised uses for the current seal. A config value of -99 is stored as 40000 and
     * shown as "无限制"; each successful count update subtracts one.
     */
    private int remainingTimes = 0;
    /**
     * Successful count updates since the config load or the last seal switch. The screen shows
     * usedTimes + usedCount, and in oneSeal mode startSign compares it with paramObj's useTimes.
     */
    private int usedCount = 0;
    private boolean photoGraphOnly = false;  //用印之前是否必须先拍照
    private boolean autoCamera = true;  //是否自动拍摄
    private boolean ifCross = false;   //是否支持骑缝章
    private int crossTime;  //骑缝章时间
    private boolean longRangeSign = false;
    private boolean remotePush = false;  //是否远程推送
    private boolean ifPause = false; //是否允许暂停用印
    private boolean returnPending = true;   //终止用印后是否允许返回待用印列表
    /**
     * Stays true across repeated unlocks of one batch, so onSignCompleted keeps calling
     * signWithType(2, true) after each device success; the end-batch button and resetToReady set
     * it to false.
     */
    private boolean batchSigning = false;  //批量用印中
    /**
     * onCountUpdated sets this to false just before the batch device command, and onSignCompleted
     * sets it back to true; the end-batch button reads it to tell whether an unlock is still
     * outstanding.
     */
    private boolean batchSigned = true;   //批量用印本次是否已盖章
    private int usedTimes = 0;

    /**
     * Set to true by the timeout message and by the broadcast receiver; applySealData clears it
     * when the seal changes.
     */
    private boolean requestFailed = false; //盖章请求是否失败
    /**
     * The handler treats a message whose what equals this value as a response timeout and resets
     * the screen.
     */
    private int timeoutMessage = 1001; //请求超时消息

    private TextView sealNameText;
    private ScanSurfaceView scanSurfaceView;

    /**
     * Set when the operator ends a batch while the device is unlocked but has not yet stamped;
     * onSignCompleted reads it to finish the reset once that last stamp is reported.
     */
    private boolean batchUnlockPending = false; //是否有待用印
    /**
     * Set to true when a batch ends with no outstanding unlock; applySealData does not reset it.
     */
    private boolean batchFinishRequested = false;  //是否主动提出结束批量用印

    /**
     * Built once on the first upload failure and reused for later failures, so its retry button
     * always sends uploadJson rather than a captured value.
     */
    private AlertView uploadAlert;
    /**
     * Latest JSON body that failed to upload; replaced on every showUploadFailedAlert call so a
     * retry sends the newest payload.
     */
    private String uploadJson;

    /**
     * Holds whichever dialog is current, either the lock dialog from showTerminateDialog or the
     * waiting dialog from showWaitConfirmDialog; the socket callbacks and onDestroy dismiss it
     * through this reference.
     */
    private androidx.appcompat.app.AlertDialog progressDialog3 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("===============" + this.getClass().getSimpleName() + "================");
        // The order below matters: initHandler must run before initView because the scan callback
        // posts to handler, and initView must run before initScanConfig and loadConfig because
        // both use the views it looks up.
        setContentView(LayoutRes.activity_camrea_zgj_layout);
        initHandler();
        initView();
        initScanConfig();
        loadConfig();
        registerSignReceiver();
        bindClickListeners();
    }

    /**
     * The seal-switch button is not wired here; initView wires it along with its visibility.
     */
    private void bindClickListeners() {
        completeButton.setOnClickListener(this);
        toSignButton.setOnClickListener(this);
        toPagingSignButton.setOnClickListener(this);
        toBatchSignButton.setOnClickListener(this);
        toBatchSignOverButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        takePhotoOkButton.setOnClickListener(this);
        signBackButton.setOnClickListener(this);
        takePhotoCancelButton.setOnClickListener(this);
    }


    /**
     * Runs on the main-looper handler when a HANDLER_QR message arrives, about 50 ms after
     * startSign in oneSeal mode. setQrCode returns a map whose "success" entry is read as a
     * Boolean. On true, a countdown with argument 10 shows a toast on every tick and re-enables
     * the sign button when it finishes. On false, the button is restored at once. A null map
     * changes nothing, so the button stays as startSign left it, dimmed and disabled.
     */
    private void handleSealResult() {
        Map map = SealBleManager.getInstance().setQrCode();
        if (map != null) {
            if ((Boolean) map.get("success")) {
                ToastUtil.show(getApplicationContext(), getString(StringRes.lab_on_seal));
                startCountDownTimer(10, new CountDownCallback() {
                    @Override
                    public void onFinish() {
                        resetSignButton(true);

                    }

                    @Override
                    public void onTick() {
                        handler.sendEmptyMessage(WisConfg.HANDLER_TOAST);
                    }
                });
            } else {
                onSealRequestFailed();
            }
        }
    }

    /* 印章未能显示二维码：关闭等待框，恢复盖章按钮*/
    private void onSealRequestFailed() {
        dismissWaitingDialog();
        resetSignButton(true);
    }

    /**
     * Shown when the remote check returns "-1". The positive button broadcasts a failed result
     * with the "终止用印" message, shuts down the BLE manager and closes the screen. The negative
     * button falls through to case 0, which dismisses the dialog a second time and puts the screen
     * back into the retake state through resetCameraPreview.
     */
    private void showTerminateDialog() {
        progressDialog3 = SignDialogUtil.showLockDialog(CameraHlsdActivity.this, BaseData.waiting_dialog_time, new SignDialogUtil.ResultListener() {
            @Override
            public void getResult(int type, String message) {
                progressDialog3.dismiss();
                switch (type) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", false);
                        intent.putExtra("ZGJ_flag_type", 0);
                        intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                        sendBroadcast(intent);

                        BleManager.getInstance().onDestroy();
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //取消，关闭弹窗
                    case 0:
                        progressDialog3.dismiss();
                        resetCameraPreview();
                        break;
                }
            }
        });

    }

    /*
     * 设备断开连接
     * */
    private void showDisconnectAlert() {
        String title = "提示";
        String msg = "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行";
        String reTry = "重新连接";
        String end = "结束盖章";
        if (returnPending) {
            end = "返回待用印";
        }
        remoteAlert = new AlertView(title, msg, end, null, new String[]{reTry}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == -1) {
                    if (returnPending) {
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", false);
                        intent.putExtra("ZGJ_flag_type", 0);
                        intent.putExtra("ZGJ_flag_mesaage", "退出用印");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("result", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    onAlertDismissed();
                }
            }
        });
        remoteAlert.show();
    }

    /**
     * Any earlier dialog held in progressDialog3 is cancelled first so only one waiting dialog is
     * shown. Button type 0 or BUTTON_POSITIVE withdraws the notice through cancelMobileNotice; the
     * screen then returns to idle whether or not the cancel succeeded, with an extra toast
     * carrying the server message on failure. Other button types are ignored.
     */
    private void showWaitConfirmDialog() {
        if (progressDialog3 != null) {
            progressDialog3.cancel();
        }
        progressDialog3 = SignDialogUtil.showWaitingDialog(CameraHlsdActivity.this, "等待'" + remoteUserName + "'确认中", new SignDialogUtil.ResultListener() {
            @Override
            public void getResult(int type, String message) {
                switch (type) {
                    case 0:
                    case DialogInterface.BUTTON_POSITIVE:
                        RemoteConfirmUtils.cancelMobileNotice(CameraHlsdActivity.this, remoteId, token, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
                            @Override
                            public void getResult(boolean isSuccess, String json) {
                                progressDialog3.dismiss();
                                resetToReady();
                                if (!isSuccess) {
                                    ToastUtil.show(CameraHlsdActivity.this, "取消失败，" + json);
                                }
                            }
                        }, sealId);
                        break;
                }
            }
        });


    }

    /**
     * 重置用印状态
     */
    private void resetSignButton(boolean isClickable) {
        if (isClickable) {
            ToastUtil.show(getApplicationContext(), getString(StringRes.lab_on_seal));
        }
        restartScan();
        toSignButton.setVisibility(View.VISIBLE);
        toSignButton.setAlpha(isClickable ? 1.0f : 0.5f);
        toSignButton.setEnabled(isClickable);
    }


    /**
     * Four chained async steps, where each step only starts from the previous step's success
     * callback: save photoBytes to a file, re-save it through a 0-degree rotation, compress it
     * into cameraPath/images, then turn it into Base64 and JSON for uploadFileToServer. A failure
     * at each step ends differently: a save failure only toasts, a compression or JSON failure
     * goes back to retake, and a Base64 failure resets to idle.
     */
    private void uploadPhoto() {
        /* 保存照片到文件*/
        AsyncTaskUtils.getSaveFile(loadingDialog, photoBytes, new FileCallback() {
            @Override
            public void getResult(boolean isSaveSuccess, String path) {
                if (isSaveSuccess) {
                    /* 压缩图片*/
                    //原图图片数据在bitmap
                    Bitmap oBitmap = BitmapFactory.decodeFile(path);
                    Bitmap hb = BitmapSaver.rotateBitmap(0, oBitmap);
                    BitmapSaver.saveBitmap(hb, path);
                    // ignoreBy(2048) leaves files under that size threshold uncompressed, and the
                    // filter below rejects empty paths and .gif files, so those are passed on as
                    // they are.
                    Luban.with(CameraHlsdActivity.this).
                            load(path).     //传人要压缩的图片
                            ignoreBy(2048)
                            .setTargetDir(Constants.cameraPath + File.separator + "images")
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                }
                            }).setCompressListener(new OnCompressListener() {
                        /**
                         * Fired when the compression is started, override to handle in your own code
                         */
                        @Override
                        public void onStart() {
                            cameraTipText.setText("照片正在上传中...");
                            loadingDialog.show();
                        }

                        /**
                         * Fired when a compression returns successfully, override to handle in your own code
                         *
                         * @param file
                         */
                        @Override
                        public void onSuccess(final File file) {
                            cameraTipText.setText("");
                            loadingDialog.dismiss();
                            /* 删除文件*/
                            AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                            AsyncTaskUtils.fileToBase(loadingDialog, file, new AsyncTaskUtils.GetBase64String() {
                                @Override
                                public void getResult(boolean getIsSuccess, final String json) {
                                    if (getIsSuccess) {
                                        final List<AndroidToJsListBean.DataBean> list = new ArrayList<>();
                                        // The suffix argument is everything after the first dot of
                                        // the compressed file name, so "a.b.jpg" gives "b.jpg" and
                                        // "123.jpg" gives "jpg".
                                        AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean(fileNameType,
                                                file.getName().substring(file.getName().indexOf(".") + 1), file.getName(), json);

                                        bean.setApplyCode(applyCode);
                                        bean.setReplenishState(replenishState);
                                        JsToBean appJsToBean = WisdomApplication.jsToBean;
                                        if (appJsToBean != null) {
                                            if (appJsToBean.getParamObj() != null) {
                                                if (WisdomApplication.jsToBean.getParamObj().getReplenishCode() != null) {
                                                    // Reads the jsToBean field, which loadConfig sets to
                                                    // the same object as WisdomApplication.jsToBean,
                                                    // whose non-null chain is checked just above.
                                                    bean.setReplenishCode(jsToBean.getParamObj().getReplenishCode());
                                                }
                                            }
                                        }

                                        bean.setSealCode(sealCode);
                                        bean.setSealName(sealName);
                                        list.add(bean);
                                        /*list元素转换Json*/
                                        AsyncTaskUtils.beanToJSON(loadingDialog, list, new AsyncTaskUtils.GetBase64String() {
                                            @Override
                                            public void getResult(boolean getIsSuccess, String json) {
                                                if (getIsSuccess) {
                                                    uploadFileToServer(json);
                                                } else {
                                                    ToastUtil.show(CameraHlsdActivity.this, json + ",请补拍重试");
                                                    resetCameraPreview();

                                                }

                                            }
                                        });


                                    } else {
                                        ToastUtil.show(CameraHlsdActivity.this, "此照片处理异常请重试");
                                        resetToReady();
                                    }
                                }
                            });
                        }

                        /**
                         * Fired when an error occurs, override to handle in your own code
                         *
                         * @param e
                         */
                        @Override
                        public void onError(Throwable e) {
                            // A compression error closes the loading dialog and goes back to a
                            // retake.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ToastUtil.show(CameraHlsdActivity.this, "照片处理异常,请补拍重试");
                            resetCameraPreview();
                        }
                    }).launch();


                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(CameraHlsdActivity.this, "照片处理异常");
                }
            }
        });

    }


    /* 获取二维码结果*/
    private void onQrScanned(String result, final Bitmap barcodeBitmap) {
        Logger.log("扫码结果：" + result);
        dismissWaitingDialog();
        if (SealBleManager.getInstance().isQrCodeMatch(result)) {
            photoBytes = BitmapUtils.toByte(barcodeBitmap);
            startSignMode2();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(CameraHlsdActivity.this, "请扫描正确的二维码");
                }
            });
            resetSignButton(true);
        }
    }

    /**
     * Called from the worker threads in verifyDeviceSign and sendSignCode, so the UI work is
     * wrapped in runOnUiThread. It broadcasts success with the current timestamp as the message,
     * then clears the GZ flags so the next button press sets exactly one. Clearing returnPending
     * makes later exits report a result, and clearing fileNameType means the photo now taken
     * counts as the after-stamp photo.
     */
    private void onSignCompleted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //通知盖章成功
                Intent intent = new Intent();
                intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                intent.putExtra("ZGJ_flag", true);
                intent.putExtra("ZGJ_flag_type", 0);
                intent.putExtra("ZGJ_flag_mesaage", new Timestamp(System.currentTimeMillis()).toString());
                sendBroadcast(intent);

                resetSignFlags();
                returnPending = false;
                fileNameType = false;
                cameraTipLayout.setVisibility(View.VISIBLE);
                // signingType is copied before the switch; a value of -1, set by resetToReady,
                // matches no case and does nothing.
                int nowPreview = signingType;
                switch (nowPreview) {
                    case 0://单次盖章
                    case 1://骑缝章
                        sealFlag = false;
                        startSignMode();
                        break;
                    case 2://批量盖章
                        batchSigned = true;
                        // While the batch is still running, the next unlock is requested at once
                        // through signWithType(2, true), so the loop goes on until the operator
                        // presses the end-batch button.
                        if (batchSigning) {
                            //批量用印期间
                            signWithType(2, true);
                        } else {
                            //结束批量用印
                            sealFlag = false;

                            Logger.log("plStatus:" + batchUnlockPending);
                            // batchUnlockPending is only true when the end-batch button was
                            // pressed while an unlock was outstanding; this branch finishes that
                            // deferred reset once the last stamp is reported.
                            if (batchUnlockPending) {
                                onBatchReset();
                                resetToReady();
                            }
                        }
                        break;
                }

            }
        });
    }


    /* 申请相机与存储权限后打开扫码盖章页面*/
    public static void start(final Activity activity, final int requestCode) {
        RxPermissions.getInstance(activity).request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    Intent intent = new Intent(activity, CameraHlsdActivity.class);
                    intent.putExtra("INTENT_KEY_CONFIG_MODEL", ScanManager.getMNScanConfig());
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });

    }

    /**
     * 拍照
     */
    private void takePicture() {
        loadingDialog.show();
        scanSurfaceView.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                photoBytes = data;
                scanSurfaceView.startPreview();
                showPhotoConfirm();
            }
        });
    }

    /**
     * Three cases. When fileNameType is true (photo of the unstamped document), the confirm
     * buttons always appear. In auto mode, the photo uploads without asking. In manual mode,
     * photoAccepted is cleared first so a cancel returns to a retake instead of to idle.
     */
    private void showPhotoConfirm() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (fileNameType) {
            cameraTipText.setText("确认使用此图片吗？");
            takePhotoLayout.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.GONE);
        } else if (autoCamera) {
            uploadPhoto();
        } else {
            photoAccepted = false;
            cameraTipText.setText("确认使用此图片吗？");
            takePhotoLayout.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.GONE);
        }
    }

    /* 发送骑缝盖章指令*/
    private void sendSignCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String time = crossTime + "";
                int timeLength = time.length();
                String lengthStr = "";
                if (timeLength % 2 != 0) {
                    lengthStr = "0" + time;
                } else {
                    lengthStr = time;
                }
                String sendCode = "EE00000100" + lengthStr + "FF";

                Logger.log("===============骑缝=============：" + sendCode);
                if (SealBleManager.getInstance().sendSeal(sendCode)) {
                    onSignCompleted();
                }
            }
        }).start();

    }


    /**
     * The parameter shadows the signingType field. Result "0" (already approved) signs with
     * needLongPower false so the check is not repeated. "1" resets the waiting time and sends a
     * new notice, then waits. "2" only waits on the dialog and socket. "-1" offers to terminate.
     * Any other success string does nothing. A failed call with "401" ends the screen as an
     * account conflict; any other message resets the screen and shows the message as the tip.
     */
    private void checkRemoteAuth(final int signingType) {
        RemoteConfirmUtils.toCheckRemoteAuth(this, token, remoteId, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean type, final String json) {
                if (type) {
                    if (json.equals("0")) {
                        Logger.log("已经同意远程盖章");
                        signWithType(signingType, false);
                    } else if (json.equals("1")) {
                        BaseData.waiting_dialog_time = BaseData.waiting_dialog_time_default;
                        RemoteConfirmUtils.toMobileNotice(CameraHlsdActivity.this, signingType, token, remoteId, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
                            @Override
                            public void getResult(boolean isSuccess, String json) {
                                if (isSuccess) {
                                    showWaitConfirmDialog();
                                    initSignSocket(signingType);
                                } else {
                                    if (json.equals("401")) {
                                        showAccountConflict();
                                    } else {
                                        resetToReady();
                                        cameraTipText.setText(json);
                                    }

                                }
                            }
                        }, sealId);
                    } else if (json.equals("2")) {
                        showWaitConfirmDialog();
                        initSignSocket(signingType);
                    } else if (json.equals("-1")) {
                        showTerminateDialog();
                    }

                } else {
                    if (json.equals("401")) {
                        showAccountConflict();
                    } else {
                        resetToReady();
                        cameraTipText.setText(json);
                    }

                }
            }
        }, sealId);
    }


    /**
     * Builds the JSON body for the count update: type as a string, applyCode, the fixed device
     * code, useSealType, sealId when hasSealId is true, and two zero counters for batch mode
     * (signingType 2). The response goes to onCountUpdated, which is the only place that starts
     * the device command.
     */
    private void updateCount(final int type) {
        org.json.JSONObject jsonParams = new org.json.JSONObject();
        try {
            jsonParams.put("type", type + "");
            jsonParams.put("applyCode", applyCode);
            jsonParams.put("deviceCode", WisConfg.DEV_HLSD);
            jsonParams.put("useSealType", jsToBean.getParamObj().getUseSealType());
            if (hasSealId()) {
                jsonParams.put("sealId", sealId);
            }
            if (signingType == 2) {
                jsonParams.put("allUsedTimes", 0);
                jsonParams.put("batchUsedTimes", 0);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        RemoteConfirmUtils.updateCount(this, url, jsonParams.toString(), token, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean type, String json) {
                onCountUpdated(type, json);
            }
        });
    }

    /*
     * 进行实际盖章
     * */
    private void verifyDeviceSign() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SealBleManager.getInstance().useSeal()) {
                    onSignCompleted();
                }
            }
        }).start();
    }

    /**
     * Picks the photo step after a single or cross-page stamp. oneSeal skips photos through
     * onSignFinished; isUploadLimitReached and manual mode both ask for a manual photo; auto mode
     * counts down 6000 ms in 1000 ms ticks and then takes the picture.
     */
    private void startSignMode() {
        if (oneSeal) {
            onSignFinished();
        } else if (isUploadLimitReached()) {
            cameraTipText.setText("请拍摄已盖章文件");
            takePhotoButton.setVisibility(View.VISIBLE);
        } else {
            if (autoCamera) {
                new CountDownTimer(1000 * 6, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division of the time left: 5400 ms shows 5, and under 1000 ms
                        // the value is 0, so the plain auto-photo text is shown instead.
                        long d = millisUntilFinished / 1000;
                        if (d > 0) {
                            String tip = getString(StringRes.lable_seal_success) + "\n" + getString(StringRes.lable_please_camera) + d + getString(StringRes.lable_auto_photos);
                            cameraTipText.setText(tip);
                        } else {
                            cameraTipText.setText(getString(StringRes.lable_auto_photo));
                        }
                    }

                    @Override
                    public void onFinish() {
                        cameraTipText.setText("");
                        takePicture();
                        cancel();
                    }
                }.start();
            } else {
                cameraTipText.setText("请拍摄已盖章文件");
                takePhotoButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /*
     * 文件相关内容上传到服务器
     * */
    private void uploadFileToServer(final String json) {
        OkhttpUtils.toHttpSend(this, uploadUrl, json, token, loadingDialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onFailure(String errorMessage) {
                showUploadFailedAlert(json);
            }

            @Override
            public void onResponse(String response) {
                try {
                    org.json.JSONObject object = new org.json.JSONObject(response);
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    if (code.equals("0")) {
                        photoAccepted = true;
                        AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean();
                        String oss = object.getString("data");
                        bean.setImgUrl(oss);
                        bean.setSuffixName(FileUtil.getFileSuffixFromFileName(oss));
                        bean.setSealCode(sealCode);
                        bean.setSealName(sealName);
                        bean.setFileNameType(fileNameType);
                        sendBroadcastToJs(bean);

                        // Only the size of signedList is read later, so this entry carries just
                        // fileNameType and empty strings.
                        signedList.add(new AndroidToJsListBean.DataBean(fileNameType, "", "", ""));

                        resetToReady();
                    } else {
                        ToastUtil.show(CameraHlsdActivity.this, msg);
                        showUploadFailedAlert(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraHlsdActivity.this, "解析异常");
                    showUploadFailedAlert(json);
                }
            }
        });
    }


    /**
     * Used for "401" replies from every server call here; finishes with result false.
     */
    private void showAccountConflict() {
        ToastUtil.show(CameraHlsdActivity.this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    /* 更新授权使用次数返回的结果
     */
    private void onCountUpdated(boolean isSuccess, final String response) {
        dismissLoadingDialog();
        if (isSuccess) {
            ParsingBean2 bean = GsonHelper.getInstance().json2Bean(response, ParsingBean2.class);
            if (bean != null) {
                if (bean.getCode().equals("0")) {
                    //成功
                    usedCount++;
                    autoUsedNumber.setText(((usedTimes + usedCount) + ""));
                    remainingTimes--;
                    autoRemainNumber.setText(remainingTimes + "");
                    switch (signingType) {
                        case 0:
                            //单次盖章
                            verifyDeviceSign();
                            break;
                        case 1:
                            //骑缝章
                            if (ifCross) {
                                sendSignCode();
                            }
                            break;
                        case 2:
                            //批量盖章
                            batchSigned = false;
                            verifyDeviceSign();
                            break;
                    }
                } else if (bean.getCode().equals("-2")) {
                    //不支持骑缝章
                    ifCross = false;
                    resetToReady();
                    ToastUtil.show(CameraHlsdActivity.this, "当前系统不支持使用骑缝用印");
                } else {
                    ToastUtil.show(CameraHlsdActivity.this, bean.getMsg());
                    //失败
                    resetToReady();
                }
            }

        } else {
            if (response.equals("401")) {
                showAccountConflict();
            } else {
                ToastUtil.show(CameraHlsdActivity.this, response);
                resetToReady();
            }
        }
    }

    /**
     * Reached from onSignFinished in oneSeal mode, where photoBytes holds the scanned QR frame set
     * in onQrScanned.
     */
    private void uploadPendingPhoto() {
        if (photoBytes == null) {
            return;
        }
        saveAndCompressImage(photoBytes);
    }

    /**
     * When the alert is already on screen, it is shown again after 1500 ms on a Handler created on
     * the current thread; otherwise it is shown at once. The retry button (any position other than
     * -1) calls uploadFileToServer, which reopens this alert if the retry fails too.
     */
    private void showUploadFailedAlert(final String json) {
        uploadJson = json;
        if (uploadAlert == null) {
            uploadAlert = new AlertView("上传通知", "拍照文件上传失败，请完成上传后继续操作", null, null, new String[]{"重新上传"}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position != -1) {
                        uploadFileToServer(uploadJson);
                        uploadAlert.dismiss();
                    }
                }
            });
        }

        if (uploadAlert.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadAlert.show();
                }
            }, 1500);
        } else {
            uploadAlert.show();
        }


    }


    /**
     * longRangeSign chooses between the batch button and the single-sign button; the end-batch
     * button is hidden in both cases and is not made visible anywhere else in this class.
     */
    private void updateSignButtons() {

        if (longRangeSign) {
            toSignButton.setVisibility(View.GONE);
            toBatchSignButton.setVisibility(View.VISIBLE);
            toBatchSignOverButton.setVisibility(View.GONE);
        } else {
            toSignButton.setVisibility(View.VISIBLE);
            toBatchSignButton.setVisibility(View.GONE);
            toBatchSignOverButton.setVisibility(View.GONE);
        }
    }

    /**
     * The main return-to-idle step, called after uploads, failures, cancels and remote results.
     * The socket is closed first. In oneSeal mode only the sign button is restored and the rest is
     * skipped.
     */
    private void resetToReady() {
        Logger.log("isFrontTakePhoto:" + fileNameType);
        closeSocket();
        if (oneSeal) {
            resetSignButton(true);
            return;
        }
        toSignButton.setClickable(true);
        // fileNameType true means a photo of the unstamped document is expected first, so the
        // photo button is shown; otherwise it is hidden and a text prompt is shown.
        if (fileNameType) {
            cameraTipText.setText("");
            takePhotoButton.setVisibility(View.VISIBLE);
            cameraTipLayout.setVisibility(View.VISIBLE);
        } else {
            cameraTipText.setText("请拍摄待盖章文件");
            takePhotoButton.setVisibility(View.GONE);
        }
        photoLayout.setVisibility(View.VISIBLE);
        takePhotoLayout.setVisibility(View.GONE);
        updateRemoteSignVisibility();

        updateSignButtons();
        photoBytes = null;
        sealFlag = false;
        // This block runs after updateSignButtons so it can override it: with photoGraphOnly and
        // nothing uploaded yet, every sign button is hidden, so a photo must come before any
        // stamp.
        if (signedList.size() > 0) {
            if (photoGraphOnly && fileNameType) {
                completeButton.setVisibility(View.GONE);
                takePhotoLayout.setVisibility(View.GONE);
            } else {
                completeButton.setVisibility(View.VISIBLE);
            }
            takePhotoHint.setText("继续拍照");
        } else {
            takePhotoHint.setText("拍照");
            completeButton.setVisibility(View.GONE);
            if (photoGraphOnly) {
                toSignButton.setVisibility(View.GONE);
                toPagingSignButton.setVisibility(View.GONE);
                toBatchSignButton.setVisibility(View.GONE);
                toBatchSignOverButton.setVisibility(View.GONE);
            }
        }

        // -1 matches no case in onSignCompleted or onCountUpdated. The radio buttons locked by
        // lockCameraMode become clickable again here.
        signingType = -1;
        batchSigning = false;
        autoTakePhotoRadio.setClickable(true);
        manualTakePhotoRadio.setClickable(true);
        if (WisdomApplication.getInstance().needLockCheck) {
            scanSurfaceView.startPreview();
        }
        if (ifPause) {
            signBackButton.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 重置拍摄状态
     * */
    private void resetCameraPreview() {
        scanSurfaceView.startPreview();
        photoBytes = null;
        photoLayout.setVisibility(View.VISIBLE);
        takePhotoLayout.setVisibility(View.GONE);
        cameraTipLayout.setVisibility(View.VISIBLE);
        takePhotoButton.setVisibility(View.VISIBLE);
        cameraTipText.setText("请拍摄已盖章文件");
        toSignButton.setVisibility(View.GONE);
        toPagingSignButton.setVisibility(View.GONE);
        toBatchSignButton.setVisibility(View.GONE);
        toBatchSignOverButton.setVisibility(View.GONE);
        sealFlag = false;
    }

    /**
     * Setting the field to null after cancel makes repeated calls from resetToReady and onDestroy
     * do nothing.
     */
    private void closeSocket() {
        if (signSocket != null) {
            signSocket.cancel();
            signSocket = null;
        }
    }

    private void onBatchReset() {

    }

    /**
     * An empty instrument serial number stops the switch with a toast. If the target device is the
     * one already connected, the seal data is applied only when the seal id differs, so picking
     * the current seal does nothing. Otherwise the new seal is applied, the old connection is
     * closed after a 1200 ms wait, and a connection to the new address starts. Every listener
     * callback dismisses the loading dialog, and a disconnect also opens showDisconnectDialog.
     */
    private void switchSeal(final SealBean.SealData bean) {
        if (StringUtils.isEmptyString(bean.getInstrumentSn())) {
            ToastUtil.show(CameraHlsdActivity.this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }
        if (bean.getInstrumentSn().equals(RequestConfiger.macAddress) && RequestConfiger.linkBlueConnection) {

            if (!sealId.equals(bean.getSealId())) {
                applySealData(bean);
            }

        } else {
            applySealData(bean);
            showLoadingDialog();
            try {
                Thread.sleep(1200);
                SealBleManager.getInstance().close();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            RequestConfiger.macAddress = bean.getInstrumentSn();
            SealBleManager.getInstance().connect(CameraHlsdActivity.this, new SealBleManager.ConnectListener() {
                @Override
                public void onConnect(boolean b) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // setDate runs on its own thread inside the connect callback.
                            SealBleManager.getInstance().setDate();
                        }
                    }).start();
                    dismissLoadingDialog();
                }

                @Override
                public void onDisConnect(boolean b) {
                    Log.i("disConnect", b + "");
                    dismissLoadingDialog();
                    showDisconnectDialog();

                }

                @Override
                public void onVibration(boolean b) {
                    dismissLoadingDialog();
                }

                @Override
                public void onNotFoundDevice(boolean b) {
                    dismissLoadingDialog();

                }

                @Override
                public void onDeviceClosed(boolean b) {
                    dismissLoadingDialog();
                }
            });
        }
    }

    private void onAlertDismissed() {
    }

    /**
     * Hides every action button while a stamp is in progress; in oneSeal mode the single-sign
     * button stays, because resetSignButton controls its enabled state there.
     */
    private void hideSignButtons() {
        takePhotoButton.setVisibility(View.GONE);
        toPagingSignButton.setVisibility(View.GONE);
        toBatchSignButton.setVisibility(View.GONE);
        toBatchSignOverButton.setVisibility(View.GONE);
        completeButton.setVisibility(View.GONE);
        if (!oneSeal) {
            toSignButton.setVisibility(View.GONE);
        }
    }

    private void exitActivity() {
        finish();
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                int type = msg.what;
                if (type == WisConfg.HANDLER_QR) {
                    handleSealResult();
                } else if (type == WisConfg.HANDLER_TOAST) {
                    /* 告知用户用印结果*/
                    ToastUtil.show(getApplicationContext(), getString(StringRes.lab_on_seal));
                } else if (type == timeoutMessage) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    requestFailed = true;
                    resetToReady();
                    ToastUtil.show(CameraHlsdActivity.this, "响应超时，请检查网络");
                }
            }
        };

    }

    /* 初始化控件*/
    private void initView() {
        findViewById(IdRes.to_switch).setOnClickListener(CameraHlsdActivity.this);
        if (hasMultipleSeals()) {
            findViewById(IdRes.to_switch).setVisibility(View.VISIBLE);
        }
        sealNameText = findViewById(IdRes.tv_sealName);
        completeButton = findViewById(IdRes.complete_button);
        cameraPreviewLayout = findViewById(IdRes.camera_preview_layout);
        photoLayout = findViewById(IdRes.ll_photo_layout);
        takePhotoLayout = findViewById(IdRes.take_photo_layout);
        takePhotoButton = findViewById(IdRes.take_photo_button);
        toSignButton = findViewById(IdRes.to_sign_button);
        toPagingSignButton = findViewById(IdRes.to_paging_sign_button);
        toBatchSignButton = findViewById(IdRes.to_batch_sign_button);
        toBatchSignOverButton = findViewById(IdRes.to_batch_sign_over_button);

        takePhotoCancelButton = findViewById(IdRes.btn_take_photo_cancel);
        takePhotoOkButton = findViewById(IdRes.btn_take_photo_ok);
        signBackButton = findViewById(IdRes.btn_sign_back);

        cameraTipLayout = findViewById(IdRes.camera_tip);
        cameraTipText = findViewById(IdRes.camera_tip_tv);
        takePhotoHint = findViewById(IdRes.tv_take_photo_hint);
        autoUsedNumber = findViewById(IdRes.auto_used_number);
        autoRemainNumber = findViewById(IdRes.auto_remain_number);
        autoCanQifengSign = findViewById(IdRes.auto_can_qifeng_sign);

        autoTakePhotoRadio = findViewById(IdRes.rb_auto_take_photo);
        manualTakePhotoRadio = findViewById(IdRes.rb_manual_take_photo);


        scanSurfaceView = findViewById(IdRes.scan_surface_view);
        scanSurfaceView.init(this);

        // A scan result is handled 200 ms later on the main-looper handler instead of inside this
        // callback; fail, restart and stop events are ignored.
        scanSurfaceView.setOnScanCallback(new OnScanCallback() {
            @Override
            public void onScanSuccess(final String result, final Bitmap barcodeBitmap) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onQrScanned(result, barcodeBitmap);
                    }
                }, 200);
            }

            @Override
            public void onFail(String errorMsg) {
            }

            @Override
            public void onRestartScan() {
            }

            @Override
            public void onStopScan() {
            }
        });

    }

    /**
     * Reads the auto or manual choice at the moment a single or cross-page stamp starts and locks
     * both radios until resetToReady; the batch path does not call it.
     */
    private void lockCameraMode() {
        autoCamera = autoTakePhotoRadio.isChecked();
        takePhotoHint.setText("拍照");
        autoTakePhotoRadio.setClickable(false);
        manualTakePhotoRadio.setClickable(false);
    }

    /**
     * In oneSeal mode the button is dimmed first. A useTimes of -99 means no limit; otherwise
     * usedCount at or above useTimes stops here with the button left disabled. The QR step then
     * starts 50 ms later through the HANDLER_QR message. Other modes go straight to startSignMode2
     * using the flag onClick just set.
     */
    private void startSign() {

        Logger.log("----goTask---");
        if (oneSeal) {
            resetSignButton(false);
            if (WisdomApplication.jsToBean.getParamObj().getUseTimes() != -99 && usedCount >= WisdomApplication.jsToBean.getParamObj().getUseTimes()) {
                cameraTipText.setText("您的授权盖章次数已用完");
                return;
            }
            handler.sendEmptyMessageDelayed(WisConfg.HANDLER_QR, 50);
        } else {
            startSignMode2();
        }
    }

    /* 保存结果并返回待用印*/
    private void returnToPending() {
        // Returns result true with isStopBack, the same extras as the "返回" button in
        // showDisconnectDialog.
        Intent intent = new Intent();
        intent.putExtra("result", true);
        intent.putExtra("isStopBack", true);
        setResult(RESULT_OK, intent);
        exitActivity();
    }

    /**
     * 注册广播
     */
    private void registerSignReceiver() {
        signReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        registerReceiver(signReceiver, filter);
    }

    /**
     * Copies paramObj settings into fields: "1" turns on photoGraph, longRangeSign, ifCross,
     * remotePush and ifPause, while defaultCamera "2" means auto capture. macAddress is
     * overwritten only when the new value is non-empty. linkBlueConnection is set to true here and
     * to false in onDestroy. showSealInfo must come after remainingTimes and usedTimes are read,
     * because it formats them.
     */
    private void loadConfig() {
        RequestConfiger.linkBlueConnection = true;//发起盖章界面
        if (!TextUtils.isEmpty(WisdomApplication.jsToBean.getParamObj().getMacAddress())) {
            RequestConfiger.macAddress = WisdomApplication.jsToBean.getParamObj().getMacAddress();
        }
        remoteId = WisdomApplication.jsToBean.getParamObj().getId();
        webSocketUrl = WisdomApplication.jsToBean.getParamObj().getWebSocketUrl();
        remoteUserName = WisdomApplication.jsToBean.getParamObj().getRemoteUserName();
        replenishState = WisdomApplication.jsToBean.getParamObj().getReplenishState();
        remainingTimes = WisdomApplication.jsToBean.getParamObj().getUseTimes();
        photoGraphOnly = WisdomApplication.jsToBean.getParamObj().getPhotoGraph().equals("1");
        autoCamera = WisdomApplication.jsToBean.getParamObj().getDefaultCamera().equals("2");
        longRangeSign = WisdomApplication.jsToBean.getParamObj().getLongRangeSign().equals("1");
        ifCross = WisdomApplication.jsToBean.getParamObj().getIfCross().equals("1");
        remotePush = WisdomApplication.jsToBean.getParamObj().getRemotePush().equals("1");
        ifPause = WisdomApplication.jsToBean.getParamObj().getIfPause().equals("1");
        jsToBean = WisdomApplication.jsToBean;
        crossTime = jsToBean.getParamObj().getCrossTime();
        usedTimes = WisdomApplication.jsToBean.getParamObj().getUsedTimes();

        showSealInfo();
        completeButton.setVisibility(View.GONE);
        cameraTipLayout.setVisibility(View.VISIBLE);
        // photoGraphOnly starts in the photo-first state with every sign button hidden; otherwise
        // fileNameType is cleared so the first photo counts as the after-stamp photo.
        if (photoGraphOnly) {
            cameraTipText.setText("请拍摄待盖章文件");
            takePhotoButton.setVisibility(View.VISIBLE);
            toSignButton.setVisibility(View.GONE);
            toPagingSignButton.setVisibility(View.GONE);
            toBatchSignButton.setVisibility(View.GONE);
            toBatchSignOverButton.setVisibility(View.GONE);
        } else {

            cameraTipText.setText("");
            fileNameType = false;
            takePhotoButton.setVisibility(View.GONE);
        }

        if (ifPause) {
            signBackButton.setVisibility(View.VISIBLE);
        } else {
            signBackButton.setVisibility(View.GONE);
        }

        // With manual as the configured default, the auto option is hidden entirely, so the
        // operator cannot switch to auto.
        if (!autoCamera) {
            autoTakePhotoRadio.setVisibility(View.GONE);
            manualTakePhotoRadio.setChecked(true);
            manualTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.color_orange));

        }
        autoTakePhotoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    autoTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.color_orange));
                    manualTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.white));
                } else {
                    manualTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.color_orange));
                    autoTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.white));
                }
            }
        });

        // oneSeal overrides the layout chosen above: QR sealing only, with no photo button and
        // with the back button always shown.
        if (oneSeal) {
            toSignButton.setVisibility(View.VISIBLE);
            cameraTipText.setText(getString(StringRes.lab_on_seal));
            takePhotoButton.setVisibility(View.GONE);
            signBackButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses the config passed by start(); when the screen is opened without that extra, a default
     * built config is used.
     */
    private void initScanConfig() {
        scanConfig = (MNScanConfig) getIntent().getSerializableExtra("INTENT_KEY_CONFIG_MODEL");
        if (scanConfig == null) {
            scanConfig = new MNScanConfig.Builder().builder();
        }
        scanSurfaceView.setScanConfig(scanConfig);
    }

    /**
     * Socket results: 1 is approval, which signs with needLongPower false while the device is
     * still connected and otherwise shows the disconnect alert. 0 stores the open socket so
     * closeSocket can end it. -1 is a refusal, which resets the screen and offers to end or to ask
     * again. -2 and -3 only reset the screen and show the reason.
     */
    private void initSignSocket(final int signingType) {
        Logger.log("initSignSocket webSocketUrl:" + webSocketUrl);
        RemoteConfirmUtils.socketMobileNotice(this, webSocketUrl, remoteId, new RemoteConfirmUtils.RemoteSocketResult() {
            @Override
            public void getResult(int type, WebSocket webSocket, String reason) {
                switch (type) {

                    case 1:
                        progressDialog3.dismiss();
                        closeSocket();
                        if (RequestConfiger.linkBlueConnection) {
                            signWithType(signingType, false);
                        } else {

                            showDisconnectAlert();
                        }

                        break;
                    case 0:
                        signSocket = webSocket;
                        break;
                    case -1:
                        //提示连接失败

                        progressDialog3.dismiss();
                        closeSocket();
                        resetToReady();
                        cameraTipText.setText(reason);
                        AlertUtils.showAlertMsg(CameraHlsdActivity.this, "提示", "您远程盖章申请已被拒绝，是否重新获取授权", "终止用印", "重新获取授权", AlertView.Style.Alert, new AlertUtils.AlertResult() {
                            @Override
                            public void getResult(int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Intent intent = new Intent();
                                    intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                    intent.putExtra("ZGJ_flag", false);
                                    intent.putExtra("ZGJ_flag_type", 0);
                                    intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                                    sendBroadcast(intent);

                                    finish();
                                } else {
                                    // The field is set through CameraHlsdActivity.this because the
                                    // parameter signingType hides it; resetToReady cleared it and
                                    // batchSigning, so both are set back for the retry.
                                    CameraHlsdActivity.this.signingType = signingType;
                                    batchSigning = signingType == 2;
                                    signWithType(signingType, true);
                                }
                            }
                        });
                        break;
                    case -2:
                    case -3:
                        progressDialog3.dismiss();
                        resetToReady();
                        cameraTipText.setText(reason);
                        break;
                }
            }
        });
    }

    /**
     * A -99 count is stored as 40000 and labelled "无限制", so the decrements in onCountUpdated have
     * a positive number to work from. signedList is created here, which has to happen before any
     * resetToReady call reads its size.
     */
    private void showSealInfo() {
        sealNameText.setText(sealName);
        if (remainingTimes == -99) {
            remainingTimes = 40000;
            autoRemainNumber.setText("无限制");
        } else {
            autoRemainNumber.setText(remainingTimes + "");
        }
        autoUsedNumber.setText(usedTimes + "");

        signedList = new ArrayList<>();
        updateRemoteSignVisibility();
        updateSignButtons();
    }

    /**
     * The GZ flags are checked in a fixed order, single, then cross-page, then batch, and the
     * first one set wins; onClick sets one and resetSignFlags clears all three.
     */
    private void startSignMode2() {

        cameraTipText.setText("");
        if (RequestConfiger.GZ_PT) {
            //点击单次盖章
            startSingleSign();
            return;
        }
        if (RequestConfiger.GZ_QF) {
            //点击骑缝盖章
            startPagingSign();
            return;
        }
        if (RequestConfiger.GZ_PL) {
            //点击批量盖章
            startBatchSign();
        }
    }

    /**
     * sealFlag blocks a second start while one is in progress. A connected device moves the screen
     * into batch mode, and signWithType(2, true) asks for the first unlock; a disconnected device
     * shows the alert instead.
     */
    private void startBatchSign() {
        if (!sealFlag) {
            if (RequestConfiger.linkBlueConnection) {
                if (ifCross) {
                    toPagingSignButton.setVisibility(View.GONE);
                }
                hideSignButtons();
                sealFlag = true;
                signingType = 2;
                loadingDialog.show();
                batchSigning = true;
                signWithType(2, true);

            } else {
                showDisconnectAlert();
            }
        }
    }

    /**
     * The body runs through runOnUiThread because it changes views. sealFlag blocks a second
     * start, and signingType 0 tells onCountUpdated to call verifyDeviceSign.
     */
    private void startSingleSign() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lockCameraMode();
                if (!sealFlag) {
                    if (RequestConfiger.linkBlueConnection) {
                        signingType = 0;
                        takePhotoHint.setText("拍照");
                        hideSignButtons();
                        sealFlag = true;
                        signWithType(0, true);
                    } else {
                        showDisconnectAlert();
                    }
                }
            }
        });

    }

    /**
     * Despite the name, only ifCross is read: it sets the "支持"/"不支持" label and shows or hides the
     * cross-page button.
     */
    private void updateRemoteSignVisibility() {
        if (ifCross) {
            autoCanQifengSign.setText("支持");
            toPagingSignButton.setVisibility(View.VISIBLE);
        } else {
            autoCanQifengSign.setText("不支持");
            toPagingSignButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same guards as the single path; signingType 1 makes onCountUpdated send the cross-page
     * command, and that only happens while ifCross is true.
     */
    private void startPagingSign() {
        lockCameraMode();
        if (!sealFlag) {
            if (RequestConfiger.linkBlueConnection) {
                signingType = 1;
                takePhotoHint.setText("拍照");
                cameraTipText.setText("盖章中...");
                hideSignButtons();
                sealFlag = true;
                signWithType(1, true);
            } else {
                showDisconnectAlert();
            }
        }
    }

    /* 切换印章后重置本页状态*/
    private void applySealData(SealBean.SealData bean) {
        fileNameType = true;
        returnPending = true;
        batchSigning = false;
        batchSigned = true;
        sealFlag = false;
        usedCount = 0;
        sealName = bean.getSealName();
        sealId = bean.getSealId();
        requestFailed = false;
        remainingTimes = bean.getSurplusTimes();
        usedTimes = bean.getUsedTimes();
        RequestConfiger.macAddress = bean.getInstrumentSn();
        photoAccepted = true;
        batchUnlockPending = false;
        sealNameText.setText(sealName);
        if (remainingTimes == -99) {
            remainingTimes = 40000;
            autoRemainNumber.setText("无限制");
        } else {
            autoRemainNumber.setText(remainingTimes + "");
        }
        autoUsedNumber.setText(usedTimes + "");
        signedList = new ArrayList<>();
        resetToReady();
    }

    /**
     * Clearing linkBlueConnection means other screens reading the static flag no longer see a live
     * connection. scanSurfaceView is set to null so the null checks in onPause, onResume and
     * restartScan skip it afterwards.
     */
    @Override
    protected void onDestroy() {
        SealBleManager.getInstance().close();
        RequestConfiger.linkBlueConnection = false;
        unregisterReceiver(signReceiver);
        if (scanSurfaceView != null) {
            scanSurfaceView.onDestroy();
            scanSurfaceView = null;
        }

        if (progressDialog3 != null) {
            progressDialog3.dismiss();
        }
        closeSocket();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scanSurfaceView != null) {
            scanSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (scanSurfaceView != null) {
            scanSurfaceView.onResume();
        }
    }

    /**
     * Clears the GZ flags whenever the screen leaves view, so a button choice is not carried into
     * a later sign attempt.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resetSignFlags();
    }

    /**
     * The oneSeal end of a stamp: it re-enables QR sealing (resetSignButton also restarts scanning
     * and shows its own toast) and then processes the scanned frame kept in photoBytes.
     */
    public void onSignFinished() {

        ToastUtil.show(CameraHlsdActivity.this, "盖章成功");
        restartScan();
        cameraTipText.setText(getString(StringRes.lab_on_seal));
        toSignButton.setVisibility(View.VISIBLE);
        resetSignButton(true);
        uploadPendingPhoto();
    }

    /* 屏蔽返回键*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onClick(View v) {
        // A click that isFastClick rejects only shows a warning; nothing else runs.
        if (!ClickTimeUtils.isFastClick()) {

            ToastUtil.show(CameraHlsdActivity.this, "请勿过快频繁操作");
            return;
        }
        int id = v.getId();
        if (id == IdRes.to_switch) {
            loadSealList(new SealSelectListener() {
                @Override
                public void onItemSelected(final SealBean.SealData bean) {
                    switchSeal(bean);
                }
            });

            //单次盖章
        } else if (id == IdRes.to_sign_button) {
            // Each sign button sets one GZ flag for startSignMode2 to read and then goes through
            // startSign.
            RequestConfiger.GZ_PT = true;
            startSign();
            //骑缝印章
        } else if (id == IdRes.to_paging_sign_button) {
            RequestConfiger.GZ_QF = true;
            startSign();
            //批量盖章
        } else if (id == IdRes.to_batch_sign_button) {
            RequestConfiger.GZ_PL = true;
            startSign();
            //结束批量用印
        } else if (id == IdRes.to_batch_sign_over_button) {
            // Ending a batch: when no unlock is outstanding (batchSigned true), the screen resets
            // at once. Otherwise the reset waits: batchUnlockPending is set, and onSignCompleted
            // performs the reset after the device reports that last stamp.
            if (RequestConfiger.linkBlueConnection) {
                Logger.log("batchSigned:" + batchSigned + " isBatchSigning:" + batchSigning);
                batchSigning = false;
                signingType = 2;
                if (batchSigned) {
                    batchUnlockPending = false;
                    batchFinishRequested = true;
                    onBatchReset();
                    resetToReady();
                } else {
                    batchUnlockPending = true;
                    batchSigned = true;
                    cameraTipText.setText("设备已解锁，您还未盖章\n请盖章后结束本次批量盖章");
                }
            } else {
                showDisconnectAlert();
            }
            //拍照盖章
        } else if (id == IdRes.take_photo_button) {
            // sealFlag blocks a second capture while the first picture is still being taken; it is
            // cleared again by resetToReady or resetCameraPreview.
            if (!sealFlag) {
                takePicture();
                sealFlag = true;
            }
            //拍照后点击确定
        } else if (id == IdRes.btn_take_photo_ok) {
            takePhotoLayout.setVisibility(View.INVISIBLE);
            loadingDialog.show();
            uploadPhoto();

            //拍照界面点击取消
        } else if (id == IdRes.btn_take_photo_cancel) {
            // photoAccepted false means a manual photo was rejected, so the operator retakes;
            // otherwise the screen returns to idle.
            if (photoAccepted) {
                resetToReady();
            } else {
                resetCameraPreview();
            }

        } else if (id == IdRes.complete_button) {
            // Only offered when no stamp is in progress; confirming finishes with result true.
            if (!sealFlag) {
                //点击结束盖章
                AlertView pop = new AlertView("提示", "确定结束盖章", "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position != -1) {
                            Intent intent = new Intent();
                            intent.putExtra("result", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
                pop.show();
            }
        } else if (id == IdRes.btn_sign_back) {
            //点击挂起本次盖章
            AlertUtils.showAlertMsg(this, "提示", "当前用印未完成，是否返回待用印", "取消", "保存并返回", AlertView.Style.Alert, new AlertUtils.AlertResult() {
                @Override
                public void getResult(int which) {
                    // Any result other than BUTTON_POSITIVE saves and returns to the pending list
                    // through returnToPending.
                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        returnToPending();
                    }
                }
            });
        }
    }

    /**
     * 广播接收者
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {

        /**
         * Every broadcast counts as a failed request. Code "-100" broadcasts "退出用印" and closes the
         * screen; any other code resets to idle with a network warning.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            String code = intent.getStringExtra("ZGJ_function_sign_flag");
            requestFailed = true;
            if (code.equals("-100")) {
                Intent stopIntent = new Intent();
                stopIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                stopIntent.putExtra("ZGJ_flag", false);
                stopIntent.putExtra("ZGJ_flag_type", 0);
                stopIntent.putExtra("ZGJ_flag_mesaage", "退出用印");
                sendBroadcast(stopIntent);
                finish();
            } else {
                resetToReady();
                ToastUtil.show(CameraHlsdActivity.this, "请求失败，请检查网络");
            }
        }
    }

    /**
     * Static flags, so clearing them here also affects any other code that reads RequestConfiger.
     */
    private void resetSignFlags() {

        RequestConfiger.GZ_PT = false;
        RequestConfiger.GZ_QF = false;
        RequestConfiger.GZ_PL = false;
    }

    private void restartScan() {
        if (scanSurfaceView != null) {
            scanSurfaceView.restartScan();
        }
    }

    /**
     * synchronized so calls from the UI and from callbacks do not overlap. The remote path runs
     * only when both needLongPower and remotePush are true, and it also needs a live connection.
     * Callers pass false after remote approval, so the second call goes straight to updateCount:
     * for example, with remotePush on, signWithType(0, true) goes to checkRemoteAuth, a "0" reply
     * calls signWithType(0, false), and that calls updateCount(0).
     */
    public synchronized void signWithType(int type, boolean needLongPower) {
        if (needLongPower & remotePush) {
            if (RequestConfiger.linkBlueConnection) {
                checkRemoteAuth(type);
            } else {
                showDisconnectAlert();
            }
        } else {
            updateCount(type);
        }
    }

    /**
     * Shown when a connection made by switchSeal drops. "返回" finishes with result true and
     * isStopBack. "重新连接" searches again for the current macAddress through the SealBleManager
     * class from the qunjie package, not the one imported at the top.
     */
    public void showDisconnectDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("蓝牙已断开").setPositiveButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("result", true);
                intent.putExtra("isStopBack", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }).setNegativeButton("重新连接", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoadingDialog();
                com.fenmevo.wisdomseal.qunjie.SealBleManager.getInstance().startSearch(CameraHlsdActivity.this, RequestConfiger.macAddress);
            }
        })
                .create()
                .show();
    }

}
