/*
 * Drives a camera-equipped seal-control device through three stamping flows: single, cross-page
 * (recorded on video) and batch. It also captures and uploads photo or video evidence of the
 * stamped document. Button clicks set signingType and sealFlag, check use counts and authorisation
 * through startSign and handleSignResult, then send numbered control commands through
 * AsyncTaskUtils.toZGJControl. Device results come back through handBack or autoStamp and are
 * routed by dispatchSignResult. Button visibility comes from SignModelBean values posted to the
 * CameraSignModel LiveData, whose observer in initView rebuilds the button set, and resetUi
 * returns everything to idle. Results reach the web page through broadcasts and JsToUtils, and
 * requestFinish and finishSign send device command -1 before finish().
 */
package com.fenmevo.wisdomseal.activity.sign;

import app.IdRes;
import app.LayoutRes;
import app.ResultCallback;
import app.StyleRes;

import callback.FileCallback;

import com.fenmevo.wisdomseal.data.BaseData;
import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;

import logging.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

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
import com.fenmevo.wisdomseal.utils.OkhttpUtils;
import com.fenmevo.wisdomseal.utils.RemoteConfirmUtils;
import com.fenmevo.wisdomseal.utils.TimeUtils;
import com.fenmevo.wisdomseal.view.CircleBarView;
import com.fenmevo.wisdomseal.view.SignDialogUtil;
import com.fenmevo.wisdomseal.view.alert.AlertViewLand;
import com.ble.utils.ToastUtil;
import com.google.gson.Gson;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.UseSealListen;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 印控仪盖章界面（普通、骑缝、批量盖章及拍照存证）
 */
public class ZYCameraAutoPlatformActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Upload endpoint for photo evidence, read from the page parameters; the photo button refuses
     * to work unless this contains "http".
     */
    private String uploadUrl2;
    /**
     * Chooses what the photo-confirm cancel button does: true returns to idle, false resumes the
     * preview for another shot. showPhotoConfirm sets it false for manual shots when fileNameType
     * is false; it is set back to true after a photo is encoded and on a seal switch.
     */
    private boolean shouldReturn = true;
    /**
     * Seconds allowed for a manual cross-page stamp. It feeds the on-screen countdown and is
     * passed to AsyncTaskUtils.setSignTime before recording, and initData overwrites it from the
     * page parameters.
     */
    private int crossTime = 8;
    /**
     * Remaining allowed stamps. A page value of -99 is turned into 40000 by updateSealInfo and
     * shown as unlimited, and handleSignResult decrements it for single and cross stamps.
     */
    private int useTimes = 0;
    /**
     * True when the page asks for the unsigned document to be photographed first; initSignMode
     * uses it to pick the title and tip.
     */
    private boolean photoGraph = false;
    /**
     * Allows the cross-stamp button; handleSignResult turns it off for this screen when the server
     * answers -2.
     */
    private boolean ifCross = false;
    /**
     * Batch mode: the batch button replaces the single-stamp button and photos are forced to
     * manual. A server answer of -3 turns it off.
     */
    private boolean longRangeSign = false;
    /**
     * When true, starting a sign first goes through checkRemoteAuth before the count request.
     */
    private boolean remotePush = false;
    /**
     * Shows the back-to-pending button on every button refresh.
     */
    private boolean ifPause = false;
    /**
     * Shows the auto/manual photo choice.
     */
    private boolean cameraSwitch = false;
    /**
     * True means the post-sign photo is taken automatically from a preview frame. It starts from
     * the page's defaultCamera value "2" and is re-read from the auto radio in lockUiForSign.
     */
    private boolean autoCamera = true;
    /**
     * Copied unchanged into every uploaded photo record.
     */
    private String replenishState4;
    /**
     * Makes the manual-device cross stamp use control 13 instead of 6.
     */
    private boolean infraredCrossSign = false;
    /**
     * Stays true until the first successful stamp. After that, the disconnect and connect-failure
     * dialogs offer an end-signing exit with result true instead of a plain return.
     */
    private boolean canReturn = true;
    private boolean signFirst = true;
    private int userSignNumber = 0;// 该章盖的次数
    /**
     * Used count the page or seal data reported before this session. The display adds
     * userSignNumber to it, and updateSignNumber sends their sum.
     */
    private int lastUsedTimes = 0;
    /**
     * Shared by the autoStamp (200 ms) and handBack (800 ms) debounce checks, so a callback of
     * either kind can suppress the other within its window; applySeal clears it to 0.
     */
    private long lastClickTime = 0L;//上次盖章回调时间

    //其他变量
    private Camera camera;
    private CameraVideoPreviewlands videoPreview;
    /**
     * Set by the timeout handler and by the sign broadcast receiver; applySeal clears it.
     */
    private boolean responseTimeout = false;//响应超时
    private int timeoutMessageId = 1001;
    /**
     * Acts only on messages whose what equals timeoutMessageId: it hides the waiting dialog, flags
     * the timeout and returns the UI to idle with a network toast.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == timeoutMessageId) {
                dismissWaitingDialog();
                responseTimeout = true;
                resetUi();
                ToastUtil.show(ZYCameraAutoPlatformActivity.this, "响应超时，请检查网络");
            }
        }
    };

    //布局变量
    private LinearLayout toSignButton, toQifengSignButton, toBatchSignButton, completeButton, takePhotoButton, toBatchSignOverButton;
    private LinearLayout takePhotoOkButton, takePhotoCancelButton;
    private Button signBackButton;             // 返回底部菜单
    public FrameLayout cameraPreviewLayout;
    private RelativeLayout sealFrameView, cameraTipLayout;
    private TextView usedNumberText;
    private TextView sealNameText;
    private TextView remainNumberText;
    private TextView cameraTipText;
    private TextView platformTitle;
    private RadioButton autoPhotoRadio, manualPhotoRadio, a4PhotoRadio, a3PhotoRadio, showFrameRadio, hiddenFrameRadio;
    private View functionLayout, photoLayout, takePhotoLayout, switchView;
    private LinearLayout takePhotoModelLayout, takePhotoSizeLayout, sealFrameLayout;
    private TextView takePhotoHint;
    private TextView extraText;
    private CircleBarView progressBar;

    //其他变量
    private String signId;
    /**
     * Remote-confirmation socket address, and the approver name shown in the waiting dialog.
     */
    private String webSocketUrl, remoteUserName, ownerCode;

    /**
     * 判断手机确认用印
     */
    private WebSocket webSocket;
    /**
     * Taken from the isAuto intent extra and replaced by the selected seal's isZGJAuto on a
     * switch. It picks different control codes throughout (21 or 14 to start a batch, 22 or 15 to
     * end one) and makes notifyDevice do nothing.
     */
    public boolean autoMode = false;//是否为自动印控仪
    /**
     * Current remote-wait or lock dialog; the socket and dialog callbacks dismiss it through this
     * reference.
     */
    private AlertDialog waitingDialog = null;

    /**
     * Kept as fields so showReuploadDialog can check whether its alert is still showing before
     * building another.
     */
    private AlertViewLand exitAlert, reuploadAlert, connectAlert = null;//确认退出Alert
    private ZGJToSignBroadcastReceiver signReceiver;
    private int useTimesDefault = 0;
    private boolean batchEnded = false;
    private boolean batchPaused = false;
    /**
     * Handler for the activity's own messages 8 to 14; onStop removes everything queued on it.
     */
    private WeakActivityHandler mHandler;
    /**
     * Counts failed unchecked count syncs. handleSignResult stops the batch once it exceeds 2 and
     * clears it when a checked request succeeds.
     */
    private int failCount = 0;

    /**
     * Gets a placeholder entry for each successful photo or video upload; resetUi only reads its
     * size to decide whether sign buttons appear before any stamp.
     */
    List photoList;
    List photoQueue = new ArrayList<>();
    /**
     * Raw bytes of the last preview frame, filled by takeAutoPhoto and consumed by processPhoto;
     * each path back to idle or to the preview sets it to null.
     */
    byte[] photoData;
    private CameraSignModel signModel;//控制界面按钮显示

    /**
     * Order matters. Views must be found before initData writes to them and before the device
     * callbacks from initSealListener can touch them, and mHandler is created first because later
     * steps post to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_platform_camre_auto_layout1);
        // isAuto selects auto-device control codes until a seal switch overrides it.
        autoMode = getIntent().getBooleanExtra("isAuto", false);
        mHandler = new WeakActivityHandler(this);
        Logger.info("===============" + getClass().getSimpleName() + "================：" + autoMode);
        initView();
        initData();
        initSealListener();
        registSignReceiver();
        initListener();
    }


    @Override
    protected void onDestroy() {
        // The camera is released before the receiver and socket are torn down; onPause also
        // releases it, so camera may already be null here.
        releaseCamera();
        if (null != signReceiver) {
            this.unregisterReceiver(signReceiver);
        }
        cancelWebSocket();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissLoadingDialog();
        // The camera is released on every pause and reopened in onResume, so it is not held while
        // this screen is in the background.
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh preview view is built for every new Camera instance, because the old view holds
        // the camera released in onPause.
        synchronized (this) {
            try {
                // Opens camera 0 and replaces the previous preview view. If that fails, the activity
                // finishes because the screen can't work without a preview.
                camera = Camera.open(0);
                // Removing the old view before adding the new one keeps a single preview in the
                // layout.
                if (videoPreview != null) {
                    cameraPreviewLayout.removeView(videoPreview);
                }
                videoPreview = new CameraVideoPreviewlands(ZYCameraAutoPlatformActivity.this, camera, cameraPreviewLayout);
                cameraPreviewLayout.addView(videoPreview);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != mHandler) {
            // Clearing all queued messages means a pending finish (8), reconnect (12, 14) or
            // device notify (13) posted before the stop never runs.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void initListener() {
        completeButton.setOnClickListener(this);
        toSignButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        takePhotoOkButton.setOnClickListener(this);
        takePhotoCancelButton.setOnClickListener(this);
        toQifengSignButton.setOnClickListener(this);
        toBatchSignButton.setOnClickListener(this);
        signBackButton.setOnClickListener(this);
        toBatchSignOverButton.setOnClickListener(this);
    }

    private void registSignReceiver() {
        signReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // this app reach it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(signReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(signReceiver, filter);
        }
    }

    private void initView() {
        //初始化文本数据展示控件
        sealNameText = findViewById(IdRes.tv_sealName);
        switchView = findViewById(IdRes.to_switch);
        extraText = findViewById(IdRes.tv_ddd);
        completeButton = findViewById(IdRes.complete_button);
        cameraPreviewLayout = findViewById(IdRes.camera_preview_layout);
        sealFrameView = findViewById(IdRes.relat_seal_frame_a3);
        functionLayout = findViewById(IdRes.lin_funtion);
        photoLayout = findViewById(IdRes.ll_photo_layout);
        takePhotoLayout = findViewById(IdRes.take_photo_layout);
        takePhotoButton = findViewById(IdRes.take_photo_button);
        takePhotoHint = findViewById(IdRes.tv_take_photo_hint);
        takePhotoModelLayout = findViewById(IdRes.lin_platform_take_photo_model);
        takePhotoSizeLayout = findViewById(IdRes.lin_platform_take_photo_size);
        sealFrameLayout = findViewById(IdRes.lin_platform_seal_frame);
        toSignButton = findViewById(IdRes.to_sign_button);
        toQifengSignButton = findViewById(IdRes.to_qifeng_sign_button);
        toBatchSignButton = findViewById(IdRes.to_batch_sign_button);
        signBackButton = findViewById(IdRes.btn_sign_back);
        toBatchSignOverButton = findViewById(IdRes.to_batch_sign_over_button);
        takePhotoCancelButton = findViewById(IdRes.btn_take_photo_cancel);
        takePhotoOkButton = findViewById(IdRes.btn_take_photo_ok);
        cameraTipLayout = findViewById(IdRes.camera_tip);
        cameraTipText = findViewById(IdRes.camera_tip_tv);
        platformTitle = findViewById(IdRes.tv_plat_title);
        remainNumberText = findViewById(IdRes.tv_plat_remain_number);
        usedNumberText = findViewById(IdRes.tv_plat_used_number);
        autoPhotoRadio = findViewById(IdRes.rb_auto_take_photo);
        manualPhotoRadio = findViewById(IdRes.rb_manual_take_photo);
        a4PhotoRadio = findViewById(IdRes.rb_a4_take_photo);
        a3PhotoRadio = findViewById(IdRes.rb_a3_take_photo);
        showFrameRadio = findViewById(IdRes.rb_show_frame);
        hiddenFrameRadio = findViewById(IdRes.rb_hidden_frame);
        // ViewModelProviders ties CameraSignModel to this activity, and every button visibility
        // change in this class goes through its LiveData.
        signModel = ViewModelProviders.of(this).get(CameraSignModel.class);
        signModel.getSignModelData().observe(this, modelBean -> {
            // The observer starts from all function buttons hidden and re-enables them from the
            // bean, so each posted bean fully describes that set; when allShow is false they all
            // stay hidden.
            hideAllButtons();
            if (modelBean.getAllShow()) {
                if (modelBean.getShowPhotoBtn()) {
                    takePhotoButton.setVisibility(View.VISIBLE);
                } else {
                    takePhotoButton.setVisibility(View.GONE);
                }

                // The confirm bar and the normal photo area swap places. The paper-size radios are
                // locked while a shot waits for confirmation and unlocked otherwise.
                if (modelBean.getShowPhotoConfirmBtn()) {
                    takePhotoLayout.setVisibility(View.VISIBLE);
                    photoLayout.setVisibility(View.GONE);
                    a4PhotoRadio.setClickable(false);
                    a3PhotoRadio.setClickable(false);
                } else {
                    a4PhotoRadio.setClickable(true);
                    a3PhotoRadio.setClickable(true);
                    takePhotoLayout.setVisibility(View.GONE);
                    photoLayout.setVisibility(View.VISIBLE);
                }

                if (modelBean.getShowSignFunctionBtn()) {
                    // The cross, single and batch buttons follow ifCross and longRangeSign, which
                    // handleSignResult may turn off when the server rejects those modes.
                    updateSwitchVisibility();
                    updateSignButtons();

                    // The finish button appears only after at least one stamp in this session.
                    if (userSignNumber > 0) {
                        completeButton.setVisibility(View.VISIBLE);
                    } else {
                        completeButton.setVisibility(View.GONE);
                    }
                } else {
                    toSignButton.setVisibility(View.GONE);
                    toQifengSignButton.setVisibility(View.GONE);
                    toBatchSignButton.setVisibility(View.GONE);
                    toBatchSignOverButton.setVisibility(View.GONE);
                }

                // The back-to-pending button depends on the ifPause page parameter alone.
                if (ifPause) {
                    signBackButton.setVisibility(View.VISIBLE);
                } else {
                    signBackButton.setVisibility(View.GONE);
                }
            }
        });
        switchView.setOnClickListener(this);
    }

    private void initData() {
        //标记当前可用
        RequestConfiger.linkBlueConnection = true;

        //获取H5参数
        uploadUrl2 = WisdomApplication.jsToBean.getParamObj().getUploadUrl();
        // All sign parameters come from the shared WisdomApplication.jsToBean, filled by the web
        // page before this activity starts.
        uploadVideoUrl = WisdomApplication.jsToBean.getParamObj().getUploadVideo();
        url = WisdomApplication.jsToBean.getParamObj().getUrl();
        signId = WisdomApplication.jsToBean.getParamObj().getId();
        webSocketUrl = WisdomApplication.jsToBean.getParamObj().getWebSocketUrl();
        remoteUserName = WisdomApplication.jsToBean.getParamObj().getRemoteUserName();
        useTimes = WisdomApplication.jsToBean.getParamObj().getUseTimes();
        lastUsedTimes = WisdomApplication.jsToBean.getParamObj().getUsedTimes();
        replenishState4 = WisdomApplication.jsToBean.getParamObj().getReplenishState();
        // Each flag is true only for the exact string compared here ("1", or "2" for the camera
        // default); any other value gives false.
        photoGraph = WisdomApplication.jsToBean.getParamObj().getPhotoGraph().equals("1");
        autoCamera = WisdomApplication.jsToBean.getParamObj().getDefaultCamera().equals("2");
        infraredCrossSign = WisdomApplication.jsToBean.getParamObj().getInfraredCrossSign().equals("1");
        cameraSwitch = WisdomApplication.jsToBean.getParamObj().getCameraSwicth().equals("1");
        ifCross = WisdomApplication.jsToBean.getParamObj().getIfCross().equals("1");
        longRangeSign = WisdomApplication.jsToBean.getParamObj().getLongRangeSign().equals("1");
        remotePush = WisdomApplication.jsToBean.getParamObj().getRemotePush().equals("1");
        ifPause = WisdomApplication.jsToBean.getParamObj().getIfPause().equals("1");

        crossTime = WisdomApplication.jsToBean.getParamObj().getCrossTime();

        ownerCode = WisdomApplication.jsToBean.getParamObj().getOwnerCode();
        // A local reference is kept because onSignCompleted and processPhoto read jsToBean
        // directly.
        jsToBean = WisdomApplication.jsToBean;
        // Listeners are attached before updateSealInfo, whose initSignMode changes radio states.
        infraredCrossSignRadioListener();
        showFrameRadioListener();
        updateSealInfo();
    }


    /**
     * A3 拍摄尺寸切换时控制方框选项
     */
    private void infraredCrossSignRadioListener() {

        // On every A3 toggle, A3 mode is passed to the preview. Leaving A3 forces the frame to
        // hidden and disables the show-frame option, so the frame can only be shown with A3.
        a3PhotoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                videoPreview.setA3Mode(isChecked);
                if (isChecked) {
                    showFrameRadio.setClickable(true);
                } else {
                    showFrameRadio.setClickable(false);
                    showFrameRadio.setChecked(false);
                    hiddenFrameRadio.setChecked(true);
                }
            }
        });

    }

    private void showFrameRadioListener() {
        // Only toggles the overlay frame view; the A3 listener enables or disables the option
        // itself.
        showFrameRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sealFrameView.setVisibility(View.VISIBLE);
                } else {//隐藏方框
                    sealFrameView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 刷新印章信息及次数
     */
    private void updateSealInfo() {
        // -99 from the page means unlimited. It becomes 40000 so the count comparisons keep
        // working; for example, autoStamp would allow 40000 stamps before ending a batch.
        if (useTimes == -99) {
            useTimes = 40000;
            remainNumberText.setText("无限制");
        } else {
            remainNumberText.setText("" + useTimes);
        }
        sealNameText.setText(sealName);
        usedNumberText.setText("" + lastUsedTimes);
        // A new list is made on every call, so after a seal switch resetUi no longer sees earlier
        // uploads.
        photoList = new ArrayList<>();
        // initSignMode posts the first button state, so it runs after the seal texts are set.
        initSignMode();
    }

    /**
     * 根据参数初始化标题、提示及拍照方式
     */
    private void initSignMode() {
        if (photoGraph) {
            platformTitle.setText("拍摄未盖章的文件");
            cameraTipText.setText("请对准待盖章文件");
        } else {
            // Without the pre-sign photo requirement fileNameType is false, which keeps the photo
            // button hidden in resetUi.
            fileNameType = false;
            platformTitle.setText("文件盖章");
            cameraTipText.setText("请操作按钮进行盖章");
        }
        if (cameraSwitch) {
            takePhotoModelLayout.setVisibility(View.VISIBLE);
        } else {
            takePhotoModelLayout.setVisibility(View.GONE);
        }
        // Batch mode forces manual photos and hides the auto option; otherwise the page default
        // picks the radio.
        if (longRangeSign) {
            autoPhotoRadio.setVisibility(View.GONE);
            manualPhotoRadio.setChecked(true);
        } else if (autoCamera) {
            autoPhotoRadio.setChecked(true);
        } else {
            manualPhotoRadio.setChecked(true);
        }
        // The initial state goes through postValue, so the observer applies it on the main thread
        // after the current work finishes.
        signModel.getSignModelData().postValue(new SignModelBean(true, false, true, false, Boolean.TRUE));
    }

    /**
     * 隐藏所有功能按钮
     */
    private void hideAllButtons() {
        // signBackButton and switchView are not touched here; they follow their own rules.
        toQifengSignButton.setVisibility(View.GONE);
        toSignButton.setVisibility(View.GONE);
        toBatchSignButton.setVisibility(View.GONE);
        completeButton.setVisibility(View.GONE);
        toBatchSignOverButton.setVisibility(View.GONE);
        takePhotoButton.setVisibility(View.GONE);
    }

    /**
     * 盖章时锁定拍照选项
     */
    private void lockUiForSign() {
        // The auto/manual choice is captured when signing starts, and the radios stay unclickable
        // until resetUi re-enables them.
        autoCamera = autoPhotoRadio.isChecked();
        takePhotoHint.setText("拍照");
        autoPhotoRadio.setClickable(false);
        manualPhotoRadio.setClickable(false);
        a4PhotoRadio.setClickable(false);
        a3PhotoRadio.setClickable(false);
        platformTitle.setText("文件盖章");
    }

    /**
     * 保存并返回待用印
     */
    private void returnWithResult() {
        // Sets both result and isStopBack, while the finish button sets only result; finishing
        // goes through requestFinish so the device receives command -1 first.
        Intent intent = new Intent();
        intent.putExtra("result", true);
        intent.putExtra("isStopBack", true);
        setResult(RESULT_OK, intent);
        requestFinish();
    }

    /**
     * 防止多次点击
     */
    private static final long MIN_CLICK_DELAY_TIME = 200;

    /**
     * Runs through handler message 13 after a reconnect. Manual devices get control 27 and its
     * result is ignored; auto devices skip it.
     */
    private void notifyDevice() {
        if (autoMode) {
            return;
        }
        AsyncTaskUtils.toZGJControl(27, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {

            }
        });
    }

    private void initSealListener() {
        // Installs the single use-seal listener on the shared TTCBLEManage instance, replacing
        // whatever listener was set before.
        TTCBLEManage.getInstance().setUseSealListen(new UseSealListen() {

            @Override
            public void autoStamp(String json) {
                // The counting work is posted to the UI thread because it updates views. It counts
                // only while a batch is running (signingType 2).
                Log.e(">>", "[CameraAutoPlatform] initSealDevice autoStamp " + json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (signingType == 2) {
                            long currentTime = System.currentTimeMillis();
                            // A callback within 200 ms of the previous counted one is dropped as a
                            // duplicate.
                            if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
                                Log.i(">>", "==请勿多次点击" + userSignNumber);
                                return;
                            } else {
                                lastClickTime = currentTime;
                                userSignNumber++;
                                Logger.info("userdSignNumber:" + userSignNumber);
                                Logger.info("userTime:" + useTimes);
                                Logger.info("usedTimes + userdSignNumber:" + (lastUsedTimes + userSignNumber));
                                Logger.info("RequestConfiger.isStopBatch:" + RequestConfiger.isStopBatch);
                                usedNumberText.setText("" + (lastUsedTimes + userSignNumber));

                                // Continues while this session's count is below the allowed count.
                                // With useTimes 3, stamps 1 and 2 continue (stamp 2 also syncs the
                                // server), and stamp 3 ends the batch. A stop flag set by a count
                                // sync ends it early.
                                if (userSignNumber < useTimes && !RequestConfiger.isStopBatch) {//还有次数
                                    // The server count is synced on every second stamp, and ending
                                    // the batch syncs the rest.
                                    if (userSignNumber % 2 == 0) {
                                        updateSignNumber();//更新一次服务器数据
                                    }
                                    signFirst = false;
                                    // 标记暂停了
                                    markBatchPaused();
                                } else {//没有次数了
                                    cameraTipText.setText("您的授权盖章次数已用完或已停止");
                                    Logger.info("=====================准备结束了==================");
                                    // Ending here turns off device batch mode and syncs the final
                                    // count.
                                    finishBatchSign();//结束批量用印
                                }
                            }
                        }

                    }
                });


            }

            @Override
            public void handBack(int i, String s) {
                Log.i(">>", "handBack" + i + " " + s);
                // A result within 800 ms of the last callback is ignored; the time is shared with
                // autoStamp.
                long thisTime = System.currentTimeMillis();
                if ((thisTime - lastClickTime) < 800) {
                    // 防重复操作
                    return;
                }
                lastClickTime = thisTime;
                Logger.info("盖章：" + "handBack" + ":" + i + " " + s);

                Gson gson = new Gson();
                ZGJBean callResultJsonBean = gson.fromJson(s, ZGJBean.class);
                // Only status "1" counts as success; any other status goes down the failure path.
                // An empty message gives no bean and is ignored.
                if (callResultJsonBean == null) {
                    return;
                }
                if (TextUtils.equals(callResultJsonBean.getStatus(), "1")) {
                    dispatchSignResult(true, callResultJsonBean);
                } else {
                    dispatchSignResult(false, callResultJsonBean);

                }

            }

            @Override
            public void sealIllegalUse(String s) {

            }

            @Override
            public void automaticStatic(String s) {

            }

            @Override
            public void automaticMove(String s) {

            }

            @Override
            public void tiltGive(String s) {

            }

            @Override
            public void autoLoction(String s) {

            }
        });
    }

    /**
     * 按当前盖章类型分发印控仪返回结果
     */
    private void dispatchSignResult(boolean flag, ZGJBean zgjBean) {
        // Routing runs on the UI thread. The signingType set when the flow started picks the
        // handler, so after resetUi sets it to -1, late results are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (signingType) {
                    case 0:
                        handleSignResponse(flag, zgjBean);
                        break;
                    case 1:
                        handleVideoResult(flag, zgjBean);
                        break;
                    // Batch results are only reported to the page and counted; no photo or video
                    // step follows.
                    case 2:
                        sendSignBroadcast(flag, zgjBean);
                        onSignCompleted();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // ClickTimeUtils.isFastClick returns false for a click that comes too soon; such clicks
        // are dropped with a toast before any branch runs.
        int vId = v.getId();
        if (!ClickTimeUtils.isFastClick()) {
            ToastUtil.show(ZYCameraAutoPlatformActivity.this, "请勿过快频繁操作");
            return;
        }
        if (vId == IdRes.to_switch) {//切换印章
            sendSwitchMessage();
        } else if (vId == IdRes.to_sign_button) {
            // The UI is locked even when sealFlag blocks a new sign, so a second tap during
            // signing only re-locks the radios.
            lockUiForSign();
            if (!sealFlag) {
                // linkBlueConnection is the shared connection flag; when it is false the
                // disconnect dialog offers to reconnect instead of signing.
                if (RequestConfiger.linkBlueConnection) {
                    // signingType and sealFlag are set before the async call, so a later device
                    // result is routed to handleSignResponse and further taps are ignored.
                    signingType = 0;
                    sealFlag = true;
                    loadingDialog.show();
                    // Control 11 is sent first. Only on success does startSign(0, 0, 0, true,
                    // true) run, checking remote authorisation and the left count; on failure the
                    // UI returns to idle with a placement hint.
                    AsyncTaskUtils.toZGJControl(11, new ResultCallback() {

                        @Override
                        public void getResult(boolean flag, ZGJBean zgjBean) {
                            if (flag) {
                                hideAllButtons();
                                startSign(0, 0, 0, true, true);
                            } else {
                                dismissWaitingDialog();
                                resetUi();
                                cameraTipText.setText("请将印章放置在预览区域范围内进行盖章");
                            }
                        }
                    });

                    // Buttons are hidden at once, before the async result; the failure path brings
                    // them back through resetUi.
                    hideAllButtons();
                } else {
                    showDisconnectDialog();
                }


            }
        } else if (vId == IdRes.to_qifeng_sign_button) {//骑缝盖章
            // checkUploadParams returning true stops the cross stamp before any state changes.
            if (checkUploadParams()) return;
            // Manual devices have batch mode turned off before a cross stamp; auto devices skip
            // this.
            if (!autoMode) {
                // 解除批量用印标记
                TTCBLEManage.getInstance().setBatch(false);
            }
            lockUiForSign();
            if (!sealFlag) {
                // Cross stamps use A4 only, so an A3 choice is switched back with a toast;
                // startVideoSign repeats this check.
                if (a3PhotoRadio.isChecked()) {
                    a4PhotoRadio.setChecked(true);
                    ToastUtil.show(ZYCameraAutoPlatformActivity.this, "骑缝盖章只支持a4尺寸拍摄");
                }
                if (RequestConfiger.linkBlueConnection) {
                    sealFlag = true;
                    AsyncTaskUtils.toZGJControl(11, new ResultCallback() {
                        @Override
                        public void getResult(boolean flag, ZGJBean zgjBean) {
                            if (flag) {
                                loadingDialog.show();
                                // Unlike the single stamp, signingType becomes 1 only after
                                // control 11 succeeds, just before startSign(1).
                                signingType = 1;
                                hideAllButtons();
                                cameraTipText.setText("印控仪解锁中...");
                                startSign(1, 0, 0, true, true);
                            } else {
                                cameraTipText.setText("请将印章放置在预览区域范围内");
                                resetUi();
                            }
                        }
                    });


                } else {
                    showDisconnectDialog();
                }

            }
        } else if (vId == IdRes.to_batch_sign_button) {
            if (!sealFlag) {
                if (RequestConfiger.linkBlueConnection) {
                    // Clears the shared stop flag before startBatchSignFlow, so an earlier stop
                    // does not end the new batch at once.
                    RequestConfiger.isStopBatch = false;
                    if (1 == WisdomApplication.jsToBean.getParamObj().getUseTimes()) {
                        startBatchSignFlow();
                    } else {
                        startBatchSignFlow();
                    }
                } else {
                    showDisconnectDialog();
                }


            }
        } else if (vId == IdRes.to_batch_sign_over_button) {
            // Ending a batch by hand turns off batch mode and sets signingType to 2. When
            // disconnected, the count is still synced and the user is asked to reconnect.
            TTCBLEManage.getInstance().setBatch(false);
            signingType = 2;
            if (RequestConfiger.linkBlueConnection) {
                // endBatchCover(true) does not set batchEnded.
                endBatchCover(true);
            } else {
                updateSignNumber();
                showDisconnectDialog();
            }
        } else if (vId == IdRes.take_photo_button) {
            // Rejects a missing upload URL, or one without "http", before the picture is taken.
            if (uploadUrl2 == null || !uploadUrl2.contains("http")) {
                dismissWaitingDialog();
                ToastUtil.show(this, "上传地址错误，头部未包含http或https");
                return;
            }
            if (!sealFlag) {
                takeAutoPhoto();
                // sealFlag is set after the one-shot frame callback is registered; resetUi or
                // resumeAfterCancel clears it.
                sealFlag = true;
            }
        } else if (vId == IdRes.btn_take_photo_ok) {
            // A confirmed manual shot goes straight to processing the held photoData.
            takePhotoLayout.setVisibility(View.GONE);
            loadingDialog.show();
            processPhoto();
        } else if (vId == IdRes.btn_take_photo_cancel) {
            // When shouldReturn is false, cancelling restarts the preview for a retake instead of
            // going idle.
            if (shouldReturn) {
                resetUi();
            } else {
                resumeAfterCancel();
            }
        } else if (vId == IdRes.complete_button) { // 结束用印
            // Offered only when no sign is in progress. Confirming reports result true and ends
            // through finishSign; position -1 is the cancel button.
            if (!sealFlag) {
                exitAlert = new AlertViewLand("提示", "确定结束盖章", "取消", null,
                        new String[]{"确定"}, this, AlertViewLand.Style.Alert, (o, position) -> {
                    if (position != -1) {
                        Intent intent = new Intent();
                        intent.putExtra("result", true);
                        setResult(RESULT_OK, intent);
                        finishSign();
                    }
                });
                exitAlert.show();
            }
        } else if (vId == IdRes.btn_sign_back) { // 返回

            // After confirmation, leaves with result and isStopBack set; cancel (-1) keeps the
            // screen open.
            AlertUtils.showAlertLandMsg(this, "提示", "当前用印未完成，是否返回待用印", "取消",
                    "保存并返回", AlertViewLand.Style.Alert, which -> {
                        if (which != -1) {
                            returnWithResult();
                        }
                    });
        }
    }

    /**
     * 切换印章后连接失败提示
     */
    private void showConnectFailedDialog() {
        // Shown when connecting to a newly switched seal fails. Cancel exits: before any stamp it
        // returns to pending, after one it ends with result true. The reconnect button queues
        // message 12 after 300 ms, which runs reconnectSeal.
        String title = "提示";
        String message = "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行";
        String cancelText = canReturn ? "返回" : "结束盖章";
        String otherText = "重新连接";
        connectAlert = new AlertViewLand(title, message, cancelText, null,
                new String[]{otherText}, this, AlertViewLand.Style.Alert, (Object o, int position) -> {
            if (position == -1) {
                if (canReturn) {
                    returnWithResult();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result", true);
                    setResult(RESULT_OK, intent);
                    requestFinish();
                }
            } else {
                switch (position) {
                    case 0:
                        mHandler.sendEmptyMessageDelayed(12, 300);
                        // 重新连接
                        break;
                }
            }
        });
        connectAlert.show();
    }

    /**
     * 结束批量用印
     */
    private void finishBatchSign() {
        // endBatchCover(false) sets batchEnded and sends the end command at once. After batch mode
        // is cleared and the stop flag set, the command is sent again with true when connected;
        // when disconnected, counts are synced and a reconnect dialog is shown.
        endBatchCover(false);
        // 结束用印时，解除批量用印标记
        TTCBLEManage.getInstance().setBatch(false);
        signingType = 2;
        RequestConfiger.isStopBatch = true;
        if (RequestConfiger.linkBlueConnection) {//只有设备连接上了，才能结束批量盖章
            endBatchCover(true);
        } else {//设备已断开，需要重新连接
            updateSignNumber();
            showDisconnectDialog();
        }

    }

    /**
     * 结束批量盖章
     */
    private void endBatchCover(boolean isDeviceEndBatch) {
        // The argument only controls batchEnded; either way the command is 22 for auto devices and
        // 15 for manual ones.
        if (!isDeviceEndBatch) {
            batchEnded = true;
        }
        Logger.info("===============结束批量盖章=============" + isDeviceEndBatch);

        AsyncTaskUtils.toZGJControl(autoMode ? 22 : 15, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {
                if (flag) {
                    // On success the final count is synced, covering stamps since the last
                    // even-numbered sync.
                    updateSignNumber();
                    toBatchSignOverButton.setVisibility(View.GONE);
                    resetUi();
                } else {
                    // Error code 1005 only shows a toast and leaves the UI locked, so the user can
                    // press end again; other failures return to idle.
                    if (zgjBean.getErrorCode().equals("1005")) {
                        ToastUtil.show(ZYCameraAutoPlatformActivity.this, "任务超时请重新结束批量盖章");
                    } else {
                        ToastUtil.show(ZYCameraAutoPlatformActivity.this, zgjBean.getContent());
                        resetUi();
                    }
                }
            }
        });
    }

    /**
     * 拍照文件上传
     *
     * @param data 上传的JSON数据
     */
    private void uploadFileToServer(String data) {
        // Posts the photo JSON with the token and hands loadingDialog to OkhttpUtils. Every
        // failure (transport, a non-zero code or an unparsable reply) keeps the payload and offers
        // a retry.
        OkhttpUtils.toHttpSend(this, uploadUrl2, data, token, loadingDialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onFailure(String msgString) {
                ToastUtil.show(ZYCameraAutoPlatformActivity.this, msgString);
                showReuploadDialog(data, 0, "拍照文件上传失败，请完成上传后继续操作");
            }

            @Override
            public void onResponse(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Code "0" is success, and its data field is the stored path that
                    // sendPhotoToH5 passes on.
                    if (code.equals("0")) {
                        sendPhotoToH5(jsonObject);
                        // A placeholder entry is enough because resetUi only checks the list size.
                        photoList.add(new AndroidToJsListBean.DataBean(fileNameType, "", "", ""));
                        resetUi();
                    } else {
                        ToastUtil.show(ZYCameraAutoPlatformActivity.this, msg);
                        showReuploadDialog(data, 0, "拍照文件上传失败，请完成上传后继续操作");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(ZYCameraAutoPlatformActivity.this, "解析异常");
                    showReuploadDialog(data, 0, "拍照文件上传失败，请完成上传后继续操作");
                }
            }
        });
    }

    /**
     * 上传失败后提示重新上传
     *
     * @param type 0 拍照文件，1 录制文件
     */
    private void showReuploadDialog(String json, int type, String message) {
        Logger.info("againShowCommit...");
        // Rebuilt when not showing, so its button retries the latest payload.
        if (reuploadAlert == null || !reuploadAlert.isShowing()) {
            reuploadAlert = new AlertViewLand("上传通知", message, null, null, new String[]{"重新上传"},
                    this, AlertViewLand.Style.Alert, (o, position) -> {
                if (position != -1) {
                    reuploadAlert.dismiss();
                    if (type == 0) {
                        uploadFileToServer(json);
                    } else if (type == 1) {
                        uploadVideo(json);
                    }
                }
            });
        }
        // Not shown on a finishing activity, and not shown twice.
        if (!isFinishing() && !reuploadAlert.isShowing()) {
            reuploadAlert.show();
            Logger.info("againShow.show()...");
        }
    }

    /**
     * 发起批量盖章
     */
    private void startBatchSignFlow() {
        // Locks the UI and marks a batch before control 11. Device batch mode is enabled only
        // after control 11 succeeds, and then startSign(2) checks counts and remote authorisation.
        lockUiForSign();
        hideAllButtons();
        sealFlag = true;
        signingType = 2;
        AsyncTaskUtils.toZGJControl(11, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {
                if (flag) {
                    loadingDialog.show();
                    signingType = 2;
                    RequestConfiger.isStopBatch = false;
                    TTCBLEManage.getInstance().setBatch(true);
                    startSign(2, 0, 0, true, true);
                } else {
                    resetUi();
                    cameraTipText.setText("请将印章放置在预览区域范围内");
                }
            }
        });
    }

    /**
     * 批量盖章计数
     */
    private void onSignCompleted() {
        // Counts one batch stamp reported through handBack.
        userSignNumber++;
        Log.i(">>", "userdSignNumber-->" + userSignNumber);
        usedNumberText.setText(userSignNumber + "");
        //参数使用次数
        int userTimes = jsToBean.getParamObj().getUseTimes();
        // With a page use count of 3, stamps 1 and 2 continue (stamp 2 syncs the server), and
        // stamp 3 fails 3 < 3 and ends the batch. With -99 the batch never ends by count, only by
        // the stop flag.
        if ((userTimes == -99 || userSignNumber < userTimes) && !RequestConfiger.isStopBatch) {
            if (userSignNumber % 2 == 0) {
                updateSignNumber();//更新一次服务器数据
            }
            signFirst = false;
            // 标记暂停了
            markBatchPaused();
        } else {
            endBatchCover(false);
        }
    }

    /**
     * 标记暂停
     */
    private void markBatchPaused() {
        // Only records that the batch is between stamps.
        batchPaused = true;
    }

    /**
     * 上传录制视频
     */
    private void uploadVideo(String imgPath) {
        // Sends the video file at imgPath to uploadVideoUrl with buildParamMap's fields. Both
        // failure paths offer a retry with the same path, while a JSON parse error is only logged.
        Logger.info("uploadVideoUrl:" + uploadVideoUrl);
        Logger.info("uploadVideo path:" + imgPath);
        OkhttpUtils.toHttpVideo(this, token, uploadVideoUrl, imgPath, buildParamMap(), loadingDialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onFailure(String msgString) {
                Logger.info("uploadVideo onFailure:" + msgString);
                ToastUtil.show(ZYCameraAutoPlatformActivity.this, msgString);
                showReuploadDialog(imgPath, 1, "录制文件上传失败，请完成上传后继续操作");

            }

            @Override
            public void onResponse(String responseString) {
                try {
                    Logger.info("uploadVideo onResponse:" + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    // On success the folder at Constants.videoPath is emptied.
                    if (code.equals("0")) {
                        // 上传完成清空文件夹
                        FileSaveTools.deleteDir(new File(Constants.videoPath));
                        AndroidToJsListBean.DataBean dataBen = new AndroidToJsListBean.DataBean();
                        // The stored path comes from data.filePath and goes to the page marked as
                        // video with isVideo "1".
                        dataBen.setImgUrl(jsonObject.getJSONObject("data").getString("filePath"));
                        dataBen.setFileNameType(fileNameType);
                        dataBen.setIsVideo("1");
                        sendBroadcastToJs(dataBen);
                        photoList.add(new AndroidToJsListBean.DataBean(fileNameType, "", "", ""));
                        cameraTipText.setText("");
                        resetUi();

                    } else {
                        ToastUtil.show(ZYCameraAutoPlatformActivity.this, msg);
                        showReuploadDialog(imgPath, 1, "录制文件上传失败，请完成上传后继续操作");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 切换印章后刷新数据
     */
    private void applySeal(SealBean.SealData sealData) {
        // Resets the session counters so the new seal starts fresh: stamps, diff marker, debounce
        // time, sign lock and the cancel behaviour.
        userSignNumber = 0;
        sealName = sealData.getSealName();
        sealId = sealData.getSealId();
        responseTimeout = false;
        // autoMode follows the seal, so a switch can move between auto and manual control codes.
        autoMode = sealData.isZGJAuto();
        useTimes = sealData.getSurplusTimes();
        lastUsedTimes = sealData.getUsedTimes();
        // macAddress is updated so the next connect targets the new seal's device.
        RequestConfiger.macAddress = sealData.getInstrumentSn();
        lastUsedTimesDiff = 0;
        lastClickTime = 0;
        sealFlag = false;
        shouldReturn = true;
        // updateSealInfo re-applies the -99 rule, recreates photoList and posts the initial button
        // state.
        updateSealInfo();
    }

    /**
     * 选择印章后校验并切换
     */
    private void switchSeal(SealBean.SealData data) {
        // A seal without an instrument serial cannot be connected to, and one whose serial check
        // against this phone's Bluetooth device ID fails is refused.
        if (com.donkingliang.imageselector.utils.StringUtils.isEmptyString(data.getInstrumentSn())) {
            ToastUtil.show(this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }
        if (!data.checkSerialNumber(DeviceIdUtils.getBlueDeviceID(this))) {
            ToastUtil.show(this, "当前设备未绑定该印章");
            return;
        }
        // If it is the same device and still connected, only the seal data changes (and only for a
        // different seal id); no reconnect happens.
        if (data.getInstrumentSn().equals(RequestConfiger.macAddress) && RequestConfiger.linkBlueConnection) {
            // 同一台印控仪，只切换印章数据
            if (!sealId.equals(data.getSealId())) {
                applySeal(data);
            }
            return;
        }
        // Otherwise the seal is applied and the device gets command -1; 200 ms after its result,
        // message 14 connects to the new serial.
        applySeal(data);
        showProgressDialog();
        AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {
                // Posted through mHandler whatever the result, carrying the seal data as msg.obj.
                Message message = mHandler.obtainMessage();
                message.obj = data;
                message.what = 14;
                mHandler.sendMessageDelayed(message, 200L);
            }
        });
    }

    /**
     * 处理拍照结束图片文件
     */
    private void processPhoto() {
        // Saves the bytes to a file, re-saves with rotation 0 and compresses with Luban into
        // cameraPath/images. It then Base64-encodes the result, wraps it in a one-item list with
        // seal and apply data, converts that to JSON and uploads it.
        if (photoData != null && photoData.length > 0) {
            AsyncTaskUtils.getSaveFile(loadingDialog, photoData, new FileCallback() {
                @Override
                public void getResult(boolean flag, String str) {
                    if (flag) {
                        // Rotates by 0 degrees and overwrites the saved file in place before
                        // compressing.
                        BitmapSaver.saveBitmap(BitmapSaver.rotateBitmap(0, BitmapFactory.decodeFile(str)), str);
                        // Luban leaves files of 2048 KB or less uncompressed.
                        Luban.with(ZYCameraAutoPlatformActivity.this)
                                .load(str)
                                .ignoreBy(2048)
                                .setTargetDir(Constants.cameraPath + File.separator + "images")
                                .filter(new CompressionPredicate() {
                                    @Override
                                    public boolean apply(String path) {
                                        // Returning false for empty paths and GIFs leaves those
                                        // files uncompressed.
                                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                    }
                                })
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onError(Throwable e) {
                                        ZYCameraAutoPlatformActivity.this.dismissWaitingDialog();
                                        ToastUtil.show(ZYCameraAutoPlatformActivity.this, "此照片处理异常请重试");
                                        resetUi();
                                    }

                                    @Override
                                    public void onStart() {
                                        loadingDialog.show();
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        // The waiting dialog is closed and the camera folder is
                                        // handed to AsyncTaskUtils.isDeleteFile before the Base64
                                        // step reads the compressed file.
                                        dismissWaitingDialog();
                                        //删除
                                        AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                                        AsyncTaskUtils.fileToBase(loadingDialog, file, new AsyncTaskUtils.GetBase64String() {
                                            @Override
                                            public void getResult(boolean flag, String base64String) {
                                                if (flag) {
                                                    // Resetting shouldReturn makes a later cancel go
                                                    // back to idle.
                                                    shouldReturn = true;
                                                    List<AndroidToJsListBean.DataBean> items = new ArrayList<>();
                                                    // The suffix is everything after the first dot:
                                                    // "img.2.jpg" gives "2.jpg", and a name without a
                                                    // dot is used whole.
                                                    AndroidToJsListBean.DataBean dataBen = new AndroidToJsListBean.DataBean(fileNameType,
                                                            file.getName().substring(file.getName().indexOf(".") + 1),
                                                            file.getName(), base64String);
                                                    dataBen.setApplyCode(applyCode);
                                                    dataBen.setSealCode(sealCode);
                                                    dataBen.setSealName(sealName);
                                                    dataBen.setSealId(sealId);
                                                    dataBen.setReplenishState(replenishState4);
                                                    dataBen.setReplenishCode(jsToBean.getParamObj().getReplenishCode());
                                                    items.add(dataBen);
                                                    // beanToJSON serialises the list, and its failure
                                                    // string becomes the toast.
                                                    AsyncTaskUtils.beanToJSON(loadingDialog, items, new AsyncTaskUtils.GetBase64String() {
                                                        @Override
                                                        public void getResult(boolean flag, String str) {
                                                            if (flag) {
                                                                uploadFileToServer(str);
                                                            } else {
                                                                ToastUtil.show(ZYCameraAutoPlatformActivity.this, str);
                                                                resetUi();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    ToastUtil.show(ZYCameraAutoPlatformActivity.this, "此照片处理异常请重试");
                                                    resetUi();
                                                }
                                            }
                                        });
                                    }
                                }).launch();
                    } else {
                        dismissWaitingDialog();
                        ToastUtil.show(ZYCameraAutoPlatformActivity.this, "照片处理异常");
                    }
                }
            });

        } else {
            dismissWaitingDialog();
            ToastUtil.show(ZYCameraAutoPlatformActivity.this, "无照片数据,请重新拍照");
        }
    }

    /**
     * 回调返回至h5页面
     */
    private void sendSignBroadcast(boolean flag, ZGJBean zgjBean) {
        // Each sign outcome is broadcast to the page side with type 2 and the device's content
        // message.
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent.putExtra("ZGJ_flag", flag);
        intent.putExtra("ZGJ_flag_type", 2);
        intent.putExtra("ZGJ_flag_mesaage", zgjBean.getContent());
        sendBroadcast(intent);
    }

    /**
     * 处理录像盖章
     */
    private void handleVideoResult(boolean flag, ZGJBean zgjBean) {
        // Auto devices are locked as soon as the cross result arrives, success or not.
        if (autoMode) { // 录像结束立即锁章
            lockSeal();
        }
        sendSignBroadcast(flag, zgjBean);
        // Success blocks a plain return. Auto devices stop recording now, and an empty save path
        // means the press was too short, so nothing is uploaded. Manual devices keep recording for
        // crossTime seconds.
        if (flag == true) {
            canReturn = false;
            fileNameType = false;
            if (autoMode) {
                videoPreview.setRecordState(2);
                if (com.donkingliang.imageselector.utils.StringUtils.isEmptyString(videoPreview.getVideoSavePath())) {
                    ToastUtil.show(this, "按压时间太短");
                    resetUi();
                } else {
                    compressVideo2(videoPreview.getVideoSavePath());
                }
            } else {
                cameraTipText.setText(crossTime + "秒内完成骑缝盖章...");
                // Each tick updates the tip; when the countdown string reaches "0", recording
                // stops and the file is compressed and uploaded.
                CountdownTimeUtils.setCountdownListening(crossTime, new CountdownTimeUtils.TimeUpdateResult() {
                    @Override
                    public void getResult(boolean flag, String time) {
                        if (flag == false) {
                            cameraTipText.setText(time + "秒内完成骑缝盖章...");
                            if (time.equals("0")) {
                                videoPreview.setRecordState(2);
                                String path = videoPreview.getVideoSavePath();
                                compressVideo2(path);
                            }
                        }
                    }
                });
            }
        } else {
            // Failure stops recording and clears the video folder; manual devices return to idle
            // here, and the device message is shown either way.
            videoPreview.setRecordState(2);
            FileSaveTools.deleteDir(new File(Constants.videoPath));
            if (!autoMode) {
                resetUi();
            }
            if (zgjBean.getStatus().equals("2801") || zgjBean.getStatus().equals("2802") || zgjBean.getStatus().equals("2803")) {
                cameraTipText.setText(zgjBean.getContent());
            } else {
                cameraTipText.setText(zgjBean.getContent());
            }
        }

    }

    /**
     * 记录上一次请求接口的已使用盖章次数
     */
    private int lastUsedTimesDiff = 0;

    /**
     * 根据是否支持骑缝盖章显示骑缝盖章按钮
     */
    private void updateSwitchVisibility() {
        if (ifCross) {
            toQifengSignButton.setVisibility(View.VISIBLE);
        } else {
            toQifengSignButton.setVisibility(View.GONE);
        }
    }


    /**
     * 开始用印逻辑
     */
    public void startSign(int type, int updateTimes2, int updateTimes3, boolean needCheckLeftCount, boolean needCheckAuth) {
        // Remote authorisation runs only when remotePush and both check flags are set. Callers
        // pass needCheckAuth false once authorisation succeeds, so that call goes straight to the
        // count request; count syncs pass both flags false.
        if ((needCheckAuth & needCheckLeftCount) && remotePush) {
            if (RequestConfiger.linkBlueConnection) {
                // 检查远程授权并执行印章操作流程。
                checkRemoteAuth(type);
            } else {
                showDisconnectDialog();
            }

        } else {
            // requestUpdateCount sends the type and the two counts, and its result goes to
            // handleSignResult with the same needCheckLeftCount.
            requestUpdateCount(type, updateTimes2, updateTimes3, needCheckLeftCount, WisConfg.ZGJ, //
                    new BaseActivity.UpdateCountListener() {
                        @Override
                        public void updateCountResult(boolean flag, String result) {
                            handleSignResult(flag, result, needCheckLeftCount, type);
                        }

                    });
        }
    }

    /**
     * 发送切换印章消息
     */
    private void sendSwitchMessage() {
        // Seal selection runs through message 11 on mHandler.
        Message message = mHandler.obtainMessage();
        message.what = 11;
        mHandler.sendMessage(message);
    }


    /**
     * 重新连接印控仪
     */
    private void reconnectSeal() {
        // Reconnects with control 0 and stores the result in the shared connection flag; success
        // returns to idle.
        showProgressDialog();
        AsyncTaskUtils.toZGJControl(0, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {
                dismissProgressDialog();
                RequestConfiger.linkBlueConnection = flag;
                ToastUtil.show(ZYCameraAutoPlatformActivity.this, zgjBean.getContent());
                if (flag) {
                    resetUi();
                } else {
                    ToastUtil.show(ZYCameraAutoPlatformActivity.this, zgjBean.getContent());
                }
            }
        });
    }


    /**
     * Finishing is queued as message 8, which sends command -1 and finishes whatever the result.
     */
    public void requestFinish() {
        mHandler.sendEmptyMessage(8);
    }

    /**
     * Holds the activity weakly, and handleMessage does nothing once the activity has been
     * collected.
     */
    private static class WeakActivityHandler extends Handler {
        private WeakReference<ZYCameraAutoPlatformActivity> mWeakReference;

        public WeakActivityHandler(ZYCameraAutoPlatformActivity mActivity) {
            mWeakReference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ZYCameraAutoPlatformActivity mActivity = mWeakReference.get();
            if (mActivity == null) {
                return;
            }
            // 9 and 10 hide and show the loading dialog, 11 opens seal selection, 12 reconnects,
            // 13 notifies the device, 8 finishes and 14 connects to a newly switched seal; other
            // values are ignored.
            switch (msg.what) {
                case 9:
                    mActivity.dismissLoadingDialog();
                    break;
                case 10:
                    mActivity.showLoadingDialog();
                    break;
                case 8:
                    AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
                        @Override
                        public void getResult(boolean flag, ZGJBean zgjBean) {
                            mActivity.finish();
                        }
                    });
                    break;
                case 11:
                    mActivity.chooseSeal();
                    break;
                case 12:
                    mActivity.reconnectSeal();
                    break;
                case 13:
                    mActivity.notifyDevice();
                    break;
                // Sets the target serial from the message and connects with control 0. It then
                // restarts the preview, and either notifies the device 200 ms later or shows the
                // connect-failed dialog.
                case 14: {
                    RequestConfiger.macAddress =
                            ((SealBean.SealData) msg.obj).getInstrumentSn();
                    //重新连接印控仪
                    AsyncTaskUtils.toZGJControl(0, new ResultCallback() {
                        @Override
                        public void getResult(boolean flag, ZGJBean zgjBean) {
                            mActivity.dismissProgressDialog();
                            mActivity.restartPreview();
                            ToastUtil.show(mActivity, zgjBean.getContent());

                            // The shared connection flag takes the connect result before the
                            // follow-up step.
                            RequestConfiger.linkBlueConnection = flag;

                            // 连接成功后通知设备
                            if (flag) {
                                mActivity.mHandler.sendEmptyMessageDelayed(13, 200);
                            } else {
                                mActivity.showConnectFailedDialog();
                            }
                        }
                    });
                    break;
                }
                default:
                    break;

            }
        }
    }

    /**
     * Posted to the UI thread so device and network callbacks can call it.
     */
    @Override
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(loadingDialog);
            }
        });
    }

    /**
     * 结束用印
     */
    public void finishSign() {
        // Shows the loading dialog, sends command -1 and finishes once any result comes back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != loadingDialog) {
                    loadingDialog.show();
                }
                AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
                    @Override
                    public void getResult(boolean flag, ZGJBean zgjBean) {
                        dismissWaitingDialog();
                        finish();
                    }
                });
            }
        });
    }

    // 切换印章
    public void chooseSeal() {

        // The seal list comes from loadSealList, and switchSeal validates and applies the chosen
        // seal.
        loadSealList(new BaseActivity.SealSelectListener() {
            @Override
            public void onItemSelected(SealBean.SealData data) {
                switchSeal(data);
            }
        });
    }


    /**
     * Used for the single stamp on auto devices: after the count check, control 21 unlocks the
     * device and the user stamps by hand. The outcome arrives later through handBack, and the JS
     * message here is only logged.
     */
    private void unlockForManualSign() {
        // 解锁印控仪
        AsyncTaskUtils.toZGJControl(21, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {
                String messge = flag ? "解锁成功" : "解锁失败";
                String code = flag ? "0" : "1";
                Logger.info("putong:" + JsToUtils.androidToJs(code, messge, ""));
                if (flag) {
                    cameraTipText.setText("请将印章放置在预览区域范围内进行手动盖章！");
                }
            }
        });
    }


    /**
     * 在主线程显示加载框
     */
    @Override
    public void showLoadingDialog() {
        // Posted to the UI thread like dismissLoadingDialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showDialog(loadingDialog);
            }
        });
    }

    /**
     * Sends control 22 with the loading dialog. On success it sends 22 again and reports the
     * second outcome to the page through JsToUtils; on failure only the tip changes.
     */
    private void lockSeal() {
        AsyncTaskUtils.toZGJControl(loadingDialog, 22, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {
                if (flag) {
                    AsyncTaskUtils.toZGJControl(22, new ResultCallback() {
                        @Override
                        public void getResult(boolean flag, ZGJBean zgjBean) {
                            if (flag) {
                                JsToUtils.androidToJs("0", "锁章成功", "");
                            } else {
                                JsToUtils.androidToJs("1", "锁章失败", "");
                            }
                        }
                    });
                } else {
                    cameraTipText.setText("请将印章放置在预览区域范围内进行！");
                }
            }
        });
    }

    /**
     * 处理次数接口返回结果
     *
     * @param toSignType 0 普通盖章，1 骑缝盖章，2 批量盖章
     */
    private synchronized void handleSignResult(boolean flag, String result, boolean needCheckLeftCount, int toSignType) {
        // synchronized, so results from sign requests and from periodic syncs are handled one at a
        // time.
        if (flag) {
            // A null parse result resets the UI with a toast, whether or not this was a checked
            // request.
            ParsingBean2 parsingBean = GsonHelper.getInstance().json2Bean(result, ParsingBean2.class);
            if (parsingBean == null) {
                ToastUtil.show(this, "服务数据解析异常");
                resetUi();
            } else {
                // Checked requests (starting a sign) act on the code; unchecked ones (batch syncs)
                // only react to -3, by stopping the batch.
                if (needCheckLeftCount) {
                    //0正常，-2不支持骑缝章，-3不支持批量章
                    if (parsingBean.getCode().equals("0")) {
                        Logger.info("toSignType" + toSignType);
                        failCount = 0;
                        // Single and cross stamps are counted as soon as the server allows them,
                        // while batch stamps are counted per device callback. For example, used 5
                        // and remaining 3 become 6 and 2, and remaining never shows below 0.
                        if (toSignType < 2) {//批量用印不用弹出次数
                            userSignNumber++;
                            //统计已用次数
                            usedNumberText.setText(userSignNumber + lastUsedTimes + "");
                            // An unlimited seal starts at 40000, so it goes to 39999 here.
                            useTimes--;//剩余次数
                            remainNumberText.setText(useTimes > 0 ? useTimes + "" : 0 + "");
                            Logger.info("当前盖章已使用次数userdSignNumber++-->" + userSignNumber);
                            Logger.info("已用次数（usedTimes + userdSignNumber）-->" + (lastUsedTimes + userSignNumber));
                            Logger.info("返回的剩余次数-->" + useTimes);
                        }
                        // The type picks the device step: 0 unlocks (auto) or stamps with control
                        // 12 (manual), 1 starts recording, and 2 enters batch mode.
                        switch (toSignType) {
                            case 0:
                                if (autoMode) {
                                    unlockForManualSign();
                                } else {
                                    requestSignResult();
                                }
                                break;
                            // 骑缝盖章
                            case 1:
                                startVideoSign();
                                break;
                            case 2:
                                startBatchCover();
                                break;
                        }
                    } else if (parsingBean.getCode().equals("-2")) {
                        // -2 and -3 turn the matching mode off for this screen, so the next button
                        // refresh hides that option.
                        ifCross = false;
                        resetUi();
                        cameraTipText.setText("当前系统不支持骑缝盖章");
                    } else if (parsingBean.getCode().equals("-3")) {
                        longRangeSign = false;
                        resetUi();
                        cameraTipText.setText("当前系统不支持批量盖章");
                    } else {
                        ToastUtil.show(this, parsingBean.getMsg());
                        resetUi();
                    }
                } else {
                    if (parsingBean.getCode().equals("-3")) {
                        RequestConfiger.isStopBatch = true;
                    }
                }
            }
        } else {
            if (!needCheckLeftCount) {
                // Each failed unchecked sync counts up. The fourth failure since the last
                // successful checked request (failCount already 3) sets the stop flag, and the
                // batch ends at the next stamp.
                if (failCount > 2) {
                    RequestConfiger.isStopBatch = true;
                }
                failCount++;
            } else {
                // 401 ends signing with result false after an account-occupied toast; other
                // messages are shown and the UI resets.
                if (result.equals("401")) {
                    showAccountOccupied();
                } else {
                    ToastUtil.show(ZYCameraAutoPlatformActivity.this, result);
                    resetUi();
                }
            }

        }
    }


    /**
     * 普通盖章
     */
    private void requestSignResult() {
        // Control 12 performs the manual-device stamp, and its result goes straight to
        // handleSignResponse rather than through dispatchSignResult.
        AsyncTaskUtils.toZGJControl(12, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {
                handleSignResponse(flag, zgjBean);
            }

        });

    }

    /**
     * 骑缝盖章，开启录像
     */
    private void startVideoSign() {
        if (a3PhotoRadio.isChecked()) {
            a4PhotoRadio.setChecked(true);
            ToastUtil.show(this, "骑缝盖章只支持a4尺寸拍摄");
        }
        // Auto devices unlock with 21 and then start recording. If recording fails to start, the
        // seal is locked again and the UI returns to idle; the stamp result arrives later through
        // handBack.
        if (autoMode) {
            AsyncTaskUtils.toZGJControl(21, new ResultCallback() {
                @Override
                public void getResult(boolean flag, ZGJBean zgjBean) {
                    Logger.info("toZGJControl:" + JsToUtils.androidToJs(flag ? "0" : "1", flag ? "解锁成功" : "解锁失败", ""));
                    if (flag) {
                        cameraTipText.setText("请放置在预览区域内进行盖章!");
                        videoPreview.setVideoStateListening(new CameraVideoPreviewlands.VideoStateListener() {
                            @Override
                            public void getResult(int state, boolean success, String msg) {
                                if (state == 0 && success) {
                                    return;
                                }
                                cameraTipText.setText("录制开启异常，请检查设备重试");
                                lockSeal();
                                resetUi();
                            }
                        });
                        videoPreview.setRecordState(1);
                    } else {
                        resetUi();
                        cameraTipText.setText(zgjBean.getContent());
                    }
                }
            });
            return;
        }
        // Manual devices set the sign time and start recording. Once recording has started, the
        // stamp command is sent (13 with infrared cross sign, 6 otherwise), and its result goes to
        // handleVideoResult.
        AsyncTaskUtils.setSignTime(crossTime);
        videoPreview.setVideoStateListening(new CameraVideoPreviewlands.VideoStateListener() {
            @Override
            public void getResult(int state, boolean success, String msg) {
                if (state == 0 && success) {
                    if (infraredCrossSign) {
                        AsyncTaskUtils.toZGJControl(13, new ResultCallback() {
                            @Override
                            public void getResult(boolean flag, ZGJBean zgjBean) {
                                handleVideoResult(flag, zgjBean);
                            }
                        });
                    } else {
                        AsyncTaskUtils.toZGJControl(6, new ResultCallback() {
                            @Override
                            public void getResult(boolean flag, ZGJBean zgjBean) {
                                handleVideoResult(flag, zgjBean);
                            }
                        });
                    }
                } else {
                    cameraTipText.setText("录制开启异常，请检查设备重试");
                    resetUi();
                }
            }
        });
        // Record state 1 starts recording; the listener set above must exist first to hear the
        // start.
        videoPreview.setRecordState(1);
    }

    /**
     * 开始批量盖章
     */
    private void startBatchCover() {
        // Enters device batch mode (21 auto, 14 manual). On success the screen waits for stamps
        // with only the end-batch button showing.
        AsyncTaskUtils.toZGJControl(autoMode ? 21 : 14, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {
                if (flag) {
                    signFirst = true;
                    canReturn = false;
                    fileNameType = false;
                    RequestConfiger.isStopBatch = false;
                    cameraTipText.setText("请放置在预览区域内进行盖章!" + (autoMode ? "" : "系统将随机抓拍存证！"));
                    hideAllButtons();
                    toBatchSignOverButton.setVisibility(View.VISIBLE);
                } else {
                    resetUi();
                    cameraTipText.setText(zgjBean.getContent());
                }
            }
        });
    }

    /**
     * 根据是否支持批量盖章显示盖章按钮
     */
    private void updateSignButtons() {
        // The batch button and the single-stamp button are never shown together.
        if (longRangeSign) {
            toBatchSignButton.setVisibility(View.VISIBLE);
            toSignButton.setVisibility(View.GONE);
        } else {
            toBatchSignButton.setVisibility(View.GONE);
            toSignButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 账号在别处登录，结束用印
     */
    private void showAccountOccupied() {
        // Reports result false and ends through finishSign.
        ToastUtil.show(ZYCameraAutoPlatformActivity.this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(RESULT_OK, intent);
        finishSign();
    }

    /**
     * 重置界面状态
     */
    private void resetUi() {
        // Builds the idle button state. With fileNameType true and no stamps or uploads, only the
        // photo button shows; after one upload, photo and sign buttons show; after a stamp, sign
        // buttons show without the photo button.
        SignModelBean sm = new SignModelBean();
        sm.setAllShow(true);
        sm.setShowSignFunctionBtn(true);
        sm.setShowPhotoConfirmBtn(false);
        sm.setShowBackBtn(true);
        if (fileNameType) {
            sm.setShowPhotoBtn(true);
        } else {
            sm.setShowPhotoBtn(false);
        }
        // The switch view is only ever shown here, never hidden.
        if (hasMultipleSeals()) {
            extraText.setVisibility(View.VISIBLE);
            switchView.setVisibility(View.VISIBLE);
        }
        if (userSignNumber > 0) {
            platformTitle.setText("文件盖章");
            takePhotoHint.setText("继续拍照");
            sm.setShowPhotoBtn(false);
        } else {
            if (photoList.size() == 0) {
                sm.setShowSignFunctionBtn(false);
            }
        }
        // Posted, so the observer applies it later on the main thread, while the field and radio
        // resets below take effect at once.
        signModel.getSignModelData().postValue(sm);
        photoData = null;
        sealFlag = false;
        // -1 makes dispatchSignResult ignore late device results.
        signingType = -1;
        autoPhotoRadio.setClickable(true);
        manualPhotoRadio.setClickable(true);
        a3PhotoRadio.setClickable(true);
        a4PhotoRadio.setClickable(true);
        signBackButton.setClickable(true);
    }

    /**
     * 处理普通盖章结果，进入盖章后拍照
     */
    private void handleSignResponse(boolean flag, ZGJBean zgjBean) {
        // Auto devices are locked right after the stamp, whatever its outcome.
        if (autoMode) { // 锁章
            lockSeal();
        }
        sendSignBroadcast(flag, zgjBean);
        // Success moves to the post-sign photo. Either an automatic shot follows once the device
        // is ready, or the photo button is shown for a manual shot.
        if (flag == true) {
            canReturn = false;
            fileNameType = false;
            signModel.getSignModelData().postValue(new SignModelBean(false, false, true, false, false));
            sealFlag = false;
            platformTitle.setText("对盖章后的文件拍摄");
            if (autoCamera) {
                switchView.setVisibility(View.GONE);
                if (autoMode) {
                    cameraTipText.setText("请把印控仪移出摄像头外,进行盖章文件拍摄。");
                } else {
                    cameraTipText.setText("请把印控仪放置摄像头内,将自动盖章");
                }
                // The tip asks auto devices to be moved out of view and manual devices to be
                // placed in view before polling starts.
                waitAndTakePhoto();
            } else {
                cameraTipText.setText("请对准已经盖章的文件，点击‘拍照按钮’进行拍照");
                // Posted right after the earlier bean; LiveData delivers only the latest pending
                // value, so the observer may see just this one.
                signModel.getSignModelData().postValue(new SignModelBean(true, false, true, false, false));
            }
        } else {
            // Failure returns to idle and shows the device message.
            resetUi();
            if (zgjBean.getStatus().equals("2801") || zgjBean.getStatus().equals("2802") || zgjBean.getStatus().equals("2803")) {
                cameraTipText.setText(zgjBean.getContent());
            } else {
                cameraTipText.setText(zgjBean.getContent());
            }
        }
    }

    /**
     * 等待盖章完成，再拍照
     */
    private void waitAndTakePhoto() {
        // Polls with control 11 every 2.5 s. Success takes the photo, error code 2901 polls again,
        // and any other error shows the manual photo button; there is no limit while 2901 repeats.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AsyncTaskUtils.toZGJControl(11, new ResultCallback() {
                    @Override
                    public void getResult(boolean flag, ZGJBean zgjBean) {
                        cameraTipText.setText(zgjBean.getContent());
                        if (flag) {
                            takeAutoPhoto();
                        } else if (zgjBean.getErrorCode().equals("2901")) {
                            waitAndTakePhoto();
                        } else {
                            cameraTipText.setText(zgjBean.getContent());
                            signModel.getSignModelData().postValue(new SignModelBean(true, false, true, false, false));
                        }
                    }
                });
            }
        }, 2500);
    }

    /**
     * 拍照后，渲染处理结果
     */
    private void showPhotoConfirm() {
        Logger.debug("==========toCofirmPhoto isFrontTakePhoto===========+" + fileNameType);
        Logger.debug("==========toCofirmPhoto isAutoTakePhoto===========+" + autoCamera);
        // A pre-sign shot (fileNameType true) always asks for confirmation. After signing, an
        // automatic shot goes straight to processing, and a manual one waits for confirmation with
        // shouldReturn false.
        if (fileNameType) {
            takePhotoLayout.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.GONE);
        } else {
            if (autoCamera) {
                processPhoto();
            } else {
                shouldReturn = false;
                takePhotoLayout.setVisibility(View.VISIBLE);
                photoLayout.setVisibility(View.GONE);
            }
        }


    }

    /**
     * 自动拍照
     */
    private void takeAutoPhoto() {
        cameraTipText.setText("自动拍照中...");
        // A one-shot callback grabs the next preview frame, and the callback is cleared again
        // inside it before the frame is handled.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                ZYCameraAutoPlatformActivity.this.camera.setOneShotPreviewCallback(null);
                Logger.debug("==========onPreviewFrame===========");
                cameraTipText.setText("拍照完成");
                // The result of processPreviewFrame is kept in photoData for processPhoto.
                photoData = processPreviewFrame(ZYCameraAutoPlatformActivity.this.camera, data);
                showPhotoConfirm();
            }
        });
    }

    /**
     * 重新开启预览
     */
    private void restartPreview() {
        // Called after a seal reconnect; restarts the preview and drops any held photo.
        camera.startPreview();
        photoData = null;
    }

    /**
     * 取消拍照后处理界面
     */
    private void resumeAfterCancel() {
        // Stays in the post-sign stage: the preview restarts, the photo is dropped, the manual
        // photo button comes back and sealFlag is cleared for the next shot.
        camera.startPreview();
        photoData = null;
        platformTitle.setText("对盖章后的文件拍摄");
        cameraTipText.setText("请拍摄已盖章文件");
        signModel.getSignModelData().postValue(new SignModelBean(true, false, true, false, false));
        sealFlag = false;
    }

    private void updateSignNumber() {
        Logger.info("=====updateSignNumber=====usedTimes：" + lastUsedTimes);
        // Sends the running total, and sends the base used count only on the first sync after a
        // reset. With lastUsedTimes 10, four stamps and diff 0, it calls startSign(2, 14, 10);
        // diff then becomes 10, so a later sync with six stamps sends (2, 16, 0).
        startSign(2, lastUsedTimes + userSignNumber, lastUsedTimes - lastUsedTimesDiff, false, false);
        // 用来标记上次请求的接口已使用次数
        lastUsedTimesDiff = lastUsedTimes;
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before stopping so no frame arrives during release;
            // camera is null afterwards in every case.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.lock();
            camera.release();
        }
        camera = null;
    }

    /**
     * Cancels the remote-confirmation socket and forgets it; does nothing when no socket is open.
     */
    private void cancelWebSocket() {
        if (webSocket != null) {
            webSocket.cancel();
            webSocket = null;
        }
    }

    /**
     * 压缩上传
     */
    private void compressVideo2(final String mVideoPath) {
        // The compressed file is named with the current time under the local video cache on
        // external storage.
        final String videoDstFileName = FileUtil.getSDPath() + "/" + Constants.LOCAL_VIDEOCACHE_PATH + "/" + TimeUtils.getCurrentTime() + "_videoCompress.mp4";
        // Medium-quality compression. On success the compressed file is uploaded; on failure the
        // original recording path is offered for upload again.
        VideoCompress.compressVideoMedium(mVideoPath, videoDstFileName,
                new VideoCompress.CompressListener() {
                    @Override
                    public void onStart() {
                        showProgressBar();
                    }

                    @Override
                    public void onSuccess() {
                        // Both outcomes close the progress dialog. On failure the recorded video
                        // is offered for upload again (type 1).
                        dismissAlertDialog(pendingDialog);
                        uploadVideo(videoDstFileName);
                    }

                    @Override
                    public void onFail() {
                        dismissAlertDialog(pendingDialog);
                        showReuploadDialog(mVideoPath, 1, "录制文件上传失败，请完成上传后继续操作");
                    }

                    @Override
                    public void onProgress(float percent) {
                        // percent drives the circular bar, whose maximum showProgressBar sets to
                        // 100.
                        progressBar.setProgressNum(percent, 0);
                    }
                });
    }

    private void showProgressBar() {
        if (!isFinishing()) {
            // The layout is set on the dialog window after show(), and progressBar is found in
            // that layout, so onProgress depends on this having run.
            pendingDialog = new AlertDialog.Builder(this, StyleRes.dialog).create();//创建一个dialog实例，使用自定义的style样式
            pendingDialog.show();
            pendingDialog.getWindow().setContentView(LayoutRes.dialog_progress_circlebar);
            progressBar = pendingDialog.getWindow().findViewById(IdRes.bar_view);
            progressBar.setMaxNum(100f);
            pendingDialog.setCancelable(false);
            cameraTipText.setText("");
        }
    }

    /**
     * Cancel (-1) exits: before any stamp it broadcasts an exit and finishes, and after one it
     * finishes with result true. The other button retries control 0 and, on success, marks the
     * device connected and returns to idle.
     */
    private void showDisconnectDialog() {
        String tip = "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行";
        String reConnect = "重新连接";
        String cancelText = canReturn ? "返回待用印" : "结束盖章";
        connectAlert = new AlertViewLand("提示", tip, cancelText, null, new String[]{reConnect}, this, AlertViewLand.Style.Alert, (o, position) -> {
            if (position == -1) {
                if (canReturn) {
                    Intent intent = new Intent();
                    intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                    intent.putExtra("ZGJ_flag", false);
                    intent.putExtra("ZGJ_flag_type", 2);
                    intent.putExtra("ZGJ_flag_mesaage", "退出用印");
                    this.sendBroadcast(intent);
                    finishSign();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result", true);
                    setResult(RESULT_OK, intent);
                    finishSign();
                }
            } else {
                AsyncTaskUtils.toZGJControl(0, new ResultCallback() {
                    @Override
                    public void getResult(boolean flag, ZGJBean zgjBean) {
                        if (flag) {
                            RequestConfiger.linkBlueConnection = true;
                            resetUi();
                            ToastUtil.show(ZYCameraAutoPlatformActivity.this, "连接成功");
                        } else {
                            ToastUtil.show(ZYCameraAutoPlatformActivity.this, zgjBean.getContent());
                        }
                    }
                });
            }
        });

        connectAlert.show();
    }

    /**
     * The response's data field holds the stored path as a string. Its suffix, the seal code and
     * the seal name go both to JsToUtils and to the page broadcast.
     */
    private void sendPhotoToH5(JSONObject jsonObject) throws JSONException {
        Log.i(">>", "sendH5photo:" + jsonObject);
        AndroidToJsListBean.DataBean dataBen = new AndroidToJsListBean.DataBean();
        // If data is absent, getString throws JSONException, and the caller's catch turns that
        // into a retry dialog.
        String filePath = jsonObject.getString("data");
        dataBen.setImgUrl(filePath);
        dataBen.setSuffixName(FileUtil.getFileSuffixFromFileName(filePath));
        dataBen.setFileNameType(fileNameType);
        dataBen.setSealCode(sealCode);
        dataBen.setSealName(sealName);
        JsToUtils.androidToJs("0", "", dataBen);
        sendBroadcastToJs(dataBen);
    }

    /**
     * The lock dialog runs for BaseData.waiting_dialog_time. Value -2 or 0 resumes the post-sign
     * preview, -1 broadcasts a stop and finishes, and other values only close it.
     */
    private void showSignExitDialog() {
        this.waitingDialog = SignDialogUtil.showLockDialog(this, BaseData.waiting_dialog_time, (value, data) -> {
            waitingDialog.dismiss();
            if (value == -2 || value == 0) {
                resumeAfterCancel();
            } else if (value == -1) { // 结束用印
                Intent intent = new Intent();
                intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                intent.putExtra("ZGJ_flag", false);
                intent.putExtra("ZGJ_flag_type", 2);
                intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                this.sendBroadcast(intent);
                finishSign();
            }
        });
    }

    /**
     * Back is swallowed, so leaving goes through the dialogs; other keys return false without
     * calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * 广播接收
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        /**
         * Receives this app's sign decisions. "11" re-runs startSign with full checks for the
         * current signingType, "12" reports a refusal and finishes, and anything else resets with
         * a network message.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast first hides the waiting dialog and marks responseTimeout.
            dismissWaitingDialog();
            String result = intent.getStringExtra("ZGJ_function_sign_flag");
            responseTimeout = true;
            if (result.equals("11")) {
                startSign(signingType, 0, 0, true, true);
            } else if (result.equals("12")) {
                Intent intent2 = new Intent();
                intent2.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                intent2.putExtra("ZGJ_flag", false);
                intent2.putExtra("ZGJ_flag_type", 2);
                intent2.putExtra("ZGJ_flag_mesaage", "用印被拒绝");
                sendBroadcast(intent2);
                finishSign();
            } else {
                cameraTipText.setText("请求失败，请检查网络");
                resetUi();
            }
        }
    }

    /**
     * 等待远程确认
     */
    private void waitConfirmDialog() {
        // In the waiting dialog, -1 cancels the notice on the server and then closes the socket
        // and resets the UI; 0 is handled as a timeout.
        waitingDialog = SignDialogUtil.showWaitingDialog(this, "等待'" + remoteUserName + "'确认中", (which, remark) -> {
            if (which == -1) {
                RemoteConfirmUtils.cancelMobileNotice(this, signId, token, loadingDialog, (flag, code) -> {
                    waitingDialog.dismiss();
                    cancelWebSocket();
                    if (flag) {
                        resetUi();
                    } else {
                        resetUi();
                        cameraTipText.setText(code);
                    }

                }, sealId);
            } else if (which == 0) {
                waitingDialog.dismiss();
                cancelWebSocket();
                resetUi();
                cameraTipText.setText("等待已超时");
            }
        });
    }

    /**
     * 监听远程确认结果
     */
    private void waitMobileConfirm(int type) {
        // Socket results: 0 hands over the open socket for later cancelling, 1 is an approval and
        // signs without asking again, -1 is a rejection and offers to stop or ask again, and -2
        // resets with the message.
        RemoteConfirmUtils.socketMobileNotice(this, webSocketUrl, signId, new RemoteConfirmUtils.RemoteSocketResult() {
            @Override
            public void getResult(int code, WebSocket socket, String msg) {
                if (code == 0) {
                    webSocket = socket;
                } else if (code == 1) {
                    waitingDialog.dismiss();
                    cancelWebSocket();
                    // needCheckAuth is false, so startSign goes straight to the count request.
                    startSign(type, 0, 0, true, false);
                } else if (code == -1) {
                    waitingDialog.dismiss();
                    cancelWebSocket();
                    resetUi();
                    cameraTipText.setText(msg);
                    AlertUtils.showAlertLandMsg(ZYCameraAutoPlatformActivity.this, "提示",
                            "您远程盖章申请已被拒绝，是否重新获取授权", "终止用印", "重新获取授权",
                            AlertViewLand.Style.Alert, which -> {
                                if (which == -1) {
                                    Intent intent = new Intent();
                                    intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                    intent.putExtra("ZGJ_flag", false);
                                    intent.putExtra("ZGJ_flag_type", 2);
                                    intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                                    sendBroadcast(intent);
                                    finishSign();
                                } else {
                                    startSign(type, 0, 0, true, true);
                                }
                            });
                } else if (code == -2) {
                    waitingDialog.dismiss();
                    resetUi();
                    cameraTipText.setText(msg);
                }
            }
        });
    }

    /**
     * Server auth codes: 0 means already authorised, 1 sends a phone notice and then waits, 2 only
     * starts waiting, and -1 shows the lock dialog. A failed request with 401 ends signing, and
     * other failures reset with the message.
     */
    private void checkRemoteAuth(int type) {
        RemoteConfirmUtils.toCheckRemoteAuth(this, token, signId, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean flag, String code) {
                if (flag) {
                    if (code.equals("0")) {
                        startSign(type, 0, 0, true, false);
                    } else if (code.equals("1")) {
                        // The waiting-dialog timer is reset to its default before a new notice.
                        BaseData.waiting_dialog_time = BaseData.waiting_dialog_time_default;
                        RemoteConfirmUtils.toMobileNotice(ZYCameraAutoPlatformActivity.this, type, token, signId, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
                            @Override
                            public void getResult(boolean flag, String msg) {
                                if (flag) {
                                    // 消息通知成功等待授权，监听授权结果
                                    waitConfirmDialog();
                                    waitMobileConfirm(type);
                                } else {
                                    // 401 on the notice request ends signing as an occupied
                                    // account.
                                    if (msg.equals("401")) {
                                        showAccountOccupied();
                                    } else {
                                        resetUi();
                                        cameraTipText.setText(msg);
                                    }
                                }
                            }
                        }, sealId);
                    } else if (code.equals("2")) {
                        waitConfirmDialog();
                        waitMobileConfirm(type);
                    } else if (code.equals("-1")) {
                        showSignExitDialog();
                    }
                } else {
                    if (code.equals("401")) {
                        showAccountOccupied();
                    } else {
                        resetUi();
                        cameraTipText.setText(code);
                    }
                }
            }
        }, sealId);

    }

}
