/*
 * Drives a landscape camera screen for stamping documents with a Bluetooth seal device. A button
 * click sets signingType (0 normal, 1 riding-seam, 2 batch) and runs the same chain each time: a
 * device command, a server count update, an optional remote approval over WebSocket, then the
 * per-type device command. Device results arrive through ResultCallback objects and the
 * UseSealListen callbacks. They lead to a photo or video of the stamped document, which is
 * compressed, uploaded and reported to the web page by broadcast. Shared flags such as
 * isTakePhoto, userdSignNumber and signingType gate the buttons, and cancleSavePhoto resets them
 * after each operation.
 */
package com.fenmevo.wisdomseal.activity.sign;

import app.ResultCallback;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSON;
import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.app.WisConfg;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.ParsingBean2;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.bean.SignModelBean;
import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.fenmevo.wisdomseal.camera.BitmapSaver;
import com.fenmevo.wisdomseal.camera.CameraVideoPreviewlands;
import com.fenmevo.wisdomseal.camera.OverCameraView;
import com.fenmevo.wisdomseal.data.BaseData;
import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import callback.FileCallback;
import com.fenmevo.wisdomseal.model.CameraSignModel;
import com.fenmevo.wisdomseal.utils.AlertUtils;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.ClickTimeUtils;
import com.fenmevo.wisdomseal.utils.CountdownTimeUtils;
import com.fenmevo.wisdomseal.utils.DeviceIdUtils;
import com.fenmevo.wisdomseal.utils.DialogUtil;
import com.fenmevo.wisdomseal.utils.FileSaveTools;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.GsonHelper;
import com.fenmevo.wisdomseal.utils.JsToUtils;
import logging.Logger;
import com.fenmevo.wisdomseal.utils.OkhttpUtils;
import com.fenmevo.wisdomseal.utils.RemoteConfirmUtils;
import com.fenmevo.wisdomseal.utils.TimeUtils;
import com.fenmevo.wisdomseal.view.AlertDialogManager;
import com.fenmevo.wisdomseal.view.CircleBarView;
import com.fenmevo.wisdomseal.view.alert.AlertViewLand;
import com.bigkoo.alertview.OnItemClickListener;
import com.ble.utils.ToastUtil;
import com.donkingliang.imageselector.utils.StringUtils;
import com.google.zxing.client.android.model.MNScanConfig;
import com.google.zxing.client.android.view.ScanSurfaceView;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.UseSealListen;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 自动/平台
 */
public class CameraAutoPlatformActivity2 extends BaseActivity implements View.OnClickListener{
    public static final String KEY_IMAGE_PATH = "imagePath";
    /**
     * Boolean extra in every result Intent this screen sets. goBack, the dialogs and the complete
     * button put true; tokenCancel puts false after a login conflict.
     */
    public static final String KEY_IMAGE_FLAG = "result";

    private AlertViewLand mAlertView; //提示框
    private CircleBarView barView; //视频进度条
    private AlertDialog dialog; //视频显示对话框
    private AlertViewLand showAlert = null; //蓝牙处理弹窗
    private RelativeLayout sealHelpFrameRelat;
    private Button stopBtn;
    private AlertDialog swdialog;
    private CameraVideoPreviewlands preview;
    private View funtionAllLin;
    private View mPhotoLayout;
    private View mPhotoConfirmLayout;
    private LinearLayout mSignButton, mPhotoButton, mCompleteButton, qifengButton, batchBtn, batchOverBtn;
    private LinearLayout takePhotoOkBtn, takePhotoCancelBtn;
    private TextView tvPhotoHintBtn, tvTitleHint, tvCameraTip, tvSealName, tv_ddd;
    private RelativeLayout rlCameraTip;
    private LinearLayout linTakePhotoModel, linTakePhotoSize, linHelpFrameShow;
    // 拍照对象
    private ScanSurfaceView mCamera;
    private CameraSignModel mCameraSignModel;
    public FrameLayout mPreviewLayout;
    /**
     * JPEG bytes from the last takePhoto callback. savePhoto refuses to run while this is null or
     * empty; startPreview and both cancel paths clear it so a stale frame is not uploaded twice.
     */
    private byte[] imageData;
    private static MNScanConfig mnScanConfig;
    private OverCameraView mOverCameraView;
    private View to_switch;
    private ImageView mFlashButton;
    private boolean isFlashing;
    private Runnable mRunnable;

    /**
     * Message codes handled by SecondHandler. Posting them through mHandler runs the work on the
     * main thread and, for the delayed ones, spaces device commands apart (200 ms before
     * connecting, 300 ms before reconnecting).
     */
    public final static int HANDLER_CLOSE_BLE = 0x08;//断开连接
    public final static int HANDLER_DISMISS = 0x09;//隐藏
    public final static int HANDLER_LOADING = 0x0A;//显示
    public final static int HANDLER_REQEUST = 0x0B;//获取印章列表
    public final static int HANDLER_RESET_BLE = 0x0C;//重新连接设备
    public final static int HANDLER_QR = 0x0D;
    public final static int HANDLER_CONNECT_BLE = 0x0E;//连接设备

    private WebSocket remoteSocket;
    private String updateSealCountId,replenishState,webSocketUrl,remoteUserName;
    private String uploadPhotoUrl, uploadVideoUrl;
    /**
     * Batch stamp count at which the next evidence snapshot is taken; creatRandomSnap sets it
     * between the current count and nine above it.
     */
    private int randomSnap;

    /**
     * Chooses what the photo cancel button does: true means a full reset through cancleSavePhoto.
     * toCofirmPhoto sets it false for a manual post-stamp photo, so cancelling only returns to the
     * post-stamp capture step.
     */
    private boolean isOverSign = true;
    //拍照
    private boolean isTaking;
    private boolean isFoucing;
    private SecondHandler mHandler;
    /**
     * Seconds allowed for a riding-seam stamp when isAuto is false; initData replaces the default
     * 8 with getCrossTime from the launch parameters.
     */
    private int qifengSignTime = 8;
    private RadioButton autoCheck, manualCheck, a4Check, a3Check;
    /**
     * Feature switches read once from the launch parameters in initData; updateCountAfter may
     * later turn riding-seam or batch off when the server answers -2 or -3.
     */
    private boolean isPrepareTakePhoto = false, isAutoTakePhoto = true, isCanQifengSign = false,isCheckInfraredQifeng = false, isCanBatchSign = false, isShowChoosePhotoModel = false,isRemoteConfirmSign = false, isCanPause = false;
    /**
     * isFirstSign stays true until a stamp succeeds. It picks the dialog button text and whether
     * leaving broadcasts an exit. isFirstBatch makes the first counted batch stamp take a
     * snapshot.
     */
    private boolean isFirstSign = true,isFirstBatch = true;
    /**
     * userTime is the remaining allowance, and -99 is turned into 40000 by initViewData.
     * userdSignNumber counts stamps done on this screen. batchTime is the usedTimes value last
     * reported by updateSignNumber.
     */
    private int userTime = 0, userdSignNumber = 0,batchTime = 0;
    /**
     * Time of the last accepted device callback. autoStamp and handBack drop any callback that
     * arrives less than 800 ms after it. Example: callbacks at 1000 and 1500 ms; only the first
     * counts.
     */
    private long startTime = 0;
    private boolean stopTime = false;
    /**
     * Message code the watchdog thread in startTime() sends to timeHandler once 60 seconds pass
     * without stopTime being set.
     */
    private int stampBefore_fail = 1001;
    private RadioButton a3HelpFrameShowCheck, a3HelpFrameHiddenCheck;
    private String ownerCode;
    List<AndroidToJsListBean.DataBean> dataBeanList;
    /**
     * Built on the thread that creates the activity, so handleMessage runs on the main thread. On
     * a watchdog timeout it closes the dialog, sets stopTime, resets the screen and shows a
     * network timeout toast.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == stampBefore_fail){
                dimissDialog();
                stopTime = true;
                cancleSavePhoto();
                ToastUtil.show(CameraAutoPlatformActivity2.this, "响应超时，请检查网络");
            }
        }
    };
    private TextView tvAvailableNumber,tvUsedNumber;
    /**
     * Stamp count already used before this screen opened. It is added to userdSignNumber for the
     * used-count label and in the totals sent by updateSignNumber.
     */
    private int usedTimes;
    private boolean isBatchSeal = false;
    /**
     * Consecutive failed background count uploads. updateCountAfter stops the batch on the fourth
     * and resets the count after a confirmed successful update.
     */
    private int batchErroNumber = 0;
    private AlertViewLand againShow;
    private AlertDialog waitSignDialog = null;
    public boolean isAuto = false;
    List<View> mListViews = new ArrayList<>();
    private int mposition = 0;
    //用印广播
    private ZGJToSignBroadcastReceiver toSignReceiver;
    /**
     * Order matters: initView binds the views that initData, initViewData and the listeners touch,
     * and initSealDevice installs the device listener before any signing can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform);
        isAuto = getIntent().getBooleanExtra("isAuto",false);
        mHandler = new SecondHandler(this);
        logging.Logger.e("==============="+getClass().getSimpleName()+"================："+isAuto);
        initView();
        initIntent();
        initData();
        initSealDevice();
        initBroadCastReceiver();
        setOnclickListener();
    }
    /**
     * 初始化数据
     */
    private void initIntent() {
        // Falls back to a default scan config when the launching Intent carries none, so mCamera
        // always gets a non-null config.
        mnScanConfig = (MNScanConfig) getIntent().getSerializableExtra("INTENT_KEY_CONFIG_MODEL");
        if (mnScanConfig == null) {
            mnScanConfig = new MNScanConfig.Builder().builder();
        }
        mCamera.setScanConfig(mnScanConfig);
    }

