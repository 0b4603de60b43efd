/*
 * Runs the phone-camera stamping screen for a seal-control device (印控仪). It reads launch
 * parameters from WisdomApplication.jsToBean, shows a live camera preview and sends numbered
 * commands to the device through AsyncTaskUtils.toZGJControl. A stamp request goes through
 * startSignFlow: the server is asked for a use count, or first for remote approval over HTTP and a
 * WebSocket, then normal, cross (video) or batch signing runs, chosen by the shared signingType
 * field. Device callbacks come back through the TTCBLEManage listener and are routed by that same
 * signingType, and photos and videos are compressed, uploaded and broadcast to the web front end.
 * Bottom-button visibility is driven only by SignModelBean values posted to CameraSignModel's
 * LiveData, and a weak-reference Handler carries numbered messages for finishing, dialogs and seal
 * switching.
 */
package com.fenmevo.wisdomseal.activity.sign;

import app.AppFlavor;
import app.DeviceUtils;
import app.IdRes;
import app.LayoutRes;
import app.ResultCallback;
import app.StyleRes;

import com.fenmevo.wisdomseal.data.BaseData;
import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;

import callback.FileCallback;

import logging.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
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
import com.fenmevo.wisdomseal.utils.BitmapUtils;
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
import com.bigkoo.alertview.OnItemClickListener;
import com.ble.utils.ToastUtil;
import com.google.gson.Gson;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.UseSealListen;
import com.tbruyelle.rxpermissions.RxPermissions;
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
 * 手机盖章界面
 */
