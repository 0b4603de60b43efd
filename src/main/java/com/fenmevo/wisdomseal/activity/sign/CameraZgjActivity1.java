/*
 * Runs one camera-and-seal signing session: a back-camera preview, buttons that start a normal,
 * cross-page (qifeng) or batch sign, and a photo capture, confirm and upload loop. Every sign
 * button goes through toUpdateSealCount, which can first pass a remote confirmation (HTTP check,
 * mobile notice, then a WebSocket wait). A successful count update lowers the local allowance and
 * sends seal-device commands through AsyncTaskUtils.toZGJControl. Device reports from
 * UseSealListen (handBack, then autoLoction) lead to aotoZgj, which moves on to the photo step
 * according to signingType. Photos are saved, compressed, base64-encoded and posted, and results
 * go out as broadcasts on RequestConfiger.ZGJ_BroadcastReceiver. State is shared through many
 * boolean flags and the static RequestConfiger fields linkBlueConnection and macAddress, and
 * cancleSavePhoto resets them between rounds.
 */
package com.fenmevo.wisdomseal.activity.sign;

import app.ResultCallback;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.bean.ParsingBean2;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.fenmevo.wisdomseal.camera.AnimSpring;
import com.fenmevo.wisdomseal.camera.BitmapSaver;
import com.fenmevo.wisdomseal.camera.CameraPreview;
import com.fenmevo.wisdomseal.camera.OverCameraView;
import com.fenmevo.wisdomseal.data.BaseData;
import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import callback.FileCallback;
import com.fenmevo.wisdomseal.utils.AlertUtils;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.ClickTimeUtils;
import com.fenmevo.wisdomseal.utils.CountdownTimeUtils;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.GsonHelper;
import com.fenmevo.wisdomseal.utils.JsToUtils;
import com.fenmevo.wisdomseal.utils.LocationUtils;
import logging.Logger;
import com.fenmevo.wisdomseal.utils.OkhttpUtils;
import com.fenmevo.wisdomseal.utils.RemoteConfirmUtils;
import com.fenmevo.wisdomseal.view.AlertDialogManager;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.ble.utils.ToastUtil;
import com.donkingliang.imageselector.utils.StringUtils;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.UseSealListen;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocket;

import org.json.JSONObject;

import rx.functions.Action1;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * The activity is its own click listener for every action button. Its result intent carries
 * KEY_IMAGE_FLAG: true after complete, save-and-return or a finish after the first sign, and false
 * when the token is rejected.
 */
public class CameraZgjActivity1 extends BaseActivity implements View.OnClickListener {
    public static final String KEY_IMAGE_PATH = "imagePath";
    /**
     * Result-intent key, set to true on normal exits and to false in tokenCancel; goBack also adds
     * "isStopBack".
     */
    public static final String KEY_IMAGE_FLAG = "result";

    /**
     * Posted by onStop to MyHandler, which then closes the AsyncTaskUtils dialog.
     */
    private static final int MSG_DIMISS_DIALOG = 12;

    /**
     * Opened in onResume and released in onDestroy. takePhoto stops its preview, and
     * cancleSavePhoto or cancleSignPhoto restart it, so both of those assume it is non-null.
     */
    private Camera mCamera;
    private FrameLayout mPreviewLayout;
    private RelativeLayout mPhotoConfirmLayout;
    private LinearLayout mPhotoLayout;
    private LinearLayout mPhotoButton;
    private LinearLayout mSignButton;
    private LinearLayout mCompleteButton;

    private Button takePhotoCancelBtn;
    private Button takePhotoOkBtn;
    private Button backBtn;

    private TextView tvSealName;
    private TextView tvUsedNumber;
    private TextView tvAvailableNumber;
    private TextView tvCanQifengSign;
    private RelativeLayout rlCameraTip;
    private TextView tvCameraTip;
    private TextView tvPhotoHintBtn;
    private LinearLayout batchButton;
    private LinearLayout overBatchBtn;
    private LinearLayout qifengButton;
    private RadioButton autoCheck;
    private RadioButton manualCheck;
    private OverCameraView mOverCameraView;
    private CountDownTimer downTimer;

    /**
     * JPEG bytes from the last takePicture callback, read by savePhoto and set back to null on
     * either cancel path.
     */
    private byte[] imageData;
    /**
     * Blocks new tap-focus requests while one is pending; cleared by autoFocusCallback or by the
     * 3-second fallback runnable in onTouchEvent.
     */
    private boolean isFoucing;
    /**
     * Registered in initBroadCastReceiver and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    private ZGJToSignBroadcastReceiver toSignReceiver;
    private boolean isFlashing;
    /**
     * True while the photo being taken is the one before sealing. Every sign start or device
     * report sets it false. Its value goes into each uploaded DataBean, and when true
     * toCofirmPhoto always asks for confirmation.
     */
    private boolean isFrontTakePhoto = true;
    /**
     * Becomes false only while a post-seal photo taken in manual mode waits for confirmation, so
     * the cancel button then retakes (cancleSignPhoto) instead of resetting; postPhoto sets it
     * back to true on success.
     */
    private boolean isOverSign = true;//拍照流程标志
    //可用次数， 用户使用时间
    private int userTime = 0;
    /**
     * Count of accepted updates in this session for the current seal; the used-count label shows
     * usedTimes plus this value.
     */
    private int userdSignNumber = 0;
    /**
     * True when the parameter photoGraph is "1"; the session then begins with the pre-seal photo
     * and the sign buttons are hidden until it is uploaded.
     */
    private boolean isPrepareTakePhoto = false;
    /**
     * Starts from the parameter defaultCamera == "2", but getTakePhotoMode overwrites it from the
     * auto radio button at each normal or cross-page sign start.
     */
    private boolean isAutoTakePhoto = true;
    private boolean isCanQifengSign = false;
    private boolean isCanBatchSign = false;
    private boolean isRemoteConfirmSign = false;
    private boolean isCanPause = false;
    private boolean isFirstSign = true;
    /**
     * True while a batch is running. aotoZgj then starts another count update after each device
     * report, so the batch keeps going until the end-batch button clears this flag.
     */
    private boolean isBatchSigning = false;
    /**
     * False between a successful batch start in toSeal or connZGJ and the next device report in
     * aotoZgj. The end-batch button reads it to choose between a plain reset and connZGJ.
     */
    private boolean batchSigned = true;
    /**
     * Taken from the launching intent, then replaced by the selected seal's isZGJAuto in
     * resetData. It chooses between the two device command paths in toSeal and updateCountAfter.
     */
    public boolean isAuto = false;

    /**
     * Only its size is read: one placeholder is added per successful upload, and a non-empty list
     * makes cancleSavePhoto show the complete button.
     */
    List<AndroidToJsListBean.DataBean> dataBeanList;
    /**
     * Sign time from the parameter crossTime. toSeal and connZGJ replace a value of zero or below
     * with 4, while toQifengSeal and toQifengSealAuto use it unchanged.
     */
    private int qifengSignTime;