    /**
     * Binds every view, then connects the view model so that each SignModelBean posted with
     * postValue is applied by refreshUI on the main thread.
     */
    private void initView() {
        tvSealName = (TextView) findViewById(R.id.tv_sealName);
        to_switch = findViewById(R.id.to_switch);
        tv_ddd = (TextView) findViewById(R.id.tv_ddd);
        mCompleteButton = (LinearLayout) findViewById(R.id.complete_button);
        mPreviewLayout = (FrameLayout) findViewById(R.id.camera_preview_layout);
        sealHelpFrameRelat = (RelativeLayout) findViewById(R.id.relat_seal_frame_a3);
        funtionAllLin = findViewById(R.id.lin_funtion);
        mPhotoLayout = findViewById(R.id.ll_photo_layout);
        mPhotoConfirmLayout = findViewById(R.id.take_photo_layout);
        mPhotoButton = (LinearLayout) findViewById(R.id.take_photo_button);
        tvPhotoHintBtn = (TextView) findViewById(R.id.tv_take_photo_hint);
        linTakePhotoModel = (LinearLayout) findViewById(R.id.lin_platform_take_photo_model);
        linTakePhotoSize = (LinearLayout) findViewById(R.id.lin_platform_take_photo_size);
        linHelpFrameShow = (LinearLayout) findViewById(R.id.lin_platform_seal_frame);

        mSignButton = (LinearLayout) findViewById(R.id.to_sign_button);
        qifengButton = (LinearLayout) findViewById(R.id.to_qifeng_sign_button);
        batchBtn = (LinearLayout) findViewById(R.id.to_batch_sign_button);
        stopBtn = (Button) findViewById(R.id.btn_sign_back);
        batchOverBtn = (LinearLayout) findViewById(R.id.to_batch_sign_over_button);
        takePhotoCancelBtn = (LinearLayout) findViewById(R.id.btn_take_photo_cancel);
        takePhotoOkBtn = (LinearLayout) findViewById(R.id.btn_take_photo_ok);
        rlCameraTip = (RelativeLayout) findViewById(R.id.camera_tip);
        tvCameraTip = (TextView) findViewById(R.id.camera_tip_tv);
        tvTitleHint = (TextView) findViewById(R.id.tv_plat_title);
        tvAvailableNumber = (TextView) findViewById(R.id.tv_plat_remain_number);
        tvUsedNumber = (TextView) findViewById(R.id.tv_plat_used_number);
        autoCheck = (RadioButton) findViewById(R.id.rb_auto_take_photo);
        manualCheck = (RadioButton) findViewById(R.id.rb_manual_take_photo);
        a4Check = (RadioButton) findViewById(R.id.rb_a4_take_photo);
        a3Check = (RadioButton) findViewById(R.id.rb_a3_take_photo);
        a3HelpFrameShowCheck = (RadioButton) findViewById(R.id.rb_show_frame);
        a3HelpFrameHiddenCheck = (RadioButton) findViewById(R.id.rb_hidden_frame);
        mCameraSignModel = ViewModelProviders.of(this).get(CameraSignModel.class);

        // Every button-state change in this class goes through this LiveData: code posts a
        // SignModelBean and refreshUI redraws from it, so UI state is never set in two places at
        // once.
        mCameraSignModel.getSignModelData().observe(this, new Observer<SignModelBean>() {
            @Override
            public void onChanged(SignModelBean mModeBean) {
                CameraAutoPlatformActivity2.this.refreshUI(mModeBean);
            }
        });
        //切换印设备
        to_switch.setOnClickListener(this);
    }
    /**
     * 印控仪初始化
     */
    private void initSealDevice() {
        // Replaces any listener already registered on the shared TTCBLEManage instance. Only
        // autoStamp and handBack act; the other callbacks are left empty.
        TTCBLEManage.getInstance().setUseSealListen(new UseSealListen() {
            @Override
            public void autoStamp(String message) {
                Log.e("hexy","[CameraAutoPlatform] initSealDevice autoStamp "+message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long l = System.currentTimeMillis();
                        // Only counted in batch mode. Normal and riding-seam results come through
                        // handBack or the ResultCallback of the command that started them.
                        if (CameraAutoPlatformActivity2.this.signingType == 2){
                            if ((l - startTime) >= 800) {
                                startTime = l;
                                userdSignNumber++;
                                Logger.e("userdSignNumber-->" + userdSignNumber);
                                tvUsedNumber.setText(""+(userdSignNumber+usedTimes));
                                // Here the batch ends three stamps before the allowance, for
                                // example at 17 with userTime 20, or when the server has asked for
                                // a stop through RequestConfiger.isStopBatch.
                                if (userdSignNumber >= userTime - 3 || RequestConfiger.isStopBatch) {
                                    overBatchSign(false);
                                }
                                // Every tenth stamp (10, 20, 30 …) reports the running total to
                                // the server through updateSignNumber without waiting for the
                                // batch to end.
                                if (userdSignNumber % 10 == 0) {
                                    updateSignNumber();
                                }
                                // Takes a snapshot on the first counted stamp and whenever the
                                // count reaches randomSnap, then picks the next target relative to
                                // the current count.
                                if(isFirstBatch || userdSignNumber == randomSnap){
                                    creatRandomSnap(isFirstBatch);
                                    isFirstBatch = false;
                                    snapTakePhoto();
                                }
                                // Re-rolls a target that is already behind the count. This happens
                                // when creatRandomSnap rolled 0, which puts the target on the
                                // current count.
                                if(userdSignNumber > randomSnap){
                                    creatRandomSnap(false);
                                }
                            } else {
                                Log.i("hexy", "==请勿多次点击" + userdSignNumber);
                            }
                        }
                    }
                });
            }
            @Override
            public void sealIllegalUse(String message) { }

            @Override
            public void tiltGive(String message) { }

            @Override
            public void automaticMove(String message) { }

            @Override
            public void automaticStatic(String message) { }

            @Override
            public void autoLoction(String message) { }

            @Override
            public void handBack(int code, String msg) {
                Log.i("hexy","handBack"+code+" "+msg);
                //自动盖章返回
                long l = System.currentTimeMillis();
                // Same 800 ms debounce as autoStamp and the same startTime field, so an autoStamp
                // callback close in time to a handBack also causes it to be dropped.
                if ((l - startTime) >= 800) {
                    startTime = l;
                    Logger.e("盖章：handBack:"+ code + " " + msg);
                    ZGJBean zgjBean = JSON.parseObject(msg, ZGJBean.class);
                    // Only status "1" counts as success. Any other status is treated as a
                    // failure; a message that does not parse is ignored.
                    if (zgjBean == null) {
                        return;
                    }
                    if (TextUtils.equals(zgjBean.getStatus(), "1")) {
                        onHandBack(true, zgjBean);
                    } else {
                        onHandBack(false, zgjBean);
                    }
                }
            }
        });
    }

    //自动盖章返回处理
    private void onHandBack(final boolean isSuccess, final ZGJBean zgjBean) {
        // handBack may arrive off the main thread; the result handlers update views, so they are
        // moved to the UI thread here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result goes to the operation the user started: 0 normal, 1 riding-seam, 2
                // batch. In batch mode each result is also counted through startBatchSign.
                switch (CameraAutoPlatformActivity2.this.signingType){
                    case 0:
                        toSeal(isSuccess, zgjBean);
                        break;
                    case 1:
                        qifengAfter(isSuccess, zgjBean);
                        break;
                    case 2:
                        sendGzResultToH5(isSuccess, zgjBean);
                        startBatchSign();
                        break;
                }
            }
        });
    }

    //普通盖章文件拍摄
    private void autoPuTong() {
        // Non-auto normal stamp: command 12's result is handled by toSeal, as a handBack result
        // would be.
        AsyncTaskUtils.toZGJControl(12, new ResultCallback() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                toSeal(isSuccess, zgjBean);
            }
        });
    }

    //上解锁指令
    private void putong() {
        // Auto-mode normal stamp: sends command 21. Its result string built for the web page is
        // only logged here, and on success the user is told to stamp by hand inside the preview.
        AsyncTaskUtils.toZGJControl(21, new ResultCallback() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                String android_return = JsToUtils.androidToJs(isSuccess?"0":"1",isSuccess?"解锁成功":"解锁失败", "");
                Logger.e("putong:" + android_return);
                if (isSuccess) {
                    tvCameraTip.setText("请将印章放置在预览区域范围内进行手动盖章！");
                }
            }
        });
    }

    //批量盖章计数
    private void startBatchSign() {
        // Batch counter used for handBack results. Unlike autoStamp, it ends at the full allowance
        // (userTime 20 ends at 20), and the label shows the count without adding usedTimes.
        userdSignNumber++;
        Log.i("hexy", "userdSignNumber-->" + userdSignNumber);
        tvUsedNumber.setText("" + userdSignNumber);
        if (userdSignNumber >= userTime || RequestConfiger.isStopBatch) {
            overBatchSign(false);
        }
        if (userdSignNumber % 10 == 0) {
            updateSignNumber();
        }
        if(isFirstBatch || userdSignNumber == randomSnap){
            creatRandomSnap(isFirstBatch);
            isFirstBatch = false;
            snapTakePhoto();
        }
        if(userdSignNumber > randomSnap){
            creatRandomSnap(false);
        }
    }

    /** 初始化蓝牙广播接收者 */
    private void initBroadCastReceiver() {
        // Listens for the app-internal signing broadcast handled by ZGJToSignBroadcastReceiver;
        // onDestroy unregisters it.
        toSignReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps do not reach it.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(toSignReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(toSignReceiver, intentFilter);
        }
    }

    private void initData() {
        // Copies the launch parameters from WisdomApplication.jsToBean into fields. Each switch is
        // true only for its exact string value, "1" for most and "2" for getDefaultCamera; a null
        // string here would throw before the screen finishes building.
        RequestConfiger.linkBlueConnection = true;

        uploadPhotoUrl = WisdomApplication.jsToBean.getParamObj().getUploadUrl();
        uploadVideoUrl = WisdomApplication.jsToBean.getParamObj().getUploadVideo();
        updateSealCountUrl = WisdomApplication.jsToBean.getParamObj().getUrl();
        updateSealCountId = WisdomApplication.jsToBean.getParamObj().getId();
        webSocketUrl = WisdomApplication.jsToBean.getParamObj().getWebSocketUrl();
        remoteUserName = WisdomApplication.jsToBean.getParamObj().getRemoteUserName();
        userTime = WisdomApplication.jsToBean.getParamObj().getUseTimes();
        usedTimes = WisdomApplication.jsToBean.getParamObj().getUsedTimes();
        replenishState = WisdomApplication.jsToBean.getParamObj().getReplenishState();

        isPrepareTakePhoto = WisdomApplication.jsToBean.getParamObj().getPhotoGraph().equals("1");
        isAutoTakePhoto = WisdomApplication.jsToBean.getParamObj().getDefaultCamera().equals("2");
        isCheckInfraredQifeng = WisdomApplication.jsToBean.getParamObj().getInfraredCrossSign().equals("1");
        isShowChoosePhotoModel = WisdomApplication.jsToBean.getParamObj().getCameraSwicth().equals("1");
        isCanQifengSign = WisdomApplication.jsToBean.getParamObj().getIfCross().equals("1");
        isCanBatchSign = WisdomApplication.jsToBean.getParamObj().getLongRangeSign().equals("1");
        isRemoteConfirmSign = WisdomApplication.jsToBean.getParamObj().getRemotePush().equals("1");
        isCanPause = WisdomApplication.jsToBean.getParamObj().getIfPause().equals("1");
        qifengSignTime = WisdomApplication.jsToBean.getParamObj().getCrossTime();
        ownerCode = WisdomApplication.jsToBean.getParamObj().getOwnerCode();
        signJsToBean = WisdomApplication.jsToBean;

        //a3印模是否显示切换
        a3Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The A3 size toggle resizes the preview. When A3 is switched off, the guide-frame
                // option is disabled and forced to hidden, because the frame only applies to A3.
                preview.sizeChange(isChecked);
                if (isChecked){
                    a3HelpFrameShowCheck.setClickable(true);
                }else {
                    a3HelpFrameShowCheck.setClickable(false);
                    a3HelpFrameShowCheck.setChecked(false);
                    a3HelpFrameHiddenCheck.setChecked(true);//选中隐藏
                }
            }
        });

        a3HelpFrameShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shows or hides the A3 seal guide frame overlay.
                if (isChecked){//显示
                    sealHelpFrameRelat.setVisibility(View.VISIBLE);
                }else {
                    sealHelpFrameRelat.setVisibility(View.GONE);
                }
            }
        });

        // initViewData posts the first button model. For a one-seal setup, the sign button is then
        // shown and the photo button hidden, so the user starts directly with stamping.
        initViewData();
        if (isOneSeal) {
            mSignButton.setVisibility(View.VISIBLE);
            tvCameraTip.setText(getString(R.string.lab_on_seal));
            mPhotoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for camera, phone-state and storage permissions and opens this screen for a result only
     * when the permission result is true; otherwise nothing is launched.
     */
    public static void startMe(final Activity activity, final int requestCode) {
        RxPermissions.getInstance(activity).request(Manifest.permission.CAMERA,Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    Intent toCameraPlatformIntent = new Intent(activity, CameraAutoPlatformActivity2.class);
                    activity.startActivityForResult(toCameraPlatformIntent, requestCode);
                }
            }
        });
    }

    /**
     * Same as the other overload but also passes isAuto, which onCreate reads with a default of
     * false.
     */
    public static void startMe(final Activity activity, final boolean isAuto, final int requestCode) {
        RxPermissions.getInstance(activity).request(Manifest.permission.CAMERA,Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    Intent toCameraPlatformIntent = new Intent(activity, CameraAutoPlatformActivity2.class);
                    toCameraPlatformIntent.putExtra("isAuto", isAuto);
                    activity.startActivityForResult(toCameraPlatformIntent, requestCode);
                }
            }
        });
    }

    /**
     * Restarts the camera preview and drops any held frame so the next savePhoto needs a new
     * capture.
     */
    private void startPreview() {
        mCamera.startPreview();
        imageData = null;
    }

    private void showQR() {
        // Sends command 27 after a connection only when isAuto is false; its result is ignored.
        if (isAuto) {
            return;
        }
        AsyncTaskUtils.toZGJControl(27, new ResultCallback() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
            }
        });

    }
    /** 连接蓝牙异常提示 */
    private void resetConnBleDialog() {
        // The cancel-labeled button (position -1) either returns to the caller before any stamp or
        // ends signing with a success result after one. Position 0 schedules a reconnect 300 ms
        // later.
        String string = isFirstSign?"返回":"结束盖章";
        showAlert = new AlertViewLand("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", string, null, new String[]{"重新连接"}, this, AlertViewLand.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position != -1) {
                    switch (position) {
                        case 0://重连按钮
                            CameraAutoPlatformActivity2.this.mHandler.sendEmptyMessageDelayed(HANDLER_RESET_BLE, 300);
                            break;
                    }
                } else {
                    if (isFirstSign) {
                        CameraAutoPlatformActivity2.this.goBack();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_IMAGE_FLAG, true);
                        setResult(RESULT_OK, intent);
                        conseBLE();
                    }
                }
            }
        });
        showAlert.show();
    }


    /**
     * 蓝牙连接初始化
     */
    private void connBLE(final SealBean.SealData data) {
        // Rejects the chosen seal, with a toast and no state change, when it has no instrument
        // serial, is not bound to this phone's Bluetooth ID, or has no remaining stamps.
        if (StringUtils.isEmptyString(data.getInstrumentSn())) {
            ToastUtil.show(this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }
        if (!data.checkSerialNumber(DeviceIdUtils.getBlueDeviceID(this))) {
            ToastUtil.show(this, "当前设备未绑定该印章");
            return;
        }
        if (data.getSurplusTimes() <= 0) {
            ToastUtil.show(this, "您的授权盖章次数已用完！");
            return;
        }
        // Same instrument and still connected: no reconnect is needed, and only a different seal
        // on that instrument reloads the counters.
        if (data.getInstrumentSn().equals(RequestConfiger.macAddress) && RequestConfiger.linkBlueConnection) {
            if (!sealId.equals(data.getSealId())) {
                resetData(data);
            }
        } else {
            //切换设备，关断连接状态
            resetData(data);
            ProgressDialogShow();
            // For a different instrument, command -1 runs first (the same command
            // HANDLER_CLOSE_BLE sends before finishing); whatever its result, the new connection
            // is posted 200 ms later.
            AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
                @Override
                public void getResult(boolean isContent, ZGJBean zgjBean) {
                    Message message = mHandler.obtainMessage();
                    message.obj = data;
                    message.what = HANDLER_CONNECT_BLE;
                    mHandler.sendMessageDelayed(message,200);
                }
            });
        }

    }
    /** 重新连接设备 */
    private void resetConn() {
        // Reconnects with command 0 and records the outcome in RequestConfiger.linkBlueConnection,
        // which every start-sign method checks before sending commands.
        ProgressDialogShow();
        AsyncTaskUtils.toZGJControl(0, new ResultCallback() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                ProgressDialogDismiss();
                RequestConfiger.linkBlueConnection = isSuccess;
                ToastUtil.show(CameraAutoPlatformActivity2.this, zgjBean.getContent());
                if (isSuccess) {
                    cancleSavePhoto();
                } else {
                    ToastUtil.show(CameraAutoPlatformActivity2.this, zgjBean.getContent());
                }
            }
        });
    }


    /**
     * These two only post to mHandler, so they can be called from any thread.
     */
    private void dismiss() {
        mHandler.sendEmptyMessage(HANDLER_DISMISS);
    }

    private void loading() {
        mHandler.sendEmptyMessage(HANDLER_LOADING);
    }

    /**
     * Switching seals resets the per-screen counters and signing flags to the new seal's values
     * and adopts its auto mode before redrawing the labels.
     */
    private void resetData(SealBean.SealData data) {
        userdSignNumber = 0;
        sealName = data.getSealName();
        sealId = data.getSealId();
        stopTime = false;

        isAuto = data.isZGJAuto();
        userTime = data.getSurplusTimes();
        usedTimes = data.getUsedTimes();
        RequestConfiger.macAddress = data.getInstrumentSn();
        batchTime = 0;
        startTime = 0;
        isTakePhoto = false;
        isOverSign = true;

        initViewData();
    }

    private void initViewData() {
        // -99 from the server means no limit. It becomes 40000 so the numeric comparisons in pi
        // and the stamp counters still work, while the label shows the unlimited text.
        if (userTime == -99){//无限制
            userTime = 40000;
            tvAvailableNumber.setText("无限制");
        }else {
            tvAvailableNumber.setText("" + userTime);
        }
        tvSealName.setText(sealName);
        tvUsedNumber.setText("" + usedTimes);
        // Starts a new empty upload list. cancleSavePhoto hides the sign buttons while this list
        // is empty and no stamp has been counted.
        dataBeanList = new ArrayList<>();
        functionShow();
    }

    /**
     * The chosen seal goes to connBLE, which validates it and reconnects if needed.
     */
    public void getSealList() {
        getSealList(new BaseActivity.DialogSubmitListener() {
            @Override
            public void onItemSelected(SealBean.SealData sealData) {
                connBLE(sealData);
            }
        });
    }

    /**
     * 点击事件处理
     */
    private void setOnclickListener() {
        // Every button shares onClick, which branches on the view id and applies the fast-click
        // guard.
        mCompleteButton.setOnClickListener(this);//批量完成按钮
        mSignButton.setOnClickListener(this);//普通盖章按钮
        mPhotoButton.setOnClickListener(this);//文件拍照按钮
        takePhotoOkBtn.setOnClickListener(this);//拍照确认按钮
        takePhotoCancelBtn.setOnClickListener(this);//拍照取消按钮
        qifengButton.setOnClickListener(this);//骑缝按钮
        batchBtn.setOnClickListener(this);//批量按钮
        stopBtn.setOnClickListener(this);//暂停批量按钮
        batchOverBtn.setOnClickListener(this);//结束批量按钮
    }


    /**
     * 刷新UI信息
     */
    private void refreshUI(SignModelBean mModeBean) {
        //重置所有按钮状态
        dismissBtn();
        // dismissBtn has already hidden everything, so a model with allShow false leaves all
        // buttons hidden; otherwise each flag switches its group back on.
        if (mModeBean.getAllShow()) {
            if (mModeBean.getShowPhotoBtn()) {
                mPhotoButton.setVisibility(View.VISIBLE);
            } else {
                mPhotoButton.setVisibility(View.GONE);
            }

            // While the photo confirmation bar is up, the A3/A4 choice is locked so the size
            // cannot change between capture and upload.
            if (mModeBean.getShowPhotoConfirmBtn()) {
                mPhotoConfirmLayout.setVisibility(View.VISIBLE);
                mPhotoLayout.setVisibility(View.GONE);
                a4Check.setClickable(false);
                a3Check.setClickable(false);
            } else {
                a4Check.setClickable(true);
                a3Check.setClickable(true);
                mPhotoConfirmLayout.setVisibility(View.GONE);
                mPhotoLayout.setVisibility(View.VISIBLE);
            }

            if (mModeBean.getShowSignFunctionBtn()) {
                qifengShow();
                batchBtnShow();
                // The complete button appears only after at least one stamp on this screen.
                if (userdSignNumber > 0) {
                    mCompleteButton.setVisibility(View.VISIBLE);
                } else {
                    mCompleteButton.setVisibility(View.GONE);
                }
            } else {
                mSignButton.setVisibility(View.GONE);
                qifengButton.setVisibility(View.GONE);
                batchBtn.setVisibility(View.GONE);
                batchOverBtn.setVisibility(View.GONE);
            }

            if (isCanPause) {
                stopBtn.setVisibility(View.VISIBLE);
            } else {
                stopBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 普通盖章正反面结果处理
     * @param isSuccess
     */
    private void toSeal( boolean isSuccess, ZGJBean zgjBean) {
        // Handles a normal-stamp result. Auto mode relocks the device first, and the web page gets
        // the result by broadcast in every case.
        if(isAuto){
            lockZGJ();
        }
        sendGzResultToH5(isSuccess, zgjBean);
        // On success the screen switches to photographing the stamped page. isTakePhoto is cleared
        // so the photo button works again.
        if (isSuccess) {
            isFirstSign = false;
            isFrontTakePhoto = false;
            mCameraSignModel.getSignModelData().postValue(new SignModelBean(false, false, true, false, false));
            isTakePhoto = false;
            tvTitleHint.setText("对盖章后的文件拍摄");
            // Automatic capture polls the device through toAutoTakePhoto; manual mode shows the
            // photo button.
            if (isAutoTakePhoto) {
                to_switch.setVisibility(View.GONE);
                tvCameraTip.setText("请把印控仪移出摄像头外,进行盖章文件拍摄。");
                toAutoTakePhoto();
            } else {
                tvCameraTip.setText("请对准已经盖章的文件，点击‘拍照按钮’进行拍照");
                mCameraSignModel.getSignModelData().postValue(new SignModelBean(true, false, true, false, false));
            }
        } else {
            cancleSavePhoto();
            //盖章失败
            if (zgjBean.getStatus().equals("2801")||zgjBean.getStatus().equals("2802")||zgjBean.getStatus().equals("2803")){
                tvCameraTip.setText(zgjBean.getContent());
            }else {
                tvCameraTip.setText(zgjBean.getContent());
            }
        }
    }

    /**
     * 智管家上锁指令
     */
    private void lockZGJ() {
        // Sends command 22 with the loading view. After a success it sends 22 again and reports
        // the second result to the web page with JsToUtils ("0" success, "1" failure).
        AsyncTaskUtils.toZGJControl(loadingView, 22, new ResultCallback() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                if (isSuccess) {
                    AsyncTaskUtils.toZGJControl(22, new ResultCallback() {
                        @Override
                        public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                            if (isSuccess) {
                                JsToUtils.androidToJs("0", "锁章成功", "");
                            } else {
                                JsToUtils.androidToJs("1", "锁章失败", "");
                            }
                        }
                    });
                } else {
                    tvCameraTip.setText("请将印章放置在预览区域范围内进行！");
                }
            }
        });
    }

    //骑缝盖章
    private void toQifengSign() {
        // Riding-seam stamps are only recorded at A4 size, so an A3 choice is switched back with a
        // toast.
        if(a3Check.isChecked()){
            a4Check.setChecked(true);
            ToastUtil.show(this, "骑缝盖章只支持a4尺寸拍摄");
        }
        // Auto mode unlocks with command 21 and then starts video recording. If recording does not
        // start with code 0 and true, the device is relocked and the screen reset.
        if(isAuto){
            //上解锁指令
            AsyncTaskUtils.toZGJControl(21, new ResultCallback() {
                @Override
                public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                    String android_return = JsToUtils.androidToJs(isSuccess?"0":"1",isSuccess?"解锁成功":"解锁失败", "");
                    Logger.e("toZGJControl:" + android_return);
                    if (isSuccess) {
                        tvCameraTip.setText("请放置在预览区域内进行盖章!");
                        //开启录制
                        preview.setVideoStateListening(new CameraVideoPreviewlands.videoResult() {
                            @Override
                            public void getResult(int code, boolean videoBoolean, String videoName) {
                                if (code != 0 || !videoBoolean) {
                                    tvCameraTip.setText("录制开启异常，请检查设备重试");
                                    lockZGJ();
                                    cancleSavePhoto();
                                }
                            }
                        });
                        preview.toControl(1);//开始录制
                    } else {
                        cancleSavePhoto();
                        tvCameraTip.setText(zgjBean.getContent());
                    }
                }
            });
        }else{
            // Non-auto mode hands the time limit to AsyncTaskUtils and starts recording first. The
            // stamp command is sent only after the recorder reports it started, so the stamp is
            // always on video.
            AsyncTaskUtils.setSignTime(qifengSignTime);
            preview.setVideoStateListening(new CameraVideoPreviewlands.videoResult() {
                @Override
                public void getResult(int code, boolean videoBoolean, String videoName) {
                    if (code == 0 && videoBoolean) {
                        // The infrared riding-seam switch chooses command 13 over command 6; both
                        // results go to qifengAfter.
                        if(isCheckInfraredQifeng){
                            AsyncTaskUtils.toZGJControl(13, new ResultCallback() {
                                @Override
                                public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                                    qifengAfter(isSuccess, zgjBean);
                                }

                            });
                        }else{
                            AsyncTaskUtils.toZGJControl(6, new ResultCallback() {
                                @Override
                                public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                                    qifengAfter(isSuccess, zgjBean);
                                }
                            });
                        }
                    } else {
                        tvCameraTip.setText("录制开启异常，请检查设备重试");
                        cancleSavePhoto();
                    }
                }
            });
            preview.toControl(1);//开始录制
        }
    }

    private void qifengAfter(boolean isSuccess, ZGJBean zgjBean) {
        // Riding-seam result handler. On success auto mode stops recording at once, while non-auto
        // mode lets a countdown of qifengSignTime seconds run before stopping and uploading.
        if(isAuto){
            lockZGJ();
        }
        sendGzResultToH5(isSuccess, zgjBean);
        if (isSuccess) {
            isFirstSign = false;
            isFrontTakePhoto = false;
            if(isAuto){
                preview.toControl(2);//停止录制
                // An empty or null save path means no usable video was produced, so the user is
                // told the press was too short and the screen resets without uploading.
                if(preview.getVideoSavePath()==null || preview.getVideoSavePath() == ""){
                    ToastUtil.show(CameraAutoPlatformActivity2.this, "按压时间太短");
                    cancleSavePhoto();
                }else{
                    compressVideoAndUpload(preview.getVideoSavePath());
                }
            }else{
                tvCameraTip.setText(qifengSignTime + "秒内完成骑缝盖章...");
                // Countdown ticks arrive with isSuccess false. When the remaining time reaches
                // "0", recording stops and the saved file is compressed and uploaded.
                CountdownTimeUtils.setCountdownListening(qifengSignTime, new CountdownTimeUtils.TimeUpdateResult() {
                    @Override
                    public void getResult(boolean isSuccess, String time) {
                        if(!isSuccess){
                            tvCameraTip.setText("请在" + time + "秒内完成骑缝盖章...");
                            if (time.equals("0")) {
                                preview.toControl(2);//停止录制
                                String p = preview.getVideoSavePath();
                                compressVideoAndUpload(p);
                            }
                        }
                    }
                });
            }

        } else {
            // On failure the recording is stopped and the video folder deleted so a partial clip
            // cannot be uploaded later.
            preview.toControl(2);//停止录制
            //盖章失败
            FileSaveTools.deleteDir(new File(Constants.videoPath));
            if(!isAuto){
                cancleSavePhoto();
            }
            if (zgjBean.getStatus().equals("2801")||zgjBean.getStatus().equals("2802")||zgjBean.getStatus().equals("2803")){
                tvCameraTip.setText(zgjBean.getContent());
            }else {
                tvCameraTip.setText(zgjBean.getContent());
            }
        }
    }

    private void toBatchSign() {
        // Starts batch mode with command 21 in auto mode or 14 otherwise. Success resets
        // isStopBatch and isFirstBatch so the first counted stamp takes a snapshot, and leaves
        // only the end-batch button visible.
        int msg = isAuto?21:14;
        AsyncTaskUtils.toZGJControl(msg, new ResultCallback() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                if (isSuccess) {
                    isFirstBatch = true;
                    isFirstSign = false;
                    isFrontTakePhoto = false;
                    RequestConfiger.isStopBatch = false;
                    if(isAuto){
                        tvCameraTip.setText("请放置在预览区域内进行盖章!");
                    }else{
                        tvCameraTip.setText("请放置在预览区域内进行盖章，系统将随机抓拍存证\n\n注：暂停当次可通印控仪数位屏下方按钮暂停");
                    }
                    dismissBtn();
                    batchOverBtn.setVisibility(View.VISIBLE);
                } else {
                    cancleSavePhoto();
                    tvCameraTip.setText(zgjBean.getContent());
                }
            }
        });
    }

    private void takePhoto() {
        // Manual or automatic document photo: keeps the bytes, restarts the preview that
        // takePicture stops, and hands over to toCofirmPhoto.
        if (mCamera != null) {
            mCamera.takePicture(new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    imageData = data;
                    mCamera.startPreview();
                    toCofirmPhoto();
                }
            });
        }
    }

    public void snapTakePhoto() {
        // Batch evidence snapshot. isTaking keeps overlapping takePicture calls out, and the
        // picture data is not kept.
        if (!isTaking) {
            doTakeAction();
        }
    }

    private void doTakeAction() {
        // isTaking is cleared in the callback and also when takePicture throws, so a failed call
        // does not block later snapshots.
        isTaking = true;
        try {
            mCamera.takePicture(new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    isTaking = false;
                    mCamera.startPreview();
                }
            });
        } catch (Exception e) {
            isTaking = false;
            e.printStackTrace();
        }
    }


    private void toCofirmPhoto() {
        // A front (pre-stamp) photo always asks for confirmation; a post-stamp photo is saved at
        // once in automatic mode, or asks for confirmation in manual mode.
        if (isFrontTakePhoto) {
            mPhotoConfirmLayout.setVisibility(View.VISIBLE);//确认界面显示
            mPhotoLayout.setVisibility(View.GONE);
        } else if (isAutoTakePhoto) {
            savePhoto();
        } else {
            isOverSign = false;
            mPhotoConfirmLayout.setVisibility(View.VISIBLE);//确认界面显示
            mPhotoLayout.setVisibility(View.GONE);
        }
    }

    private void cancleSignPhoto() {
        // Cancelling a post-stamp photo keeps the stamp. It goes back to the capture step with the
        // photo button shown, rather than resetting the whole signing state.
        mCamera.startPreview();
        imageData = null;
        tvTitleHint.setText("对盖章后的文件拍摄");
        tvCameraTip.setText("请拍摄已盖章文件");
        mCameraSignModel.getSignModelData().postValue(new SignModelBean(true, false, true, false, false));
        isTakePhoto = false;
    }

    private void cancleSavePhoto() {
        // Central reset after each operation ends or fails. It rebuilds the button model, restarts
        // the preview, clears capture state, sets signingType to -1 and unlocks the mode and size
        // radios.
        SignModelBean modeBean = new SignModelBean();
        modeBean.setAllShow(true);
        modeBean.setShowSignFunctionBtn(true);
        modeBean.setShowPhotoConfirmBtn(false);
        modeBean.setShowBackBtn(true);
        if (isFrontTakePhoto) {
            modeBean.setShowPhotoBtn(true);
        } else {
            modeBean.setShowPhotoBtn(false);
        }
        if(isSealCount()){
            tv_ddd.setVisibility(View.VISIBLE);
            to_switch.setVisibility(View.VISIBLE);
        }
        // After any stamp the photo button is hidden and the title shows the signing text; before
        // any stamp, sign buttons stay hidden until at least one upload has been added to
        // dataBeanList.
        if (userdSignNumber > 0) {
            tvTitleHint.setText("文件盖章");
            tvPhotoHintBtn.setText("继续拍照");
            modeBean.setShowPhotoBtn(false);
        } else {
            if (dataBeanList.size() == 0) {
                modeBean.setShowSignFunctionBtn(false);
            }
        }

        mCameraSignModel.getSignModelData().postValue(modeBean);
        if (mCamera != null) {
            mCamera.startPreview();
        }
        imageData = null;
        isTakePhoto = false;
        // -1 matches none of the signingType cases, so device callbacks arriving between
        // operations are ignored by onHandBack and autoStamp.
        signingType = -1;
        autoCheck.setClickable(true);
        manualCheck.setClickable(true);
        a3Check.setClickable(true);
        a4Check.setClickable(true);
        stopBtn.setClickable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera resume and pause follow the activity lifecycle; onPause also closes the loading
        // dialog.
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
        dismissDialog();
    }

    private void goBack() {
        // Returns a success result marked as a stop-back, then closes the device connection, which
        // finishes the activity in SecondHandler.
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_FLAG, true);
        intent.putExtra("isStopBack", true);
        setResult(RESULT_OK, intent);
        conseBLE();
    }

    /** 断开印控仪连接 */
    public void conseBLE(){
        // Disconnects through the handler; the activity finishes in the command's callback
        // whatever the result.
        mHandler.sendEmptyMessage(HANDLER_CLOSE_BLE);
    }



    private void requestSealList() {
        // Goes through the handler so the seal-list request runs on the main thread.
        Message msg = mHandler.obtainMessage();
        msg.what = HANDLER_REQEUST;
        mHandler.sendMessage(msg);
    }

    private void goBatch() {
        // Locks the photo options and sets isTakePhoto so repeated taps are ignored. Command 11
        // must succeed before the batch count is sent to the server.
        getTakePhotoMode();
        dismissBtn();
        isTakePhoto = true;
        signingType = 2;
        AsyncTaskUtils.toZGJControl(11, new ResultCallback() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                // Batch mode is switched on in TTCBLEManage before the server update so later
                // stamps are reported as batch stamps.
                if (isSuccess) {
                    loadingView.show();
                    signingType = 2;
                    TTCBLEManage.getInstance().setBatch(true);
                    toUpdateSealCount(2, 0, 0, true,true);
                } else {
                    cancleSavePhoto();
                    tvCameraTip.setText("请将印章放置在预览区域范围内");
                }
            }
        });
    }

    private void signButtonSetEnabled(boolean enabled)
    {
        // A disabled sign button is also dimmed to half alpha.
        mSignButton.setAlpha(enabled?1.0f:0.5f);
        mSignButton.setEnabled(enabled);
    }
    //点击“签章按钮”
    private void goTask() {
        Logger.e("----goTask---");
        // In a one-seal setup the sign button sends command 30 instead of starting a stamp. On
        // success it stays disabled for a 10-second countdown that toasts a placement hint on each
        // tick. On failure it is re-enabled at once, and onSeal is not reached in this branch.
        if(isOneSeal){
            signButtonSetEnabled(false);
            AsyncTaskUtils.toZGJControl(30, new ResultCallback() {
                @Override
                public void getResult(boolean isContent, ZGJBean zgjBean) {
                    final boolean rst = isContent;
                    if(rst){
                        final int COUNT_DOWN_SECONDS = 10;
                        startCountDownTimer(COUNT_DOWN_SECONDS, new CountDownTimerCall() {
                            @Override
                            public void onFinish() {
                                signButtonSetEnabled(true);
                            }

                            @Override
                            public void onTick() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CameraAutoPlatformActivity2.this,"请将智联印章及文件置于屏幕内", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                        return;
                    }
                    signButtonSetEnabled(true);
                    dimissDialog();
                }
            });
            return;
        }
        onSeal();
        return;
    }

    private void onSeal(){
        // Dispatches on the signingType that onClick set just before; other values do nothing.
        if (signingType == 0) {
            startSingleSign();//普通盖章
        } else if (signingType == 1) {
            startPagingSign();//骑缝盖章
        } else if (signingType == 2) {
            pi();//批量盖章
        }
    }

    //骑缝盖章
    private void startPagingSign() {
        // Non-auto riding-seam clears the device's batch flag first. The allowance check compares
        // against the launch value of useTimes, not the decremented userTime.
        if(!isAuto){
            TTCBLEManage.getInstance().setBatch(false);
        }
        getTakePhotoMode();
        if (!isTakePhoto) {
            if(a3Check.isChecked()){
                a4Check.setChecked(true);
                ToastUtil.show(this, "骑缝盖章只支持a4尺寸拍摄");
            }
            if (RequestConfiger.linkBlueConnection) {
                // isTakePhoto is set before command 11 so a second tap during the wait is ignored;
                // every failure path goes through cancleSavePhoto, which clears it.
                if (userdSignNumber < WisdomApplication.jsToBean.getParamObj().getUseTimes()) {
                    isTakePhoto = true;
                    AsyncTaskUtils.toZGJControl(11, new ResultCallback() {
                        @Override
                        public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                            if (isSuccess) {
                                loadingView.show();
                                signingType = 1;
                                dismissBtn();
                                tvCameraTip.setText("印控仪解锁中...");
                                toUpdateSealCount(1, 0, 0, true,true);
                            } else {
                                tvCameraTip.setText("请将印章放置在预览区域范围内");
                                cancleSavePhoto();
                            }
                        }
                    });
                } else {
                    tvCameraTip.setText("您的授权盖章次数已用完");
                }
            } else {
                showOverSign();
            }
        }
    }

    //批量盖章
    private void pi() {
        // Batch needs a connection and room left. Example with useTimes 5 and userTime 5: starting
        // at count 2 is refused because 2 < 5 - 3 is false. An allowance of exactly 1 is allowed
        // without that margin.
        if (!isTakePhoto) {
            if (RequestConfiger.linkBlueConnection) {
                if (userdSignNumber >= WisdomApplication.jsToBean.getParamObj().getUseTimes()) {
                    tvCameraTip.setText("您的授权盖章次数已用完");
                } else if (1 == WisdomApplication.jsToBean.getParamObj().getUseTimes()) {
                    goBatch();
                } else {
                    if (userdSignNumber < userTime - 3) {
                        goBatch();
                    } else {
                        tvCameraTip.setText("您的剩余授权盖章次数过少无法使用批量盖章");
                    }
                }
            } else {
                showOverSign();
            }
        }
    }

    //普通盖章
    private void startSingleSign() {
        // Normal stamp: loading is shown before command 11, and the buttons are hidden at once and
        // again after success, so nothing can be pressed during the exchange.
        getTakePhotoMode();
        if (!isTakePhoto) {
            if (RequestConfiger.linkBlueConnection) {
                if (userdSignNumber < WisdomApplication.jsToBean.getParamObj().getUseTimes()) {
                    isTakePhoto = true;
                    loadingView.show();
                    AsyncTaskUtils.toZGJControl(11, new ResultCallback() {
                        @Override
                        public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                            if (isSuccess) {
                                dismissBtn();
                                toUpdateSealCount(0, 0, 0,true,true);
                            } else {
                                dimissDialog();
                                cancleSavePhoto();
                                tvCameraTip.setText("请将印章放置在预览区域范围内进行盖章");
                            }
                        }
                    });
                    dismissBtn();
                } else {
                    tvCameraTip.setText("您的授权盖章次数已用完");
                }
            } else {
                showOverSign();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The whole handler runs only when ClickTimeUtils.isFastClick returns true; otherwise a
        // too-fast toast is shown and the click is dropped.
        int i = v.getId();
        if (ClickTimeUtils.isFastClick()) {
            if (i == R.id.to_switch) {
                requestSealList();
            }
            else if (i == R.id.to_sign_button) {//普通盖章
                signingType = 0;
                goTask();
            }
            else if (i == R.id.to_qifeng_sign_button) {//骑缝章
                signingType = 1;
                goTask();
            }
            else if (i == R.id.to_batch_sign_button) {//批量盖章
                signingType = 2;
                goTask();
            }
            else if (i == R.id.to_batch_sign_over_button) {//结束批量盖章
                // Ending a batch clears the device batch flag first. When disconnected, the count
                // is still uploaded before the disconnect dialog is shown.
                TTCBLEManage.getInstance().setBatch(false);
                signingType = 2;
                if (RequestConfiger.linkBlueConnection) {
                    overBatchSign(true);
                } else {
                    updateSignNumber();
                    showOverSign();
                }
            }
            else if (i == R.id.take_photo_button) {
                // The upload URL is checked before taking a photo, so no capture is made that
                // could not be uploaded.
                if (uploadPhotoUrl == null || !uploadPhotoUrl.contains("http")) {
                    dimissDialog();
                    ToastUtil.show(this, "上传地址错误，头部未包含http或https");
                    return;
                }
                // isTakePhoto blocks a second capture until the photo is saved or cancelled.
                if (!isTakePhoto) {
                    takePhoto();
                    isTakePhoto = true;
                }
            }
            else if (i == R.id.btn_take_photo_ok) {
                mPhotoConfirmLayout.setVisibility(View.GONE);//确认界面隐藏
                loadingView.show();
                savePhoto();
            }
            else if (i == R.id.btn_take_photo_cancel) {
                // Cancel goes to a full reset or only back to the post-stamp capture step,
                // depending on isOverSign set in toCofirmPhoto.
                if (isOverSign) {
                    cancleSavePhoto();
                } else {
                    cancleSignPhoto();
                }
            }
            else if (i == R.id.complete_button) {//结束盖章按钮
                // Ending is refused while a capture or sign operation holds isTakePhoto;
                // confirming returns a success result and disconnects through finishSign.
                if (!isTakePhoto) {
                    mAlertView = new AlertViewLand("提示", "确定结束盖章", "取消", null, new String[]{"确定"}, this, AlertViewLand.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position != -1) {
                                Intent intent = new Intent();
                                intent.putExtra(KEY_IMAGE_FLAG, true);
                                setResult(RESULT_OK, intent);
                                finishSign();
                            }
                        }
                    });
                    mAlertView.show();
                }
            }
            else if(i == R.id.btn_sign_back){//暂停盖章按钮
                // The pause button asks for confirmation and, on the non-cancel choice, returns
                // with the stop-back result.
                AlertUtils.showAlertLandMsg(this, "提示", "当前用印未完成，是否返回待用印", "取消", "保存并返回", AlertViewLand.Style.Alert, new AlertUtils.AlertResult() {
                    @Override
                    public void getResult(int position) {
                        if (position != -1) {
                            goBack();
                        }
                    }
                });
            }
        } else {
            ToastUtil.show(this, "请勿过快频繁操作");
        }

    }

    private void savePhoto() {
        // Needs captured bytes. The chain is: write file, re-save the bitmap, compress with Luban,
        // Base64-encode, build a JSON list, then postPhoto; each failing step toasts and, from
        // compression on, resets.
        if (imageData == null || imageData.length <= 0) {
            dimissDialog();
            ToastUtil.show(CameraAutoPlatformActivity2.this, "无照片数据,请重新拍照");
            return;
        }
        // 保存bitmap
        AsyncTaskUtils.getSaveFile(loadingView, imageData, new FileCallback() {
            @Override
            public void getResult(boolean isSuccess, final String path) {
                if (isSuccess) {
                    // The bitmap is decoded and written back through rotateBitmap with angle 0
                    // before compression.
                    final Bitmap bitmap = BitmapFactory.decodeFile(path);

                    BitmapSaver.saveBitmap(BitmapSaver.rotateBitmap(0, bitmap), path);
                    // Output goes to a .nomedia folder so the media scanner skips it. Luban's
                    // filter leaves out empty paths and GIFs, and ignoreBy(2048) sets the size
                    // below which files are not compressed.
                    Luban.with(CameraAutoPlatformActivity2.this).load(path).ignoreBy(2048).setTargetDir(Constants.cameraPath + File.separator + ".nomedia") // 默认压缩后保存的文件夹  .nomedia文件 不被系 统媒体扫描
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                }
                            }).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            loadingView.show();
                        }

                        @Override
                        public void onSuccess(File file) {
                            dimissDialog();
                            AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                            AsyncTaskUtils.fileToBase(loadingView, file, new AsyncTaskUtils.GetBase64String() {
                                @Override
                                public void getResult(boolean isSuccess, String content) {
                                    if (isSuccess) {
                                        isOverSign = true;
                                        // A one-element list built for this upload only, separate
                                        // from the field dataBeanList that counts finished
                                        // uploads.
                                        List<AndroidToJsListBean.DataBean> dataBeanList = new ArrayList<>();
                                        // The suffix is everything after the first dot, e.g.
                                        // "IMG_1.jpg" gives "jpg" but "a.b.jpg" gives "b.jpg".
                                        int offset = file.getName().indexOf(".");
                                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean(isFrontTakePhoto, file.getName().substring(offset + 1), file.getName(), content);
                                        dataBean.setApplyCode(applyCode);
                                        dataBean.setSealCode(sealCode);
                                        dataBean.setSealName(sealName);
                                        dataBean.setSealId(sealId);
                                        dataBean.setReplenishState(replenishState);
                                        dataBean.setReplenishCode(signJsToBean.getParamObj().getReplenishCode());
                                        dataBeanList.add(dataBean);
                                        AsyncTaskUtils.beanToJSON(loadingView, dataBeanList, new AsyncTaskUtils.GetBase64String() {
                                            @Override
                                            public void getResult(boolean isSuccess, String content) {
                                                if (isSuccess) {
                                                    postPhoto(content);
                                                } else {
                                                    ToastUtil.show(CameraAutoPlatformActivity2.this, content);
                                                    cancleSavePhoto();
                                                }
                                            }
                                        });
                                    } else {
                                        ToastUtil.show(CameraAutoPlatformActivity2.this, "此照片处理异常请重试");
                                        cancleSavePhoto();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            dimissDialog();
                            ToastUtil.show(CameraAutoPlatformActivity2.this, "照片处理异常");
                            cancleSavePhoto();
                        }
                    }).launch();//启动压缩
                } else {
                    dimissDialog();
                    ToastUtil.show(CameraAutoPlatformActivity2.this, "照片处理异常");
                }
            }
        });
    }

    /**
     * Watchdog: counts seconds on a background thread and, unless stopTime turns true first, sends
     * stampBefore_fail after 60 seconds; the receiver and the timeout handler set stopTime.
     */
    public void startTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                // The i == 60 test comes before the sleep, so the message goes out after 60
                // one-second sleeps and the loop never sleeps a 61st time.
                while (i <= 60) {
                    if (stopTime) {
                        return;
                    }
                    try {
                        if (i == 60) {
                            Message msg = new Message();
                            msg.what = stampBefore_fail;
                            timeHandler.sendMessage(msg);
                            return;
                        }
                        Thread.sleep(1000);
                        i++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    /**
     * Hides every action button; callers then show only the one they need, such as the end-batch
     * button.
     */
    private void dismissBtn() {
        qifengButton.setVisibility(View.GONE);
        mSignButton.setVisibility(View.GONE);
        batchBtn.setVisibility(View.GONE);
        stopBtn.setVisibility(View.GONE);
        mCompleteButton.setVisibility(View.GONE);
        batchOverBtn.setVisibility(View.GONE);
        mPhotoButton.setVisibility(View.GONE);
    }

    /**
     * Check if this device has a camera
     */
    private boolean checkCameraHardware(Context context) {
        // Reports whether the package manager lists the camera feature.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    // 获取设置
    private void getTakePhotoMode() {
        // Reads the automatic/manual choice and locks the mode and size radios for the operation;
        // cancleSavePhoto unlocks them.
        if (autoCheck.isChecked()) {
            isAutoTakePhoto = true;
        } else {
            isAutoTakePhoto = false;
        }
        tvPhotoHintBtn.setText("拍照");
        autoCheck.setClickable(false);
        manualCheck.setClickable(false);
        a4Check.setClickable(false);
        a3Check.setClickable(false);
        tvTitleHint.setText("文件盖章");
    }

    private void qifengShow() {
        // Riding-seam and batch buttons follow the feature flags; with batch enabled, the
        // single-sign button is hidden in its place.
        if (isCanQifengSign) {
            qifengButton.setVisibility(View.VISIBLE);
        } else {
            qifengButton.setVisibility(View.GONE);
        }
    }

    private void batchBtnShow() {
        if (isCanBatchSign) {
            batchBtn.setVisibility(View.VISIBLE);
            mSignButton.setVisibility(View.GONE);
        } else {
            batchBtn.setVisibility(View.GONE);
            mSignButton.setVisibility(View.VISIBLE);
        }
    }

    private void functionShow() {
        // Without the pre-stamp photo setting, isFrontTakePhoto is cleared so the first photo
        // counts as a post-stamp photo.
        if (isPrepareTakePhoto) {
            tvTitleHint.setText("拍摄未盖章的文件");
            tvCameraTip.setText("请对准待盖章文件");
        } else {
            isFrontTakePhoto = false;
            tvTitleHint.setText("文件盖章");

            tvCameraTip.setText("请操作按钮进行盖章");
        }

        if (isShowChoosePhotoModel) {
            linTakePhotoModel.setVisibility(View.VISIBLE);
        } else {
            linTakePhotoModel.setVisibility(View.GONE);
        }

        // 批量盖章时默认手动模式
        if (isCanBatchSign) {
            // Automatic capture is hidden when batch is allowed, leaving manual as the only mode.
            autoCheck.setVisibility(View.GONE);
            manualCheck.setChecked(true);
        } else {
            if (isAutoTakePhoto) {
                autoCheck.setChecked(true);
            } else {
                manualCheck.setChecked(true);
            }
        }

        // First button model after data is loaded.
        mCameraSignModel.getSignModelData().postValue(new SignModelBean(true, false, true, false, true));
    }


    private void toAutoTakePhoto() {
        // Polls every 2500 ms with command 11 and keeps polling while it succeeds. A failure with
        // error code 2901 takes the photo; any other failure switches to manual capture.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AsyncTaskUtils.toZGJControl(11, new ResultCallback() {
                    @Override
                    public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                        if (!isSuccess) {
                            if (zgjBean.getErrorCode().equals("2901")) {
                                tvCameraTip.setText("拍照完成");
                                takePhoto();
                            } else {
                                tvCameraTip.setText(zgjBean.getContent() + "，请手动拍摄已盖章文件");
                                mCameraSignModel.getSignModelData().postValue(new SignModelBean(true, false, true, false, false));
                            }
                        } else {
                            toAutoTakePhoto();
                        }
                    }
                });
            }
        }, 2500);
    }

    private void showOverSign() {
        // The cancel-labeled button leaves signing, broadcasting an exit to the web page before
        // any stamp or returning a success result after one. The other button reconnects with
        // command 0.
        String sureString = isFirstSign ? "返回待用印" : "结束盖章";
        showAlert = new AlertViewLand("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", sureString, null, new String[]{"重新连接"}, this, AlertViewLand.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == -1) {
                    if (isFirstSign) {
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", false);
                        intent.putExtra("ZGJ_flag_type", 2);
                        intent.putExtra("ZGJ_flag_mesaage", "退出用印");
                        sendBroadcast(intent);
                        finishSign();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_IMAGE_FLAG, true);
                        setResult(RESULT_OK, intent);
                        finishSign();
                    }
                } else {
                    AsyncTaskUtils.toZGJControl(0, new ResultCallback() {
                        @Override
                        public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                            if (isSuccess) {
                                RequestConfiger.linkBlueConnection = true;
                                cancleSavePhoto();
                                ToastUtil.show(CameraAutoPlatformActivity2.this, "连接成功");
                            } else {
                                ToastUtil.show(CameraAutoPlatformActivity2.this, zgjBean.getContent());
                            }
                        }
                    });
                }
            }
        });
        showAlert.show();
    }


    private void postPhoto(String url) {
        // Sends the JSON payload to uploadPhotoUrl with the session token. Success needs code "0";
        // any other code, a parse error or a network failure opens the retry dialog with the same
        // payload.
        OkhttpUtils.toHttpSend(this, uploadPhotoUrl, url, token, loadingView, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // The server's "data" string is the stored file URL. It goes to the web page
                    // through RequestConfiger.photoOneMore plus a type-5 broadcast.
                    if (code.equals("0")) {
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        String filePath = jsonObject.getString("data");
                        dataBean.setImgUrl(filePath);
                        dataBean.setSuffixName(FileUtil.getFileSuffixFromFileName(filePath));
                        dataBean.setFileNameType(isFrontTakePhoto);
                        dataBean.setSealCode(sealCode);
                        dataBean.setSealName(sealName);
                        String android_return = JsToUtils.androidToJs("0", "", dataBean);

                        //上传成功处理-----------------------------------------------
                        RequestConfiger.photoOneMore = android_return;
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);
                        sendBroadcast(intent);

                        // A placeholder entry only counts the upload, which lets cancleSavePhoto
                        // show the sign buttons even before any stamp.
                        dataBeanList.add(new AndroidToJsListBean.DataBean(isFrontTakePhoto, "", "", ""));
                        cancleSavePhoto();
                    } else {
                        ToastUtil.show(CameraAutoPlatformActivity2.this, msg);
                        againShowCommit(url, 0, "拍照文件上传失败，请完成上传后继续操作");
                    }
                } catch (Exception e) {
                    // Parse errors take the same retry path as upload failures, so the photo is
                    // never dropped silently.
                    e.printStackTrace();
                    ToastUtil.show(CameraAutoPlatformActivity2.this, "解析异常");
                    againShowCommit(url, 0, "拍照文件上传失败，请完成上传后继续操作");
                }

            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(CameraAutoPlatformActivity2.this, message);
                againShowCommit(url, 0, "拍照文件上传失败，请完成上传后继续操作");
            }
        });
    }

    private void againShowCommit(final String url, final int type, String message) {
        Logger.e("againShowCommit...");
        // Rebuilt when not visible so it carries the latest payload. It is shown only while the
        // screen is alive and not already visible, so repeated failures do not stack dialogs.
        if (againShow == null || !againShow.isShowing()) {
            againShow = new AlertViewLand("上传通知", message, null, null, new String[]{"重新上传"}, this, AlertViewLand.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Retry matches the failed step: type 0 re-posts the photo JSON, type 1
                    // re-uploads the video at the given path.
                    if (position != -1) {
                        againShow.dismiss();
                        if (type == 0) {
                            postPhoto(url);
                        } else if (type == 1) {
                            uploadVideo(url);
                        }
                    }
                }
            });
        }
        // No dialog is shown while the activity is finishing.
        if (!this.isFinishing()) {
            if (!againShow.isShowing()) {
                againShow.show();
                Logger.e("againShow.show()...");
            }
        }
    }

    private void compressVideoAndUpload(String path) {
        // The compressed file gets a timestamped name in the local video cache. After compression
        // the upload uses it; on failure the retry dialog is given the uncompressed original.
        final String videoSavePath = FileUtil.getSDPath() + "/" + Constants.LOCAL_VIDEOCACHE_PATH + "/" + TimeUtils.getCurrentTime() + "_videoCompress.mp4";
        VideoCompress.compressVideoMedium(path, videoSavePath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                uploadVideo(videoSavePath);
            }

            @Override
            public void onFail() {
                // The original path goes to the retry dialog, so a retry uploads the uncompressed
                // recording.
                againShowCommit(path, 1, "录制文件上传失败，请完成上传后继续操作");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onProgress(float percent) {
                barView.setProgressNum(percent, 0);
            }
        });

    }

    private void uploadVideo(String path) {
        Logger.d("uploadVideo path:" + path);
        Logger.d("fileSize:" + FileUtil.FormetFileSize(new File(path).length()));
        // Uploads with the token, apply code and replenish state. On code "0" the local video
        // folder is deleted and the returned data.filePath is reported as a video entry.
        OkhttpUtils.toHttpVideo(this, token, uploadVideoUrl, path, applyCode, replenishState, loadingView, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.e("uploadVideo onResponse:" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (code.equals("0")) {
                        FileSaveTools.deleteDir(new File(Constants.videoPath));
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String filePath = dataObject.getString("filePath");
                        dataBean.setImgUrl(filePath);
                        dataBean.setFileNameType(isFrontTakePhoto);
                        dataBean.setIsVideo("1");
                        String android_return = JsToUtils.androidToJs("0", "", dataBean);
                        RequestConfiger.photoOneMore = android_return;
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);
                        sendBroadcast(intent);
                        dataBeanList.add(new AndroidToJsListBean.DataBean(isFrontTakePhoto, "", "", ""));
                        tvCameraTip.setText("");
                        cancleSavePhoto();
                    } else {
                        ToastUtil.show(CameraAutoPlatformActivity2.this, msg);
                        againShowCommit(path, 1, "录制文件上传失败，请完成上传后继续操作");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAutoPlatformActivity2.this, "解析异常");
                    againShowCommit(path, 1, "录制文件上传失败，请完成上传后继续操作");
                }

            }

            @Override
            public void onFailure(String message) {
                Logger.e("uploadVideo onFailure:" + message);
                ToastUtil.show(CameraAutoPlatformActivity2.this, message);
                againShowCommit(path, 1, "录制文件上传失败，请完成上传后继续操作");

            }
        });
    }

    /**
     * 显示视频压缩进度对话框
     */
    private void showProgress() {
        if (!this.isFinishing()) {
            // Progress dialog for video compression; it is not cancelable, so the user waits for
            // onSuccess or onFail to close it.
            dialog = new AlertDialog.Builder(CameraAutoPlatformActivity2.this, R.style.dialog).create();
            dialog.show();
            dialog.getWindow().setContentView(R.layout.dialog_progress_circlebar);
            barView = (CircleBarView) dialog.getWindow().findViewById(R.id.bar_view);
            barView.setMaxNum(100);
            dialog.setCancelable(false);
            tvCameraTip.setText("");
        }
    }

    private void overBatchSign(final boolean isShow) {
        Logger.e("===============结束批量盖章overBatchSign=============" + isShow);
        // Sends command 22 in auto mode or 15 otherwise. On success the final count is uploaded
        // and the screen reset; failures are reported only when the user pressed the end button.
        int result = isAuto?22:15;
        AsyncTaskUtils.toZGJControl(result, new ResultCallback() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                if (isSuccess) {
                    updateSignNumber();
                    batchOverBtn.setVisibility(View.GONE);
                    cancleSavePhoto();
                } else {
                    if(isShow){
                        // Error code 1005 keeps the end-batch button up so the user can press it
                        // again; other errors reset the screen.
                        if (zgjBean.getErrorCode().equals("1005")) {
                            ToastUtil.show(CameraAutoPlatformActivity2.this, "任务超时请重新结束批量盖章");
                        } else {
                            ToastUtil.show(CameraAutoPlatformActivity2.this, zgjBean.getContent());
                            cancleSavePhoto();
                        }
                    }
                }
            }
        });
    }

    private void updateSignNumber() {
        Logger.e("=====updateSignNumber=====");
        // Reports the running total and the usedTimes change since the last report. Example:
        // usedTimes 5, userdSignNumber 10, batchTime 0 sends total 15 and difference 5, then
        // batchTime becomes 5.
        toUpdateSealCount(2, usedTimes + userdSignNumber, usedTimes - batchTime,false,false);
        batchTime = usedTimes;
    }

    /**
     * 生产随机抓拍数量
     */
    private void creatRandomSnap(boolean isFirst) {
        // nextInt(10) gives 0–9, added to the current count. On the first batch stamp a roll of 1
        // becomes 2.
        Random random = new Random();
        randomSnap = random.nextInt(10);
        if ((isFirst) && randomSnap == 1) {
            randomSnap = randomSnap + 1;
        }
        randomSnap = randomSnap + userdSignNumber;
        Log.i("hexy", "randomSnap-->" + randomSnap);
    }


    /**
     * Entry point for counting a stamp on the server. With remote approval on, a first call with
     * checkIsSeal true goes to toRemoteConfirm; the approval paths call back with checkIsSeal
     * false, so the second pass goes straight to the request.
     */
    public void toUpdateSealCount(final int toSignType, int totalNumber, int batchNumber, final boolean isConfirm,boolean checkIsSeal) {
        //是否开启远程确认和是单次盖章并且开启远程确认
        if (checkIsSeal && isConfirm && isRemoteConfirmSign) {
            // Remote approval needs a live device connection; otherwise the disconnect dialog is
            // shown instead.
            if (RequestConfiger.linkBlueConnection) {
                toRemoteConfirm(toSignType);
            } else {
                showOverSign();
            }
        } else {
            // isConfirm false marks background batch reports; their result only controls stopping
            // the batch.
            toRequestUpdate(toSignType, totalNumber, batchNumber, isConfirm, WisConfg.ZGJ, new UpdateCountListener() {
                @Override
                public void updateCountResult(boolean isSuccess, final String response) {
                    updateCountAfter(isSuccess, response, isConfirm, toSignType);
                }
            });
        }
    }

    private void updateCountAfter(boolean isSuccess, String response, boolean confirmMessage, int toSignType) {
        // A response that does not parse always resets the screen, even for background reports.
        if (isSuccess) {
            ParsingBean2 parsingBean = GsonHelper.getInstance().json2Bean(response, ParsingBean2.class);
            if (parsingBean == null) {
                ToastUtil.show(CameraAutoPlatformActivity2.this, "服务数据解析异常");
                cancleSavePhoto();
                return;
            }
            if (confirmMessage) {
                if (parsingBean.getCode().equals("0")) {
                    Logger.e("toSignType" + toSignType);
                    batchErroNumber = 0;
                    // Normal and riding-seam stamps are counted here as soon as the server
                    // accepts. Example: userTime 10, usedTimes 3, count 0 shows used 4 and
                    // available 9. Batch stamps are counted by the device callbacks instead.
                    if(toSignType < 2){//批量只有开始结束时计数
                        userdSignNumber++;
                        Logger.e("updateCountAfter userdSignNumber-->" + userdSignNumber);
                        tvUsedNumber.setText("" + (userdSignNumber + usedTimes));
                        userTime = userTime - 1;
                        tvAvailableNumber.setText("" + userTime);
                    }

                    switch (toSignType) {
                        case 0://普通盖章
                            if(isAuto){
                                putong();//上解锁指令
                            }else{
                                autoPuTong();//文件拍摄
                            }
                            break;
                        case 1://骑缝盖章
                            toQifengSign();
                            break;
                        case 2://批量盖章
                            toBatchSign();
                            break;
                    }
                } else if (parsingBean.getCode().equals("-2")) {
                    // -2 and -3 turn the riding-seam or batch feature off for this screen; the
                    // reset then hides that button through qifengShow or batchBtnShow.
                    isCanQifengSign = false;
                    tvCameraTip.setText("当前系统不支持骑缝盖章");
                    cancleSavePhoto();
                } else if (parsingBean.getCode().equals("-3")) {
                    isCanBatchSign = false;
                    tvCameraTip.setText("当前系统不支持批量盖章");
                    cancleSavePhoto();
                } else {
                    ToastUtil.show(CameraAutoPlatformActivity2.this, parsingBean.getMsg());
                    cancleSavePhoto();
                }

            } else {
                if (parsingBean.getCode().equals("-3")) {//暂停批量
                    RequestConfiger.isStopBatch = true;
                }
            }
        } else {
            if (!confirmMessage) {
                // The test comes before the increment, so the batch stops on the fourth failure in
                // a row (counter 3 > 2).
                if (batchErroNumber > 2) {
                    RequestConfiger.isStopBatch = true;
                }
                batchErroNumber++;
            } else {
                // A "401" answer means the session was taken over, which ends signing through
                // tokenCancel.
                if (response.equals("401")) {
                    tokenCancel();
                } else {
                    ToastUtil.show(CameraAutoPlatformActivity2.this, response);
                    cancleSavePhoto();
                }
            }
        }
    }

    private void toRemoteConfirm(final int signingType) {
        // Type "0" allows one stamp at once, "1" resets the wait time and notifies a mobile
        // approver, "2" waits on the socket directly, and "-1" shows the locked-period dialog.
        RemoteConfirmUtils.toCheckRemoteAuth(this, token, updateSealCountId, loadingView, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean isSuccess, String type) {
                if (isSuccess) {
                    if (type.equals("0")) {//允许单次
                        toUpdateSealCount(signingType, 0, 0, true,false);
                    } else if (type.equals("1")) {//允许多次
                        BaseData.waiting_dialog_time = BaseData.waiting_dialog_time_default;
                        RemoteConfirmUtils.toMobileNotice(CameraAutoPlatformActivity2.this, signingType, token, updateSealCountId, loadingView, new RemoteConfirmUtils.RemoteResult() {
                            @Override
                            public void getResult(boolean isSuccess, String codeMesaage) {
                                if (isSuccess) {
                                    showWaitingTimeDialog();
                                    initSignSocket(signingType);
                                } else {
                                    if (codeMesaage.equals("401")) {
                                        tokenCancel();
                                    } else {
                                        cancleSavePhoto();
                                        tvCameraTip.setText(codeMesaage);
                                    }
                                }
                            }
                        },sealId);
                    } else if (type.equals("2")) {//后台轮循
                        showWaitingTimeDialog();
                        initSignSocket(signingType);
                    } else if (type.equals("-1")) {//时间段锁定
                        showLockTimeDialog();
                    }
                } else {
                    if (type.equals("401")) {
                        tokenCancel();
                    } else {
                        cancleSavePhoto();
                        tvCameraTip.setText(type);
                    }
                }

            }
        },sealId);
    }

    /**
     * 等待确认框
     */
    private void showWaitingTimeDialog() {
        // Position -1 cancels the mobile notice and position 0 is a timeout. Both close the socket
        // and reset the screen.
        waitSignDialog = AlertDialogManager.showWaitingSignDialog(this, "等待'" + remoteUserName + "'确认中", new AlertDialogManager.setWaitingDialogListener() {
            @Override
            public void getResult(int position, String content) {
                if (position == -1) {//取消等待
                    RemoteConfirmUtils.cancelMobileNotice(CameraAutoPlatformActivity2.this, updateSealCountId, token, loadingView, new RemoteConfirmUtils.RemoteResult() {
                                @Override
                                public void getResult(boolean isSuccess, String codeMessage) {
                                    waitSignDialog.dismiss();
                                    clearSocket();
                                    if (isSuccess) {
                                        cancleSavePhoto();
                                    } else {
                                        cancleSavePhoto();
                                        tvCameraTip.setText(codeMessage);
                                    }
                                }
                            },sealId);
                } else if (position == 0) {//等待超时
                    waitSignDialog.dismiss();
                    clearSocket();
                    cancleSavePhoto();
                    tvCameraTip.setText("等待已超时");
                }
            }
        });
    }
    /**
     * 活动时间段锁定提示框
     */
    private void showLockTimeDialog() {
        // Positions -2 and 0 go back to the capture step; -1 broadcasts that signing ended and
        // finishes.
        waitSignDialog = AlertDialogManager.showLockSignDialog(this, BaseData.waiting_dialog_time, new AlertDialogManager.setWaitingDialogListener() {
            @Override
            public void getResult(int position, String content) {
                waitSignDialog.dismiss();
                if (position == -2 || position == 0) {//取消按钮
                    cancleSignPhoto();
                } else if (position == -1) {//确定按钮
                    Intent intent = new Intent();
                    intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                    intent.putExtra("ZGJ_flag", false);
                    intent.putExtra("ZGJ_flag_type", 2);
                    intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                    sendBroadcast(intent);
                    finishSign();
                }
            }
        });
    }
    //=================远程确认WebSocket================================
    private void initSignSocket(final int signType) {
        // Status 0 keeps the socket so clearSocket can cancel it. 1 is approval and counts the
        // stamp without asking again, -1 is rejection and offers a new request, and -2 is a
        // service error.
        RemoteConfirmUtils.socketMobileNotice(this, webSocketUrl, updateSealCountId, new RemoteConfirmUtils.RemoteSocketResult() {
            @Override
            public void getResult(int status, WebSocket webSocket, String message) {
                if (status == 0){//链接成功
                    remoteSocket = webSocket;
                } else if (status == 1){//确认允许
                    waitSignDialog.dismiss();
                    clearSocket();
                    toUpdateSealCount(signType, 0, 0, true,false);
                } else if (status == -1){//确认拒绝
                    waitSignDialog.dismiss();
                    clearSocket();
                    cancleSavePhoto();
                    tvCameraTip.setText(message);
                    AlertUtils.showAlertLandMsg(CameraAutoPlatformActivity2.this, "提示", "您远程盖章申请已被拒绝，是否重新获取授权", "终止用印", "重新获取授权", AlertViewLand.Style.Alert, new AlertUtils.AlertResult() {
                        @Override
                        public void getResult(int position) {
                            if (position == -1){
                                Intent intent = new Intent();
                                intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                intent.putExtra("ZGJ_flag", false);
                                intent.putExtra("ZGJ_flag_type", 2);
                                intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                                sendBroadcast(intent);
                                finishSign();
                            }else {
                                // Asking again passes checkIsSeal true, so the request goes back
                                // through toRemoteConfirm.
                                toUpdateSealCount(signType, 0, 0, true,true);
                            }
                        }
                    });
                } else if (status == -2){//服务请求异常
                    waitSignDialog.dismiss();
                    cancleSavePhoto();
                    tvCameraTip.setText(message);
                }
            }
        });
    }


    /**
     * 账号其他人登录通知
     */
    private void tokenCancel() {
        // Returns a false result so the caller knows signing did not end normally, then
        // disconnects and finishes.
        ToastUtil.show(this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_FLAG, false);
        setResult(RESULT_OK, intent);
        finishSign();
    }

    /**
     * 断开网络连接
     */
    private void clearSocket() {
        // Cancelling and clearing the socket lets onDestroy and the dialog handlers call this more
        // than once.
        if (remoteSocket != null) {
            remoteSocket.cancel();
            remoteSocket = null;
        }
    }


    /**
     * 发送数据返回H5
     * @param isSuccess
     * @param zgjBean
     */
    private void sendGzResultToH5(boolean isSuccess, ZGJBean zgjBean) {
        // Type-2 broadcast carrying the device's success flag and message, used for every stamp
        // result sent to the web page.
        final Intent intent = new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent.putExtra("ZGJ_flag", isSuccess);
        intent.putExtra("ZGJ_flag_type", 2);
        intent.putExtra("ZGJ_flag_mesaage", zgjBean.getContent());
        sendBroadcast(intent);
    }

    /**
     * Handles the signing broadcast: flag "11" counts the stamp for the current signingType, "12"
     * reports a refusal and finishes, anything else resets with a network error.
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dimissDialog();
            String flagType = intent.getStringExtra("ZGJ_function_sign_flag");
            // Setting stopTime ends the startTime watchdog before it can report a timeout.
            stopTime = true;
            if (flagType.equals("11")) {
                toUpdateSealCount(signingType, 0, 0, true, true);
            } else if (flagType.equals("12")) {
                Intent remoteResultIntent = new Intent();
                remoteResultIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                remoteResultIntent.putExtra("ZGJ_flag", false);
                remoteResultIntent.putExtra("ZGJ_flag_type", 2);
                remoteResultIntent.putExtra("ZGJ_flag_mesaage", "用印被拒绝");
                sendBroadcast(remoteResultIntent);
                finishSign();
            } else {
                tvCameraTip.setText("请求失败，请检查网络");
                cancleSavePhoto();
            }

        }
    }


    /**
     * Holds the activity through a WeakReference so queued or delayed messages do not keep a
     * destroyed activity alive; messages arriving after it is collected are dropped.
     */
    private static class SecondHandler extends Handler {
        private WeakReference<CameraAutoPlatformActivity2> mWeakReference;

        public SecondHandler(CameraAutoPlatformActivity2 activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CameraAutoPlatformActivity2 activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HANDLER_CONNECT_BLE://连接设备
                    SealBean.SealData connData = (SealBean.SealData)msg.obj;
                    // The target MAC is stored before command 0 so the connection goes to the
                    // chosen instrument; success schedules showQR 200 ms later, failure opens the
                    // reconnect dialog.
                    RequestConfiger.macAddress = connData.getInstrumentSn();

                    AsyncTaskUtils.toZGJControl(0, new ResultCallback() {
                        @Override
                        public void getResult(boolean isContent, ZGJBean bean) {
                            activity.ProgressDialogDismiss();
                            activity.startPreview();
                            ToastUtil.show(activity, bean.getContent());
                            RequestConfiger.linkBlueConnection = isContent;
                            if (RequestConfiger.linkBlueConnection){
                                activity.mHandler.sendEmptyMessageDelayed(HANDLER_QR,200);
                            }else {
                                activity.resetConnBleDialog();
                            }
                        }
                    });
                    break;
                case HANDLER_RESET_BLE://重新连接设备
                    activity.resetConn();
                    break;
                case HANDLER_CLOSE_BLE://断开蓝牙连接
                    // The activity finishes in the callback whatever the disconnect result.
                    AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
                        @Override
                        public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                            activity.finish();
                        }
                    });

                    break;
                case HANDLER_DISMISS://隐藏
                    activity.dismissDialog();
                    break;
                case HANDLER_LOADING://显示
                    activity.showLoading();
                    break;
                case HANDLER_REQEUST://获取印章列表
                    activity.getSealList();
                    break;
                case HANDLER_QR:
                    activity.showQR();
                    break;
            }
        }
    }
    @Override
    protected void onStop() {
        // Removing every pending message drops delayed connects and QR requests once the screen is
        // no longer visible.
        super.onStop();
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the signing receiver and cancels any approval socket before destruction.
        if (toSignReceiver != null){
            unregisterReceiver(toSignReceiver);
        }
        clearSocket();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing, so signing can only be left through the dialogs that
        // disconnect the device first.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:break;
        }
        return false;
    }

    @Override
    public void dismissDialog() {
        // Posted to the UI thread so it can be called from device and network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(loadingView);
            }
        });
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showDialog(loadingView);
            }
        });
    }
    //结束用印
    public void finishSign() {
        // Shows loading, sends command -1, and finishes only in its callback, so the device
        // command always runs before the screen closes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.show();
                }
                AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
                    @Override
                    public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                        dimissDialog();
                        finish();
                    }
                });
            }
        });
    }
}