public class CameraAutoPlatformActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Container for the camera preview view; the preview child is removed and replaced on every
     * onResume and after a failed capture, so other code must not keep a reference to an old
     * preview.
     */
    public FrameLayout previewLayout;
    private View funcLayout;            // 盖章按钮区
    private LinearLayout toQifengSignButton;
    private View photoLayout;       // 拍照参数区
    private LinearLayout photoModelLayout;
    private LinearLayout photoSizeLayout;
    private LinearLayout sealFrameLayout;
    private LinearLayout completeButton;
    private LinearLayout toSignButton;
    private LinearLayout takePhotoButton;
    private LinearLayout toBatchSignButton;
    private LinearLayout toBatchSignOverButton;
    private View switchView;
    private Button signBackButton;
    private View takePhotoLayout;   // 确认照片区
    private LinearLayout takePhotoOkButton;
    private LinearLayout takePhotoCancelButton;
    private RelativeLayout sealFrameRelative;
    private TextView countText;
    private TextView titleText;         // 标题
    private TextView tipText;          // 提示信息
    private TextView hintText;
    private TextView sealNameText;
    private Camera camera;
    /**
     * Null until the first onResume builds it, then rebuilt on each resume; code reached before
     * the first resume must not use it.
     */
    private CameraVideoPreviewlands videoPreview;
    private TextView remainNumberText;  // 剩余次数
    private TextView usedNumberText;
    private RadioButton autoPhotoRadio;
    private RadioButton manualPhotoRadio;
    private RadioButton a4Radio;
    private RadioButton a3Radio;
    private RadioButton showFrameRadio;
    private RadioButton hiddenFrameRadio;
    private RelativeLayout cameraTip;
    private CameraSignModel signModel;
    /**
     * Processed preview frame from a manual capture, kept until the photo is confirmed and
     * submitted; resetSignUi, clearPhoto and a seal switch all clear it, and submitPhoto refuses
     * to run when it is null or empty.
     */
    private byte[] photoBytes;
    private TextView takePhotoHint;
    /**
     * Results gathered this session, as DataBean items; refreshSignCounts replaces it with a new
     * list, so a seal switch empties it, and resetSignUi reads its size to decide whether the sign
     * buttons may show.
     */
    List resultList;
    private AlertViewLand completeAlert;
    private AlertViewLand uploadAlert;   // 上传失败提示
    /*=============================逻辑代码=====================================*/
    private ZGJToSignBroadcastReceiver signReceiver; // 盖章广播监听
    /**
     * False only while a manual photo taken after stamping waits for confirmation; the cancel
     * button uses it to choose between a full reset (true) and a retake through clearPhoto
     * (false).
     */
    private boolean photoReviewed = true;
    private int crossTime = 8;       // 骑缝盖章时间
    private boolean photoGraphMode = false; // 拍照模式
    private boolean ifCross = false;    // 是否开启骑缝盖章
    /**
     * When set, the batch button replaces the normal sign button and automatic capture is hidden;
     * a server reply "-3" clears it for the rest of the session.
     */
    private boolean longRangeSign = false;
    private boolean remotePush = false;     // 是否需要远程确认
    /**
     * Chooses which device command the non-auto cross-sign flow sends once recording has started:
     * 13 when set, 6 otherwise.
     */
    private boolean infraredCross = false;
    private boolean videoEnabled = false;   // 是否录制视频
    private CameraMessageHandler handler;
    private String ownerCode;
    private int useTimes = 0;       // 授权盖章次数
    /**
     * Uses already spent before this screen opened; batch mode shows useTimesCount plus
     * signedCount as the running total, and updateSignNumber uses it as the base for the counts it
     * reports.
     */
    private int useTimesCount;
    private String recordId;            // 借印记录Id
    private String webSocketUrl;        // 长链接Url
    private String remoteUserName;
    private CircleBarView circleBar;    // 进度圈
    private boolean batchReady = true;
    private int signedCount = 0;      // 已用次数
    /**
     * Value of useTimesCount at the last count report, so updateSignNumber can send the difference
     * since then; applySeal resets it to 0.
     */
    private int countedTimes = 0;
    private long lastClickTime = 0;     // 上一次盖章回调时间
    private int retryCount = 0;         // 停止批量重试次数
    /**
     * Guard that keeps startVideoRecord to one recording at a time; stopVideoRecord clears it and
     * then hands the file to compression.
     */
    private boolean videoStarted = false;
    private boolean recordingFlag = false;
    private boolean responseTimeout = false;
    private AlertViewLand reconnectAlert = null;
    private int failCount = 0;          // 用印失败次数
    public boolean isAuto = false;
    /**
     * Starts from the "2" value in the launch parameters and is overwritten from the
     * automatic-photo radio on each lockSignOptions; when true the post-stamp photo is taken
     * automatically by polling the device instead of by the photo button.
     */
    private boolean defaultCamera = true;
    private boolean cameraSwitch = false;       // 是否支持摄像头切换
    private boolean canReturn = true;           // 是否可返回
    private boolean ifPause = false;
    /**
     * The waiting dialog currently shown for remote approval or the lock prompt; WebSocket and
     * dialog callbacks dismiss it through this field, so it must be assigned before those
     * callbacks can arrive.
     */
    private AlertDialog waitingDialog = null;  // 等待确认对话

    List pendingList = new ArrayList<>();
    private int pendingCount = 0;


    /**
     * Asks for camera and storage permissions through RxPermissions and starts the screen only
     * when they are granted; a denial starts nothing and no result comes back for requestCode.
     * Flavor type 0 opens ZYCameraAutoPlatformActivity instead of this class.
     */
    public static void startSign(Activity activity, boolean isAuto, int requestCode) {
        RxPermissions.getInstance(activity)
                .request(DeviceUtils.getCameraStoragePermissions())
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        Intent intent = new Intent(activity, AppFlavor.type == 0 ? ZYCameraAutoPlatformActivity.class : CameraAutoPlatformActivity.class);
                        intent.putExtra("isAuto", isAuto);
                        activity.startActivityForResult(intent, requestCode);
                    }
                });
    }

    /**
     * The order matters: the Handler must exist before anything posts to it, initView must run
     * before loadSignParams because that step adds listeners to the radios and fills the text
     * views, and the device listener and sign broadcast receiver are registered last, after the
     * views they update are ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_platform_camre_auto_layout1);

        isAuto = getIntent().getBooleanExtra("isAuto", false);
        handler = new CameraMessageHandler(this);
        Logger.error("===============" + this.getClass().getSimpleName() + "================：" + isAuto);
        initView();
        loadSignParams();
        initSealListener();
        registerSignReceiver();
        bindClickListeners();
    }


    /**
     * Besides binding views, it fetches the CameraSignModel and observes its LiveData, so every
     * later postValue of a SignModelBean reaches onModelChanged on the main thread while this
     * screen is active.
     */
    private void initView() {
        countText = findViewById(IdRes.tv_count);
        sealNameText = findViewById(IdRes.tv_sealName);
        switchView = findViewById(IdRes.to_switch);
        hintText = findViewById(IdRes.tv_ddd);
        completeButton = findViewById(IdRes.complete_button);
        previewLayout = findViewById(IdRes.camera_preview_layout);
        sealFrameRelative = findViewById(IdRes.relat_seal_frame_a3);

        funcLayout = findViewById(IdRes.lin_funtion);
        photoLayout = findViewById(IdRes.ll_photo_layout);
        takePhotoLayout = findViewById(IdRes.take_photo_layout);
        takePhotoButton = findViewById(IdRes.take_photo_button);
        takePhotoHint = findViewById(IdRes.tv_take_photo_hint);
        photoModelLayout = findViewById(IdRes.lin_platform_take_photo_model);
        photoSizeLayout = findViewById(IdRes.lin_platform_take_photo_size);
        sealFrameLayout = findViewById(IdRes.lin_platform_seal_frame);

        toSignButton = findViewById(IdRes.to_sign_button);
        toQifengSignButton = findViewById(IdRes.to_qifeng_sign_button);
        toBatchSignButton = findViewById(IdRes.to_batch_sign_button);
        signBackButton = findViewById(IdRes.btn_sign_back);
        toBatchSignOverButton = findViewById(IdRes.to_batch_sign_over_button);
        takePhotoCancelButton = findViewById(IdRes.btn_take_photo_cancel);
        takePhotoOkButton = findViewById(IdRes.btn_take_photo_ok);
        cameraTip = findViewById(IdRes.camera_tip);
        tipText = findViewById(IdRes.camera_tip_tv);
        titleText = findViewById(IdRes.tv_plat_title);
        remainNumberText = findViewById(IdRes.tv_plat_remain_number);
        usedNumberText = findViewById(IdRes.tv_plat_used_number);
        autoPhotoRadio = findViewById(IdRes.rb_auto_take_photo);
        manualPhotoRadio = findViewById(IdRes.rb_manual_take_photo);
        a4Radio = findViewById(IdRes.rb_a4_take_photo);
        a3Radio = findViewById(IdRes.rb_a3_take_photo);
        showFrameRadio = findViewById(IdRes.rb_show_frame);
        hiddenFrameRadio = findViewById(IdRes.rb_hidden_frame);
        signModel = ViewModelProviders.of(this).get(CameraSignModel.class);
        signModel.getSignModelData().observe(this, signModelBean -> onModelChanged(signModelBean));
        switchView.setOnClickListener(this);
    }

    /*
     * 加载用印参数
     * */
    private void loadSignParams() {
        // Marks the shared connection flag as connected on entry without asking the device; later
        // failures (connectSeal, the seal switch message) set it back to false.
        RequestConfiger.linkBlueConnection = true;
        videoEnabled = WisdomApplication.jsToBean.getParamObj().getIfVideo() == 1;

        Logger.info("=================s视频录制状态==========：" + WisdomApplication.jsToBean.getParamObj().getIfVideo() + " " + videoEnabled);
        url = WisdomApplication.jsToBean.getParamObj().getUrl();

        recordId = WisdomApplication.jsToBean.getParamObj().getId();
        webSocketUrl = WisdomApplication.jsToBean.getParamObj().getWebSocketUrl();
        remoteUserName = WisdomApplication.jsToBean.getParamObj().getRemoteUserName();
        useTimes = WisdomApplication.jsToBean.getParamObj().getUseTimes();
        useTimesCount = WisdomApplication.jsToBean.getParamObj().getUsedTimes();
        replenishState = WisdomApplication.jsToBean.getParamObj().getReplenishState();

        // Each flag is true only for the exact string "1" ("2" for defaultCamera); a null string
        // from the parameters would throw here, during onCreate.
        photoGraphMode = WisdomApplication.jsToBean.getParamObj().getPhotoGraph().equals("1");
        defaultCamera = WisdomApplication.jsToBean.getParamObj().getDefaultCamera().equals("2");
        infraredCross = WisdomApplication.jsToBean.getParamObj().getInfraredCrossSign().equals("1");
        cameraSwitch = WisdomApplication.jsToBean.getParamObj().getCameraSwicth().equals("1");
        ifCross = WisdomApplication.jsToBean.getParamObj().getIfCross().equals("1");
        longRangeSign = WisdomApplication.jsToBean.getParamObj().getLongRangeSign().equals("1");
        remotePush = WisdomApplication.jsToBean.getParamObj().getRemotePush().equals("1");
        ifPause = WisdomApplication.jsToBean.getParamObj().getIfPause().equals("1");
        crossTime = WisdomApplication.jsToBean.getParamObj().getCrossTime();
        ownerCode = WisdomApplication.jsToBean.getParamObj().getOwnerCode();
        jsToBean = WisdomApplication.jsToBean;
        /*a3尺寸拍照按钮点击事件*/
        a3Radio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // 显示取景框
            videoPreview.setA3Mode(isChecked);
            if (isChecked) {
                showFrameRadio.setClickable(true);
            } else {
                showFrameRadio.setClickable(false);
                showFrameRadio.setChecked(false);
                hiddenFrameRadio.setChecked(true);
            }
        });
        /*取景框显示按钮点击事件*/
        showFrameRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                sealFrameRelative.setVisibility(View.VISIBLE);
            } else {
                sealFrameRelative.setVisibility(View.GONE);
            }
        });
        // Runs the count and UI refresh once the parameters above are loaded, because it reads
        // useTimes, useTimesCount and photoGraphMode.
        refreshSignCounts();
    }

    /*
     * 刷新用印次数
     * */
    private void refreshSignCounts() {
        // 处理授权次数
        if (useTimes == -99) {
            // -99 means unlimited, and it is replaced by 40000 so later checks such as signedCount
            // < useTimes in autoStamp still work; the label shows "无限制" instead of the number.
            useTimes = 40000;
            remainNumberText.setText("无限制");
        } else {
            remainNumberText.setText(useTimes + "");
        }
        // 处理使用总次数
        countText.setText((useTimes + useTimesCount) + "");
        sealNameText.setText(sealName);
        resultList = new ArrayList<>();
        // 初始化盖章状态
        initSignState();
    }

    /*
     * 初始化盖章Ui状态
     * */
    private void initSignState() {
        // 拍照模式
        if (photoGraphMode) {
            titleText.setText("拍摄未盖章的文件");
            tipText.setText("请对准待盖章文件");
        } else {
            fileNameType = false;

            titleText.setText("文件盖章");
            tipText.setText("请操作按钮进行盖章");
        }
        // 如果开启摄像头切换
        if (cameraSwitch) {
            photoModelLayout.setVisibility(View.VISIBLE);
        } else {
            photoModelLayout.setVisibility(View.GONE);
        }

        if (longRangeSign) {
            autoPhotoRadio.setVisibility(View.GONE);
            manualPhotoRadio.setChecked(true);
        } else {
            // 默认摄像头
            if (defaultCamera) {
                autoPhotoRadio.setChecked(true);
            } else {
                manualPhotoRadio.setChecked(true);
            }
        }
        // Posts the starting button layout; since postValue is asynchronous, onModelChanged
        // applies it on a later main-thread turn, not within this call.
        signModel.getSignModelData().postValue(new SignModelBean(true, false, true, false, true));
    }

    /*
     * 初始化按钮点击事件
     * */
    private void bindClickListeners() {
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

    /*
     * 底部按钮状态变换
     * */
    private void onModelChanged(SignModelBean model) {
        hideAllButtons();
        if (model.getAllShow()) {
            if (model.getShowPhotoBtn()) {
                takePhotoButton.setVisibility(View.VISIBLE);
            } else {
                takePhotoButton.setVisibility(View.GONE);
            }
            // 是否显示确认拍摄的按钮
            if (model.getShowPhotoConfirmBtn()) {
                takePhotoLayout.setVisibility(View.VISIBLE);
                photoLayout.setVisibility(View.GONE);
                a4Radio.setClickable(false);
                a3Radio.setClickable(false);
            } else {
                a4Radio.setClickable(true);
                a3Radio.setClickable(true);
                takePhotoLayout.setVisibility(View.GONE);
                photoLayout.setVisibility(View.VISIBLE);
            }
            if (model.getShowSignFunctionBtn()) {
                updateFrameVisibility();
                updateSignButtons();
                if (signedCount > 0) {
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
        }
    }

    /*
     * 隐藏按钮
     * */
    private void hideAllButtons() {
        toSignButton.setVisibility(View.GONE);
        toQifengSignButton.setVisibility(View.GONE);
        toBatchSignButton.setVisibility(View.GONE);
        completeButton.setVisibility(View.GONE);
        toBatchSignOverButton.setVisibility(View.GONE);
        takePhotoButton.setVisibility(View.GONE);
    }

    /*
     * 刷新盖章按钮状态 普通/批量
     * */
    private void updateSignButtons() {
        if (longRangeSign) {
            toBatchSignButton.setVisibility(View.VISIBLE);
            toSignButton.setVisibility(View.GONE);

        } else {
            toBatchSignButton.setVisibility(View.GONE);
            toSignButton.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 刷新骑缝盖章按钮显示
     * */
    private void updateFrameVisibility() {
        if (ifCross) {
            toQifengSignButton.setVisibility(View.VISIBLE);
        } else {
            toQifengSignButton.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads the JSON for a photo and, on code "0", records the returned URL and resets the UI so
     * the sign buttons can appear. A network failure, any other code or an unparsable reply opens
     * the retry alert with the same JSON (type 0), so the user can resend the identical payload.
     * The synchronized block only covers sending the request, not the callbacks.
     */
    private void uploadFileToServer(final String json) {
        synchronized (this) {
            OkhttpUtils.toHttpSend(CameraAutoPlatformActivity.this, uploadUrl, json, token, loadingDialog, new OkhttpUtils.GetResponse() {
                @Override
                public void onFailure(String msg) {
                    // 请求失败
                    ToastUtil.show(CameraAutoPlatformActivity.this, msg);
                    showRetryAlert(json, 0, "拍照文件上传失败，请完成上传后继续操作");
                }

                @Override
                public void onResponse(String msg) {
                    try {
                        JSONObject res = new JSONObject(msg);
                        String code = res.getString("code");
                        String content = res.getString("msg");
                        if (code.equals("0")) {
                            addResultFromObject(res);
                            resetSignUi();
                        } else {
                            ToastUtil.show(CameraAutoPlatformActivity.this, content);
                            // 处理code不为"0"的情况
                            showRetryAlert(json, 0, "拍照文件上传失败，请完成上传后继续操作");
                        }
                    } catch (Exception ex) {
                        // 处理JSON解析异常
                        ex.printStackTrace();
                        ToastUtil.show(CameraAutoPlatformActivity.this, "解析异常");
                        showRetryAlert(json, 0, "拍照文件上传失败，请完成上传后继续操作");
                    }
                }
            });
        }
    }

    /**
     * Records a result using the current fileNameType, because an empty type is passed.
     */
    private void addResultFromObject(JSONObject res) throws JSONException {
        addResult(res, "");
    }

    /**
     * Builds the bean for the front end from the server reply: "data" holds the file URL and its
     * suffix is taken from that URL. A non-empty fielType (uploadPhotoBase64 passes "3") overrides
     * the current fileNameType. The bean is broadcast to the web page before it is added to
     * resultList.
     */
    private void addResult(JSONObject res, String fielType) throws JSONException {
        Logger.info("========开始返回照片给H5========:" + res);
        AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean();
        String url = res.getString("data");
        bean.setImgUrl(url);
        bean.setSuffixName(FileUtil.getFileSuffixFromFileName(url));
        if (fielType != "" && fielType != null) {
            bean.setFileNameType(fielType);
        } else {
            bean.setFileNameType(fileNameType);
        }
        bean.setSealCode(sealCode);
        bean.setSealName(sealName);
        sendBroadcastToJs(bean);
        resultList.add(bean);
    }

    /*
     * 拍照结果上传
     * */
    private void uploadPhotoBase64(String json, AndroidToJsListBean.DataBean bean) {
        synchronized (this) {
            OkhttpUtils.toHttpSend(this, uploadUrl, json, token, loadingDialog, new OkhttpUtils.GetResponse() {
                @Override
                public void onFailure(String msg) {
                    ToastUtil.show(CameraAutoPlatformActivity.this, msg);
                }

                @Override
                public void onResponse(String msg) {
                    try {
                        JSONObject res = new JSONObject(msg);
                        if (res.getString("code").equals("0")) {
                            addResult(res, "3");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtil.show(CameraAutoPlatformActivity.this, "解析异常");
                    }
                }
            });
        }
    }


    /*
     * 更新签章次数
     * */
    private void updateSignNumber() {
        Logger.error("=====updateSignNumber=====usedTimes：" + useTimesCount);
        startSignFlow(2, useTimesCount + signedCount, useTimesCount - countedTimes, false, false);
        countedTimes = useTimesCount;
    }

    /*
     * 处理用印结果 普通
     * */
    private void onSignResult(boolean isSuccess, ZGJBean zgjData) {
        stopVideoRecord();
        if (isAuto) {
            lockSeal();
        }
        //广播通知前台 是否盖章成功
        broadcastSignResult(isSuccess, zgjData);
        if (isSuccess) {
            canReturn = false;
            fileNameType = false;
            signModel.getSignModelData().postValue(new SignModelBean(false, false, true, false, false));
            sealFlag = false;

            titleText.setText("对盖章后的文件拍摄");
            if (defaultCamera) {
                // 自动拍照逻辑
                switchView.setVisibility(View.GONE);

                tipText.setText("请把印控仪移出摄像头外,进行盖章文件拍摄。");

                pollPhotoStatus();
            } else {
                tipText.setText("请对准已经盖章的文件，点击‘拍照按钮’进行拍照");
                signModel.getSignModelData().postValue(new SignModelBean(true, false, true, false, false));
            }
        } else {
            resetSignUi();
            if (zgjData.getStatus().equals("2801") || zgjData.getStatus().equals("2802") || zgjData.getStatus().equals("2803")) {
                tipText.setText(zgjData.getContent());
            } else {
                tipText.setText(zgjData.getContent());
            }
        }

    }


    /*
     * 处理用印结果 视频录制
     * */

    private void onVideoSignResult(boolean isSucess, ZGJBean zgjData) {
        if (isAuto) {
            lockSeal();
        }
        broadcastSignResult(isSucess, zgjData);
        if (isSucess) {
            canReturn = false;
            fileNameType = false;
            if (isAuto) {
                // 结束录制
                videoPreview.setRecordState(2);
                if (videoPreview.getVideoSavePath() == null || videoPreview.getVideoSavePath() == "") {
                    ToastUtil.show(this, "按压时间太短");
                    resetSignUi();
                    return;
                }
                saveAndCompressImage(videoPreview.getVideoSavePath());

            } else {
                tipText.setText(crossTime + "秒内完成骑缝盖章...");
                CountdownTimeUtils.setCountdownListening(crossTime, new CountdownTimeUtils.TimeUpdateResult() {
                    @Override
                    public void getResult(boolean isFinish, String time) {
                        if (!isFinish) {
                            tipText.setText("请在" + time + "秒内完成骑缝盖章...");
                            if (time.equals("0")) {
                                videoPreview.setRecordState(2);
                                String videoPath = videoPreview.getVideoSavePath();
                                saveAndCompressImage(videoPath);
                            }
                        }
                    }
                });
            }
        } else {
            videoPreview.setRecordState(2);
            FileSaveTools.deleteDir(new File(Constants.videoPath));
            if (!isAuto) {
                resetSignUi();
            }
            if (zgjData.getStatus().equals("2801") || zgjData.getStatus().equals("2802") || zgjData.getStatus().equals("2803")) {
                tipText.setText(zgjData.getContent());
            } else {
                tipText.setText(zgjData.getContent());
            }
        }
    }

    /*
     * 按当前盖章类型分发印控仪回调结果
     * */
    private void dispatchSignResult(boolean flag, ZGJBean zgjBean) {
        // Device callbacks are moved to the UI thread before any view is touched, and the result
        // is routed by the signingType set when signing began.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // signingType selects the handler: 0 normal, 1 cross (video), 2 batch. Other values
                // are ignored.
                switch (signingType) {
                    case 0:
                        onSignResult(flag, zgjBean);
                        break;
                    case 1:
                        onVideoSignResult(flag, zgjBean);
                        break;
                    case 2:
                        broadcastSignResult(flag, zgjBean);
                        // In batch mode only the broadcast and counting run here; the batch
                        // continues or ends inside onBatchItemDone.
                        onBatchItemDone();
                        break;
                }
            }
        });
    }

    /**
     * Cross signing supports only A4, so A3 is switched off first. Auto devices get command 21 and
     * recording starts after it succeeds; a failed recording start locks the seal again. Other
     * devices first set the sign time to crossTime, and the stamping command (13 or 6 by
     * infraredCross) is sent only after the preview reports that recording started, so the video
     * always covers the stamp.
     */
    private void startVideoSign() {
        if (a3Radio.isChecked()) {
            a4Radio.setChecked(true);
            ToastUtil.show(this, "骑缝盖章只支持a4尺寸拍摄");
        }
        if (isAuto) {
            AsyncTaskUtils.toZGJControl(21, new ResultCallback() {
                @Override
                public void getResult(boolean success, ZGJBean zgjData) {
                    Logger.error("toZGJControl:" + JsToUtils.androidToJs(success ? "0" : "1", success ? "解锁成功" : "解锁失败", ""));
                    if (success) {
                        tipText.setText("请放置在预览区域内进行盖章!");
                        videoPreview.setVideoStateListening(new CameraVideoPreviewlands.VideoStateListener() {
                            @Override
                            public void getResult(int opt, boolean isSuccess, String msg) {
                                if (opt != 0 || !isSuccess) {
                                    tipText.setText("录制开启异常，请检查设备重试");
                                    lockSeal();
                                    resetSignUi();
                                }
                            }
                        });
                        videoPreview.setRecordState(1);
                    } else {
                        resetSignUi();
                        tipText.setText(zgjData.getContent());
                    }
                }
            });
        } else {
            AsyncTaskUtils.setSignTime(crossTime);
            videoPreview.setVideoStateListening(new CameraVideoPreviewlands.VideoStateListener() {
                @Override
                public void getResult(int opt, boolean isSuccess, String msg) {
                    if (opt == 0 && isSuccess) {
                        if (infraredCross) {
                            Logger.info("================自定义时间盖章============");
                            AsyncTaskUtils.toZGJControl(13, new ResultCallback() {
                                @Override
                                public void getResult(boolean success, ZGJBean zgjData) {
                                    onVideoSignResult(success, zgjData);
                                }
                            });
                        } else {
                            Logger.info("================红外自定义时间盖章============");
                            AsyncTaskUtils.toZGJControl(6, new ResultCallback() {
                                @Override
                                public void getResult(boolean success, ZGJBean zgjData) {
                                    onVideoSignResult(success, zgjData);
                                }
                            });
                        }

                    } else {
                        tipText.setText("录制开启异常，请检查设备重试");
                        resetSignUi();
                    }
                }
            });
            videoPreview.setRecordState(1);
        }

    }

    /*
     * 开始批量盖章
     * */

    private void toBatchSign() {
        Logger.info("============toBatchSign=====RequestConfiger.isStopBatch:" + RequestConfiger.isStopBatch);
        AsyncTaskUtils.toZGJControl(isAuto ? 21 : 14, new ResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean zgjData) {
                if (success) {
                    batchReady = true;
                    canReturn = false;
                    fileNameType = false;
                    RequestConfiger.isStopBatch = false;
                    tipText.setText("请放置在预览区域内进行盖章！" + (isAuto ? "" : "系统将随机抓拍存证！"));
                    hideAllButtons();
                    toBatchSignOverButton.setVisibility(View.VISIBLE);
                } else {
                    resetSignUi();
                    tipText.setText(zgjData.getContent());
                }
            }
        });
    }

    /*
     * 锁定操作按钮 用印前禁止操作
     * */
    private void lockSignOptions() {
        defaultCamera = autoPhotoRadio.isChecked();
        takePhotoHint.setText("拍照");
        autoPhotoRadio.setClickable(false);
        manualPhotoRadio.setClickable(false);
        a4Radio.setClickable(false);
        a3Radio.setClickable(false);
        titleText.setText("文件盖章");
    }

    /**
     * Auto devices skip this, and the result of command 27 is ignored; the seal-switch message 13
     * calls it after a reconnect.
     */
    private void sendFinishControl() {
        if (isAuto) {
            return;
        }
        AsyncTaskUtils.toZGJControl(27, new ResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean zgjData) {

            }
        });
    }

    /*=============================网络逻辑代码=====================================*/

    private WebSocket webSocket;

    /*
     * 显示等待确认提示
     * */
    private void showRemoteWaitDialog() {
        waitingDialog = SignDialogUtil.showWaitingDialog(this, "等待'" + remoteUserName + "'确认中", new SignDialogUtil.ResultListener() {
            @Override
            public void getResult(int requestCode, String data) {
                if (requestCode == -1) {
                    RemoteConfirmUtils.cancelMobileNotice(CameraAutoPlatformActivity.this, recordId, token, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
                        @Override
                        public void getResult(boolean success, String requestCode) {
                            waitingDialog.dismiss();
                            closeWebSocket();

                            if (success) {
                                resetSignUi();
                            } else {
                                resetSignUi();
                                tipText.setText(requestCode);
                            }
                        }
                    }, sealId);

                } else if (requestCode == 0) {
                    waitingDialog.dismiss();
                    closeWebSocket();
                    resetSignUi();
                    tipText.setText("等待已超时");
                }
            }
        });

    }

    /**
     * 关闭客户端就行了。
     */
    private void closeWebSocket() {
        if (webSocket != null) {
            webSocket.cancel();
            webSocket = null;
        }
    }

    /*
     * 用印终止提示
     * */
    private void showMobileWaitDialog() {
        waitingDialog = SignDialogUtil.showLockDialog(this, BaseData.waiting_dialog_time, new SignDialogUtil.ResultListener() {
            @Override
            public void getResult(int requestCode, String data) {
                waitingDialog.dismiss();
                if (requestCode == -2 || requestCode == 0) {
                    clearPhoto();
                } else if (requestCode == -1) {
                    // 点击了终止按钮
                    Intent intent1 = new Intent();
                    intent1.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                    intent1.putExtra("ZGJ_flag", false);
                    intent1.putExtra("ZGJ_flag_type", 2);
                    intent1.putExtra("ZGJ_flag_mesaage", "终止用印");
                    sendBroadcast(intent1);
                    finishActivity();
                }
            }
        });
    }

    /**
     * The -1 position is the cancel button. Before any successful stamp (canReturn true) it
     * broadcasts an exit and closes; after one it returns result true to the caller. The reconnect
     * button sends command 0, and a batch in progress has its stop flag cleared so stamping can go
     * on.
     */
    private void showDisconnectAlert() {
        String cancel = canReturn ? "返回待用印" : "结束盖章";
        reconnectAlert = new AlertViewLand("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", cancel, null, new String[]{"重新连接"}, this, AlertViewLand.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == -1) {
                    if (canReturn) {
                        Intent intent1 = new Intent();
                        intent1.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent1.putExtra("ZGJ_flag", false);
                        intent1.putExtra("ZGJ_flag_type", 2);
                        intent1.putExtra("ZGJ_flag_mesaage", "退出用印");
                        sendBroadcast(intent1);
                        finishActivity();
                    } else {
                        Intent intent1 = new Intent();
                        intent1.putExtra("result", true);
                        setResult(Activity.RESULT_OK, intent1);
                        finishActivity();
                    }
                    return;
                }
                // 重新连接印控仪
                AsyncTaskUtils.toZGJControl(0, new ResultCallback() {
                    @Override
                    public void getResult(boolean success, ZGJBean zgjData) {
                        if (success) {
                            RequestConfiger.linkBlueConnection = true;
                            if (signingType == 2) {
                                RequestConfiger.isStopBatch = false;
                            }
                            resetSignUi();
                            tipText.setText("连接成功，请继续盖章");
                            ToastUtil.show(CameraAutoPlatformActivity.this, "连接成功");
                        } else {
                            ToastUtil.show(CameraAutoPlatformActivity.this, zgjData.getContent());
                        }
                    }
                });
            }
        });
        reconnectAlert.show();
    }

    /**
     * Uploads a video file with the base parameter map. On code "0" the result is sent on; only
     * cross signing (signingType 1) also records a placeholder result and resets the UI, while
     * batch recordings leave the screen as it is.
     */
    private void uploadVideo(String path) {
        Logger.error("uploadVideoUrl:" + uploadVideoUrl);
        Logger.error("uploadVideo path:" + path);
        Logger.error("fileSize:" + FileUtil.FormetFileSize(new File(path).length()));
        OkhttpUtils.toHttpVideo(this, token, uploadVideoUrl, path, buildParamMap(), loadingDialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onFailure(String msg) {
                Logger.error("uploadVideo onFailure:" + msg);
                // Failed uploads offer a retry only for cross-signing videos (signingType 1). Other
                // recordings are not retried.
                if (signingType == 1) {
                    showRetryAlert(path, 1, "录制文件上传失败，请完成上传后继续操作");
                }
            }

            @Override
            public void onResponse(String msg) {
                try {
                    Logger.info("视频上传 onResponse:" + msg);
                    JSONObject res = new JSONObject(msg);
                    String code = res.getString("code");
                    res.getString("msg");
                    if (code.equals("0")) {
                        sendVideoResult(res);
                        if (signingType == 1) {
                            resultList.add(new AndroidToJsListBean.DataBean(fileNameType, "", "", ""));
                            tipText.setText("");
                            resetSignUi();
                        }
                    } else {
                        if (signingType == 1) {
                            showRetryAlert(path, 1, "录制文件上传失败，请完成上传后继续操作");
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 手机确认盖章通知
     */
    private void waitMobileConfirm(int signingType) {
        RemoteConfirmUtils.socketMobileNotice(CameraAutoPlatformActivity.this, webSocketUrl, recordId, new RemoteConfirmUtils.RemoteSocketResult() {
            @Override
            public void getResult(int resultType, WebSocket data, String msg) {
                if (resultType == 0) {
                    // 连接成功
                    webSocket = data;
                } else if (resultType == 1) {
                    // 同意
                    waitingDialog.dismiss();
                    closeWebSocket();
                    startSignFlow(signingType, 0, 0, true, false);
                } else if (resultType == -1) {
                    // 拒绝
                    waitingDialog.dismiss();
                    closeWebSocket();
                    resetSignUi();
                    tipText.setText(msg);
                    AlertUtils.showAlertLandMsg(CameraAutoPlatformActivity.this, "提示", "您远程盖章申请已被拒绝，是否重新获取授权",
                            "终止用印", "重新获取授权", AlertViewLand.Style.Alert, new AlertUtils.AlertResult() {
                                @Override
                                public void getResult(int resultCode) {
                                    if (resultCode == -1) {
                                        Intent intent = new Intent();
                                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                        intent.putExtra("ZGJ_flag", false);
                                        intent.putExtra("ZGJ_flag_type", 2);
                                        intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                                        sendBroadcast(intent);
                                        finishActivity();
                                    } else {
                                        startSignFlow(signingType, 0, 0, true, true);
                                    }
                                }
                            });
                } else if (resultType == -2) {
                    // 长链接失败
                    waitingDialog.dismiss();
                    resetSignUi();
                    tipText.setText(msg);
                }
            }
        });
    }

    /*=============================对外方法逻辑代码=====================================*/

    private void requestSign() {
        AsyncTaskUtils.toZGJControl(12, new ResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean zgjData) {

                onSignResult(success, zgjData);
            }
        });
    }

    /*=============================Ui逻辑代码=====================================*/

    /*
     * 停止批量
     * */
    private void stopBatch() {
        Logger.error("=============stopBatch============");
        RequestConfiger.isStopBatch = true;
        TTCBLEManage.getInstance().setBatch(false);
        AsyncTaskUtils.toZGJControl(isAuto ? 22 : 15, new ResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean zgjData) {

                if (!success && retryCount <= 1) {
                    retryCount++;
                    stopBatch();
                }
            }
        });
    }

    /**
     * 复位ui状态
     */
    private void resetSignUi() {
        SignModelBean model = new SignModelBean();
        model.setAllShow(true);
        model.setShowSignFunctionBtn(true);
        model.setShowPhotoConfirmBtn(false);
        model.setShowBackBtn(true);
        if (fileNameType) {
            model.setShowPhotoBtn(true);
        } else {
            model.setShowPhotoBtn(false);
        }
        if (hasMultipleSeals()) {
            hintText.setVisibility(View.VISIBLE);
            switchView.setVisibility(View.VISIBLE);
        }
        if (signedCount > 0) {
            titleText.setText("文件盖章");
            takePhotoHint.setText("继续拍照");
            model.setShowPhotoBtn(false);
        } else if (resultList.size() == 0) { // 如果有拍摄的照片,不允许更换模式
            model.setShowSignFunctionBtn(false);
        }
        signModel.getSignModelData().postValue(model);
        photoBytes = null;
        sealFlag = false;
        autoPhotoRadio.setClickable(true);
        manualPhotoRadio.setClickable(true);
        a3Radio.setClickable(true);
        a4Radio.setClickable(true);
        signBackButton.setClickable(true);
    }



    /*
     * 拍照逻辑
     * */

    public void takePhoto() {
        takePhotoByCamera();
    }

    /**
     * Takes one preview frame and starts recording first when video is enabled. The processed
     * frame is Base64-encoded, tagged "3" with the seal and replenish fields, turned into JSON and
     * uploaded through uploadPhotoBase64. With no open camera nothing happens.
     */
    private void takePhotoByCamera() {
        try {
            if (camera != null) {
                startVideoRecord();
                camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        Logger.info("===========抓拍完成============:" + data.length);
                        CameraAutoPlatformActivity.this.camera.setOneShotPreviewCallback(null);

                        byte[] frameData = processPreviewFrame(camera, data);

                        String base64Data = BitmapUtils.fileToBase64(frameData);
                        String fileName = "IMG_" + TimeUtils.getCurrentTime() + ".jpg";
                        AndroidToJsListBean.DataBean originBean = new AndroidToJsListBean.DataBean(
                                false, "jpg", fileName, base64Data);
                        originBean.setApplyCode(applyCode);
                        originBean.setFileNameType("3");
                        originBean.setSealCode(sealCode);
                        originBean.setSealName(sealName);
                        originBean.setSealId(sealId);
                        originBean.setReplenishState(replenishState);
                        if (null != WisdomApplication.jsToBean && null != WisdomApplication.jsToBean.getParamObj() && null != WisdomApplication.jsToBean.getParamObj().getReplenishCode()) {
                            originBean.setReplenishCode(WisdomApplication.jsToBean.getParamObj().getReplenishCode());
                        }
                        List<AndroidToJsListBean.DataBean> beanList = new ArrayList<>();
                        beanList.add(originBean);

                        AsyncTaskUtils.beanToJSON(CameraAutoPlatformActivity.this.loadingDialog, beanList, new AsyncTaskUtils.GetBase64String() {
                            @Override
                            public void getResult(boolean success, String str) {
                                if (success) {
                                    uploadPhotoBase64(str, originBean);
                                } else {
                                    ToastUtil.show(CameraAutoPlatformActivity.this, str);
                                    resetSignUi();
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error("doTakeAction:" + ex.getMessage());
            // If capture throws, the old camera is released, camera 0 is reopened and a new
            // preview object is built over it and shown in place of the old one.
            releaseCamera();
            previewLayout.removeView(videoPreview);
            camera = Camera.open(0);
            videoPreview = new CameraVideoPreviewlands(this, camera, previewLayout);
            previewLayout.addView(videoPreview);
        }

    }

    /*
     * 拍照完成后进入确认或直接提交
     * */
    private void showFrameForSign() {
        Logger.info("==========toCofirmPhoto===========");
        if (fileNameType) {
            takePhotoLayout.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.GONE);
            return;
        }
        if (defaultCamera) {
            submitPhoto();
            return;
        }
        photoReviewed = false;
        takePhotoLayout.setVisibility(View.VISIBLE);
        photoLayout.setVisibility(View.GONE);
    }

    /*
     * 确认照片
     * */

    private void submitPhoto() {
        if (photoBytes != null && photoBytes.length > 0) {
            AsyncTaskUtils.getSaveFile(loadingDialog, photoBytes, new FileCallback() {
                @Override
                public void getResult(boolean success, String path) {
                    if (success) {
                        BitmapSaver.saveBitmap(BitmapSaver.rotateBitmap(0, BitmapFactory.decodeFile(path)), path);
                        Luban.with(CameraAutoPlatformActivity.this)
                                .load(path)
                                .ignoreBy(2048)
                                .setTargetDir(Constants.cameraPath + File.separator + "images")
                                .filter(new CompressionPredicate() {
                                    @Override
                                    public boolean apply(String path) {
                                        return !(TextUtils.isEmpty(path)
                                                || path.toLowerCase().endsWith(".gif"));
                                    }
                                })
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onStart() {
                                        CameraAutoPlatformActivity.this.loadingDialog.show();
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        CameraAutoPlatformActivity.this.dismissWaitingDialog();
                                        AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                                        AsyncTaskUtils.fileToBase(CameraAutoPlatformActivity.this.loadingDialog, file, new AsyncTaskUtils.GetBase64String() {
                                            @Override
                                            public void getResult(boolean success, String str) {

                                                if (success) {
                                                    CameraAutoPlatformActivity.this.photoReviewed = true;

                                                    AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean(CameraAutoPlatformActivity.this.fileNameType, file.getName().substring(file.getName().indexOf(".") + 1), file.getName(), str);
                                                    List list = CameraAutoPlatformActivity.this.buildSignList(bean);
                                                    AsyncTaskUtils.beanToJSON(CameraAutoPlatformActivity.this.loadingDialog, list, new AsyncTaskUtils.GetBase64String() {
                                                        @Override
                                                        public void getResult(boolean success, String str) {
                                                            if (success) {
                                                                CameraAutoPlatformActivity.this.uploadFileToServer(str);
                                                            } else {
                                                                ToastUtil.show(CameraAutoPlatformActivity.this, str);
                                                                CameraAutoPlatformActivity.this.resetSignUi();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    ToastUtil.show(CameraAutoPlatformActivity.this, "此照片处理异常请重试");
                                                    CameraAutoPlatformActivity.this.resetSignUi();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // 当压缩过程出现问题时调用
                                        CameraAutoPlatformActivity.this.dismissWaitingDialog();
                                        ToastUtil.show(CameraAutoPlatformActivity.this, "此照片处理异常请重试");
                                        CameraAutoPlatformActivity.this.resetSignUi();
                                    }
                                }).launch(); //启动压缩
                    } else {
                        CameraAutoPlatformActivity.this.dismissWaitingDialog();
                        ToastUtil.show(CameraAutoPlatformActivity.this, "照片处理异常");
                    }
                }
            });
        } else {
            // Without photo data only a toast is shown, and the UI stays as it was.
            dismissWaitingDialog();
            ToastUtil.show(CameraAutoPlatformActivity.this, "无照片数据,请重新拍照");
        }
    }

    /*
     * 连接印控仪
     * */
    private void connectSeal() {
        showProgressDialog();
        AsyncTaskUtils.toZGJControl(0, new ResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean zgjData) {
                dismissProgressDialog();
                RequestConfiger.linkBlueConnection = success;

                ToastUtil.show(CameraAutoPlatformActivity.this, zgjData.getContent());

                if (success) {
                    resetSignUi();
                } else {
                    ToastUtil.show(CameraAutoPlatformActivity.this, zgjData.getContent());
                }

            }
        });
    }

    /**
     * Holds the activity only weakly, so messages that arrive after it is gone are dropped. Codes:
     * 8 finishes after command -1, 9/10 hide/show loading, 11 opens the seal picker, 12
     * reconnects, 13 sends the finish control, 14 switches seals with SealData in obj, 1001
     * handles a response timeout, 1002 resets the preview and 1004 releases it. onStop removes
     * every pending message.
     */
    private static class CameraMessageHandler extends Handler {
        private WeakReference<CameraAutoPlatformActivity> mWeakReference;

        public CameraMessageHandler(CameraAutoPlatformActivity activity) {
            // The no-argument constructor binds to the creating thread's Looper; it is built in
            // onCreate, so messages run on the main thread.
            super();
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CameraAutoPlatformActivity activity = mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 8:
                        AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
                            @Override
                            public void getResult(boolean success, ZGJBean zgjData) {
                                activity.finish();
                            }
                        });
                        break;
                    case 9:
                        activity.dismissLoadingDialog();
                        break;
                    case 10:
                        activity.showLoadingDialog();
                        break;
                    case 11:
                        activity.showSealPicker();
                        break;
                    case 12:
                        activity.connectSeal();
                        break;
                    case 13:
                        activity.sendFinishControl();
                        break;
                    case 14:
                        // 切换印章
                        SealBean.SealData sealData = (SealBean.SealData) msg.obj;
                        // Sets the target device before command 0 connects to it. On success the
                        // finish control follows after 200 ms; on failure the reconnect alert
                        // opens.
                        RequestConfiger.macAddress = sealData.getInstrumentSn();
                        AsyncTaskUtils.toZGJControl(0, new ResultCallback() {
                            @Override
                            public void getResult(boolean success, ZGJBean zgjData) {
                                activity.dismissProgressDialog();
                                activity.clearPhotoBytes();
                                ToastUtil.show(activity, zgjData.getContent());
                                RequestConfiger.linkBlueConnection = success;
                                if (success) {
                                    activity.handler.sendEmptyMessageDelayed(13, 200);
                                } else {
                                    activity.showReconnectAlert();
                                }
                            }
                        });
                        break;
                    case 1001:
                        activity.dismissWaitingDialog();
                        activity.responseTimeout = true;
                        activity.resetSignUi();
                        ToastUtil.show(activity, "响应超时，请检查网络");
                        break;
                    case 1002:
                        activity.videoPreview.resetPreview();
                        break;
                    case 1004:
                        activity.releasePreview();
                        break;
                    default:
                        break;
                }
            }
        }


    }

    /**
     * Unlike showDisconnectAlert, cancelling returns through returnWithResult (adding isStopBack)
     * when nothing was stamped yet, and reconnecting is delayed 300 ms through handler message 12
     * into connectSeal.
     */
    private void showReconnectAlert() {
        String cancel = canReturn ? "返回" : "结束盖章";
        reconnectAlert = new AlertViewLand("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", cancel, null, new String[]{"重新连接"}, CameraAutoPlatformActivity.this, AlertViewLand.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case -1:
                        if (canReturn) {
                            returnWithResult();
                        } else {
                            Intent intent1 = new Intent();
                            intent1.putExtra("result", true);
                            setResult(Activity.RESULT_OK, intent1);
                            requestFinish();
                        }
                        break;

                    case 0:
                        handler.sendEmptyMessageDelayed(12, 300);
                        break;
                }
            }
        });
        reconnectAlert.show();
    }

    /**
     * Does nothing before the first preview exists; otherwise the base class's video countdown
     * runs on it.
     */
    public void releasePreview() {
        if (videoPreview != null)
            startVideoCountdown(videoPreview);
    }


    private void clearPhotoBytes() {
        photoBytes = null;
    }

    @Override
    public void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showDialog(loadingDialog);
            }
        });
    }

    @Override
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(loadingDialog);
            }
        });
    }


    /*
     * 切换印章
     * */

    public void showSealPicker() {
        loadSealList(new SealSelectListener() {
            @Override
            public void onItemSelected(SealBean.SealData bean) {
                switchSeal(bean);
            }
        });
    }

    /**
     * Goes through the Handler, so the picker opens on a later main-thread turn instead of inside
     * the click.
     */
    private void requestSealPicker() {
        Message msg = handler.obtainMessage();
        msg.what = 11;
        handler.sendMessage(msg);
    }

    /*
     * 更新选择印章
     * */
    private void switchSeal(SealBean.SealData data) {
        if (com.donkingliang.imageselector.utils.StringUtils.isEmptyString(data.getInstrumentSn())) {
            ToastUtil.show(this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }
        if (!data.checkSerialNumber(DeviceIdUtils.getBlueDeviceID(CameraAutoPlatformActivity.this))) {
            ToastUtil.show(this, "当前设备未绑定该印章");
            return;
        }
        if (data.getSurplusTimes() <= 0) {
            ToastUtil.show(this, "您的授权盖章次数已用完！");
            return;
        }
        if (data.getInstrumentSn().equals(RequestConfiger.macAddress) && RequestConfiger.linkBlueConnection) { // 印控仪未发生变化 刷新即可
            if (!sealId.equals(data.getSealId())) {
                applySeal(data);
            }
        } else
        // 初始化印章连接
        {
            applySeal(data);

            showProgressDialog();
            AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
                @Override
                public void getResult(boolean success, ZGJBean zgjData) {
                    Message msg = handler.obtainMessage();
                    msg.obj = data;
                    msg.what = 14;
                    handler.sendMessageDelayed(msg, 200);
                }
            });
        }
    }

    /*
     * 应用印章信息
     * */
    private void applySeal(SealBean.SealData data) {
        signedCount = 0;
        sealName = data.getSealName();
        sealId = data.getSealId();
        responseTimeout = false;
        isAuto = data.isZGJAuto();
        useTimes = data.getSurplusTimes();
        useTimesCount = data.getUsedTimes();
        RequestConfiger.macAddress = data.getInstrumentSn();
        countedTimes = 0;
        lastClickTime = 0;
        sealFlag = false;
        photoReviewed = true;
        refreshSignCounts();
    }

    /*
     * 启动视频录制
     * */
    private void startVideoRecord() {
        if (!videoEnabled || videoStarted)
            return;
        videoStarted = true;
        videoPreview.setVideoStateListening(new CameraVideoPreviewlands.VideoStateListener() {
            @Override
            public void getResult(int opt, boolean isSuccess, String msg) {
                // The recording runs until the stamp's result (or the batch's end) stops it.
                if (opt != 0 || !isSuccess) {
                    tipText.setText("录制开启异常:" + msg);
                    resetSignUi();
                }
            }
        });
        videoPreview.setRecordState(1);
    }

    /*
     * 结束视频录制并处理录制文件
     * */
    private void stopVideoRecord() {
        if (!videoStarted)
            return;
        videoStarted = false;
        CameraVideoPreviewlands preview = this.videoPreview;
        if (preview != null) {
            preview.setRecordState(2);
            compressVideo(this.videoPreview.getVideoSavePath());
        }
    }

    // 启动批量盖章
    private void startBatchSign() {
        if (RequestConfiger.isStopBatch) {
            return;
        }
        lockSignOptions();
        hideAllButtons();
        sealFlag = true;
        // signingType is set before the device command so device results are already routed to batch
        // handling.
        signingType = 2;
        AsyncTaskUtils.toZGJControl(11, new ResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean zgjData) {
                if (success) {
                    loadingDialog.show();
                    signingType = 2;
                    RequestConfiger.isStopBatch = false;
                    TTCBLEManage.getInstance().setBatch(true);
                    startVideoRecord();
                    startSignFlow(2, 0, 0, true, true);
                } else {
                    resetSignUi();
                    tipText.setText("请将印章放置在预览区域范围内");
                }
            }
        });
    }

    // 结束批量盖章
    private void finishBatchSign() {
        TTCBLEManage.getInstance().setBatch(false);
        signingType = 2;
        RequestConfiger.isStopBatch = true;
        if (RequestConfiger.linkBlueConnection) {
            endBatchSign(true);
        } else {
            updateSignNumber();
            showDisconnectAlert();
        }

    }

    /*
     * 显示压缩进度圈
     * */

    private void showProgressDialog2() {
        if (signingType != 1)
            return;
        if (isFinishing())
            return;
        pendingDialog = new AlertDialog.Builder(CameraAutoPlatformActivity.this, StyleRes.dialog).create();
        pendingDialog.show();
        pendingDialog.getWindow().setContentView(LayoutRes.dialog_progress_circlebar);
        circleBar = pendingDialog.getWindow().findViewById(IdRes.bar_view);
        circleBar.setMaxNum(100);
        pendingDialog.setCancelable(false);
        tipText.setText("");
    }

    /**
     * Stops recording and sends the stop command (22 for auto devices, 15 otherwise). Success
     * reports the count and resets the UI. Failure retries the stop through stopBatch, and for
     * error "1005" keeps the current buttons so the user can end the batch again.
     */
    private void endBatchSign(boolean isStop) {
        Logger.error("===============结束批量盖章=============" + isStop);
        stopVideoRecord();
        AsyncTaskUtils.toZGJControl(isAuto ? 22 : 15, new ResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean zgjData) {
                if (success) {
                    // 更新用印次数
                    updateSignNumber();
                    toBatchSignOverButton.setVisibility(View.GONE);
                    resetSignUi();
                } else {
                    retryCount = 0;
                    stopBatch();
                    if (zgjData.getErrorCode().equals("1005")) {
                        tipText.setText("任务超时请重新结束批量盖章");
                        ToastUtil.show(getActivity(), "任务超时请重新结束批量盖章");
                    } else {
                        ToastUtil.show(getActivity(), zgjData.getContent());
                        resetSignUi();
                    }

                }
            }
        });
    }

    /**
     * Every second item (2, 4, 6…) also reports the count to the server before the next snapshot;
     * -99 in the launch parameters means the batch runs until stopped.
     */
    private void onBatchItemDone() {
        signedCount++;
        Log.i(">>", "userdSignNumber-->" + signedCount);
        usedNumberText.setText(signedCount + "");
        // The limit here is the use count from launch parameters (jsToBean), not useTimes. So
        // it is not refreshed when another seal is picked. Example: limit 3, so items 1 and 2 take
        // a photo and item 3 ends the batch.
        if ((jsToBean.getParamObj().getUseTimes() == -99 || signedCount < jsToBean.getParamObj().getUseTimes()) && !RequestConfiger.isStopBatch) {
            if (signedCount % 2 == 0)
                updateSignNumber();
            batchReady = false;
            takePhoto();
        } else {
            endBatchSign(false);
        }
    }

    /*
     * 返回结果并退出到h5页面
     * */
    private void returnWithResult() {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        intent.putExtra("isStopBack", true);
        setResult(Activity.RESULT_OK, intent);
        requestFinish();
    }

    /*
     * 补拍流程
     * */

    private void clearPhoto() {
        photoBytes = null;
        titleText.setText("对盖章后的文件拍摄");
        tipText.setText("请拍摄已盖章文件");
        signModel.getSignModelData().postValue(new SignModelBean(true, false, true, false, false));
        sealFlag = false;
    }

    // 手动拍照获取预览帧
    private void takePhotoPreviewCallback() {
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                CameraAutoPlatformActivity.this.camera.setOneShotPreviewCallback(null);
                Logger.info("==========onmPreviewFrame===========");
                photoBytes = processPreviewFrame(camera, data);
                showFrameForSign();
            }
        });
    }

    // 轮询印控仪状态，盖章结束后自动拍照
    private void pollPhotoStatus() {
        new Handler()
                .postDelayed(new Runnable() {
                    public void run() {
                        AsyncTaskUtils.toZGJControl(11, new
                                ResultCallback() {
                                    @Override
                                    public void getResult(boolean success, ZGJBean zgjData) {
                                        if (success) {
                                            pollPhotoStatus();
                                        } else {
                                            // Error "2901" triggers the automatic photo while the
                                            // camera is open. Any other case falls back to manual
                                            // capture with the photo button.
                                            if (zgjData.getErrorCode().equals("2901") && camera != null) {
                                                tipText.setText("拍照完成");
                                                takePhotoPreviewCallback();
                                            } else {
                                                tipText.setText(zgjData.getContent() + "，请手动拍摄已盖章文件");
                                                signModel.getSignModelData().postValue(new SignModelBean(true, false, true, false, false));

                                            }

                                        }
                                    }
                                });
                    }
                }, 1000);
    }

    /**
     * Finishes through message 8, so command -1 reaches the device before finish; onStop clears
     * pending messages, so this only works while the screen is not stopped.
     */
    public void requestFinish() {
        handler.sendEmptyMessage(8);
    }

    /*
     * 用印控制逻辑
     * */
    public void startSignFlow(int toSignType, int sealNumber, int serialNumber, boolean isConfirm, boolean checkRemote) {
        if (checkRemote & isConfirm && remotePush) { // 远程用印
            if (!RequestConfiger.linkBlueConnection) {
                showDisconnectAlert();
                return;
            }
            remoteAuthCheck(toSignType);
        } else {  // 默认模式
            requestUpdateCount(toSignType, sealNumber, serialNumber, isConfirm, WisConfg.ZGJ, new UpdateCountListener() {
                @Override
                public void updateCountResult(boolean isAllow, String msg) {
                    handleSignResponse(isAllow, msg, isConfirm, toSignType);
                }
            });
        }
    }

    /**
     * 远程用印检测
     */
    private void remoteAuthCheck(final int signingType) {
        RemoteConfirmUtils.toCheckRemoteAuth(this, token, recordId, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean success, String code) {
                if (success) {
                    if (code.equals("0")) {
                        startSignFlow(signingType, 0, 0, true, false);
                    } else if (code.equals("1")) {
                        BaseData.waiting_dialog_time = BaseData.waiting_dialog_time_default;
                        RemoteConfirmUtils.toMobileNotice(CameraAutoPlatformActivity.this, signingType, token, recordId, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
                            @Override
                            public void getResult(boolean success, String msg) {
                                if (success) {
                                    showRemoteWaitDialog();
                                    waitMobileConfirm(signingType);
                                } else {
                                    if (msg.equals("401")) {
                                        onLoginConflict();
                                        return;
                                    }
                                    resetSignUi();
                                    tipText.setText(msg);
                                }
                            }
                        }, sealId);
                    } else if (code.equals("2")) {
                        showRemoteWaitDialog();
                        waitMobileConfirm(signingType);
                    } else if (code.equals("-1")) {
                        showMobileWaitDialog();
                    }
                } else {
                    if (code.equals("401")) {
                        onLoginConflict();
                        return;
                    }
                    resetSignUi();
                    tipText.setText(code);
                }

            }
        }, sealId);
    }

    /**
     * 处理用印请求结果
     */
    private synchronized void handleSignResponse(boolean isAllow, String msg, boolean checkFile, int toSignType) {
        if (isAllow) {
            ParsingBean2 parsingBean = GsonHelper.getInstance().json2Bean(msg, ParsingBean2.class);
            if (parsingBean == null) {
                resetSignUi();
                return;
            }

            Logger.info("=================isAuto=================:" + isAuto);

            if (!checkFile)
                return;
            switch (parsingBean.getCode()) {
                case "0":  // 有权限
                    Logger.error("toSignType" + toSignType);
                    failCount = 0;
                    if (toSignType < 2) {
                        signedCount++;
                        usedNumberText.setText(signedCount + "");
                    }
                    switch (toSignType) {
                        case 0:
                            doSign();
                            break;
                        case 1:

                            startVideoSign();
                            break;
                        case 2:
                            if (!RequestConfiger.isStopBatch) {
                                toBatchSign();
                            }
                    }
                    break;
                case "-1": // 无权限
                    tipText.setText(parsingBean.getMsg());
                    break;
                case "-2": // 不支持骑缝盖章
                    ifCross = false;
                    resetSignUi();
                    tipText.setText("当前系统不支持骑缝盖章");
                    break;
                case "-3": // 不支持批量盖章
                    RequestConfiger.isStopBatch = true;
                    longRangeSign = false;
                    resetSignUi();
                    tipText.setText("当前系统不支持批量盖章");
                    break;
            }
        } else {
            if (!checkFile) {
                if (failCount > 2) {
                    RequestConfiger.isStopBatch = true;
                }
                failCount++;
                return;
            }
            if (msg.equals("401")) {
                onLoginConflict();
                return;
            }
            ToastUtil.show(CameraAutoPlatformActivity.this, msg);
            resetSignUi();
        }

    }

    /**
     * Returns result false to the caller and disconnects through finishActivity.
     */
    private void onLoginConflict() {
        ToastUtil.show(CameraAutoPlatformActivity.this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(RESULT_OK, intent);
        finishActivity();
    }

    /*
     * 执行用印开始
     * */
    private void doSign() {
        if (isAuto) {
            unlockNormalSign();
        } else {
            requestSign();
        }
    }

    /*
     普通 盖章解锁
     */
    private void unlockNormalSign() {
        AsyncTaskUtils.toZGJControl(21, new ResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean zgjData) {
                Logger.error("putong:" + JsToUtils.androidToJs(success ? "0" : "1", success ? "解锁成功" : "解锁失败", ""));
                if (success) {
                    tipText.setText("请将印章放置在预览区域范围内进行手动盖章！");
                }
            }
        });
    }

    /**
     * Compresses the recorded video to a time-stamped MP4 in the local video cache and uploads the
     * compressed copy. If compression fails, the retry alert is given the original path, so a
     * retry uploads the uncompressed file.
     */
    private void saveAndCompressImage(String path) {
        String savePath = FileUtil.getSDPath() + "/" + Constants.LOCAL_VIDEOCACHE_PATH + "/" + TimeUtils.getCurrentTime() + "_videoCompress.mp4";
        VideoCompress.compressVideoMedium(path, savePath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                showProgressDialog2();
            }

            @Override
            public void onSuccess() {
                dismissAlertDialog(pendingDialog);
                uploadVideo(savePath);
            }

            @Override
            public void onFail() {
                showRetryAlert(path, 1, "录制文件上传失败，请完成上传后继续操作");
                dismissAlertDialog(pendingDialog);
            }

            @Override
            public void onProgress(float percent) {
                // circleBar exists only when showProgressDialog2 created it for signingType 1, so
                // progress is drawn only then.
                if (signingType == 1) {
                    circleBar.setProgressNum(percent, 0);
                }
            }
        });
    }

    /*
     * 上传失败提示，可重新上传
     * */
    private void showRetryAlert(String json, int type, String message) {
        Logger.error("againShowCommit...");
        uploadedCount++;
        boolean isUploadStopped = true;
        String buttonText;
        if (isUploadLimitReached()) {
            message = "当前上传失败次数过多，请重新用印!";
            buttonText = "确定";
        } else {
            buttonText = "重新上传";
            isUploadStopped = false;
        }
        final String alertMessage = message;
        // The upload alert is rebuilt when none is showing, so its button retries the latest
        // payload, and when the retry limit is reached.
        if (uploadAlert == null || isUploadStopped || !uploadAlert.isShowing()) {
            if (uploadAlert != null) {
                uploadAlert.dismiss();
            }
            final boolean finalIsUpload = isUploadStopped;
            uploadAlert = new AlertViewLand("上传通知", alertMessage, null, null, new String[]{buttonText}, this,
                    AlertViewLand.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position != -1) {
                        uploadAlert.dismiss();
                        if (!finalIsUpload) {
                            if (type == 0) {
                                uploadFileToServer(json);
                                return;
                            }
                            if (type == 1) {
                                uploadVideo(json);
                            }
                        }
                    }
                }
            });
        }
        if (!isFinishing() && !uploadAlert.isShowing()) {
            uploadAlert.show();
            Logger.error("againShow.show()...");
        }
    }

    /**
     * 锁章
     */
    private void lockSeal() {
        AsyncTaskUtils.toZGJControl(loadingDialog, 22, new ResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean zgjData) {
                if (success) {
                    AsyncTaskUtils.toZGJControl(22, new ResultCallback() {
                        @Override
                        public void getResult(boolean success, ZGJBean zgjData) {
                            JsToUtils.androidToJs(success ? "1" : "0", success ? "锁章成功" : "锁章失败", "");
                        }
                    });
                } else {
                    tipText.setText("请将印章放置在预览区域范围内进行！");
                }
            }
        });
    }

    /*
     * 广播通知前台 是否盖章成功
     * */
    private void broadcastSignResult(boolean isSuccess, ZGJBean zgjData) {
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent.putExtra("ZGJ_flag", isSuccess);
        intent.putExtra("ZGJ_flag_type", 2);
        intent.putExtra("ZGJ_flag_mesaage", zgjData.getContent());
        sendBroadcast(intent);
    }

    /**
     * Sets the one listener on the device-manager singleton, replacing any earlier one; the
     * complete button clears it before finishing. Only handBack and autoStamp do anything, while
     * the other callbacks are empty.
     */
    private void initSealListener() {
        TTCBLEManage.getInstance().setUseSealListen(new UseSealListen() {
            @Override
            public void autoStamp(String msg) {
                Log.e(">>", "initSealDevice autoStamp " + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (signingType == 2) {
                            // Only batch signing (signingType 2) counts device stamps here.
                            // lastClickTime is shared with handBack, so a recent handBack also
                            // delays the next counted stamp.
                            long currentTimeMillis = System.currentTimeMillis();
                            // 200ms内的重复回调忽略
                            if (currentTimeMillis - lastClickTime >= 200L) {
                                lastClickTime = currentTimeMillis;
                                signedCount++;
                                Logger.error("userdSignNumber:" + signedCount);
                                Logger.error("userTime :" + useTimes);
                                Logger.error("jsToBean.getParamObj().getUseTimes() :" + jsToBean.getParamObj().getUseTimes());
                                Logger.error("RequestConfiger.isStopBatch :" + RequestConfiger.isStopBatch);
                                // Here the label shows the overall total (previous uses + this
                                // session), unlike onBatchItemDone, which shows the session count.
                                // Example: with useTimes 3, stamps 1 and 2 continue (the second
                                // takes a photo), and stamp 3 fails 3 < 3 and ends the batch.
                                usedNumberText.setText("" + (useTimesCount + signedCount));
                                if (signedCount < useTimes && !RequestConfiger.isStopBatch) {
                                    if (signedCount % 2 == 0) {
                                        takePhoto();
                                    }
                                    batchReady = false;
                                    return;
                                }
                                tipText.setText("您的授权盖章次数已用完或已停止");
                                Logger.error("=====================准备结束了==================");
                                finishBatchSign();
                                return;
                            }
                            Log.i(">>", "==请勿多次点击" + signedCount);
                        }
                    }
                });
            }

            @Override
            public void handBack(int code, String msg) {
                Log.i(">>", "handBack" + code + " " + msg);
                long currentTimeMillis = System.currentTimeMillis();
                // Results closer than 800 ms to the last counted callback are dropped; the
                // timestamp is shared with autoStamp.
                if (currentTimeMillis - lastClickTime >= 800L) {
                    lastClickTime = currentTimeMillis;
                    Logger.error("盖章：handBack:" + code + " " + msg);
                    ZGJBean bean = new Gson().fromJson(msg, ZGJBean.class);
                    // Only status "1" is treated as success; every other status goes down the
                    // failure path. An empty message gives no bean and is ignored.
                    if (bean == null) {
                        return;
                    }
                    if (TextUtils.equals(bean.getStatus(), "1")) {
                        dispatchSignResult(true, bean);
                        return;
                    }
                    dispatchSignResult(false, bean);
                }
            }

            @Override
            public void autoLoction(String msg) {
            }

            @Override
            public void automaticMove(String msg) {
            }

            @Override
            public void automaticStatic(String msg) {
            }

            @Override
            public void sealIllegalUse(String msg) {
            }

            @Override
            public void tiltGive(String msg) {
            }
        });
    }

    /**
     * From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
     * takes broadcasts from this app only. onDestroy unregisters it.
     */
    private void registerSignReceiver() {
        signReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(signReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(signReceiver, filter);
        }
    }

    /**
     * Runs on the UI thread because device and network callbacks call it. The loading dialog shows
     * until command -1 completes, and finish follows whatever its result.
     */
    public void finishActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = loadingDialog;
                if (dialog != null) {
                    dialog.show();
                }
                AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
                    @Override
                    public void getResult(boolean success, ZGJBean zgjData) {
                        dismissWaitingDialog();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Adds the current seal and apply fields to the bean and wraps it in a one-item list for
     * beanToJSON.
     */
    public List buildSignList(AndroidToJsListBean.DataBean bean) {
        List list = new ArrayList<>();
        bean.setApplyCode(applyCode);
        bean.setSealCode(sealCode);
        bean.setSealName(sealName);
        bean.setSealId(sealId);
        bean.setReplenishState(replenishState);
        // Needs the launch parameters held in jsToBean.
        bean.setReplenishCode(jsToBean.getParamObj().getReplenishCode());
        list.add(bean);
        return list;
    }

    /**
     * Detaches the preview callbacks before stopping and releasing, so no frame reaches a released
     * camera; it always leaves camera null, so onResume can reopen it.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            if (videoPreview.getHolder() != null) {
                videoPreview.getHolder().removeCallback(videoPreview);
            }
            camera.stopPreview();
            camera.release();
        }
        camera = null;
    }

    /**
     * onDestroy runs this after onPause has usually released the camera already, so most of the
     * time only the preview's drawing cache is cleared.
     */
    private void destroyCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        View preview = this.videoPreview;
        if (preview != null) {
            preview.destroyDrawingCache();
        }
    }

    /**
     * A fast-click guard rejects every button before dispatch. sealFlag marks a signing or capture
     * in progress: the sign, cross, batch, photo and complete buttons do nothing while it is set,
     * and resetSignUi clears it.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (!ClickTimeUtils.isFastClick()) {
            ToastUtil.show(this, "请勿过快频繁操作");
            return;
        }
        if (id == IdRes.to_switch) {
            requestSealPicker();
            return;
        }
        if (id == IdRes.to_sign_button) {
            lockSignOptions();
            if (!sealFlag) {
                if (RequestConfiger.linkBlueConnection) {
                    signingType = 0;
                    // Set before the device command, so a second tap cannot start another stamp
                    // while command 11 is pending; the buttons are hidden right away, before the
                    // reply arrives.
                    sealFlag = true;
                    AsyncTaskUtils.toZGJControl(11, new ResultCallback() {
                        @Override
                        public void getResult(boolean success, ZGJBean zgjData) {
                            if (success) {
                                startVideoRecord();
                                startSignFlow(0, 0, 0, true, true);
                                return;
                            }
                            dismissWaitingDialog();
                            resetSignUi();
                            tipText.setText("请将印章放置在预览区域范围内进行盖章");
                        }
                    });
                    hideAllButtons();
                    return;
                }
                showDisconnectAlert();
            }
        } else if (id == IdRes.to_qifeng_sign_button) {
            // Cross signing goes ahead only when the base class's checkUploadParams returns false;
            // non-auto devices leave batch mode on the device manager first.
            if (!checkUploadParams()) {
                if (!isAuto) {
                    TTCBLEManage.getInstance().setBatch(false);
                }
                lockSignOptions();
                if (!sealFlag) {
                    if (a3Radio.isChecked()) {
                        a4Radio.setChecked(true);
                        ToastUtil.show(this, "骑缝盖章只支持a4尺寸拍摄");
                    }
                    if (RequestConfiger.linkBlueConnection) {
                        sealFlag = true;
                        AsyncTaskUtils.toZGJControl(11, new ResultCallback() {
                            @Override
                            public void getResult(boolean success, ZGJBean zgjData) {
                                if (success) {
                                    loadingDialog.show();
                                    signingType = 1;
                                    hideAllButtons();
                                    tipText.setText("印控仪解锁中...");
                                    startSignFlow(1, 0, 0, true, true);
                                    return;
                                }
                                tipText.setText("请将印章放置在预览区域范围内");
                                resetSignUi();
                            }
                        });
                        return;
                    }
                    showDisconnectAlert();
                }
            }
        } else if (id == IdRes.to_batch_sign_button) {
            if (!sealFlag) {
                // Remaining uses are checked against the launch parameters; -99 means unlimited.
                if (WisdomApplication.jsToBean.getParamObj().getUseTimes() <= 0 && WisdomApplication.jsToBean.getParamObj().getUseTimes() != -99) {
                    ToastUtil.show(getActivity(), "您的盖章次数已用完");
                    return;
                }
                if (RequestConfiger.linkBlueConnection) {
                    RequestConfiger.isStopBatch = false;
                    if (1 == WisdomApplication.jsToBean.getParamObj().getUseTimes()) {
                        startBatchSign();
                        return;
                    }
                    startBatchSign();
                    return;
                }
                showDisconnectAlert();
            }
        } else if (id == IdRes.to_batch_sign_over_button) {
            finishBatchSign();
        } else if (id == IdRes.take_photo_button) {
            String currentUploadUrl = uploadUrl;
            // The upload address is checked before capture because the photo is uploaded right
            // after; capture starts only when no signing or capture is running.
            if (currentUploadUrl == null || !currentUploadUrl.contains("http")) {
                dismissWaitingDialog();
                ToastUtil.show(this, "上传地址错误，头部未包含http或https");
                return;
            }
            if (!sealFlag) {
                takePhotoPreviewCallback();
                sealFlag = true;
            }
        } else if (id == IdRes.btn_take_photo_ok) {
            takePhotoLayout.setVisibility(View.GONE);
            loadingDialog.show();
            submitPhoto();
        } else if (id == IdRes.btn_take_photo_cancel) {
            // After a confirmed or automatic photo the UI is reset; a manual post-stamp photo
            // waiting for confirmation is retaken instead.
            if (photoReviewed) {
                resetSignUi();
                return;
            }
            clearPhoto();
        } else if (id == IdRes.complete_button) {
            if (!sealFlag) {
                // Any button other than cancel (-1) returns result true and closes without sending
                // the device disconnect command.
                completeAlert = new AlertViewLand("提示", "确定结束盖章", "取消", null, new String[]{"确定"}, this, AlertViewLand.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position != -1) {
                            Intent intent = new Intent();
                            intent.putExtra("result", true);
                            setResult(Activity.RESULT_OK, intent);
                            // Finishes directly, without the device disconnect that finishActivity
                            // sends, so the device's listener is dropped here.
                            TTCBLEManage.getInstance().setUseSealListen(null);
                            finish();
                        }
                    }
                });
                completeAlert.show();
            }
        } else if (id == IdRes.btn_sign_back) {
            // Any button other than cancel returns through returnWithResult.
            AlertUtils.showAlertLandMsg(this, "提示", "是否返回待用印", "取消", "保存并返回", AlertViewLand.Style.Alert, new AlertUtils.AlertResult() {
                @Override
                public void getResult(int resultCode) {
                    if (resultCode != -1) {
                        returnWithResult();
                    }
                }
            });
        }
    }

    /**
     * Nulls resultList after the camera is freed, so no result should be added after destruction;
     * it also unregisters the receiver and cancels any approval socket.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyCamera();
        resultList = null;
        if (signReceiver != null) {
            unregisterReceiver(signReceiver);
        }
        closeWebSocket();
    }

    /**
     * Releases the camera at every pause so the next onResume can open camera 0 again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissLoadingDialog();
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        synchronized (this) {
            try {
                // Each resume opens camera 0 and replaces the previous preview view with a new
                // one. If opening fails, the screen closes.
                camera = Camera.open(0);
                if (videoPreview != null) {
                    previewLayout.removeView(videoPreview);
                }
                videoPreview = new CameraVideoPreviewlands(this, camera, previewLayout);
                previewLayout.addView(videoPreview);
            } catch (Exception ex) {
                ex.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Drops all pending Handler messages, including a delayed seal-switch reconnect (14) or finish
     * (8), when the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Consumes the back key, so the screen can only be left through its own buttons and dialogs;
     * other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * The flag "11" restarts the flow with the current signingType, including the remote check,
     * and "12" broadcasts a rejection and closes the screen. Any other value is reported as a
     * network failure. A missing flag extra would throw in equals.
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissWaitingDialog();
            String flag = intent.getStringExtra("ZGJ_function_sign_flag");
            responseTimeout = true;
            if (flag.equals("11")) {
                startSignFlow(signingType, 0, 0, true, true);
                return;
            }
            if (flag.equals("12")) {
                Intent intent1 = new Intent();
                intent1.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                intent1.putExtra("ZGJ_flag", false);
                intent1.putExtra("ZGJ_flag_type", 2);
                intent1.putExtra("ZGJ_flag_mesaage", "用印被拒绝");
                sendBroadcast(intent1);
                finishActivity();
                return;
            }
            tipText.setText("请求失败，请检查网络");
            resetSignUi();
        }
    }
}