    private JsToBean signJsToBean;
    private MyHandler mHandler;
    private Runnable mRunnable;
    private AlertView showAlert;
    /**
     * Built once by againShowCommit and reused for every later upload failure.
     */
    private AlertView againShow;
    /**
     * JSON of the latest failed upload; the shared retry dialog posts this value, not the JSON it
     * was built with.
     */
    private String againJson;
    /**
     * Remote-confirmation dialog: the waiting one or the lock one, whichever was shown last.
     */
    private AlertDialog waitSignDialog;
    /**
     * Parameter id sent with every remote-confirmation request.
     */
    private String updateSealCountId;
    private String remoteUserName;
    /**
     * Set when socketMobileNotice reports result 0; clearSocket cancels it and sets it to null.
     */
    private WebSocket remoteSocket;
    private int usedTimes = 0;
    private String replenishState, webSocketUrl;
    private String uploadUrl;
    /**
     * Busy flag, true from a sign or photo start until cancleSavePhoto or cancleSignPhoto. It
     * blocks re-entry on the sign, photo and complete buttons and stops the focus rectangle from
     * being drawn.
     */
    private boolean isTakePhoto;
    private int photoSucCount = 0;
    /**
     * Message code that the startTime thread sends to timeHandler when 60 seconds pass.
     */
    private int stampBefore_fail = 1001;
    /**
     * Set by the device's handBack report; while it is true, autoLoction reports are acted on.
     */
    private boolean isHandBack = false;
    private long startTime = 0;
    /**
     * Ends the startTime loop. The receiver and the timeout handler set it; resetData clears it.
     */
    private boolean stopTime = false;
    /**
     * True when a batch was ended while the device was still active (the connZGJ path), so the
     * next batch report in aotoZgj resets the UI.
     */
    private boolean plStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view or callback setup, so onTouchEvent and onStop always find a
        // handler.
        mHandler = new MyHandler(this);
        setContentView(R.layout.activity_camrea_layout);
        // Defaults to false when the caller gave no extra; startMe always passes one.
        isAuto = getIntent().getBooleanExtra("isAuto", false);
        Logger.e("===============" + getClass().getSimpleName() + "================:" + isAuto);
        // initView must come first, because initData writes to the views it looks up, and
        // setOnclickListener needs them too.
        initView();
        initData();
        // The device listener is registered before any sign can start, so the first handBack
        // report is not missed.
        initSealDevice();
        initBroadCastReceiver();
        setOnclickListener();
    }


    /**
     * Listens only for RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver; every matching intent is
     * handled by ZGJToSignBroadcastReceiver.onReceive.
     */
    private void initBroadCastReceiver() {
        toSignReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        // From API 33 the flag overload is used, and RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out of this receiver.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(toSignReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(toSignReceiver, filter);
        }
    }

    /**
     * Copies the session parameters from WisdomApplication.jsToBean into fields, then sets the
     * first button layout. Each flag is compared with .equals on the parameter string, so those
     * strings must be non-null.
     */
    private void initData() {
        // The session starts as if the seal were connected; connection() and finishSign later
        // change this flag, and it gates every sign button.
        RequestConfiger.linkBlueConnection = true;
        // A blank MAC address in the parameters leaves the stored address as it was.
        if (!TextUtils.isEmpty(WisdomApplication.jsToBean.getParamObj().getMacAddress())) {
            RequestConfiger.macAddress = WisdomApplication.jsToBean.getParamObj().getMacAddress();
        }
        updateSealCountId = WisdomApplication.jsToBean.getParamObj().getId();
        webSocketUrl = WisdomApplication.jsToBean.getParamObj().getWebSocketUrl();
        remoteUserName = WisdomApplication.jsToBean.getParamObj().getRemoteUserName();
        replenishState = WisdomApplication.jsToBean.getParamObj().getReplenishState();
        isPrepareTakePhoto = WisdomApplication.jsToBean.getParamObj().getPhotoGraph().equals("1");
        isAutoTakePhoto = WisdomApplication.jsToBean.getParamObj().getDefaultCamera().equals("2");
        isCanBatchSign = WisdomApplication.jsToBean.getParamObj().getLongRangeSign().equals("1");
        isCanQifengSign = WisdomApplication.jsToBean.getParamObj().getIfCross().equals("1");
        isRemoteConfirmSign = WisdomApplication.jsToBean.getParamObj().getRemotePush().equals("1");
        isCanPause = WisdomApplication.jsToBean.getParamObj().getIfPause().equals("1");
        signJsToBean = WisdomApplication.jsToBean;
        usedTimes = WisdomApplication.jsToBean.getParamObj().getUsedTimes();
        userTime = WisdomApplication.jsToBean.getParamObj().getUseTimes();
        qifengSignTime = WisdomApplication.jsToBean.getParamObj().getCrossTime();
        // Runs before the visibility changes below, because qifengShow and batchShow inside it set
        // visibilities that these lines then override.
        initViewData();
        mCompleteButton.setVisibility(View.GONE);
        rlCameraTip.setVisibility(View.VISIBLE);
        // In prepare-photo mode only the photo button stays visible; without it isFrontTakePhoto
        // becomes false, so the first photo already counts as a post-seal photo.
        if (isPrepareTakePhoto) {
            tvCameraTip.setText(getString(R.string.lable_seal_please));
            mPhotoButton.setVisibility(View.VISIBLE);
            mSignButton.setVisibility(View.GONE);
            qifengButton.setVisibility(View.GONE);
            batchButton.setVisibility(View.GONE);
            overBatchBtn.setVisibility(View.GONE);
        } else {
            tvCameraTip.setText("");
            isFrontTakePhoto = false;
            mPhotoButton.setVisibility(View.GONE);
        }
        if (isCanPause) {
            backBtn.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.GONE);
        }
        // When auto capture is not allowed, the auto option is hidden and manual is preselected,
        // so getTakePhotoMode always reads false.
        if (!isAutoTakePhoto) {
            autoCheck.setVisibility(View.GONE);
            manualCheck.setChecked(true);
            manualCheck.setTextColor(getResources().getColor(R.color.color_orange));
        }
        if (!isAuto) {
            batchButton.setVisibility(View.GONE);
        }
        // Only recolours the two options; the actual mode is read later by getTakePhotoMode.
        autoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    autoCheck.setTextColor(getResources().getColor(R.color.color_orange));
                    manualCheck.setTextColor(getResources().getColor(R.color.white));
                } else {
                    manualCheck.setTextColor(getResources().getColor(R.color.color_orange));
                    autoCheck.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    /**
     * Shows the remaining allowance userTime; -99 (unlimited) becomes 40000, shown as 无限制.
     */
    private void showAvailableNumber() {
        // The 40000 replaces -99 in the field itself, so this branch runs only once; after one
        // accepted update, updateCountAfter writes the number, e.g. 39999, instead of the
        // unlimited text.
        if (userTime == -99) {//无限制
            userTime = 40000;
            tvAvailableNumber.setText("无限制");
        } else {
            tvAvailableNumber.setText(userTime + "");
        }
    }

    /**
     * Fills the header labels for the starting seal and empties dataBeanList, so the complete
     * button starts hidden.
     */
    private void initViewData() {
        tvSealName.setText(sealName);
        showAvailableNumber();
        tvUsedNumber.setText(usedTimes + "");
        dataBeanList = new ArrayList<>();
        qifengShow();
        batchShow();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The back camera is opened on each resume, in place of the previous preview and overlay.
        // Removing that preview releases its camera (surfaceDestroyed); release() again does
        // nothing. The overlay is added after the preview so it draws on top.
        if (mCamera != null) {
            mPreviewLayout.removeAllViews();
            mCamera.release();
        }
        // Camera.open throws a RuntimeException when the back camera cannot be opened, and that
        // exception leaves onResume.
        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        CameraPreview preview = new CameraPreview(CameraZgjActivity1.this, mCamera, mPreviewLayout);
        mOverCameraView = new OverCameraView(this);
        mPreviewLayout.addView(preview);
        mPreviewLayout.addView(mOverCameraView);
    }

    /**
     * Asks for camera, phone-state and storage permission, and launches only when the single
     * Boolean emitted is true, i.e. all were granted; otherwise nothing happens.
     * RequestConfiger.isQunjie picks the activity class, and the result comes back to the caller
     * under request_code.
     */
    public static void startMe(Activity activity, boolean isAuot, int request_code) {
        RxPermissions.getInstance(activity).request(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    Intent intent = new Intent(activity, RequestConfiger.isQunjie ? CameraAutoQunActivity.class : CameraZgjActivity1.class);
                    intent.putExtra("isAuto", isAuot);
                    activity.startActivityForResult(intent, request_code);
                }
            }
        });
    }

    /**
     * Registers the shared onClick for the buttons kept in fields; to_switch already got its
     * listener in initView.
     */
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger-down is handled, and only when no focus request is pending. isFoucing is
        // set even when no rectangle is drawn, so any tap blocks further taps until the fallback
        // runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isFoucing) {
            float x = event.getX();
            float y = event.getY();
            isFoucing = true;
            if (mCamera != null && !isTakePhoto) {
                mOverCameraView.setTouchFoucusRect(mCamera, autoFocusCallback, x, y);
            }
            // Fallback reset in case autoFocusCallback never fires. For example, a tap at 0 ms
            // with no focus callback frees tapping again at 3000 ms. Each tap replaces mRunnable,
            // the one autoFocusCallback removes.
            mRunnable = () -> {
                isFoucing = false;
                mOverCameraView.setFoucuing(false);
                mOverCameraView.disDrawTouchFocusRect();
            };
            mHandler.postDelayed(mRunnable, 3000);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. It receives the 60-second timeout from startTime, stops the timer, closes the
     * dialog and resets the UI.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == stampBefore_fail) {
                dimissDialog();
                stopTime = true;
                cancleSavePhoto();
                ToastUtil.show(CameraZgjActivity1.this, R.string.lab_timeout_failed);
            }
        }
    };
    /**
     * Clears the focus state as soon as the camera reports, and removes the pending 3-second
     * fallback so it cannot run afterwards.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            isFoucing = false;
            mOverCameraView.setFoucuing(false);
            mOverCameraView.disDrawTouchFocusRect();
            mHandler.removeCallbacks(mRunnable);
        }
    };

    /**
     * Of the device callbacks, only handBack and autoLoction do anything. handBack arms
     * isHandBack. A later autoLoction whose content is "01" then goes to aotoZgj when its status
     * is "1", and to feifaZgj otherwise; other content is ignored.
     */
    private void initSealDevice() {
        TTCBLEManage.getInstance().setUseSealListen(new UseSealListen() {
            @Override
            public void autoStamp(String jsonString) {

            }

            @Override
            public void automaticStatic(String jsonString) {

            }

            @Override
            public void automaticMove(String jsonString) {

            }

            @Override
            public void tiltGive(String jsonString) {

            }

            @Override
            public void handBack(int code, String message) {
                Logger.e("盖章：handBack:" + code + " " + message);
                isHandBack = true;
            }

            @Override
            public void sealIllegalUse(String jsonString) {

            }

            @Override
            public void autoLoction(String jsonString) {
                Logger.e("autoLoction：" + jsonString);
                if (isHandBack) {
                    ZGJBean zgjBean = JSON.parseObject(jsonString, ZGJBean.class);
                    // A null parse result or any content other than "01" leaves isHandBack set, so
                    // the next report is checked again.
                    if (zgjBean != null && TextUtils.equals(zgjBean.getContent(), "01")) {
                        if (TextUtils.equals(zgjBean.getStatus(), "1")) {
                            // Cleared only on status "1"; after a failing status the flag stays
                            // set, and each further "01" report calls feifaZgj again.
                            isHandBack = false;
                            aotoZgj();
                        } else {
                            feifaZgj();
                        }
                    }
                }
            }
        });
    }

    /**
     * Broadcasts a failed result with the illegal-seal message and resets the UI; unlike aotoZgj
     * it does not switch to the UI thread itself.
     */
    private void feifaZgj() {
        Logger.e("===feifaZgj====");
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent.putExtra("ZGJ_flag", false);
        intent.putExtra("ZGJ_flag_type", 0);
        intent.putExtra("ZGJ_flag_mesaage", getString(R.string.lable_illegal_seal));
        sendBroadcast(intent);
        cancleSavePhoto();
    }

    /**
     * Stops and drops downTimer; once it is null, repeated calls do nothing.
     */
    private void cancelTime() {
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
    }

    /**
     * Changes only whether the four sign and photo buttons can be clicked; their visibility stays
     * as it is.
     */
    private void setButtonClick(boolean flag) {
        qifengButton.setEnabled(flag);
        mPhotoButton.setEnabled(flag);
        mSignButton.setEnabled(flag);
        batchButton.setEnabled(flag);
    }

    /**
     * Broadcasts a successful result (ZGJ_flag true, type 0) with the given text as its message.
     */
    private void sendZGJBroadcastReceiver(String content) {
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent.putExtra("ZGJ_flag", true);
        intent.putExtra("ZGJ_flag_type", 0);
        intent.putExtra("ZGJ_flag_mesaage", content);
        sendBroadcast(intent);
    }

    /**
     * Reacts to a valid device report on the UI thread. It first broadcasts the current time in
     * java.sql.Timestamp text form, then continues by signingType: 0 and 1 go on to the photo
     * step, and 2 either keeps a batch going or finishes one. After cancleSavePhoto, signingType
     * is -1, so a late report only sends the timestamp broadcast.
     */
    private void aotoZgj() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendZGJBroadcastReceiver(new Timestamp(System.currentTimeMillis()).toString());
                isFirstSign = false;
                rlCameraTip.setVisibility(View.VISIBLE);
                isFrontTakePhoto = false;
                switch (signingType) {
                    case 0:
                        isTakePhoto = false;
                        toTakePhoto();
                        break;
                    case 1:
                        // Cross-page signs send an extra "success" broadcast before the photo
                        // step.
                        sendZGJBroadcastReceiver("success");
                        isTakePhoto = false;
                        toTakePhoto();
                        break;
                    case 2:
                        // Marks the last batch impression as reported, so pressing end-batch now
                        // resets at once instead of going through connZGJ.
                        batchSigned = true;
                        if (isBatchSigning) {
                            // While the batch runs, each report starts another count update with
                            // the remote-check flags on, so the allowance drops once per
                            // impression, e.g. from 5 to 4 to 3 over two reports.
                            toUpdateSealCount(2, 0, 0, true, true);
                        } else {
                            isTakePhoto = false;
                            Logger.e("plStatus:" + plStatus);
                            // After the batch was ended while the device was still active
                            // (plStatus), this report is the signal to reset the UI.
                            if (plStatus) {
                                cancleSavePhoto();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends command 20 and reports the result to the web layer through JsToUtils.androidToJs, with
     * "0" for success and "1" for failure.
     */
    private void lockZGJ() {
        AsyncTaskUtils.toZGJControl(loadingView, 20, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {
                if (flag) {
                    JsToUtils.androidToJs("0", getString(R.string.lable_lock_success), "");
                } else {
                    JsToUtils.androidToJs("1", getString(R.string.lable_lock_failure), "");
                }
            }
        });
    }

    /**
     * When isAuto is true, it sets a sign time (qifengSignTime, or 4 when that is zero or below,
     * e.g. crossTime 0 gives 4) and sends command 23; the photo step then waits for the device
     * report in aotoZgj. When isAuto is false, toSealAuto is used instead.
     */
    private void toSeal() {
        if (isAuto) {
            int time = qifengSignTime > 0 ? qifengSignTime : 4;
            AsyncTaskUtils.setSignTime(time);
            AsyncTaskUtils.toZGJControl(loadingView, 23, new ResultCallback() {
                @Override
                public void getResult(boolean isLock, ZGJBean zgjBean) {
                    Logger.e(isLock ? "解锁成功" : "解锁失败");
                    if (isLock) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (signingType) {
                                    case 0:
                                        tvCameraTip.setText(getString(R.string.lable_unluck_1));
                                        break;
                                    case 1:
                                        tvCameraTip.setText(getString(R.string.lable_unluck_2));

                                        break;
                                    case 2:
                                        tvCameraTip.setText(getString(R.string.lable_unluck_3));
                                        // For a batch, success shows the end-batch button and
                                        // clears batchSigned until the first device report comes
                                        // in.
                                        overBatchBtn.setVisibility(View.VISIBLE);
                                        batchSigned = false;
                                        mSignButton.setVisibility(View.GONE);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else {
                        // On failure the UI is reset and the tip shows "Unlocking failure"; this
                        // branch does not go through runOnUiThread.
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
     * Sends command 4 and always broadcasts the device's content text. On success it goes straight
     * to the photo step without waiting for a device report; on failure it shows the content and
     * resets. zgjBean must be non-null, since both branches read it.
     */
    private void toSealAuto() {
        AsyncTaskUtils.toZGJControl(loadingView, 4, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {
                mSignButton.setVisibility(View.GONE);
                sendZGJBroadcastReceiver(zgjBean.getContent());
                if (flag) {
                    isFirstSign = false;
                    rlCameraTip.setVisibility(View.VISIBLE);
                    isFrontTakePhoto = false;
                    isTakePhoto = false;
                    toTakePhoto();
                } else {
                    ToastUtil.show(getBaseContext(), zgjBean.getContent());
                    cancleSavePhoto();
                }
            }
        });
    }

    private void showZGJControlMessage(String message) {
        cancleSavePhoto();
    }

    /**
     * Chains command 25 and then command 26. A failure of 25 is passed on as is; once 25 succeeds
     * the callback always gets true, with 26's bean, whatever 26 returned. Example: 25 succeeds
     * and 26 fails gives (true, bean of 26).
     */
    private void toZGJControl(ResultCallback getZGJResult) {
        AsyncTaskUtils.toZGJControl(loadingView, 25, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {
                if (flag) {
                    AsyncTaskUtils.toZGJControl(loadingView, 26, new ResultCallback() {
                        @Override
                        public void getResult(boolean flag, ZGJBean zgjBean) {
                            getZGJResult.getResult(true, zgjBean);
                        }
                    });
                } else {
                    getZGJResult.getResult(flag, zgjBean);
                }
            }
        });
    }

    /**
     * Cross-page sign for the isAuto case: sets qifengSignTime as the sign time with no fallback,
     * runs the 25/26 chain, then command 23. Success only prepares the UI; the photo step follows
     * from aotoZgj when the device reports.
     */
    private void toQifengSeal() {
        AsyncTaskUtils.setSignTime(qifengSignTime);
        toZGJControl(new ResultCallback() {
            @Override
            public void getResult(final boolean flag, ZGJBean zgjBean) {
                if (flag) {
                    AsyncTaskUtils.toZGJControl(loadingView, 23, new ResultCallback() {
                        @Override
                        public void getResult(boolean isLock, ZGJBean zgjBean) {
                            mSignButton.setVisibility(View.GONE);
                            if (isLock) {
                                tvCameraTip.setText(getString(R.string.lable_unluck_1));
                                isFrontTakePhoto = false;
                                rlCameraTip.setVisibility(View.VISIBLE);
                                isFirstSign = false;
                                isTakePhoto = false;
                            } else {
                                cancleSavePhoto();
                                showZGJControlMessage(zgjBean.getContent());
                            }
                        }
                    });
                } else {
                    cancleSavePhoto();
                    showZGJControlMessage(zgjBean.getContent());
                }
            }
        });
    }

    /**
     * Cross-page sign for the non-isAuto case: sends command 6 and broadcasts the real outcome. On
     * success it counts down qifengSignTime seconds in the tip and starts the photo step when the
     * countdown text reaches "0". Example: crossTime 5 shows 5, updates down to 0, then
     * toTakePhoto runs.
     */
    private void toQifengSealAuto() {
        AsyncTaskUtils.setSignTime(qifengSignTime);
        AsyncTaskUtils.toZGJControl(loadingView, 6, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {

                mSignButton.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                intent.putExtra("ZGJ_flag", flag);
                intent.putExtra("ZGJ_flag_type", 0);
                intent.putExtra("ZGJ_flag_mesaage", zgjBean.getContent());
                sendBroadcast(intent);
                if (flag) {
                    isFrontTakePhoto = false;
                    rlCameraTip.setVisibility(View.VISIBLE);
                    isFirstSign = false;
                    tvCameraTip.setText(getString(R.string.lable_please) + qifengSignTime + getString(R.string.lable_seconds));
                    CountdownTimeUtils.setCountdownListening(qifengSignTime, new CountdownTimeUtils.TimeUpdateResult() {
                        @Override
                        public void getResult(boolean flag, String times) {
                            if (!flag) {
                                tvCameraTip.setText(getString(R.string.lable_please) + times + getString(R.string.lable_seconds));
                                // Compared as a string, so the photo step starts only when
                                // CountdownTimeUtils reports exactly "0".
                                if (times.equals("0")) {
                                    isTakePhoto = false;
                                    toTakePhoto();
                                }
                            }
                        }
                    });
                } else {
                    cancleSavePhoto();
                    ToastUtil.show(getBaseContext(), zgjBean.getContent());
                }
            }
        });
    }

    /**
     * Leads to the photo. When the activity is not active, or in manual mode, it shows the photo
     * button for the user to press; in auto mode it starts a 6-second countdown and then calls
     * takePhoto.
     */
    private void toTakePhoto() {
        if (!isActive()) {
            tvCameraTip.setText(getString(R.string.lable_seal_please));
            mPhotoButton.setVisibility(View.VISIBLE);
        } else {
            if (isAutoTakePhoto) {
                new CountDownTimer(6 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division turns the remaining milliseconds into whole seconds,
                        // e.g. a tick at 5400 ms shows 5; a tick under 1000 ms gives 0 and shows
                        // the plain auto-photo text.
                        long time = millisUntilFinished / 1000;
                        if (time > 0) {
                            //签章成功，请摆正相机开始自动重复拍照6秒
                            String show = getString(R.string.lable_seal_success) + "\n" + getString(R.string.lable_please_camera) + time + getString(R.string.lable_auto_photos);
                            tvCameraTip.setText(show);
                        } else {
                            //自动重复拍照
                            tvCameraTip.setText(getString(R.string.lable_auto_photo));
                        }
                    }

                    @Override
                    public void onFinish() {
                        tvCameraTip.setText("");
                        takePhoto();
                        cancel();
                    }
                }.start();
            } else {
                tvCameraTip.setText(getString(R.string.lable_seal_please));
                mPhotoButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Requests only the JPEG callback. Stopping the preview keeps the captured frame on screen
     * until a cancel path restarts it. loadingView, shown here, is closed in toCofirmPhoto.
     */
    private void takePhoto() {
        if (mCamera != null) {
            loadingView.show();
            mCamera.takePicture(null, null, null, (data, camera) -> {
                imageData = data;
                mCamera.stopPreview();
                toCofirmPhoto();
            });
        }
    }

    /**
     * A pre-seal photo always needs user confirmation. A post-seal photo is saved at once in auto
     * mode; in manual mode isOverSign is cleared and confirmation is asked.
     */
    private void toCofirmPhoto() {
        dimissDialog();
        if (isFrontTakePhoto) {
            tvCameraTip.setText(R.string.lab_sure_image);
            mPhotoConfirmLayout.setVisibility(View.VISIBLE);
            mPhotoLayout.setVisibility(View.GONE);
        } else {
            if (isAutoTakePhoto) {
                savePhoto();
            } else {
                isOverSign = false;
                tvCameraTip.setText(R.string.lab_sure_image);
                mPhotoConfirmLayout.setVisibility(View.VISIBLE);
                mPhotoLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Central reset after a finished, failed or cancelled round. It restores the layouts, clears
     * the photo and busy state, and sets signingType to -1 so late device reports do nothing. It
     * also re-enables the mode options and restarts the preview, so mCamera must be non-null.
     */
    private void cancleSavePhoto() {
        mSignButton.setClickable(true);
        if (isFrontTakePhoto) {
            mPhotoButton.setVisibility(View.VISIBLE);
            tvCameraTip.setText(R.string.lable_seal_please);
            rlCameraTip.setVisibility(View.VISIBLE);
        } else {
            mPhotoButton.setVisibility(View.GONE);
            tvCameraTip.setText("");

        }
        mPhotoLayout.setVisibility(View.VISIBLE);
        mPhotoConfirmLayout.setVisibility(View.GONE);
        // qifengShow and batchShow run before the dataBeanList block below, which overrides some
        // of the visibilities they set.
        qifengShow();
        batchShow();
        AnimSpring.getInstance(mPhotoLayout).startRotateAnim(120, 360);
        imageData = null;
        isTakePhoto = false;
        // After one successful upload the list has size 1, so the complete button is shown, except
        // in prepare mode while still on the pre-seal photo.
        if (dataBeanList.size() > 0) {
            if (isPrepareTakePhoto && isFrontTakePhoto) {
                mCompleteButton.setVisibility(View.GONE);
                mPhotoConfirmLayout.setVisibility(View.GONE);
            } else {
                mCompleteButton.setVisibility(View.VISIBLE);
            }
            tvPhotoHintBtn.setText(R.string.lab_taking_pictures);
            // After an upload, the batch button shows only when both the seal (isAuto) and the
            // parameters (isCanBatchSign) allow it.
            batchButton.setVisibility(isAuto && isCanBatchSign ? View.VISIBLE : View.GONE);
        } else {
            tvPhotoHintBtn.setText(R.string.lab_picture);
            mCompleteButton.setVisibility(View.GONE);
            // With no upload yet in prepare mode, every sign button stays hidden until the
            // pre-seal photo is uploaded.
            if (isPrepareTakePhoto) {
                mSignButton.setVisibility(View.GONE);
                qifengButton.setVisibility(View.GONE);
                batchButton.setVisibility(View.GONE);
                overBatchBtn.setVisibility(View.GONE);
            }
        }
        signingType = -1;
        isBatchSigning = false;
        autoCheck.setClickable(true);
        manualCheck.setClickable(true);
        mCamera.startPreview();
        if (isCanPause) {
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fixes the capture mode for this sign from the auto option and makes both options unclickable
     * until cancleSavePhoto makes them clickable again.
     */
    private void getTakePhotoMode() {
        isAutoTakePhoto = autoCheck.isChecked();
        tvPhotoHintBtn.setText(R.string.lab_picture);
        autoCheck.setClickable(false);
        manualCheck.setClickable(false);
    }


    /**
     * Switches to a seal picked from the list. It rejects a seal with an empty instrument SN or no
     * uses left. For the same device while connected, it only resets when the seal id differs;
     * otherwise it resets, sends command -1 (result ignored) and then reconnects with
     * connection().
     */
    private void connBLE(SealBean.SealData data) {
        if (StringUtils.isEmptyString(data.getInstrumentSn())) {
            ToastUtil.show(this, R.string.lab_switch_stamp);
            return;
        }
        // Zero or negative surplus is refused before any state changes; the current seal stays
        // selected.
        if (data.getSurplusTimes() <= 0) {
            ToastUtil.show(getApplicationContext(), R.string.lab_seal_used);
            return;
        }
        if (data.getInstrumentSn().equals(RequestConfiger.macAddress)
                && RequestConfiger.linkBlueConnection) {
            if (!sealId.equals(data.getSealId())) {
                resetData(data);
            }
        } else {
            resetData(data);
            showLoading();
            AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
                @Override
                public void getResult(boolean b, ZGJBean zgjBean) {
                    RequestConfiger.macAddress = data.getInstrumentSn();
                    connection();
                }
            });
        }


    }

    /**
     * Restores per-seal state, including isAuto from the new seal. cancleSavePhoto runs last, so
     * the buttons are rebuilt from the new flags.
     */
    private void resetData(SealBean.SealData data) {
        photoSucCount = 0;
        isFrontTakePhoto = true;
        isFirstSign = true;
        isBatchSigning = false;
        batchSigned = true;
        isTakePhoto = false;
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
        showAvailableNumber();
        tvUsedNumber.setText(usedTimes + "");
        // A new empty list hides the complete button again, so uploads from the previous seal no
        // longer count.
        dataBeanList = new ArrayList<>();
        cancleSavePhoto();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped with a toast whenever ClickTimeUtils.isFastClick returns false.
        if (!ClickTimeUtils.isFastClick()) {
            ToastUtil.show(this, R.string.lab_not_quickly);
            return;
        }
        switch (v.getId()) {
            case R.id.to_switch:
                // The chosen seal is handed to connBLE, which validates it and resets or
                // reconnects.
                getSealList(new DialogSubmitListener() {
                    @Override
                    public void onItemSelected(SealBean.SealData data) {
                        connBLE(data);
                    }
                });
                break;
            case R.id.to_sign_button: {
                // Runs before the busy check, so the mode options become unclickable even when the
                // click is then ignored.
                getTakePhotoMode();
                if (!isTakePhoto) {
                    if (RequestConfiger.linkBlueConnection) {
                        Logger.e("userdSignNumber->:" + userdSignNumber + " userTime->:" + userTime);
                        // The limit is the remaining allowance userTime of the current seal. With
                        // an allowance of 3, a fourth sign attempt in the session is refused.
                        if (userTime <= 0) {
                            tvCameraTip.setText(R.string.lab_seal_used);
                            return;
                        }
                        // Stored before the request, because updateCountAfter and aotoZgj choose
                        // their next step from this field.
                        signingType = 0;
                        tvPhotoHintBtn.setText(R.string.lab_picture);
                        dismissBtn();
                        isTakePhoto = true;
                        loadingView.show();
                        // Both flags true, so remote confirmation is asked for first when the
                        // parameters require it.
                        toUpdateSealCount(0, 0, 0, true, true);
                    } else {
                        showOverSign();

                    }
                }
            }
            break;
            // Same as the normal sign but with type 1; updateCountAfter only goes on for type 1
            // when cross-page signing is allowed.
            case R.id.to_paging_sign_button: {
                getTakePhotoMode();
                if (!isTakePhoto) {
                    if (RequestConfiger.linkBlueConnection) {
                        if (userTime <= 0) {
                            tvCameraTip.setText(R.string.lab_seal_used);
                            return;
                        }
                        signingType = 1;
                        tvPhotoHintBtn.setText(R.string.lab_picture);
                        tvCameraTip.setText(R.string.lab_unlocking);
                        dismissBtn();
                        isTakePhoto = true;
                        loadingView.show();
                        toUpdateSealCount(1, 0, 0, true, true);
                    } else {
                        showOverSign();
                    }
                }
            }
            break;
            // Batch start: no mode read, the device manager is put into batch mode, and
            // isBatchSigning makes aotoZgj repeat the count update after each impression.
            case R.id.to_batch_sign_button: {
                if (!isTakePhoto) {
                    if (RequestConfiger.linkBlueConnection) {
                        if (userTime <= 0) {
                            tvCameraTip.setText(R.string.lab_seal_used);
                            return;
                        }

                        if (isCanQifengSign) {
                            qifengButton.setVisibility(View.GONE);
                        }
                        dismissBtn();
                        isTakePhoto = true;
                        signingType = 2;
                        loadingView.show();
                        isBatchSigning = true;
                        TTCBLEManage.getInstance().setBatch(true);
                        toUpdateSealCount(2, 0, 0, true, true);
                    } else {
                        showOverSign();
                    }
                }
            }
            break;
            // Ends a batch. If the last impression was already reported, it simply resets.
            // Otherwise connZGJ runs and plStatus is set, so the next batch report in aotoZgj
            // resets the UI.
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
                        String msg = getString(R.string.lab_dev_unlocked_seal) + "\n" + getString(R.string.lab_not_seal_reset_operation);
                        tvCameraTip.setText(msg);
                    }
                } else {
                    showOverSign();
                }

                break;
            // The busy flag is set after takePhoto is called; with no camera nothing is captured,
            // yet the flag still stays set.
            case R.id.take_photo_button:
                if (!isTakePhoto) {
                    takePhoto();
                    isTakePhoto = true;
                }
                break;
            // Hides the confirm layout before saving, so it cannot be pressed twice while the
            // upload runs.
            case R.id.btn_take_photo_ok:
                mPhotoConfirmLayout.setVisibility(View.INVISIBLE);
                loadingView.show();
                savePhoto();
                break;
            // isOverSign decides the cancel action: a full reset, or a retake of the post-seal
            // photo.
            case R.id.btn_take_photo_cancel:
                if (isOverSign) {
                    cancleSavePhoto();
                } else {
                    cancleSignPhoto();
                }
                break;
            // Only when not busy; after confirmation the activity finishes with KEY_IMAGE_FLAG
            // true.
            case R.id.complete_button:
                if (!isTakePhoto) {
                    new AlertView(getString(R.string.lable_tttt), getString(R.string.lab_finish_seal), getString(R.string.lable_cancel), null,
                            new String[]{getString(R.string.lable_confirm)}, CameraZgjActivity1.this, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position != AlertView.CANCELPOSITION) {
                                Intent intent = new Intent();
                                intent.putExtra(KEY_IMAGE_FLAG, true);
                                setResult(RESULT_OK, intent);
                                CameraZgjActivity1.this.finish();
                            }
                        }
                    }).show();
                }
                break;
            // Confirming the dialog goes to goBack, which disconnects the device before finishing.
            case R.id.btn_sign_back:
                AlertUtils.showAlertMsg(this, getString(R.string.lable_tttt), getString(R.string.lab_not_complete), getString(R.string.lable_cancel), getString(R.string.lab_save_and_ret),
                        AlertView.Style.Alert, new AlertUtils.AlertResult() {
                    @Override
                    public void getResult(int position) {
                        if (position != AlertView.CANCELPOSITION) {
                            goBack();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Used when a batch is ended before any report. It sets the sign time (with the fallback of
     * 4), sends command 23 and reports the result to the web layer. For a batch it then runs the
     * 25/26 chain and shows the end-batch button again on success. A failure of command 23 resets
     * the UI and shows a timeout tip.
     */
    private void connZGJ() {
        int time = qifengSignTime > 0 ? qifengSignTime : 4;
        AsyncTaskUtils.setSignTime(time);
        AsyncTaskUtils.toZGJControl(loadingView, 23, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {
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
                                    case 2:
                                        tvCameraTip.setText(R.string.lab_dev_unlocked_seal_batch);
                                        toZGJControl(new ResultCallback() {
                                            @Override
                                            public void getResult(boolean flag, ZGJBean zgjBean) {
                                                if (flag) {
                                                    overBatchBtn.setVisibility(View.VISIBLE);
                                                    batchSigned = false;
                                                    mSignButton.setVisibility(View.GONE);
                                                } else {
                                                    tvCameraTip.setText(zgjBean.getContent());
                                                }
                                            }
                                        });
                                        break;
                                    default:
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
     * Returns KEY_IMAGE_FLAG true plus "isStopBack" true; finishSign disconnects the device before
     * the activity closes.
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
        // The seal-switch button is shown only when isSealCount() returns true; its click goes to
        // onClick.
        if (isSealCount()) {
            findViewById(R.id.to_switch).setVisibility(View.VISIBLE);
        }
        tvSealName = findViewById(R.id.tv_sealName);
        mCompleteButton = findViewById(R.id.complete_button);
        mPreviewLayout = findViewById(R.id.camera_preview_layout);
        mPhotoLayout = findViewById(R.id.ll_photo_layout);
        mPhotoConfirmLayout = findViewById(R.id.take_photo_layout);
        mPhotoButton = findViewById(R.id.take_photo_button);
        mSignButton = findViewById(R.id.to_sign_button);
        qifengButton = findViewById(R.id.to_paging_sign_button);
        batchButton = findViewById(R.id.to_batch_sign_button);
        overBatchBtn = findViewById(R.id.to_batch_sign_over_button);
        takePhotoCancelBtn = findViewById(R.id.btn_take_photo_cancel);
        takePhotoOkBtn = findViewById(R.id.btn_take_photo_ok);
        backBtn = findViewById(R.id.btn_sign_back);
        rlCameraTip = findViewById(R.id.camera_tip);
        tvCameraTip = findViewById(R.id.camera_tip_tv);
        tvPhotoHintBtn = findViewById(R.id.tv_take_photo_hint);
        tvUsedNumber = findViewById(R.id.auto_used_number);
        tvAvailableNumber = findViewById(R.id.auto_remain_number);
        tvCanQifengSign = findViewById(R.id.auto_can_qifeng_sign);
        autoCheck = findViewById(R.id.rb_auto_take_photo);
        manualCheck = findViewById(R.id.rb_manual_take_photo);
    }

    /**
     * Hides every action button, back included, so nothing else can start while a sign is being
     * prepared.
     */
    private void dismissBtn() {
        mPhotoButton.setVisibility(View.GONE);
        mSignButton.setVisibility(View.GONE);
        qifengButton.setVisibility(View.GONE);
        batchButton.setVisibility(View.GONE);
        overBatchBtn.setVisibility(View.GONE);
        mCompleteButton.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
    }

    /**
     * Upload pipeline: getSaveFile writes imageData to a file, the image is decoded, rotated by 0
     * and written back, then Luban compresses it into a .nomedia folder. The result is
     * base64-encoded, wrapped with the seal and apply data, turned into JSON and sent by
     * postPhoto. A failed JSON step retakes the photo; a failed compression or encoding resets the
     * round.
     */
    private void savePhoto() {
        AsyncTaskUtils.getSaveFile(loadingView, imageData, new FileCallback() {
            @Override
            public void getResult(boolean flag, String photoPath) {
                if (flag) {
                    // rotate the captured image and write it back to the same path
                    BitmapSaver.saveBitmap(BitmapSaver.rotateBitmap(0, BitmapFactory.decodeFile(photoPath)), photoPath);
                    //压缩
                    Luban.with(CameraZgjActivity1.this).load(photoPath).ignoreBy(2048).setTargetDir(Constants.cameraPath + File.separator + ".nomedia")
                            .filter(new CompressionPredicate() { @Override
                                public boolean apply(String path) {
                                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                }
                            }).setCompressListener(new OnCompressListener() { @Override
                                public void onStart() {
                                    loadingView.show();
                                }

                                @Override
                                public void onSuccess(File file) {
                                    dimissDialog();
                                    AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                                    //上传
                                    String suffixName = file.getName().substring(file.getName().indexOf(".") + 1);
                                    AsyncTaskUtils.fileToBase(loadingView, file, new AsyncTaskUtils.GetBase64String() {
                                        @Override
                                        public void getResult(boolean flag, String base64Str) {
                                            if (flag) {
                                                List<AndroidToJsListBean.DataBean> fileList = new ArrayList<>();
                                                //参数
                                                AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean(isFrontTakePhoto, suffixName, file.getName(), base64Str);
                                                dataBean.setApplyCode(applyCode);
                                                dataBean.setReplenishState(replenishState);
                                                dataBean.setSealId(sealId);
                                                dataBean.setSealName(sealName);
                                                dataBean.setReplenishCode(signJsToBean.getParamObj().getReplenishCode());
                                                fileList.add(dataBean);
                                                AsyncTaskUtils.beanToJSON(loadingView, fileList, new AsyncTaskUtils.GetBase64String() {
                                                    @Override
                                                    public void getResult(boolean flag, String str) {
                                                        if (flag) {
                                                            postPhoto(str);
                                                        } else {
                                                            ToastUtil.show(CameraZgjActivity1.this, str + "," + getString(R.string.lab_reshoot));
                                                            cancleSignPhoto();
                                                        }

                                                    }
                                                });

                                            } else {
                                                ToastUtil.show(CameraZgjActivity1.this, R.string.lab_photo_exception);
                                                cancleSavePhoto();
                                            }

                                        }
                                    });
                                }

                                @Override
                                public void onError(Throwable e) {
                                    dimissDialog();
                                    ToastUtil.show(CameraZgjActivity1.this, R.string.lab_photo_exception);
                                    cancleSavePhoto();
                                }
                            }).launch();

                } else {
                    // When the file could not be written, only the dialog is closed and a toast
                    // shown.
                    dimissDialog();
                    ToastUtil.show(CameraZgjActivity1.this, R.string.lab_photo_exception);
                }
            }
        });
    }


    /**
     * Background timeout: counts one-second sleeps until stopTime is set. After 60 of them it
     * sends stampBefore_fail to timeHandler, whose handling sets stopTime and so ends the loop. An
     * interrupt is caught and the count goes on.
     */
    public void startTime() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int time = 0;
                while (time <= 60 && !stopTime) {
                    try {
                        if (time == 60) {
                            Message message = new Message();
                            message.what = stampBefore_fail;
                            timeHandler.sendMessage(message);
                        } else {
                            Thread.sleep(1000);
                            time++;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Disconnects the device and stops location, then unregisters the receiver registered in
     * onCreate and releases the camera. Clearing all mHandler messages also drops a pending focus
     * fallback; clearSocket closes any remote-confirmation socket.
     */
    @Override
    protected void onDestroy() {
        TTCBLEManage.getInstance().disConnectDevice();
        LocationUtils.getInstance().destoryLocation();
        unregisterReceiver(toSignReceiver);
        if (mCamera != null) {
            mCamera.release();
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
     * Shows the support label and the cross-page button only when isCanQifengSign is true;
     * updateCountAfter clears that flag on code "-2".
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
     * With isAuto true and batch signing not allowed, the batch button is hidden and the normal
     * sign button shown. With batch signing allowed, only the batch button shows (and only when
     * isAuto). In prepare mode, while isOverSign is set, the normal sign button is shown
     * regardless.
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
        if (isPrepareTakePhoto && isOverSign) {
            mSignButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retake path for a post-seal photo: restarts the preview and shows only the photo button, so
     * the user must take that photo again. isOverSign is left false, so cancelling the next
     * confirmation retakes again.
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
        isTakePhoto = false;
    }

    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent on this action closes the dialog and stops the timeout thread.
            dimissDialog();
            String signFlag = intent.getStringExtra("ZGJ_function_sign_flag");
            stopTime = true;
            // "-100" broadcasts an exit failure and finishes with no result; any other flag resets
            // the round and shows a network toast.
            if ("-100".equals(signFlag)) {//取消
                Intent finshintent = new Intent();
                finshintent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                finshintent.putExtra("ZGJ_flag", false);
                finshintent.putExtra("ZGJ_flag_type", 0);
                finshintent.putExtra("ZGJ_flag_mesaage", getString(R.string.lab_exit_seal));
                sendBroadcast(finshintent);
                CameraZgjActivity1.this.finish();
            } else {
                cancleSavePhoto();
                ToastUtil.show(CameraZgjActivity1.this, R.string.lab_network_failed);
            }

        }
    }

    /**
     * Shown when the seal is not connected. The cancel label and action depend on isFirstSign:
     * before the first sign it broadcasts an exit and finishes, afterwards it finishes with
     * KEY_IMAGE_FLAG true. The other button calls connection().
     */
    private void showOverSign() {
        String resetStr = isFirstSign ? getString(R.string.lab_ret_seal) : getString(R.string.lab_closing_stamp);
        showAlert = new AlertView(getString(R.string.lable_tttt), getString(R.string.lab_dev_close_ble_is_open), resetStr,
                null, new String[]{getString(R.string.lab_reconnect)}, CameraZgjActivity1.this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == AlertView.CANCELPOSITION) {
                    if (isFirstSign) {
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", false);
                        intent.putExtra("ZGJ_flag_type", 0);
                        intent.putExtra("ZGJ_flag_mesaage", getString(R.string.lab_exit_seal));
                        sendBroadcast(intent);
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
     * Sends command 0 and stores the outcome in linkBlueConnection, which every sign button checks
     * before starting.
     */
    private void connection() {
        AsyncTaskUtils.toZGJControl(loadingView, 0, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {
                RequestConfiger.linkBlueConnection = flag;
                ToastUtil.show(CameraZgjActivity1.this, flag ? R.string.lable_conn_success : R.string.lable_conn_failure);
                dismissDialog();
            }
        });
    }


    /**
     * Sends the upload JSON. Response code "0" builds a DataBean from the returned data URL,
     * stores the web-layer result in RequestConfiger.photoOneMore, broadcasts type 5, adds a
     * placeholder to dataBeanList and resets. Any other code, a parse error (for example a missing
     * "code" or "msg" key) or a network failure opens the retry dialog.
     */
    private void postPhoto(final String json) {
        Logger.e("postPhoto:" + json);
        OkhttpUtils.toHttpSend(this, uploadUrl, json, token, loadingView, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (code.equals("0")) {
                        isOverSign = true;
                        Logger.e("===========上传成功=========" + photoSucCount);
                        AndroidToJsListBean.DataBean dataBean1 = new AndroidToJsListBean.DataBean();
                        String data = jsonObject.getString("data");
                        dataBean1.setImgUrl(data);
                        dataBean1.setSuffixName(FileUtil.getFileSuffixFromFileName(data));
                        // The seal code is set only when it is non-empty.
                        if (!StringUtils.isEmptyString(sealCode)) {
                            dataBean1.setSealCode(sealCode);
                        }
                        dataBean1.setSealName(sealName);
                        dataBean1.setFileNameType(isFrontTakePhoto);
                        RequestConfiger.photoOneMore = JsToUtils.androidToJs("0", "", dataBean1);
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);//拍照上传成功
                        sendBroadcast(intent);
                        dataBeanList.add(new AndroidToJsListBean.DataBean(isFrontTakePhoto, "", "", ""));
                        cancleSavePhoto();

                    } else {
                        ToastUtil.show(CameraZgjActivity1.this, msg);
                        againShowCommit(json);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraZgjActivity1.this, e + "");
                    againShowCommit(json);
                }
            }

            @Override
            public void onFailure(String str) {
                againShowCommit(json);
            }
        });
    }

    private void againShowCommit(final String json) {
        // The dialog is built once, and its retry button posts the JSON of the latest failed
        // upload.
        againJson = json;
        if (againShow == null) {
            againShow = new AlertView(getString(R.string.lab_upload_notif), getString(R.string.lab_upload_error), null, null,
                    new String[]{getString(R.string.lab_rec_upload)}, CameraZgjActivity1.this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position != AlertView.CANCELPOSITION) {
                        postPhoto(againJson);
                        againShow.dismiss();
                    }
                }
            });
        }
        // If the dialog is still showing, it is shown again after 1500 ms instead of at once.
        if (againShow.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    againShow.show();
                }
            }, 1500);
        } else {
            againShow.show();
        }
    }

    /**
     * Asks for remote confirmation first when it is required, otherwise updates the seal count.
     */
    public void toUpdateSealCount(final int signingType, final int inkAmount, final int state, final boolean isLoading, final boolean isBl) {
        // Only the first call of a sign has isBl true. toRemoteConfirm and initSignSocket call
        // back with isBl false, so the second pass goes straight to the update, e.g.
        // (0,0,0,true,true) → check → (0,0,0,true,false) → toRequestUpdate. The signingType
        // parameter is sent with the request, while updateCountAfter reads the field.
        if (isBl & isLoading && isRemoteConfirmSign) {
            if (RequestConfiger.linkBlueConnection)
                toRemoteConfirm(signingType);
            else
                showOverSign();
        } else {
            toRequestUpdate(signingType, inkAmount, state, isLoading, new UpdateCountListener() {
                @Override
                public void updateCountResult(boolean flag, String message) {
                    updateCountAfter(flag, message);
                }
            });
        }
    }

    /**
     * On a JSON response with code "0", it counts the use and moves on to the device step.
     * Example: usedTimes 10 and userTime 5 become 11 used and 4 left after the first success. Type
     * 1 goes to toQifengSeal or toQifengSealAuto by isAuto, and types 0 and 2 go to toSeal.
     */
    private void updateCountAfter(boolean flag, String message) {
        if (flag) {
            ParsingBean2 parsingBean = GsonHelper.getInstance().json2Bean(message, ParsingBean2.class);
            if (parsingBean.getCode().equals("0")) {
                userdSignNumber++;
                tvUsedNumber.setText((usedTimes + userdSignNumber) + "");
                userTime--;
                tvAvailableNumber.setText(userTime + "");
                if (signingType == 1) {
                    // A type-1 update with cross-page signing disabled goes no further here.
                    if (isCanQifengSign) {
                        if (isAuto) {
                            toQifengSeal();
                        } else {
                            toQifengSealAuto();
                        }
                    }
                } else if (signingType == 0 || signingType == 2
                ) {
                    toSeal();
                }
            } else if (parsingBean.getCode().equals("-2")) {
                isCanQifengSign = false;
                cancleSavePhoto();
                ToastUtil.show(this, R.string.lab_seal_not_crevice);
            } else {
                ToastUtil.show(this, parsingBean.getMsg());
                cancleSavePhoto();
            }
        } else {
            // A transport failure whose message is "401" ends the session through tokenCancel; any
            // other failure shows the message and resets.
            if (message.equals("401")) {
                tokenCancel();
            } else {
                ToastUtil.show(this, message);
                Logger.e("updateCountAfter：" + message);
                cancleSavePhoto();
            }
        }
    }

    /**
     * Acts on the remote-auth answer. "0" goes straight to the count update. "1" resets the
     * waiting time, sends a mobile notice, and on success opens the waiting dialog and socket. "2"
     * opens the dialog and socket directly, and "-1" shows the lock dialog. Other answers are not
     * handled here.
     */
    private void toRemoteConfirm(final int signingType) {
        RemoteConfirmUtils.toCheckRemoteAuth(this, token, updateSealCountId, loadingView, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean flag, String message) {
                if (flag) {
                    if (message.equals("0")) {
                        toUpdateSealCount(signingType, 0, 0, true, false);
                    } else if (message.equals("1")) {
                        BaseData.waiting_dialog_time = BaseData.waiting_dialog_time_default;
                        RemoteConfirmUtils.toMobileNotice(CameraZgjActivity1.this, signingType, token, updateSealCountId, loadingView, new RemoteConfirmUtils.RemoteResult() {
                            @Override
                            public void getResult(boolean flag, String message) {
                                if (flag) {
                                    showWaitingTimeDialog();
                                    initSignSocket(signingType);
                                } else {
                                    if (message.equals("401")) {
                                        tokenCancel();
                                    } else {
                                        cancleSavePhoto();
                                        tvCameraTip.setText(message);
                                    }
                                }
                            }
                        }, sealId);
                    } else if (message.equals("2")) {
                        showWaitingTimeDialog();
                        initSignSocket(signingType);
                    } else if (message.equals("-1")) {
                        showLockTimeDialog();
                    }
                } else {
                    if (message.equals("401")) {
                        tokenCancel();
                    } else {
                        cancleSavePhoto();
                        tvCameraTip.setText(message);
                    }
                }
            }
        }, sealId);
    }

    /**
     * Waiting dialog naming remoteUserName. Its positive button or a type of 0 cancels the wait.
     * When needLockCheck is set, the cancel is first sent to the server; the dialog is then
     * closed, the socket cleared and the round reset in either case.
     */
    private void showWaitingTimeDialog() {
        waitSignDialog = AlertDialogManager.showWaitingSignDialog(this, getString(R.string.lab_await) + "'" + remoteUserName + "'" + getString(R.string.lab_confirming), new AlertDialogManager.setWaitingDialogListener() {
            @Override
            public void getResult(int type, String message) {
                if (type == DialogInterface.BUTTON_POSITIVE || type == 0) {
                    if (WisdomApplication.getInstance().needLockCheck)
                        RemoteConfirmUtils.cancelMobileNotice(CameraZgjActivity1.this, updateSealCountId, token, loadingView, new RemoteConfirmUtils.RemoteResult() {
                            @Override
                            public void getResult(boolean flag, String message) {
                                waitSignDialog.dismiss();
                                clearSocket();
                                if (flag) {
                                    cancleSavePhoto();
                                } else {
                                    ToastUtil.show(CameraZgjActivity1.this, "2131689549" + message);
                                    cancleSavePhoto();
                                }
                            }
                        }, sealId);
                    else {
                        waitSignDialog.dismiss();
                        clearSocket();
                        cancleSavePhoto();
                    }
                }
            }
        });

    }

    /**
     * Lock dialog using BaseData.waiting_dialog_time. Negative or 0 retakes through
     * cancleSignPhoto; positive broadcasts termination and finishes.
     */
    private void showLockTimeDialog() {
        waitSignDialog = AlertDialogManager.showLockSignDialog(this, BaseData.waiting_dialog_time, new AlertDialogManager.setWaitingDialogListener() {
            @Override
            public void getResult(int type, String message) {
                waitSignDialog.dismiss();
                if (type == DialogInterface.BUTTON_NEGATIVE || type == 0) {
                    waitSignDialog.dismiss();
                    cancleSignPhoto();
                } else if (type == DialogInterface.BUTTON_POSITIVE) {
                    Intent stopintent = new Intent();
                    stopintent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                    stopintent.putExtra("ZGJ_flag", false);
                    stopintent.putExtra("ZGJ_flag_type", 0);
                    stopintent.putExtra("ZGJ_flag_mesaage", getString(R.string.lab_termination_seal));
                    sendBroadcast(stopintent);
                    finish();
                }
            }
        });
    }

    /**
     * Posted rather than called directly, so the AsyncTaskUtils dialog is closed on the next pass
     * of the main loop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mHandler.sendEmptyMessage(MSG_DIMISS_DIALOG);
    }

    /**
     * Handles socket events while waiting for remote approval. 0 keeps the socket. 1 (approved)
     * closes it and continues with isBl false, or asks to reconnect when not connected. -1 offers
     * termination or a full new check with isBl true. -2 and -3 close the dialog, reset and show
     * the message.
     */
    private void initSignSocket(final int signingType) {
        RemoteConfirmUtils.socketMobileNotice(this, webSocketUrl, updateSealCountId, new RemoteConfirmUtils.RemoteSocketResult() {
            @Override
            public void getResult(int result, WebSocket webSocket, String message) {
                if (result == 0) {
                    remoteSocket = webSocket;
                } else if (result == 1) {
                    waitSignDialog.dismiss();
                    clearSocket();
                    if (RequestConfiger.linkBlueConnection) {
                        toUpdateSealCount(signingType, 0, 0, true, false);
                    } else
                        showOverSign();
                } else if (result == -1) {
                    waitSignDialog.dismiss();
                    clearSocket();
                    cancleSavePhoto();
                    tvCameraTip.setText(message);
                    AlertUtils.showAlertMsg(CameraZgjActivity1.this, getString(R.string.lable_tttt), getString(R.string.lab_remote_stamp_reauthorization),
                            getString(R.string.lab_termination_seal),
                            getString(R.string.lab_reauthorization),
                            AlertView.Style.Alert, new AlertUtils.AlertResult() {
                        @Override
                        public void getResult(int position) {
                            if (position == AlertView.CANCELPOSITION) {
                                Intent intent = new Intent();
                                intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                intent.putExtra("ZGJ_flag", false);
                                intent.putExtra("ZGJ_flag_type", 0);
                                intent.putExtra("ZGJ_flag_mesaage", getString(R.string.lab_termination_seal));
                                sendBroadcast(intent);
                                finish();
                            } else {
                                toUpdateSealCount(signingType, 0, 0, true, true);
                            }
                        }
                    });
                } else if (result == -2 || result == -3) {
                    waitSignDialog.dismiss();
                    cancleSavePhoto();
                    tvCameraTip.setText(message);
                }
            }
        });
    }

    /**
     * Leaves with KEY_IMAGE_FLAG false after the server rejected the token (message "401").
     */
    private void tokenCancel() {
        ToastUtil.show(this, R.string.lab_account_leaked);
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_FLAG, false);
        setResult(Activity.RESULT_OK, intent);
        CameraZgjActivity1.this.finish();
    }

    /**
     * Cancels the socket and sets the field to null, so later calls do nothing.
     */
    private void clearSocket() {
        if (remoteSocket != null) {
            remoteSocket.cancel();
            remoteSocket = null;
        }
    }

    /**
     * Sends command -1, then marks the device disconnected and finishes, whatever the result.
     */
    private void finishSign() {
        AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
            @Override
            public void getResult(boolean issuccess, ZGJBean bean) {
                RequestConfiger.linkBlueConnection = false;
                finish();
            }
        });
    }

    /**
     * Consumes the back key so the hardware button does nothing; the session can only be left
     * through the on-screen buttons and dialogs. Other keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep it alive.
     * Messages are ignored once it has been collected, and only MSG_DIMISS_DIALOG is handled.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CameraZgjActivity1> mActivity;

        public MyHandler(CameraZgjActivity1 activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CameraZgjActivity1 activity = mActivity.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case MSG_DIMISS_DIALOG:
                    AsyncTaskUtils.dismissDialog();
                    break;
            }

        }
    }
}
