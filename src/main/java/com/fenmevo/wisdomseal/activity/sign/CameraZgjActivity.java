/*
 * Runs a stamping session with a Bluetooth seal. It asks the server to deduct one use, optionally
 * after remote approval over a WebSocket, unlocks the device and waits for its stamp report. It
 * then photographs the stamp, compresses the photo, Base64-encodes it and uploads it. A sign
 * button or a QR scan enters onSeal and toUpdateSealCount; updateCountAfter picks the unlock
 * routine by signingType, the device listener calls aotoZgj, and that leads to toTakePhoto,
 * savePhoto and postPhoto. Fields such as sealFlag, signingType, fileNameType, isBatchSigning,
 * batchSigned and plStatus carry the cycle's state across these callbacks, and cancleSavePhoto
 * returns the screen to idle for the next cycle.
 */
package com.fenmevo.wisdomseal.activity.sign;

import app.ResultCallback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.app.ScanManager;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.ParsingBean2;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.fenmevo.wisdomseal.camera.RotateAnimHelper;
import com.fenmevo.wisdomseal.camera.BitmapSaver;
import com.fenmevo.wisdomseal.camera.OverCameraView;
import com.fenmevo.wisdomseal.data.BaseData;
import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import callback.FileCallback;
import com.fenmevo.wisdomseal.utils.AlertUtils;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.BitmapUtils;
import com.fenmevo.wisdomseal.utils.ClickTimeUtils;
import com.fenmevo.wisdomseal.utils.CountdownTimeUtils;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.GsonHelper;
import com.fenmevo.wisdomseal.utils.JsToUtils;
import com.fenmevo.wisdomseal.utils.MyLocationUtils;
import logging.Logger;
import com.fenmevo.wisdomseal.utils.OkhttpUtils;
import com.fenmevo.wisdomseal.utils.RemoteConfirmUtils;
import com.fenmevo.wisdomseal.view.AlertDialogManager;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.ble.utils.ToastUtil;
import com.donkingliang.imageselector.utils.StringUtils;
import com.google.zxing.client.android.model.MNScanConfig;
import com.google.zxing.client.android.other.OnScanCallback;
import com.google.zxing.client.android.view.ScanSurfaceView;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.UseSealListen;
import com.tbruyelle.rxpermissions.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;

import org.json.JSONObject;

import rx.functions.Action1;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 蓝牙印章盖章拍照页面
 */
public class CameraZgjActivity extends BaseActivity implements View.OnClickListener {
    public CameraZgjActivity() {
    }

    /**
     * Static, so it outlives any one instance. initIntent overwrites it on every create, either
     * with the intent extra or with a default built config, before handing it to the scan view.
     */
    private static MNScanConfig mnScanConfig;
    private boolean isFoucing;// 是否聚焦
    private boolean isFlashing;
    private FrameLayout mPreviewLayout;
    private String remoteUserName;
    private OverCameraView mOverCameraView;
    private LinearLayout mPhotoLayout, mPhotoButton, mCompleteButton, mSignButton, qifengButton, batchButton, overBatchBtn;
    private Button takePhotoCancelBtn, takePhotoOkBtn, backBtn;
    private RelativeLayout mPhotoConfirmLayout;
    private RelativeLayout rlCameraTip;
    private TextView tvPhotoHintBtn;
    private TextView tvUsedNumber;
    private TextView tvAvailableNumber;
    private TextView tvCanQifengSign;
    private TextView tvSealName;
    /**
     * True after a successful upload or a seal reset. toCofirmPhoto sets it to false when a manual
     * confirmation is pending, and the confirm screen's cancel button then calls cancleSignPhoto
     * (retake within the same cycle) instead of cancleSavePhoto.
     */
    private boolean isOverSign = true;
    /**
     * Remaining uses shown on screen. It is seeded from the session or the selected seal, and
     * updateCountAfter lowers it by one per successful server deduction.
     */
    private int userTime = 0;
    /**
     * Server deductions made on this page since the last seal reset. It is added to usedTimes for
     * display, so usedTimes itself stays at the value loaded from the session.
     */
    private int userdSignNumber = 0;
    /**
     * Latest image bytes, taken either from the camera callback or from the scanned QR bitmap.
     * savePhoto writes them to disk, and cancleSavePhoto and cancleSignPhoto clear them.
     */
    private byte[] imageData;
    /**
     * When true, initData and cancleSavePhoto start the screen with only the photo button visible,
     * so a photo is taken before any sign button appears.
     */
    private boolean isPrepareTakePhoto = false;
    private boolean isAutoTakePhoto = true;
    private boolean isCanQifengSign = false;//锁具是否支持叉缝盖章
    private boolean isCanBatchSign = false;//盖章是否支持分段盖章
    private boolean isRemoteConfirmSign = false;//远程授权页面
    private boolean isCanPause = false;//暂停功能
    private TextView tvCameraTip;
    private RadioButton autoCheck, manualCheck;
    /**
     * Stays true until a stamp or unlock succeeds. showOverSign reads it to choose between exiting
     * with a failure broadcast and finishing with a success result.
     */
    private boolean isFirstSign = true;
    /**
     * True while a segmented (batch) run keeps deducting and stamping. The end-batch button and
     * cancleSavePhoto clear it, and aotoZgj reads it to decide whether to deduct again.
     */
    private boolean isBatchSigning = false;
    /**
     * False between the unlock of a batch segment and the device's next stamp report. The
     * end-batch button uses it to decide between resetting at once and unlocking once more to
     * finish.
     */
    private boolean batchSigned = true;
    public boolean isAuto = false;
    private int usedTimes = 0;
    /**
     * Seconds taken from the session's cross time. They are passed to AsyncTaskUtils.setSignTime
     * and used as the length of the countdown in toQifengSealAuto.
     */
    private int qifengSignTime;
    /**
     * Session values: the record id is sent with the remote-approval calls, the WebSocket URL is
     * used to wait for approval, and replenishState is copied into each uploaded photo bean.
     */
    private String webSocketUrl, updateSealCountId, replenishState;
    private AlertView againShow;
    /**
     * Photo payload for the single retry dialog. It is overwritten on every failed upload, so a
     * retry sends the most recent payload.
     */
    private String againPhoto;
    /**
     * One placeholder entry is added per successful upload. Only its size is read, to decide
     * whether the complete button and the batch button show after a reset.
     */
    List<AndroidToJsListBean.DataBean> dataBeanList;
    /**
     * Subscription held by startTimer so that stopTimer can dispose it.
     */
    private Disposable disposable;
    private Runnable mRunnable;
    private long startTime = 0L;
    /**
     * Set when the end-batch button has to unlock the device one last time. When the following
     * stamp report arrives while no batch is running, aotoZgj resets the screen.
     */
    private boolean plStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new MyHandler(this);
        setContentView(R.layout.activity_camrea_zgj_layout);
        isAuto = this.getIntent().getBooleanExtra("isAuto", false);
        Logger.e("===============" + this.getClass().getSimpleName()+"================:"+isAuto);
        initView();
        initIntent();
        initData();
        initSealDevice();
        initBroadCastReceiver();
        setOnclickListener();
    }

    private void initIntent() {

        Intent intent = getIntent();
        mnScanConfig = (MNScanConfig) intent.getSerializableExtra("INTENT_KEY_CONFIG_MODEL");
        if (mnScanConfig == null) {
            mnScanConfig = new MNScanConfig.Builder().builder();
        }
        mCamera.setScanConfig(mnScanConfig);
    }

    private ZGJToSignBroadcastReceiver toSignReceiver;

    /**
     * The receiver is registered here and unregistered in onDestroy. On API 33 and above it is
     * registered as not exported, so only broadcasts from this app reach it.
     */
    private void initBroadCastReceiver() {
        toSignReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(toSignReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(toSignReceiver, filter);
        }
    }

    private void initData() {

        RequestConfiger.linkBlueConnection = true;
        if (!TextUtils.isEmpty(WisdomApplication.jsToBean.getParamObj().getMacAddress())) {
            RequestConfiger.macAddress = WisdomApplication.jsToBean.getParamObj().getMacAddress();
        }

        updateSealCountId = WisdomApplication.jsToBean.getParamObj().getId();
        webSocketUrl = WisdomApplication.jsToBean.getParamObj().getWebSocketUrl();
        remoteUserName = WisdomApplication.jsToBean.getParamObj().getRemoteUserName();// 远程用户昵称
        replenishState = WisdomApplication.jsToBean.getParamObj().getReplenishState();
        // The flags below compare the session's string codes. For example, getDefaultCamera()
        // returning "2" enables automatic capture; any other value hides the auto radio button
        // further down and checks manual capture.
        isPrepareTakePhoto = WisdomApplication.jsToBean.getParamObj().getPhotoGraph().equals("1");//拍照
        isAutoTakePhoto = WisdomApplication.jsToBean.getParamObj().getDefaultCamera().equals("2");// 2为自动拍照
        isCanBatchSign = WisdomApplication.jsToBean.getParamObj().getLongRangeSign().equals("1");// 是否分段盖章
        isCanQifengSign = WisdomApplication.jsToBean.getParamObj().getIfCross().equals("1");// 是否支持叉缝盖章
        isRemoteConfirmSign = WisdomApplication.jsToBean.getParamObj().getRemotePush().equals("1");//是否需要校验远程授权
        isCanPause = WisdomApplication.jsToBean.getParamObj().getIfPause().equals("1");//是否可以暂停
        jsToBean = WisdomApplication.jsToBean;
        usedTimes = WisdomApplication.jsToBean.getParamObj().getUsedTimes();
        userTime = WisdomApplication.jsToBean.getParamObj().getUseTimes();
        qifengSignTime = WisdomApplication.jsToBean.getParamObj().getCrossTime();
        // initViewData runs qifengShow and batchShow first, and the visibility settings that
        // follow override their results depending on the session flags.
        initViewData();

        mCompleteButton.setVisibility(View.GONE);
        rlCameraTip.setVisibility(View.VISIBLE);
        // In photo-first mode the prompt asks for a photo and every sign button is hidden.
        // Otherwise fileNameType is cleared, so the photos of this session are not marked as front
        // photos.
        if (isPrepareTakePhoto) {
            tvCameraTip.setText(getString(R.string.lable_seal_please));
            mPhotoButton.setVisibility(View.VISIBLE);
            mSignButton.setVisibility(View.GONE);
            qifengButton.setVisibility(View.GONE);
            batchButton.setVisibility(View.GONE);
            overBatchBtn.setVisibility(View.GONE);

        } else {
            tvCameraTip.setText("");
            fileNameType = false;
            mPhotoButton.setVisibility(View.GONE);
        }

        if (isCanPause) {
            backBtn.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.GONE);
        }
        // With automatic capture turned off by the session, the user cannot choose it: the auto
        // radio button is hidden and manual capture is preselected and highlighted.
        if (!isAutoTakePhoto) {//关闭自动拍照功能
            autoCheck.setVisibility(View.GONE);
            manualCheck.setChecked(true);
            manualCheck.setTextColor(getResources().getColor(R.color.color_orange));
        }
        // The batch button is offered only when the seal is in auto mode.
        if (!isAuto) {//手动盖章不显示批量盖章
            batchButton.setVisibility(View.GONE);
        }
        // Only recolours the two radio labels. The chosen mode is read later by getTakePhotoMode
        // when a signing cycle starts.
        autoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    autoCheck.setTextColor(getResources().getColor(R.color.color_orange));
                    manualCheck.setTextColor(getResources().getColor(R.color.white));
                } else {
                    manualCheck.setTextColor(getResources().getColor(R.color.color_orange));
                    autoCheck.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        // When oneSeal is set, these final settings override the ones above: the sign button, the
        // on-seal prompt and the back button are shown, and the photo button is hidden.
        if (oneSeal) {
            mSignButton.setVisibility(View.VISIBLE);
            tvCameraTip.setText(getString(R.string.lab_on_seal));
            mPhotoButton.setVisibility(View.GONE);
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the seal name and counters, then empties the upload list, which puts the complete
     * button logic back to its state with no uploads.
     */
    private void initViewData() {
        tvSealName.setText(sealName);
        tvAvailableNumber.setText(userTime + "");
        tvUsedNumber.setText(usedTimes + "");
        dataBeanList = new ArrayList<>();
        qifengShow();
        batchShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCamera != null) {
            mCamera.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.onPause();
        }
    }

    /**
     * The permissions are requested first. Only when they are granted is the capture screen
     * started, with a different activity class when RequestConfiger.isQunjie is set. If they are
     * denied, nothing is started and no result is delivered.
     */
    public static void startMe(final Activity activity, final boolean isAuto, final int requestCode) {
        RxPermissions rxPermissions = RxPermissions.getInstance(activity);
        rxPermissions.request("android.permission.CAMERA",
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    Intent intent = RequestConfiger.isQunjie ? new Intent(activity, CameraAutoQunActivity.class) : new Intent(activity, CameraZgjActivity.class);
                    intent.putExtra("isAuto", isAuto);
                    intent.putExtra("INTENT_KEY_CONFIG_MODEL", ScanManager.getMNScanConfig());
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    private void setOnclickListener() {
        mCompleteButton.setOnClickListener(this);
        mSignButton.setOnClickListener(this);
        qifengButton.setOnClickListener(this);
        batchButton.setOnClickListener(this);
        overBatchBtn.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);
        takePhotoOkBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        takePhotoCancelBtn.setOnClickListener(this);
    }

    /**
     * Registers the handlers for device events on the shared TTCBLEManage instance. Only handBack
     * and autoLoction act; the other callbacks are left empty.
     */
    private void initSealDevice() {
        TTCBLEManage.getInstance().setUseSealListen(new UseSealListen() {
            @Override
            public void handBack(int status, String message) {
                Logger.e("盖章：handBack:" + status + " " + message);
                // Arms autoLoction: the next location report is acted on only after a handBack has
                // been received.
                isHandBack = true;
            }

            @Override
            public void autoLoction(String message) {
                Logger.e("autoLoction：" + message);
                // The bean's content must equal "01" for the report to be used. Status "1" disarms
                // isHandBack and continues the cycle in aotoZgj; any other status reports illegal
                // use, and isHandBack stays armed.
                if (isHandBack) {
                    ZGJBean localBean = JSON.parseObject(message, ZGJBean.class);
                    if (localBean != null && TextUtils.equals(localBean.getContent(), "01")) {
                        if (TextUtils.equals(localBean.getStatus(), "1")) {
                            isHandBack = false;
                            aotoZgj();
                        } else {
                            feifaZgj();
                        }
                    }
                }
            }

            @Override
            public void tiltGive(String content) {

            }

            @Override
            public void sealIllegalUse(String content) {

            }

            @Override
            public void automaticMove(String content) {

            }

            @Override
            public void automaticStatic(String content) {

            }

            @Override
            public void autoStamp(String content) {

            }
        });
    }

    /**
     * 通知非法用章并取消当前拍照
     */
    private void feifaZgj() {
        Logger.e("===feifaZgj====");
        Intent intent1 = new Intent();
        intent1.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent1.setPackage(getPackageName());
        intent1.putExtra("ZGJ_flag", false);
        intent1.putExtra("ZGJ_flag_type", 0);
        intent1.putExtra("ZGJ_flag_mesaage", getString(R.string.lable_illegal_seal));
        sendBroadcast(intent1);
        // After the failure broadcast, the screen is reset, so the user can start a new cycle.
        cancleSavePhoto();
    }

    /**
     * stopTimer runs first, so at most one interval subscription is held at a time. Ticks are
     * produced on the io scheduler and delivered on the main thread.
     */
    private void startTimer() {
        stopTimer();

        this.disposable = Observable
                .interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    protected void stopTimer() {
        if (this.disposable != null) {
            this.disposable.dispose();
            this.disposable = null;
        }
    }

    /**
     * Enables or disables the four action buttons together.
     */
    private void setButtonClick(boolean enable) {
        qifengButton.setEnabled(enable);
        mPhotoButton.setEnabled(enable);
        mSignButton.setEnabled(enable);
        batchButton.setEnabled(enable);
    }

    /**
     * Result broadcast limited to this app's package, with ZGJ_flag true and type 0. Its message
     * text is chosen by the caller.
     */
    private void sendZGJBroadcastReceiver(String status) {
        Intent intent1 = new Intent();
        intent1.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent1.setPackage(getPackageName());
        intent1.putExtra("ZGJ_flag", true);
        intent1.putExtra("ZGJ_flag_type", 0);
        intent1.putExtra("ZGJ_flag_mesaage", status);
        sendBroadcast(intent1);
    }

    /**
     * 点击盖章时判断是否为正确使用盖章的位置
     */
    private void aotoZgj() {
        // Posted to the UI thread because every branch below changes views or starts the camera
        // flow.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The success broadcast carries the current time formatted by java.sql.Timestamp,
                // in the form yyyy-mm-dd hh:mm:ss.fffffffff.
                sendZGJBroadcastReceiver(new Timestamp(System.currentTimeMillis()).toString());
                isFirstSign = false;
                rlCameraTip.setVisibility(View.VISIBLE);
                fileNameType = false;
                // signingType selects what follows the stamp report: 0 and 1 go to the photo step
                // (1 also broadcasts "success"), and 2 continues or ends a batch. For any other
                // value, only the common settings above are applied.
                switch (signingType) {
                    case 0://普通盖章
                        sealFlag = false;
                        toTakePhoto();
                        break;
                    case 1://叉缝盖章
                        sendZGJBroadcastReceiver("success");
                        sealFlag = false;
                        toTakePhoto();
                        break;
                    case 2://分段盖章
                        // A batch stamp has landed, so the end-batch button may reset at once.
                        // While batching continues, another use is deducted, and that again passes
                        // through remote approval when it is required.
                        batchSigned = true;
                        if (isBatchSigning) {
                            toUpdateSealCount(2, 0, 0, true, true);
                        } else {
                            sealFlag = false;
                            Logger.e("plStatus:" + plStatus);
                            // plStatus is true only after the end-batch button had to unlock one
                            // last time. This final stamp then closes the batch.
                            if (plStatus) {//分段结束
                                cancleSavePhoto();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Sends device command 20 and reports the outcome to the web layer: "0" with the lock-success
     * text, or "1" with the failure text.
     */
    private void lockZGJ() {
        AsyncTaskUtils.toZGJControl(loadingDialog, 20, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean message) {
                if (flag) {
                    JsToUtils.androidToJs("0", getString(R.string.lable_lock_success), "");
                } else {
                    JsToUtils.androidToJs("1", getString(R.string.lable_lock_failure), "");
                }
            }
        });
    }

    /**
     * 解锁印章并提示盖章
     */
    private void toSeal() {
        // In auto mode, the stamp time is set and command 23 is sent; its result is logged as
        // unlock success or failure. Otherwise toSealAuto is used.
        if (isAuto) {
            // A non-positive cross time falls back to 4. For example, a crossTime of 0 gives 4,
            // and a crossTime of 7 stays 7.
            AsyncTaskUtils.setSignTime(qifengSignTime<=0?4:qifengSignTime);
            AsyncTaskUtils.toZGJControl(loadingDialog, 23, new ResultCallback() {
                @Override
                public void getResult(boolean flag, ZGJBean message) {
                    Logger.e(flag ? "解锁成功" : "解锁失败");
                    if (flag) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The prompt depends on signingType. For batch signing, the
                                // end-batch button appears, and batchSigned becomes false until
                                // the next stamp report arrives.
                                switch (signingType) {
                                    case 0:
                                        tvCameraTip.setText(getString(R.string.lable_unluck_1));
                                        break;
                                    case 1:
                                        tvCameraTip.setText(getString(R.string.lable_unluck_2));
                                        break;
                                    case 2://解锁分段盖章
                                        tvCameraTip.setText(getString(R.string.lable_unluck_3));
                                        overBatchBtn.setVisibility(View.VISIBLE);
                                        batchSigned = false;
                                        mSignButton.setVisibility(View.GONE);
                                        break;
                                }
                            }
                        });
                    } else {
                        // A failed unlock ends the cycle; the English text then replaces the
                        // prompt that cancleSavePhoto set.
                        cancleSavePhoto();
                        tvCameraTip.setText("Unlocking failure");
                    }
                }
            });
        } else {
            toSealAuto();
        }
    }

    /**
     * 重新开始扫描
     */
    private void restartScan() {
        if (mCamera != null) {
            mCamera.restartScan();
        }
    }

    /**
     * 一次性拍照上传
     */
    private void uploadImageOnSeal() {
        // Does nothing when no image is held, so savePhoto never runs with null bytes from this
        // path.
        if (imageData == null) return;
        savePhoto();
    }

    /**
     * 单次拍照上传
     */
    private void oneSealUpload() {
        // Single-photo path: the scanner is restarted and the sign button re-enabled before the
        // held image is saved and uploaded.
        ToastUtil.show(this, "盖章成功");
        restartScan();
        tvCameraTip.setText(getString(R.string.lab_on_seal));
        mSignButton.setVisibility(View.VISIBLE);
        signButtonSetEnabled(true);
        uploadImageOnSeal();
    }

    /**
     * Sends command 4 and broadcasts the returned content whether or not it succeeded. On success
     * it marks the cycle as started, hides the sign button unless oneSeal is set, and goes on to
     * the photo step.
     */
    private void toSealAuto() {
        AsyncTaskUtils.toZGJControl(loadingDialog, 4, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean message) {
                sendZGJBroadcastReceiver(message.getContent());
                if (flag) {
                    isFirstSign = false;
                    rlCameraTip.setVisibility(View.VISIBLE);
                    fileNameType = false;//非正面拍照
                    sealFlag = false;
                    if (oneSeal) {

                    } else {
                        mSignButton.setVisibility(View.GONE);
                    }
                    toTakePhoto();
                } else {
                    ToastUtil.show(getBaseContext(), message.getContent());
                    cancleSavePhoto();
                }
            }
        });
    }

    private void showZGJControlMessage(String message) {
        cancleSavePhoto();
    }

    /**
     * Chains command 25 and then command 26. A failure of the first is passed on as it is. When
     * the first succeeds, the caller gets true together with the second call's bean, whatever that
     * second call returned.
     */
    private void toZGJControl(final ResultCallback getZGJResult) {
        AsyncTaskUtils.toZGJControl(loadingDialog, 25, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean message) {
                if (!flag) {
                    getZGJResult.getResult(flag, message);
                } else {
                    AsyncTaskUtils.toZGJControl(loadingDialog, 26, new ResultCallback() {
                        @Override
                        public void getResult(boolean flag, ZGJBean message) {
                            getZGJResult.getResult(true, message);
                        }
                    });
                }
            }
        });
    }

    /**
     * 叉缝盖章解锁
     */
    private void toQifengSeal() {
        // Used for signingType 1 when isAuto is set. It sets the stamp time, runs the 25/26 chain
        // and then command 23; the photo step starts later from the device's stamp report through
        // aotoZgj.
        AsyncTaskUtils.setSignTime(qifengSignTime);
        toZGJControl(new ResultCallback() {
            @Override
            public void getResult(boolean flag, final ZGJBean message) {
                if (!flag) {
                    cancleSavePhoto();
                    showZGJControlMessage(message.getContent());
                } else {
                    AsyncTaskUtils.toZGJControl(loadingDialog, 23, new ResultCallback() {
                        @Override
                        public void getResult(boolean flag, ZGJBean message) {
                            // The sign button is hidden whether or not command 23 succeeded; on
                            // failure, cancleSavePhoto rebuilds the buttons.
                            mSignButton.setVisibility(View.GONE);
                            if (!flag) {
                                cancleSavePhoto();
                                showZGJControlMessage(message.getContent());
                            } else {
                                tvCameraTip.setText(getString(R.string.lable_unluck_1));
                                fileNameType = false;//非正面拍照
                                rlCameraTip.setVisibility(View.VISIBLE);
                                isFirstSign = false;
                                sealFlag = false;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 叉缝盖章，倒计时结束后拍照
     */
    private void toQifengSealAuto() {
        // Used for signingType 1 when isAuto is false. It sends command 6, broadcasts the raw
        // result, and on success starts a countdown of qifengSignTime seconds that triggers the
        // photo itself.
        AsyncTaskUtils.setSignTime(qifengSignTime);
        AsyncTaskUtils.toZGJControl(loadingDialog, 6, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean message) {
                mSignButton.setVisibility(View.GONE);
                Intent intent1 = new Intent();
                intent1.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                intent1.setPackage(getPackageName());
                intent1.putExtra("ZGJ_flag", flag);
                intent1.putExtra("ZGJ_flag_type", 0);
                intent1.putExtra("ZGJ_flag_mesaage", message.getContent());
                sendBroadcast(intent1);
                if (flag) {
                    fileNameType = false;//非正面拍照
                    rlCameraTip.setVisibility(View.VISIBLE);
                    isFirstSign = false;
                    tvCameraTip.setText(getString(R.string.lable_please) + qifengSignTime + getString(R.string.lable_seconds));
                    // Each update rewrites the prompt with the remaining seconds. The tick whose
                    // data is "0" clears sealFlag and starts the photo step; a tick with complete
                    // set to true does nothing.
                    CountdownTimeUtils.setCountdownListening(qifengSignTime, new CountdownTimeUtils.TimeUpdateResult() {
                        @Override
                        public void getResult(boolean complete, String data) {
                            if (!complete) {
                                tvCameraTip.setText(getString(R.string.lable_please) + data + getString(R.string.lable_seconds));
                                if (data.equals("0")) {
                                    sealFlag = false;
                                    toTakePhoto();
                                }
                            }
                        }
                    });
                } else {
                    cancleSavePhoto();
                    ToastUtil.show(getBaseContext(), message.getContent());
                }
            }
        });
    }

    /**
     * With oneSeal set, the held image is uploaded directly. When isDebugMode() returns false, the
     * user is asked to press the photo button. Otherwise capture runs automatically or manually
     * depending on isAutoTakePhoto.
     */
    private void toTakePhoto() {
        if (oneSeal) {
            oneSealUpload();
        } else {
            if (!isDebugMode()) {
                tvCameraTip.setText(getString(R.string.lable_seal_please));
                mPhotoButton.setVisibility(View.VISIBLE);
                return;
            }
            if (isAutoTakePhoto) {
                // A 6-second countdown with 1-second ticks. For example, 5400 ms remaining shows 5
                // seconds; once the integer division yields 0, the "auto photo" text is shown.
                // onFinish then captures.
                new CountDownTimer(6000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        long sec = millisUntilFinished / 1000;
                        if (sec > 0) {
                            String text = getString(R.string.lable_seal_success) + "\n" + getString(R.string.lable_please_camera) + sec + getString(R.string.lable_auto_photos);
                            tvCameraTip.setText(text);
                        } else {
                            tvCameraTip.setText(getString(R.string.lable_auto_photo));
                        }
                    }

                    @Override
                    public void onFinish() {
                        tvCameraTip.setText("");
                        takePhoto();
                        this.cancel();
                    }
                }.start();
            } else {
                tvCameraTip.setText(getString(R.string.lable_seal_please));
                mPhotoButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing when the scan view has already been released in onDestroy.
     */
    private void takePhoto() {
        if (mCamera != null) {
            mCamera.takePicture(new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    imageData = data;
                    // The preview stops after takePicture, so it is restarted before moving on to
                    // the confirmation step.
                    mCamera.startPreview();
                    toCofirmPhoto();
                }
            });
        }
    }

    /**
     * 判断是否需要再次预览
     */
    private void toCofirmPhoto() {
        // The order of checks matters: a front photo always asks for confirmation, even in
        // automatic mode. An automatic non-front photo is saved at once, and a manual one asks for
        // confirmation and marks isOverSign false.
        dismissWaitingDialog();
        if (fileNameType) {//正面逻辑需要再次判断是否摁错
            tvCameraTip.setText(R.string.lab_sure_image);
            mPhotoConfirmLayout.setVisibility(View.VISIBLE);
            mPhotoLayout.setVisibility(View.GONE);
        } else if (isAutoTakePhoto) {//自动拍照直接保存
            savePhoto();
        } else {
            // Makes the confirm screen's cancel button call cancleSignPhoto, so the user retakes
            // the photo within the same cycle instead of resetting the whole cycle.
            isOverSign = false;
            tvCameraTip.setText(R.string.lab_sure_image);
            mPhotoConfirmLayout.setVisibility(View.VISIBLE);
            mPhotoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Common exit for both success and failure: it closes any approval socket, rebuilds the button
     * set, clears the image, sealFlag and the batch state, and sets signingType to -1 so a stray
     * device report does nothing in aotoZgj.
     */
    private void cancleSavePhoto() {
        clearSocket();
        if (oneSeal) {
            signButtonSetEnabled(true);
        } else {
            if (fileNameType) {//保存正面逻辑，如果摁错，需要重拍
                mPhotoButton.setVisibility(View.VISIBLE);
                tvCameraTip.setText(R.string.lable_seal_please);
                rlCameraTip.setVisibility(View.VISIBLE);
            } else {
                mPhotoButton.setVisibility(View.GONE);
                tvCameraTip.setText("");
            }
            mPhotoLayout.setVisibility(View.VISIBLE);
            mPhotoConfirmLayout.setVisibility(View.GONE);
            qifengShow();
            batchShow();
            RotateAnimHelper.with(mPhotoLayout).start(120f, 360f);
            imageData = null;
            sealFlag = false;
            // The size of the upload list decides the layout. With at least one upload, the
            // complete button shows, unless this is a front photo in photo-first mode. With no
            // uploads in photo-first mode, every sign button stays hidden until a photo is taken.
            if (dataBeanList.size() > 0) {
                if (isPrepareTakePhoto && fileNameType) {
                    mCompleteButton.setVisibility(View.GONE);
                    mPhotoConfirmLayout.setVisibility(View.GONE);
                } else {
                    mCompleteButton.setVisibility(View.VISIBLE);
                }
                tvPhotoHintBtn.setText(R.string.lab_taking_pictures);
                batchButton.setVisibility(isAuto && isCanBatchSign ? View.VISIBLE : View.GONE);
            } else {
                tvPhotoHintBtn.setText(R.string.lab_picture);
                mCompleteButton.setVisibility(View.GONE);
                if (isPrepareTakePhoto) {
                    mSignButton.setVisibility(View.GONE);
                    qifengButton.setVisibility(View.GONE);
                    batchButton.setVisibility(View.GONE);
                    overBatchBtn.setVisibility(View.GONE);

                }
            }
            signingType = -1;
            isBatchSigning = false;
            // The capture-mode radio buttons, locked by getTakePhotoMode at the start of the
            // cycle, become selectable again.
            autoCheck.setClickable(true);
            manualCheck.setClickable(true);
            if (isCanPause) {
                backBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Freezes the capture mode for the cycle: the radio choice is copied into isAutoTakePhoto, and
     * both buttons are locked until cancleSavePhoto unlocks them.
     */
    private void getTakePhotoMode() {
        isAutoTakePhoto = autoCheck.isChecked();
        tvPhotoHintBtn.setText(R.string.lab_picture);
        autoCheck.setClickable(false);
        manualCheck.setClickable(false);
    }

    /**
     * 切换需判断是否有盖章数
     *
     * @param data
     */
    private void connBLE(SealBean.SealData data) {
        // A seal without an instrument serial cannot be switched to.
        if (StringUtils.isEmptyString(data.getInstrumentSn())) {
            ToastUtil.show(this, R.string.lab_switch_stamp);
            return;
        }
        // Checks are made in order. A seal with no remaining uses is refused. The same device,
        // still connected, only needs a data reset when the seal id differs. Any other seal is
        // reset, and the device is reconnected.
        if (data.getSurplusTimes() <= 0) {
            ToastUtil.show(getApplicationContext(), R.string.lab_seal_used);
        } else if (data.getInstrumentSn().equals(RequestConfiger.macAddress) && RequestConfiger.linkBlueConnection) {
            if (!sealId.equals(data.getSealId())) {
                resetData(data);
            }
        } else {
            resetData(data);
            showLoadingDialog();
            // Command -1 runs before connecting to the new address; connection() then runs
            // whatever that command returns.
            AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
                @Override
                public void getResult(boolean flag, ZGJBean message) {
                    RequestConfiger.macAddress = data.getInstrumentSn();
                    connection();
                }
            });
        }
    }

    /**
     * Loads the chosen seal's counters and identity and returns every per-cycle flag to its start
     * value. fileNameType becomes true, so the next photo is treated as a front photo.
     * cancleSavePhoto then rebuilds the screen.
     */
    private void resetData(SealBean.SealData data) {
        photoSucCount = 0;
        fileNameType = true;
        isFirstSign = true;
        isBatchSigning = false;
        batchSigned = true;
        sealFlag = false;
        isAuto = data.isZGJAuto();
        deviceCode = data.getManufacturerCode();
        userdSignNumber = 0;
        sealName = data.getSealName();
        sealId = data.getSealId();
        stopTime = false;
        userTime = data.getSurplusTimes();
        usedTimes = data.getUsedTimes();
        RequestConfiger.macAddress = data.getInstrumentSn();
        isOverSign = true;
        plStatus = false;
        tvSealName.setText(sealName);
        tvAvailableNumber.setText(userTime + "");
        tvUsedNumber.setText(usedTimes + "");
        dataBeanList = new ArrayList<>();
        cancleSavePhoto();
    }

    /**
     * A disabled sign button is shown at half opacity. The scanner is restarted in both cases, and
     * a toast appears only when the button is enabled.
     */
    private void signButtonSetEnabled(boolean flag) {
        if (flag) {
            ToastUtil.show(getApplicationContext(), getString(R.string.lab_on_seal));
        }
        restartScan();
        mSignButton.setAlpha(flag ? 1f : 0.5f);
        mSignButton.setEnabled(flag);
    }

    /**
     * 开始盖章前扫码
     */
    private void goTask() {
        Logger.e("----goTask---");
        oneSeal=false;
        if (oneSeal) {
            signButtonSetEnabled(false);
            AsyncTaskUtils.toZGJControl(30, new ResultCallback() {
                @Override
                public void getResult(boolean flag, ZGJBean message) {
                    if (flag) {
                        startCountDownTimer(10, new CountDownCallback() {
                            @Override
                            public void onFinish() {
                                signButtonSetEnabled(true);
                            }

                            @Override
                            public void onTick() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CameraZgjActivity.this, "请将智联印章及文件置于屏幕内", Toast.LENGTH_SHORT);
                                    }
                                });

                            }
                        });
                    } else {
                        dismissWaitingDialog();
                    }
                }
            });
        } else {
            // Dispatches on the signingType that onClick set just before.
            onSeal();
        }
    }

    /**
     * Any signingType other than 0, 1 or 2 starts nothing.
     */
    private void onSeal() {
        if (signingType == 0) {
            startSingleSign();
        } else if (signingType == 1) {
            startPagingSign();
        } else if (signingType == 2) {
            startBatchSign();
        }
    }

    /**
     * The capture mode is read before the sealFlag guard, so a tap that is blocked still locks the
     * radio buttons.
     */
    public void startSingleSign() {
        getTakePhotoMode();
        // sealFlag blocks a second start while a cycle is running; cancleSavePhoto and
        // cancleSignPhoto clear it.
        if (!sealFlag) {
            if (RequestConfiger.linkBlueConnection) {
                Logger.e("userdSignNumber->:" + userdSignNumber + " userTime->:" + userTime);
                signingType = 0;
                tvPhotoHintBtn.setText(R.string.lab_picture);
                // Hides the action buttons, so no second cycle can be started from the UI while
                // this one runs.
                dismissBtn();
                sealFlag = true;
                loadingDialog.show();
                toUpdateSealCount(0, 0, 0, true, true);
            } else {
                showOverSign();
            }
        }
    }

    /**
     * Same guard and flow as startSingleSign, with signingType 1. The prompt shows the unlocking
     * text while the deduction runs.
     */
    public void startPagingSign() {
        getTakePhotoMode();
        if (!sealFlag) {
            if (RequestConfiger.linkBlueConnection) {
                signingType = 1;
                tvPhotoHintBtn.setText(R.string.lab_picture);
                tvCameraTip.setText(R.string.lab_unlocking);
                dismissBtn();
                sealFlag = true;
                loadingDialog.show();
                toUpdateSealCount(1, 0, 0, true, true);
            } else {
                showOverSign();
            }
        }
    }

    /**
     * Unlike the two starters above, it does not read the capture-mode radio buttons. It marks the
     * cycle as a batch, both here and on the device manager, before the first deduction.
     */
    public void startBatchSign() {
        if (!sealFlag) {
            if (RequestConfiger.linkBlueConnection) {
                if (isCanQifengSign) qifengButton.setVisibility(View.GONE);
                dismissBtn();
                sealFlag = true;
                signingType = 2;
                loadingDialog.show();
                isBatchSigning = true;
                TTCBLEManage.getInstance().setBatch(true);//分段
                toUpdateSealCount(2, 0, 0, true, true);
            } else {
                showOverSign();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickTimeUtils.isFastClick()) {
            ToastUtil.show(this, R.string.lab_not_quickly);
            return;
        }
        switch (v.getId()) {
            case R.id.to_switch:
                // Opens the seal list; the picked seal goes through connBLE's checks.
                loadSealList(new SealSelectListener() {
                    @Override
                    public void onItemSelected(final SealBean.SealData data) {
                        connBLE(data);
                    }
                });

                break;
            case R.id.to_sign_button://普通盖章
                signingType = 0;
                goTask();
                break;
            case R.id.to_paging_sign_button:
                signingType = 1;
                goTask();
                break;
            case R.id.to_batch_sign_button:
                signingType = 2;
                goTask();
                break;
            // Ends a batch. When the last stamp has landed, the screen is reset at once. Otherwise
            // connZGJ unlocks the device one last time, and plStatus makes the next stamp report
            // close the batch.
            case R.id.to_batch_sign_over_button:
                if (RequestConfiger.linkBlueConnection) {
                    isBatchSigning = false;
                    signingType = 2;
                    if (batchSigned) {
                        plStatus = false;
                        cancleSavePhoto();
                    } else {
                        connZGJ();
                        plStatus = true;
                        String tipStr = getString(R.string.lab_dev_unlocked_seal) + "\n" + getString(R.string.lab_not_seal_reset_operation);
                        tvCameraTip.setText(tipStr);
                    }
                } else {
                    showOverSign();
                }
                break;
            case R.id.take_photo_button:
                // sealFlag also guards the manual capture, so a second tap before the cycle resets
                // does not take a second picture.
                if (!sealFlag) {
                    takePhoto();
                    sealFlag = true;
                }
                break;

            case R.id.btn_take_photo_ok://上传
                // The confirmation panel becomes INVISIBLE rather than GONE, and the upload
                // starts.
                mPhotoConfirmLayout.setVisibility(View.INVISIBLE);
                loadingDialog.show();
                savePhoto();
                break;
            case R.id.btn_take_photo_cancel:
                if (isOverSign) {
                    cancleSavePhoto();
                } else {
                    cancleSignPhoto();
                }
                break;
            case R.id.complete_button:
                // Finishing is refused while a cycle is running. On confirmation, it returns
                // RESULT_OK with the image flag set.
                if (!sealFlag) {
                    AlertView alertView = new AlertView(getString(R.string.lable_tttt), getString(R.string.lab_finish_seal), getString(R.string.lable_cancel), null, new String[]{getString(R.string.lable_confirm)}, CameraZgjActivity.this, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position2) {
                            if (position2 != AlertView.CANCELPOSITION) {//点击了确定
                                Intent intent = new Intent();
                                intent.putExtra(KEY_IMAGE_FLAG, true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                    alertView.show();
                }
                break;
            case R.id.btn_sign_back:
                AlertUtils.showAlertMsg(this, getString(R.string.lable_tttt), getString(R.string.lab_not_complete), getString(R.string.lable_cancel), getString(R.string.lab_save_and_ret), AlertView.Style.Alert, new AlertUtils.AlertResult() {
                    @Override
                    public void getResult(int flag) {
                        // Any choice other than -1 saves and returns through goBack, which also
                        // sends command -1 to the device.
                        if (flag != -1) {//确认保存并返回
                            goBack();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Sends command 23 and reports the result to the web layer. For batch signing, it then runs
     * the 25/26 chain before showing the end-batch button again and marking the segment as not yet
     * stamped.
     */
    private void connZGJ() {
        AsyncTaskUtils.setSignTime(qifengSignTime<=0?4:qifengSignTime);
        AsyncTaskUtils.toZGJControl(loadingDialog, 23, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean message) {
                JsToUtils.androidToJs(flag ? "0" : "1", getString(flag ? R.string.lable_unlock_success : R.string.lable_unlock_failure), "");
                Logger.e(flag ? "解锁成功" : "解锁失败");
                if (flag) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (flag) {
                                switch (signingType) {
                                    case 0:
                                        tvCameraTip.setText(R.string.lab_dev_unlocked_seal);
                                        break;
                                    case 1:
                                        tvCameraTip.setText(R.string.lab_dev_unlocked_seal_crevice);
                                        break;
                                    case 2://解锁分段盖章
                                        tvCameraTip.setText(R.string.lab_dev_unlocked_seal_batch);
                                        toZGJControl(new ResultCallback() {
                                            @Override
                                            public void getResult(boolean flag, ZGJBean message) {
                                                if (!flag) {//失败
                                                    tvCameraTip.setText(message.getContent());
                                                } else {
                                                    overBatchBtn.setVisibility(View.VISIBLE);
                                                    batchSigned = false;
                                                    mSignButton.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                        break;
                                }
                            } else {
                                cancleSavePhoto();
                                tvCameraTip.setText(R.string.lab_startup_ailure);
                            }
                        }
                    });
                } else {
                    cancleSavePhoto();
                    tvCameraTip.setText(R.string.lab_unlock_failure_timeout);
                }
            }
        });
    }

    /**
     * Unlike the complete button, this result also carries isStopBack, and finishSign sends
     * command -1 before closing.
     */
    protected void goBack() {
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_FLAG, true);
        intent.putExtra("isStopBack", true);
        setResult(RESULT_OK, intent);
        finishSign();
    }


    private void initView() {
        findViewById(R.id.to_switch).setOnClickListener(this);
        // The switch button is shown only when hasMultipleSeals() reports more than one seal.
        if (hasMultipleSeals()) {
            findViewById(R.id.to_switch).setVisibility(View.VISIBLE);
        }
        tvSealName = findViewById(R.id.tv_sealName);
        mCompleteButton = findViewById(R.id.complete_button);
        mPreviewLayout = this.findViewById(R.id.camera_preview_layout);
        mPhotoLayout = this.findViewById(R.id.ll_photo_layout);
        mPhotoConfirmLayout = this.findViewById(R.id.take_photo_layout);
        mPhotoButton = this.findViewById(R.id.take_photo_button);
        mSignButton = this.findViewById(R.id.to_sign_button);
        qifengButton = this.findViewById(R.id.to_paging_sign_button);
        batchButton = this.findViewById(R.id.to_batch_sign_button);
        overBatchBtn = this.findViewById(R.id.to_batch_sign_over_button);
        takePhotoCancelBtn = findViewById(R.id.btn_take_photo_cancel);
        takePhotoOkBtn = findViewById(R.id.btn_take_photo_ok);
        backBtn = findViewById(R.id.btn_sign_back);
        rlCameraTip = this.findViewById(R.id.camera_tip);
        tvCameraTip = this.findViewById(R.id.camera_tip_tv);
        tvPhotoHintBtn = this.findViewById(R.id.tv_take_photo_hint);
        tvUsedNumber = findViewById(R.id.auto_used_number);
        tvAvailableNumber = findViewById(R.id.auto_remain_number);
        tvCanQifengSign = findViewById(R.id.auto_can_qifeng_sign);
        autoCheck = findViewById(R.id.rb_auto_take_photo);
        manualCheck = findViewById(R.id.rb_manual_take_photo);
        // The scan view serves both as the camera for photos and as the QR scanner.
        mCamera = findViewById(R.id.scan_surface_view);
        mCamera.init(this);
        mCamera.setOnScanCallback(new OnScanCallback() {
            @Override
            public void onScanSuccess(final String message, final Bitmap barCode) {
                // The result is handled 200 ms later through mHandler. onDestroy clears that
                // handler, so a scan that arrives while the screen closes is dropped.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveQrCode(message, barCode);
                    }
                }, 200);
            }

            @Override
            public void onFail(String message) {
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
     * The scanned code's bitmap becomes the image to upload, and the cycle for the current
     * signingType starts. Without a bitmap, the sign button is simply re-enabled.
     */
    private void saveQrCode(String message, Bitmap barCode) {
        Logger.e("扫码结果：" + message);
        stopCountDownTimer();
        if (barCode != null) {
            imageData = BitmapUtils.toByte(barCode);
            onSeal();
        } else {
            signButtonSetEnabled(true);
        }
    }

    /**
     * With oneSeal set, the sign and back buttons stay visible, and everything else is hidden for
     * the duration of the cycle.
     */
    private void dismissBtn() {
        mPhotoButton.setVisibility(View.GONE);
        if (!oneSeal) {
            mSignButton.setVisibility(View.GONE);
            backBtn.setVisibility(View.GONE);
        }
        qifengButton.setVisibility(View.GONE);
        batchButton.setVisibility(View.GONE);
        overBatchBtn.setVisibility(View.GONE);
        mCompleteButton.setVisibility(View.GONE);
    }


    /**
     * Pipeline: the bytes are written to a file, re-encoded after a 0-degree rotation, compressed
     * with Luban, Base64-encoded, wrapped in a one-item JSON list and posted. A failure at any
     * stage shows a toast and resets the cycle, except a JSON failure, which leads to a retake.
     */
    private void savePhoto() {
        AsyncTaskUtils.getSaveFile(loadingDialog, imageData, new FileCallback() {
            @Override
            public void getResult(boolean flag, final String path) {
                if (flag) {
                    // Decodes and rewrites the saved file in place before compression, so Luban
                    // reads the re-encoded image.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    BitmapSaver.saveBitmap(BitmapSaver.rotateBitmap(0, bitmap), path);
                    // 压缩路径
                    Luban.with(CameraZgjActivity.this).load(path).ignoreBy(2 * 1024)
                            .setTargetDir(Constants.cameraPath + File.separator + ".nomedia")
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    // Empty paths and GIF files are excluded from compression.
                                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                }
                            }).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            loadingDialog.show();
                        }

                        @Override
                        public void onSuccess(final File file) {
                            dismissWaitingDialog();
                            AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                            AsyncTaskUtils.fileToBase(loadingDialog, file, new AsyncTaskUtils.GetBase64String() {
                                @Override
                                public void getResult(boolean flag, String message) {
                                    if (flag) {
                                        List<AndroidToJsListBean.DataBean> beanList = new ArrayList<>();
                                        // The suffix is everything after the first dot of the file
                                        // name. For example, "a.jpg" gives "jpg", and "a.b.jpg"
                                        // gives "b.jpg".
                                        final AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean(fileNameType, file.getName().substring(file.getName().indexOf(".") + 1), file.getName(), message);
                                        dataBean.setApplyCode(applyCode);
                                        dataBean.setReplenishState(replenishState);
                                        dataBean.setSealId(sealId);
                                        dataBean.setSealName(sealName);
                                        dataBean.setReplenishCode(jsToBean.getParamObj().getReplenishCode());
                                        beanList.add(dataBean);
                                        AsyncTaskUtils.beanToJSON(loadingDialog, beanList, new AsyncTaskUtils.GetBase64String() {
                                            @Override
                                            public void getResult(boolean flag, String message) {
                                                if (flag) {
                                                    postPhoto(message);
                                                } else {
                                                    // An encoding failure keeps the cycle, and its
                                                    // deducted use, and asks for a retake through
                                                    // cancleSignPhoto.
                                                    ToastUtil.show(CameraZgjActivity.this, message + "," + getString(R.string.lab_reshoot));
                                                    cancleSignPhoto();
                                                }
                                            }
                                        });
                                    } else {
                                        ToastUtil.show(CameraZgjActivity.this, R.string.lab_photo_exception);
                                        cancleSavePhoto();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissWaitingDialog();
                            ToastUtil.show(CameraZgjActivity.this, R.string.lab_photo_exception);
                            cancleSavePhoto();
                        }
                    }).launch();
                } else {
                    dismissWaitingDialog();
                    ToastUtil.show(CameraZgjActivity.this, R.string.lab_photo_exception);
                    cancleSavePhoto();
                }
            }
        });
    }


    /**
     * Exit condition of the startTime loop. The timeout handler and the sign broadcast receiver
     * set it to true, and resetData clears it.
     */
    private boolean stopTime = false;

    /**
     * Background countdown: it sleeps one second per step up to 60 steps, then posts
     * stampBefore_fail to timeHandler, which ends the cycle with a timeout toast and sets
     * stopTime.
     */
    public void startTime() {
        new Thread(new Runnable() {
            public void run() {
                int time = 0;
                while (time <= 60 && !stopTime) {
                    try {
                        if (time == 60) {
                            Message msg = new Message();
                            msg.what = stampBefore_fail;
                            timeHandler.sendMessage(msg);
                        } else {
                            Thread.sleep(1000);
                            time++;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Message code shared by startTime and timeHandler.
     */
    private int stampBefore_fail = 1001;
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == stampBefore_fail) {
                dismissWaitingDialog();
                stopTime = true;
                cancleSavePhoto();
                ToastUtil.show(CameraZgjActivity.this, R.string.lab_timeout_failed);
            }
        }
    };

    private AlertView showAlert = null;
    private int photoSucCount = 0;


    @Override
    protected void onDestroy() {
        TTCBLEManage.getInstance().disConnectDevice();
        if (MyLocationUtils.getInstance() != null) MyLocationUtils.getInstance().destoryLocation();
        this.unregisterReceiver(toSignReceiver);
        if (mCamera != null) {
            mCamera.onDestroy();
            mCamera = null;
        }
        if (waitSignDialog != null) {
            waitSignDialog.dismiss();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        clearSocket();
        super.onDestroy();
    }

    /**
     * Writes the support label and shows the cross-seam button only when the session allows
     * cross-seam stamping.
     */
    private void qifengShow() {
        if (isCanQifengSign) {
            tvCanQifengSign.setText(R.string.lab_support);
            qifengButton.setVisibility(View.VISIBLE);
        } else {
            tvCanQifengSign.setText(R.string.lab_not_support);
            qifengButton.setVisibility(View.GONE);
        }
    }

    /**
     * The batch button ends up visible only when isAuto and isCanBatchSign are both true. For
     * example, isAuto true with isCanBatchSign false shows the sign button and hides batch.
     * Photo-first mode re-shows the sign button whenever isOverSign is true.
     */
    private void batchShow() {
        batchButton.setVisibility(isAuto ? View.VISIBLE : View.GONE);
        if (isCanBatchSign) {
            mSignButton.setVisibility(View.GONE);
            overBatchBtn.setVisibility(View.GONE);
        } else {
            mSignButton.setVisibility(View.VISIBLE);
            batchButton.setVisibility(View.GONE);
            overBatchBtn.setVisibility(View.GONE);
        }
        if (isPrepareTakePhoto) {
            if (isOverSign) {
                mSignButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Retake path: the preview restarts, and only the photo button remains, while signingType and
     * the batch state keep their values, so the deducted use stays with the current cycle.
     */
    private void cancleSignPhoto() {
        mCamera.startPreview();
        imageData = null;
        mPhotoLayout.setVisibility(View.VISIBLE);
        mPhotoConfirmLayout.setVisibility(View.GONE);
        rlCameraTip.setVisibility(View.VISIBLE);
        mPhotoButton.setVisibility(View.VISIBLE);
        tvCameraTip.setText(R.string.lable_seal_please);
        mSignButton.setVisibility(View.GONE);
        qifengButton.setVisibility(View.GONE);
        batchButton.setVisibility(View.GONE);
        overBatchBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
        sealFlag = false;
    }

    /**
     * Shown when the Bluetooth link is marked as down. Before the first stamp, leaving broadcasts
     * an exit failure and finishes without a result; afterwards it finishes with RESULT_OK. The
     * other button reconnects.
     */
    private void showOverSign() {
        String leftButton = isFirstSign ? getString(R.string.lab_ret_seal) : getString(R.string.lab_closing_stamp);
        showAlert = new AlertView(getString(R.string.lable_tttt), getString(R.string.lab_dev_close_ble_is_open), leftButton, null, new String[]{getString(R.string.lab_reconnect)}, this, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == -1) {//退出盖章
                    if (isFirstSign) {
                        Intent intent1 = new Intent();
                        intent1.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent1.setPackage(getPackageName());
                        intent1.putExtra("ZGJ_flag", false);
                        intent1.putExtra("ZGJ_flag_type", 0);
                        intent1.putExtra("ZGJ_flag_mesaage", getString(R.string.lab_exit_seal));
                        sendBroadcast(intent1);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_IMAGE_FLAG, true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    connection();
                }
            }
        });
        showAlert.show();
    }

    /**
     * Command 0. Its result becomes the global link flag that every starter checks before
     * deducting.
     */
    private void connection() {
        AsyncTaskUtils.toZGJControl(loadingDialog, 0, new ResultCallback() {
            @Override
            public void getResult(boolean connect, ZGJBean message) {
                RequestConfiger.linkBlueConnection = connect;
                ToastUtil.show(CameraZgjActivity.this, connect ? R.string.lable_conn_success : R.string.lable_conn_failure);
                dismissLoadingDialog();
            }
        });
    }

    private void postPhoto(final String photo) {
        Logger.e("postPhoto:" + photo);
        OkhttpUtils.toHttpSend(this, uploadUrl, photo, token, loadingDialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(final String response) {
                try {
                    // The server reply must hold "code" and "msg". Code "0" is a success; any
                    // other code, or any parse error, opens the retry dialog with the same
                    // payload.
                    JSONObject json = new JSONObject(response);
                    String code = json.getString("code");
                    String msg = json.getString("msg");
                    if (code.equals("0")) {
                        isOverSign = true;
                        Logger.e("===========上传成功========="+photoSucCount);
                        AndroidToJsListBean.DataBean dataMap = new AndroidToJsListBean.DataBean();
                        String data = json.getString("data");
                        dataMap.setImgUrl(data);
                        dataMap.setSuffixName(FileUtil.getFileSuffixFromFileName(data));
                        if (!StringUtils.isEmptyString(sealCode)) {
                            dataMap.setSealCode(sealCode);
                        }
                        dataMap.setSealName(sealName);
                        dataMap.setFileNameType(fileNameType);
                        // The returned image URL is converted through JsToUtils and kept in
                        // RequestConfiger.photoOneMore; a type-5 broadcast then follows.
                        RequestConfiger.photoOneMore = JsToUtils.androidToJs("0", "", dataMap);
                        Intent intent1 = new Intent();
                        intent1.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent1.setPackage(getPackageName());
                        intent1.putExtra("ZGJ_flag", true);
                        intent1.putExtra("ZGJ_flag_type", 5);
                        sendBroadcast(intent1);

                        // A placeholder entry is added, and the cycle is reset. The list size then
                        // enables the complete button in cancleSavePhoto.
                        dataBeanList.add(new AndroidToJsListBean.DataBean(fileNameType, "", "", ""));
                        cancleSavePhoto();
                    } else {
                        ToastUtil.show(CameraZgjActivity.this, msg);
                        againShowCommit(photo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraZgjActivity.this, e + "");
                    againShowCommit(photo);
                }
            }

            @Override
            public void onFailure(String result) {
                againShowCommit(photo);
            }
        });
    }

    private void againShowCommit(final String photo) {
        // A single retry dialog is created and reused; it retries the latest photo. If it is still
        // showing, it is shown again after 1500 ms instead of being stacked.
        againPhoto = photo;
        if (againShow == null) {
            againShow = new AlertView(getString(R.string.lab_upload_notif), getString(R.string.lab_upload_error), null, null, new String[]{getString(R.string.lab_rec_upload)}, this, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                @Override
                public void onItemClick(Object object, int position) {
                    if (position != AlertView.CANCELPOSITION) {
                        postPhoto(againPhoto);
                        againShow.dismiss();
                    }
                }
            });
        }

        if (againShow.isShowing()) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    againShow.show();
                }
            }, 1500);
        } else {
            againShow.show();
        }
    }

    private boolean isHandBack = false;

    /**
     * Entry point for deductions. flag is true on a first attempt and false after remote approval
     * has been granted, which stops the approval check from repeating. The '&' evaluates both
     * booleans before the '&&'.
     */
    public synchronized void toUpdateSealCount(final int signType, final int stampBefore, final int stampTimes, boolean isPostMoblieNotice, boolean flag) {
        // For example, a first call (flag true) with remote push required goes to toRemoteConfirm.
        // When that returns "0", it calls back with flag false and reaches updateCount.
        if (flag & isPostMoblieNotice && isRemoteConfirmSign) {
            if (RequestConfiger.linkBlueConnection) {
                toRemoteConfirm(signType);
            } else {
                showOverSign();
            }
        } else {
            updateCount(signType, stampBefore, stampTimes, isPostMoblieNotice, new UpdateCountListener() {
                @Override
                public void updateCountResult(boolean flag, String data) {
                    updateCountAfter(flag, data);
                }
            });
        }
    }

    /**
     * Runs after the server deduction. Each outcome either leads to an unlock routine or resets
     * the cycle; a 401 ends the activity through tokenCancel.
     */
    private void updateCountAfter(boolean flag, String data) {
        clearSocket();
        if (flag) {//扣除网络请求成功
            ParsingBean2 bean = GsonHelper.getInstance().json2Bean(data, ParsingBean2.class);
            if (bean == null) return;
            // On code "0" the displayed counters move together. For example, usedTimes 3 and
            // userTime 10 become a shown used count of 4 and a remaining count of 9.
            if (bean.getCode().equals("0")) {//扣除盖章数成功
                userdSignNumber++;
                tvUsedNumber.setText((usedTimes + userdSignNumber) + "");
                userTime--;
                tvAvailableNumber.setText(userTime + "");
                // Cross-seam stamping runs only while the seal still supports it. If it does not,
                // the cycle is left as it is without a reset.
                if (signingType == 1) {//叉缝
                    if (isCanQifengSign) {
                        if (isAuto) {
                            toQifengSeal();
                        } else {
                            toQifengSealAuto();
                        }
                    }
                } else if (signingType == 0 || signingType == 2) {//普通或分段
                    toSeal();
                }
            } else if (bean.getCode().equals("-2")) {
                isCanQifengSign = false;
                cancleSavePhoto();
                ToastUtil.show(this, R.string.lab_seal_not_crevice);
            } else {
                ToastUtil.show(this, bean.getMsg());
                cancleSavePhoto();
            }
        } else {
            if (data.equals("401")) {//登录失效
                tokenCancel();
                return;
            } else {
                ToastUtil.show(this, data);
                Logger.e("updateCountAfter：" + data);
            }
            cancleSavePhoto();
        }
    }

    /**
     * The parameter shadows the signingType field, so the type captured at call time is used in
     * every callback. Replies: "0" proceeds, "1" pushes a request and waits, "2" waits for an
     * existing request, and "-1" shows the lock-time dialog.
     */
    private void toRemoteConfirm(final int signingType) {
        RemoteConfirmUtils.toCheckRemoteAuth(this, token, updateSealCountId, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean flag, String data) {
                if (flag) {
                    if (data.equals("0")) {//有授权
                        toUpdateSealCount(signingType, 0, 0, true, false);
                    } else {
                        if (data.equals("1")) {//需要推送远程确认
                            // The waiting-dialog duration is reset to its default before a new
                            // push request.
                            BaseData.waiting_dialog_time = BaseData.waiting_dialog_time_default;
                            RemoteConfirmUtils.toMobileNotice(CameraZgjActivity.this, signingType, token, updateSealCountId, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
                                @Override
                                public void getResult(boolean flag, String data) {
                                    if (flag) {
                                        showWaitingTimeDialog();
                                        initSignSocket(signingType);
                                    } else {
                                        if (data.equals("401")) {//登录失效
                                            tokenCancel();
                                        } else {
                                            cancleSavePhoto();
                                            tvCameraTip.setText(data);
                                        }
                                    }
                                }
                            }, sealId);
                        } else if (data.equals("2")) {//等待远程确认
                            showWaitingTimeDialog();
                            initSignSocket(signingType);
                        } else if (data.equals("-1")) {//锁时间中
                            showLockTimeDialog();
                        }
                    }
                } else {
                    if (data.equals("401")) {//登录失效
                        tokenCancel();
                    } else {
                        cancleSavePhoto();
                        tvCameraTip.setText(data);
                    }
                }
            }
        }, sealId);
    }

    /**
     * Any previous waiting dialog is cancelled first, so only one is open at a time. A user cancel
     * (flag -1 or 0) withdraws the request on the server and then resets the cycle.
     */
    private void showWaitingTimeDialog() {
        if (waitSignDialog != null) {
            waitSignDialog.cancel();
        }
        waitSignDialog = AlertDialogManager.showWaitingSignDialog(this, getString(R.string.lab_await) + "'" + remoteUserName + "'" + getString(R.string.lab_confirming), new AlertDialogManager.setWaitingDialogListener() {
            @Override
            public void getResult(int flag, String data) {
                if (flag == -1 || flag == 0) {
                    RemoteConfirmUtils.cancelMobileNotice(CameraZgjActivity.this, updateSealCountId, token, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
                        @Override
                        public void getResult(boolean flag, String data) {
                            waitSignDialog.dismiss();
                            cancleSavePhoto();
                            if (!flag) {
                                ToastUtil.show(CameraZgjActivity.this, "取消失败，" + data);
                            }
                        }
                    }, sealId);
                }
            }
        });
    }

    /**
     * Choices -2 and 0 return to the retake state; -1 broadcasts termination and closes the
     * screen.
     */
    private void showLockTimeDialog() {
        waitSignDialog = AlertDialogManager.showLockSignDialog(this, BaseData.waiting_dialog_time, new AlertDialogManager.setWaitingDialogListener() {
            @Override
            public void getResult(int flag, String data) {
                waitSignDialog.dismiss();
                switch (flag) {
                    case -2:
                    case 0:
                        waitSignDialog.dismiss();
                        cancleSignPhoto();
                        break;
                    case -1:
                        Intent intent1 = new Intent();
                        intent1.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent1.setPackage(getPackageName());
                        intent1.putExtra("ZGJ_flag", false);
                        intent1.putExtra("ZGJ_flag_type", 0);
                        intent1.putExtra("ZGJ_flag_mesaage", getString(R.string.lab_termination_seal));
                        sendBroadcast(intent1);
                        finish();
                        break;
                }
            }
        });
    }

    private AlertDialog waitSignDialog = null;

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.sendEmptyMessage(12);
    }

    private MyHandler mHandler;
    private ScanSurfaceView mCamera;

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed screen in memory;
     * messages that arrive after it is gone are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CameraZgjActivity> mActivity;

        public MyHandler(CameraZgjActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraZgjActivity act = mActivity.get();
            if (act != null) {
                switch (msg.what) {
                    case 12:
                        AsyncTaskUtils.dismissDialog();
                        break;
                }
            }
        }
    }

    /**
     * Open approval socket, kept so that clearSocket can cancel it.
     */
    private WebSocket remoteSocket;

    private void initSignSocket(final int signType) {
        RemoteConfirmUtils.socketMobileNotice(this, webSocketUrl, updateSealCountId, new RemoteConfirmUtils.RemoteSocketResult() {
            @Override
            public void getResult(int flag, WebSocket webSocket, String message) {
                // flag 0 delivers the opened socket. flag 1 means approval was granted, and the
                // deduction is retried with flag false. flag -1 means the remote user terminated.
                // flags -2 and -3 close the dialog and show the message.
                if (flag == 0) {
                    remoteSocket = webSocket;
                } else if (flag == 1) {//完成签署
                    waitSignDialog.dismiss();
                    clearSocket();
                    if (RequestConfiger.linkBlueConnection) {
                        toUpdateSealCount(signType, 0, 0, true, false);
                    } else {
                        showOverSign();
                    }
                } else if (flag == -1) {//终止
                    waitSignDialog.dismiss();
                    clearSocket();
                    cancleSavePhoto();
                    tvCameraTip.setText(message);
                    AlertUtils.showAlertMsg(CameraZgjActivity.this, getString(R.string.lable_tttt), getString(R.string.lab_remote_stamp_reauthorization), getString(R.string.lab_termination_seal), getString(R.string.lab_reauthorization), AlertView.Style.Alert, new AlertUtils.AlertResult() {
                        @Override
                        public void getResult(int flag) {
                            if (flag == -1) {
                                Intent intent1 = new Intent();
                                intent1.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                intent1.setPackage(getPackageName());
                                intent1.putExtra("ZGJ_flag", false);
                                intent1.putExtra("ZGJ_flag_type", 0);
                                intent1.putExtra("ZGJ_flag_mesaage", getString(R.string.lab_termination_seal));
                                sendBroadcast(intent1);
                                finish();
                            } else {
                                // Re-authorisation starts again with flag true, so the
                                // remote-approval check runs once more.
                                toUpdateSealCount(signType, 0, 0, true, true);
                            }
                        }
                    });
                } else if (flag == -2 || flag == -3) {
                    waitSignDialog.dismiss();
                    cancleSavePhoto();
                    tvCameraTip.setText(message);
                }
            }
        });
    }

    /**
     * An expired login ends the screen with RESULT_OK and the image flag set to false.
     */
    private void tokenCancel() {
        ToastUtil.show(this, R.string.lab_account_leaked);
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_FLAG, false);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Cancels and forgets the approval socket. Safe to call repeatedly, since it does nothing once
     * the field is null.
     */
    private void clearSocket() {
        Logger.e("======clearSocket======");
        if (remoteSocket != null) {
            remoteSocket.cancel();
            remoteSocket = null;
        }
    }

    /**
     * Result extra keys for the caller. KEY_IMAGE_FLAG carries true on the finishing paths and
     * false on tokenCancel.
     */
    public static final String KEY_IMAGE_PATH = "imagePath";
    public static final String KEY_IMAGE_FLAG = "result";

    /**
     * Sends command -1, then marks the link as down before closing, whatever the command returned.
     */
    private void finishSign() {
        AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean message) {
                RequestConfiger.linkBlueConnection = false;
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Handles the app-internal sign broadcast. "-100" exits with a failure broadcast; any other
     * value resets the cycle with a network-failure toast. Both set stopTime, which ends the
     * startTime countdown.
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissWaitingDialog();
            String message = intent.getStringExtra("ZGJ_function_sign_flag");
            stopTime = true;
            if (message.equals("-100")) {
                Intent intent1 = new Intent();
                intent1.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                intent1.setPackage(getPackageName());
                intent1.putExtra("ZGJ_flag", false);
                intent1.putExtra("ZGJ_flag_type", 0);
                intent1.putExtra("ZGJ_flag_mesaage", getString(R.string.lab_exit_seal));
                sendBroadcast(intent1);
                finish();

            } else {
                cancleSavePhoto();
                ToastUtil.show(CameraZgjActivity.this, R.string.lab_network_failed);
            }
        }
    }

}
