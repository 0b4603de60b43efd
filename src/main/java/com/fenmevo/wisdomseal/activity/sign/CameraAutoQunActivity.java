/*
 * Runs one sealing session with a Bluetooth seal device from a camera screen. Session values come
 * from WisdomApplication.jsToBean, and the device's state arrives as text notifications on one
 * GATT characteristic. A sign button first queries the battery. The battery reply starts one of
 * three modes (one-shot, paging, batch), each of which can pass through remote authorization: a
 * server check, a wait dialog and a WebSocket reply. The flow then reports the use count to the
 * server and sends unlock commands. An unlock notification triggers a photo of the stamped page,
 * which is compressed, Base64-encoded, uploaded and handed to the JS side by broadcast. resetUi
 * returns the screen to idle after most outcomes, and inherited fields such as sealFlag,
 * signingType and fileNameType carry the state across these callbacks.
 */
package com.fenmevo.wisdomseal.activity.sign;

import app.IdRes;
import app.LayoutRes;
import app.ColorResources;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;

import com.fenmevo.wisdomseal.data.BaseData;
import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;

import callback.FileCallback;

import event.LiveEventKeys;

import app.SignCallback;

import logging.Logger;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.app.WisConfg;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.ParsingBean2;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.camera.BitmapSaver;
import com.fenmevo.wisdomseal.camera.CameraPreview;
import com.fenmevo.wisdomseal.camera.OverCameraView;
import com.fenmevo.wisdomseal.livedata.LiveEvent;
import com.fenmevo.wisdomseal.qunjie.DeviceObserver;
import com.fenmevo.wisdomseal.qunjie.ObserverManager;
import com.fenmevo.wisdomseal.qunjie.SealBleManager;
import com.fenmevo.wisdomseal.utils.AlertUtils;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.BleUtil;
import com.fenmevo.wisdomseal.utils.ClickTimeUtils;
import com.fenmevo.wisdomseal.utils.CountdownTimeUtils;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.GsonHelper;
import com.fenmevo.wisdomseal.utils.JsToUtils;
import com.fenmevo.wisdomseal.utils.OkhttpUtils;
import com.fenmevo.wisdomseal.utils.RemoteConfirmUtils;
import com.fenmevo.wisdomseal.utils.Utils;
import com.fenmevo.wisdomseal.view.SignDialogUtil;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.ble.utils.ToastUtil;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.donkingliang.imageselector.utils.StringUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implements DeviceObserver so that ObserverManager can call onDeviceUpdated. It is registered in
 * onCreate and removed in onDestroy, so device updates reach only a live screen.
 */
public class CameraAutoQunActivity extends BaseActivity implements View.OnClickListener, DeviceObserver {

    /**
     * Opened in onCreate and again in onResume. It is set to null when startPreview throws in
     * resetUi; takePicture, sendSealStart, the focus tap and the delayed auto capture all check it
     * for null before use.
     */
    private Camera camera;
    /**
     * JPEG bytes from the last takePicture callback. compressAndUploadPhoto reads them, and both
     * resetUi and resetToPreview clear them.
     */
    private byte[] photoData;
    private OverCameraView cameraOverlay;
    private CameraPreview cameraPreview;
    /**
     * Payload that the retry button of uploadAlert resends. showUploadFailAlert overwrites it on
     * each failure, so the single alert instance always retries the most recent payload.
     */
    private String pendingUploadData;
    private AlertView alertView = null;
    private AlertView uploadAlert;
    AlertDialog alertDialog;

    private TextView sealNameText;
    private FrameLayout cameraPreviewLayout;
    private LinearLayout photoLayout;
    private RelativeLayout takePhotoLayout;
    private LinearLayout takePhotoButton, toSignButton, toPagingSignButton, toBatchSignButton,
            toBatchSignOverButton, completeButton;
    private Button btnTakePhotoCancel, btnTakePhotoOk, btnSignBack;
    private RelativeLayout cameraTipLayout;
    private TextView cameraTipText, takePhotoHintText, usedNumberText, remainNumberText,
            qifengSupportText;
    private RadioButton autoTakePhotoRadio, manualTakePhotoRadio;

    /**
     * Main-thread handler for the focus timeout, the delayed unlock write and the delayed auto
     * capture. onDestroy removes all of its callbacks and messages so none of them runs after the
     * screen is gone.
     */
    private Handler handler = new Handler();
    /**
     * True from a tap until autofocus completes or the 3-second timeout fires. While it is set,
     * onTouchEvent ignores further taps.
     */
    private boolean focusing;
    /**
     * Remaining uses. A value of -99 is shown as unlimited and stored as 40000; each accepted
     * count report subtracts one, so 5 becomes 4 and an unlimited 40000 becomes 39999.
     */
    private int surplusTimes = 0;
    /**
     * Count reports accepted since the screen opened or the seal was last switched. The used label
     * shows usedTimes + signedCount, so 3 prior uses and 2 accepted reports display 5.
     */
    private int signedCount = 0;
    private boolean photoGraphRequired = false;
    /**
     * Initially true only when the default camera setting is "2". disableModeSwitch later
     * overwrites it with the checked state of the auto radio. When true, startCameraCapture (in
     * the isDebugMode branch) shoots by itself and onPhotoTaken uploads without asking for
     * confirmation.
     */
    private boolean manualCamera = true;
    private boolean crossSupported = false;
    private boolean longRangeSign = false;
    private boolean remotePush = false;
    private boolean pauseEnabled = false;
    /**
     * Chooses the cancel action of the disconnect alert. It is true until a stamp is reported by
     * onSealUnlocked and is set true again by applySealData.
     */
    private boolean canGoBack = true;
    /**
     * True while a batch session keeps restarting the sign flow after each stamp. The batch-over
     * button and resetUi clear it, which lets the next unlock notification end the batch instead
     * of restarting it.
     */
    private boolean batchSigning = false;
    /**
     * False between a batch unlock notice (onDeviceUnlocked) and the following stamp
     * (onSealUnlocked). The batch-over button reads it to decide whether the device can be locked
     * right away.
     */
    private boolean batchSigned = true;
    /**
     * False only while a post-stamp photo awaits confirmation in the auto mode. In that state the
     * cancel button goes to resetToPreview (retake) instead of resetUi.
     */
    private boolean photoPreviewPending = true;
    private int usedTimes = 0;
    /**
     * Set when the batch-over button is pressed before the last unlock has been stamped.
     * onSealUnlocked then sends the end command once that stamp arrives.
     */
    private boolean batchPending = false;
    /**
     * Makes the notification handler parse the next replies as the battery level. queryBattery
     * sets it and a reply ending in "$" clears it.
     */
    public boolean waitingBattery = false;
    private boolean sealEndSent = false;
    private boolean responded = false;
    /**
     * Message code that timeoutHandler reacts to. Any other `what` value is ignored.
     */
    private int timeoutWhat = 1001;
    /**
     * When it receives message 1001, this handler closes the loading dialog, marks the request as
     * answered, resets the screen and reports a network timeout.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == timeoutWhat) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                responded = true;
                resetUi();
                ToastUtil.show(CameraAutoQunActivity.this, "响应超时，请检查网络");
            }
        }
    };
    /**
     * Raw list of placeholder beans, one added per successful upload. Only its size is read: in
     * resetUi a non-empty list reveals the complete button and changes the hint to continue
     * shooting.
     */
    List photoList;
    private WebSocket webSocket;
    private String paramId, webSocketUrl, remoteUserName, replenishState3;
    private int crossTime;
    /**
     * Static, so the device can be read without an instance. It is replaced on LiveEvent type 8
     * with a true flag and on a successful reconnect.
     */
    public static BleDevice bleDevice;
    private ZGJToSignBroadcastReceiver zgjReceiver;
    private androidx.appcompat.app.AlertDialog loadingDialog2 = null;
    private Runnable focusTimeoutRunnable;
    /**
     * Last notification chunk seen while waiting for the battery level. An identical repeat is
     * ignored, and it is cleared after a full reply has been parsed.
     */
    public String bleBuffer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initParams and bindClickListeners, because both of them use the
        // views it looks up. The receiver and observer are registered before the device check, so
        // onDestroy can unregister them even when the screen finishes at once.
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_camrea_layout);
        ObserverManager.getInstance().addObserver(this);
        observeLiveEvents();
        initView();
        initParams();
        registerZgjReceiver();
        bindClickListeners();
        // With no connected device the screen cancels and finishes before any notification
        // listener or camera is set up.
        bleDevice = BleManager.getInstance().getBleDevice();
        if (bleDevice == null) {
            Toast.makeText(this, "未连接蓝牙", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        listenBleNotifications();
        try {
            // A failure here leaves camera null; onResume still builds the preview, and the
            // capture paths check for null.
            camera = Camera.open(0); // 打开默认摄像头
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void observeLiveEvents() {
        // Observed with this activity as lifecycle owner, so events are delivered only while the
        // screen is active and the observer is removed with it. Types 7 and 8 close the loading
        // dialog, and any other type is ignored.
        LiveEventBus.get(LiveEventKeys.SEAL_EVENT, LiveEvent.class).observe(this, new Observer<LiveEvent>() {
            @Override
            public void onChanged( LiveEvent event) {
                switch (event.getType()) {
                    case 7:
                        dismissLoadingDialog();
                        break;
                    case 8:
                        dismissLoadingDialog();
                        if (event.getObject() != null) {
                            // For type 8 the payload is an Object array whose element 0 is a
                            // Boolean and whose element 1 is logged. A true flag means a device is
                            // available, so the listener is attached to it again.
                            Object[] data = (Object[]) event.getObject();
                            boolean flag = (boolean) data[0];

                            if (flag) {
                               bleDevice = BleManager.getInstance().getBleDevice();
                               listenBleNotifications();
                            }
                            Logger.log(data[1].toString());
                        }
                        break;
                }
            }
        });

    }


    /**
     * Called once from initParams. The labels are filled before the mode buttons are shown, and
     * initParams may hide those buttons again afterwards.
     */
    private void refreshSealInfo() {
        sealNameText.setText(sealName);
        // The -99 check happens before the label is set, so an unlimited quota shows text while
        // the counter holds 40000 for later decrements.
        if (surplusTimes == -99) {
            surplusTimes = 40000;
            remainNumberText.setText("无限制");
        } else {
            remainNumberText.setText(surplusTimes + "");
        }
        usedNumberText.setText(usedTimes + "");
        // A new list resets the photo count that resetUi uses for the complete button.
        photoList = new ArrayList();
        updateQifengSupport();
        updateButtonVisibility();
    }

    private void bindClickListeners() {
        completeButton.setOnClickListener(this);
        toSignButton.setOnClickListener(this);
        toPagingSignButton.setOnClickListener(this);
        toBatchSignButton.setOnClickListener(this);
        toBatchSignOverButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        btnTakePhotoOk.setOnClickListener(this);
        btnSignBack.setOnClickListener(this);
        btnTakePhotoCancel.setOnClickListener(this);
    }

    /**
     * Tells the JS side, through the shared ZGJ broadcast with a false flag, that the paging seal
     * type was rejected, then returns the screen to idle.
     */
    private void notifyIllegalSeal() {

        Intent intent = new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent.putExtra("ZGJ_flag", false);
        intent.putExtra("ZGJ_flag_type", 0);
        intent.putExtra("ZGJ_flag_mesaage", "非法盖章");
        sendBroadcast(intent);
        ToastUtil.show(CameraAutoQunActivity.this, "非法盖章");
        resetUi();
    }
    /**
     * Step two of the paging unlock chain: #IRDISABLE$, then this write, then sendSealStart. Only
     * a write success moves on; a failure resets through onSealStartFailed. The device's OK or
     * FAIL reply is handled separately in listenBleNotifications.
     */
    private void setUsedSealType() {

        BleUtil.send(bleDevice, "#SetUsedSealType=8$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                com.orhanobut.logger.Logger.d("发送骑缝成功:" + Utils.Decode(justWrite));
                sendSealStart();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                onSealStartFailed();
            }
        });

    }
    /**
     * The paging button is shown only when crossSupported is set. handleSignResponse clears that
     * flag on code "-2", and the next resetUi hides the button.
     */
    private void updateQifengSupport() {
        if (crossSupported) {
            qifengSupportText.setText("支持");
            toPagingSignButton.setVisibility(View.VISIBLE);
        } else {
            qifengSupportText.setText("不支持");
            toPagingSignButton.setVisibility(View.GONE);
        }
    }

    /**
     * When longRangeSign is set, only the batch start button is offered; otherwise only the
     * one-shot button. The batch-over button stays hidden until onDeviceUnlocked reveals it during
     * a batch.
     */
    private void updateButtonVisibility() {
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

    private void initView() {

        // The switch control always gets the listener but is made visible only when
        // hasMultipleSeals returns true.
        findViewById(IdRes.to_switch).setOnClickListener(this);

        if (hasMultipleSeals())
            findViewById(IdRes.to_switch).setVisibility(View.VISIBLE);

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
        btnTakePhotoCancel = findViewById(IdRes.btn_take_photo_cancel);
        btnTakePhotoOk = findViewById(IdRes.btn_take_photo_ok);
        btnSignBack = findViewById(IdRes.btn_sign_back);
        cameraTipLayout = findViewById(IdRes.camera_tip);
        cameraTipText = findViewById(IdRes.camera_tip_tv);
        takePhotoHintText = findViewById(IdRes.tv_take_photo_hint);
        usedNumberText = findViewById(IdRes.auto_used_number);
        remainNumberText = findViewById(IdRes.auto_remain_number);
        qifengSupportText = findViewById(IdRes.auto_can_qifeng_sign);
        autoTakePhotoRadio = findViewById(IdRes.rb_auto_take_photo);
        manualTakePhotoRadio = findViewById(IdRes.rb_manual_take_photo);
    }

    /**
     * Every value is read from WisdomApplication.jsToBean. The photo, long-range, cross,
     * remote-push and pause flags are true only for "1", and manualCamera only for "2". A null
     * string from any of these getters throws.
     */
    private void initParams() {
        RequestConfiger.linkBlueConnection = true;
        // The MAC is copied only when non-empty, so an empty value keeps the current
        // RequestConfiger.macAddress.
        if (!TextUtils.isEmpty(WisdomApplication.jsToBean.getParamObj().getMacAddress())) {
            RequestConfiger.macAddress = WisdomApplication.jsToBean.getParamObj().getMacAddress();
        }
        paramId = WisdomApplication.jsToBean.getParamObj().getId();
        webSocketUrl = WisdomApplication.jsToBean.getParamObj().getWebSocketUrl();
        remoteUserName = WisdomApplication.jsToBean.getParamObj().getRemoteUserName();
        replenishState3 = WisdomApplication.jsToBean.getParamObj().getReplenishState();
        surplusTimes = WisdomApplication.jsToBean.getParamObj().getUseTimes();
        photoGraphRequired = WisdomApplication.jsToBean.getParamObj().getPhotoGraph().equals("1");
        manualCamera = WisdomApplication.jsToBean.getParamObj().getDefaultCamera().equals("2");
        longRangeSign = WisdomApplication.jsToBean.getParamObj().getLongRangeSign().equals("1");
        crossSupported = WisdomApplication.jsToBean.getParamObj().getIfCross().equals("1");
        remotePush = WisdomApplication.jsToBean.getParamObj().getRemotePush().equals("1");
        pauseEnabled = WisdomApplication.jsToBean.getParamObj().getIfPause().equals("1");
        jsToBean = WisdomApplication.jsToBean;
        crossTime = jsToBean.getParamObj().getCrossTime();
        usedTimes = WisdomApplication.jsToBean.getParamObj().getUsedTimes();
        refreshSealInfo();
        // This runs after refreshSealInfo, so the required-photo branch below overrides the button
        // visibility that refreshSealInfo set. A first photo of the unsigned document then becomes
        // mandatory.
        completeButton.setVisibility(View.GONE);
        cameraTipLayout.setVisibility(View.VISIBLE);
        if (photoGraphRequired) {
            cameraTipText.setText("请拍摄待盖章文件");
            takePhotoButton.setVisibility(View.VISIBLE);
            toSignButton.setVisibility(View.GONE);
            toPagingSignButton.setVisibility(View.GONE);
            toBatchSignButton.setVisibility(View.GONE);
            toBatchSignOverButton.setVisibility(View.GONE);
        } else {
            cameraTipText.setText("");
            // No photo is required before signing, so fileNameType is cleared and later photos are
            // handled as post-stamp photos by onPhotoTaken and resetUi.
            fileNameType = false;
            takePhotoButton.setVisibility(View.GONE);
        }
        if (pauseEnabled) {
            btnSignBack.setVisibility(View.VISIBLE);
        } else {
            btnSignBack.setVisibility(View.GONE);
        }
        // When the auto mode is not allowed, the auto radio is hidden and manual is pre-checked.
        // disableModeSwitch then leaves manualCamera false.
        if (!manualCamera) {
            autoTakePhotoRadio.setVisibility(View.GONE);
            manualTakePhotoRadio.setChecked(true);
            manualTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.color_orange));
        }
        // Only recolours the two radios. The chosen mode is read later, in disableModeSwitch, when
        // signing starts.
        autoTakePhotoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    autoTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.color_orange));
                    manualTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.white));
                } else {
                    manualTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.color_orange));
                    autoTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.white));
                }
            }
        });
    }

    /**
     * Listens for ZGJ_TO_Sign broadcasts, which carry the JS side's answer to a sign request. It
     * is unregistered in onDestroy.
     */
    private void registerZgjReceiver() {
        zgjReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter zgjCsFilter = new IntentFilter();
        zgjCsFilter.addAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        registerReceiver(zgjReceiver, zgjCsFilter);

    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending runnable and message: the focus timeout, the
            // delayed unlock write and the delayed auto capture.
            handler.removeCallbacksAndMessages(null);
        }

        ObserverManager.getInstance().removeObserver(this);
        // The BLE manager is torn down together with the screen, and the preview callback is
        // cleared before the camera is released.
        BleManager.getInstance().onDestroy();
        unregisterReceiver(zgjReceiver);
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
        }
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
        }
        // Closes any WebSocket still waiting for remote confirmation.
        cancelRemoteNotice();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        //这里需要初始化摄像头
        super.onResume();
        // A new preview replaces the previous one. Removing it, or the screen's stop, released its
        // camera (CameraPreview.surfaceDestroyed), so camera 0 is opened again.
        if (cameraPreview != null) {
            cameraPreviewLayout.removeView(cameraPreview);
            cameraPreviewLayout.removeView(cameraOverlay);
            try {
                camera = Camera.open(0);
            } catch (Exception e) {
                e.printStackTrace();
                camera = null;
            }
        }
        // On the first resume this wraps the camera opened in onCreate. The overlay is added after
        // the preview so it draws on top and can show the focus marker.
        CameraPreview preview = new CameraPreview(this, camera, cameraPreviewLayout);
        cameraPreview = preview;
        cameraOverlay = new OverCameraView(this);
        cameraPreviewLayout.addView(preview);
        cameraPreviewLayout.addView(cameraOverlay);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the pending mode flags means a battery reply that arrives after the screen is
        // left finds no task to start.
        resetSealFlags();
    }

    /**
     * Runs when autofocus completes, with or without success. It clears the focus state and
     * cancels the timeout that onTouchEvent posted.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusing = false;
            cameraOverlay.setFoucuing(false);
            cameraOverlay.hideFocus();
            handler.removeCallbacks(focusTimeoutRunnable);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down while no focus is running starts a new focus. The timeout is posted
        // even when the camera is null or a seal is in progress; in that case it just clears
        // focusing after 3 seconds.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !focusing) {
            // 获取点击处的坐标
            float x = event.getX();
            float y = event.getY();
            focusing = true;
            if (camera != null && !sealFlag) {
                cameraOverlay.focus(camera, autoFocusCallback, x, y);
            }

            focusTimeoutRunnable = () -> {
                Toast.makeText(CameraAutoQunActivity.this, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                focusing = false;
                cameraOverlay.setFoucuing(false);
                cameraOverlay.hideFocus();
            };
            // If autofocus has not reported back within 3000 ms, this runnable clears the focus
            // state and shows a hint.
            handler.postDelayed(focusTimeoutRunnable, 3000);
        }
        return super.onTouchEvent(event);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key without calling super, so the hardware back button is
        // consumed and does nothing. Leaving goes through the dialogs and the pause button
        // instead.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * 监听印章蓝牙通知
     */

    public void listenBleNotifications() {
        // Subscribes to the device's notify characteristic. Every reply to the commands written
        // with BleUtil.send, such as the battery level, unlock, seal type and seal end, arrives in
        // onCharacteristicChanged below.
        BleManager.getInstance().notify(
                bleDevice,
                "0000ffe0-0000-1000-8000-00805f9b34fb",
                "0000ffe1-0000-1000-8000-00805f9b34fb",
                true,
                new BleNotifyCallback() {
                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Any notification closes the loading dialog, including the one opened by
                        // queryBattery.
                        dismissLoadingDialog();

                        String dataString = new String(data);

                        com.orhanobut.logger.Logger.d("onDataResult1111：" + dataString);

                        // While waiting for the battery level, status chunks and exact repeats are
                        // skipped. A chunk ending in "$" is parsed as the text between its last
                        // '=' and that '$'. For example, a chunk ending "=8$" yields 8, and 8 ≤ 10
                        // counts as low battery.
                        if (waitingBattery) {
                            if (dataString.contains("sysstatu")) {
                                return;
                            }

                            if (bleBuffer != "" && bleBuffer.equals(dataString)) {
                                return;
                            }
                            bleBuffer = dataString;
                            if (dataString.endsWith("$")) {
                                waitingBattery = false;
                                int dollarIndex = bleBuffer.lastIndexOf('$');
                                int equalIndex = bleBuffer.lastIndexOf('=');
                                String batteryString = bleBuffer.substring(equalIndex + 1, dollarIndex);
                                int batteryValue = Integer.valueOf(batteryString);
                                com.orhanobut.logger.Logger.d("剩余电量：" + batteryValue);
                                bleBuffer = "";
                                // With a low battery and a pending sign mode, the low-power dialog
                                // blocks it. With no pending mode, the level goes to JS only when
                                // JS asked for it. A level above 10 starts whichever mode is
                                // pending.
                                if (batteryValue <= 10) {
                                    if (hasPendingTask()) {
                                        showPowerLowDialog();
                                    } else if (RequestConfiger.isBatval) {
                                        sendElectricityToJs(batteryValue + "");
                                    }
                                } else {
                                    dispatchPendingTask();
                                }
                            }
                        }

                        // Unlock acknowledgements only update the tip through onDeviceUnlocked.
                        // The exact "#SEALRECEOK$" is logged only, while a chunk merely containing
                        // it also updates the tip.
                        if (dataString.equals("#SealUnlock$")) {
                            com.orhanobut.logger.Logger.d("可以使用印章");
                            onDeviceUnlocked();
                            return;
                        }
                        if (dataString.equals("#SEALRECEOK$")) {
                            com.orhanobut.logger.Logger.d("可以使用印章");
                            return;
                        }
                        if (dataString.contains("#SEALRECEOK$")) {
                            com.orhanobut.logger.Logger.d("可以使用印章");
                            onDeviceUnlocked();
                            return;
                        }

                        if (dataString.equals("#SetUsedSealTypeOK$")) {
                            com.orhanobut.logger.Logger.d("骑缝成功");
                            return;
                        }
                        // A failed seal-type reply aborts the paging flow and reports it as
                        // illegal.
                        if (dataString.equals("#SetUsedSealTypeFAIL")) {
                            com.orhanobut.logger.Logger.d("骑缝失败");
                            notifyIllegalSeal();
                            return;
                        }
                        // The device has locked again. flag_type 1 tells the JS side and the tip
                        // shows the locked state.
                        if (dataString.contains("SEALEND=")) {
                            onSealFinished();
                            return;
                        }

                        if (dataString.equals("#sealoutsuccess$")) {
                            Intent intent = new Intent();
                            intent.putExtra("flag_type", 3);
                            intent.setAction(RequestConfiger.BLE_BroadcastReceiver);
                            sendBroadcast(intent);
                            return;
                        }

                        // A chunk with "UNUSED=" and a '$' means a stamp was made; onSealUnlocked
                        // then chooses the follow-up by signingType.
                        if (dataString.contains("UNUSED=") && dataString.lastIndexOf('$') > -1) {

                            onSealUnlocked();
                        }
                    }
                    @Override
                    public void onNotifySuccess() {
                        com.orhanobut.logger.Logger.d("onNotifySuccess");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        com.orhanobut.logger.Logger.d("onIndicateFailure");
                    }
                });
    }

    /**
     * Handles a completed stamp on the UI thread. It reports success with a timestamp over the ZGJ
     * broadcast, clears pending modes, disables the go-back option and marks later photos as
     * post-stamp (fileNameType false).
     */
    private void onSealUnlocked() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                intent.putExtra("ZGJ_flag", true);
                intent.putExtra("ZGJ_flag_type", 0);
                intent.putExtra("ZGJ_flag_mesaage", new Timestamp(System.currentTimeMillis()).toString());
                sendBroadcast(intent);

                resetSealFlags();
                canGoBack = false;
                cameraTipLayout.setVisibility(View.VISIBLE);
                fileNameType = false;
                // Paging (type 1) counts down crossTime before shooting, so the user can aim at
                // the stamped page. The capture starts when the countdown message equals "0".
                if (signingType == 1) {
                    CountdownTimeUtils.setCountdownListening(crossTime, new CountdownTimeUtils.TimeUpdateResult() {
                        @Override
                        public void getResult(boolean isTimesUp, String message) {
                            if (!isTimesUp) {
                                cameraTipText.setText("盖章成功！\n请将摄像头对准已盖章文件\n" + message + "秒即将自动拍摄照片");
                                if (message.equals("0")) {
                                    cameraTipText.setText("准备拍照中...");
                                    sealFlag = false;
                                    startCameraCapture();
                                }
                            }
                        }
                    });

                } else if (signingType == 0) {
                    sealFlag = false;
                    startCameraCapture();
                } else if (signingType == 2) {
                    batchSigned = true;
                    if (batchSigning) {
                        startSignFlow(2, true);
                    } else {
                        sealFlag = false;
                        Logger.log("plStatus:" + batchPending);
                        if (batchPending) {
                            sendSealEndCommand();
                            resetUi();
                        }
                    }
                }

            }
        });

    }

    /**
     * Reacts to the device's unlock acknowledgement on the UI thread. All three modes show the
     * same tip; batch additionally reveals the over button and marks the unlock as not yet
     * stamped.
     */
    private void onDeviceUnlocked() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (signingType == 0) {
                    cameraTipText.setText("设备已解锁，请手动完成盖章");
                } else if (signingType == 1) {
                    cameraTipText.setText("设备已解锁，请手动完成盖章");
                } else if (signingType == 2) {
                    cameraTipText.setText("设备已解锁，请手动完成盖章");
                    toBatchSignOverButton.setVisibility(View.VISIBLE);
                    batchSigned = false;
                }
                toSignButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears the JS battery request and the one-shot, paging and batch pending flags.
     */
    private void resetSealFlags() {
        RequestConfiger.isBatval = false;
        RequestConfiger.GZ_PT = false;
        RequestConfiger.GZ_QF = false;
        RequestConfiger.GZ_PL = false;
    }

    /**
     * Shared by the SEALEND notification and a successful end-command write, so the tip can be set
     * twice for one lock.
     */
    private void onSealFinished() {
        sendFlagType(1);
        cameraTipLayout.setVisibility(View.VISIBLE);
        cameraTipText.setText("设备已锁定");
    }

    /**
     * Sends a BLE_BroadcastReceiver intent carrying flag_type. This file uses 1 for a locked
     * device, 2 for a battery answer and 3 for "#sealoutsuccess$".
     */
    private void sendFlagType(int flagType) {
        Intent intent = new Intent();
        intent.putExtra("flag_type", flagType);
        intent.setAction(RequestConfiger.BLE_BroadcastReceiver);
        sendBroadcast(intent);
    }

    /**
     * Answers a JS battery request with a success bean wrapped by JsToUtils under flag_type 2.
     * isBatval is cleared first, so a later reading is not forwarded unless JS asks again.
     */
    private void sendElectricityToJs(String electricity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestConfiger.isBatval = false;
                AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                dataBean.setElectricity(electricity + "");
                String responseString = JsToUtils.androidToJsBean("0", "success", dataBean);
                Intent intent = new Intent();
                intent.putExtra("flag_type", 2);
                intent.putExtra("data", responseString);
                intent.setAction(RequestConfiger.BLE_BroadcastReceiver);
                sendBroadcast(intent);
            }
        });

    }

    /**
     * Pipeline: save photoData to a file, decode it, rotate by 0 and save it back in place, then
     * compress it with Luban. Files under 2048 KB are left uncompressed, and empty or .gif paths
     * are filtered out. The result is Base64-encoded, wrapped with the seal and apply codes in a
     * one-item list, turned into JSON and uploaded.
     */
    private void compressAndUploadPhoto() {
        AsyncTaskUtils.getSaveFile(loadingDialog, photoData, new FileCallback() {
            @Override
            public void getResult(boolean isSuccess, String success) {
                if (isSuccess) {
                    Bitmap bit = BitmapFactory.decodeFile(success);//文件读出成bitmap
                    Bitmap rotaBitmap = BitmapSaver.rotateBitmap(0, bit);
                    BitmapSaver.saveBitmap(rotaBitmap, success);
                    Luban.with(CameraAutoQunActivity.this).load(success).ignoreBy(2048).setTargetDir(Constants.cameraPath + File.separator + "images").filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    }).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            cameraTipText.setText("照片正在上传中...");
                            loadingDialog.show();
                        }

                        @Override
                        public void onSuccess(File file) {
                            cameraTipText.setText("");
                            loadingDialog.dismiss();
                            // The compressed file is already open as `file`, so the camera
                            // directory can be cleared before it is encoded.
                            AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                            AsyncTaskUtils.fileToBase(loadingDialog, file, new AsyncTaskUtils.GetBase64String() {
                                @Override
                                public void getResult(boolean isSuccess, String base64OrTips) {
                                    if (isSuccess) {
                                        List responseList = new ArrayList();
                                        // The suffix is everything after the first dot of the
                                        // name, so "photo.jpg" gives "jpg" while "a.b.jpg" gives
                                        // "b.jpg".
                                        AndroidToJsListBean.DataBean responseBean = new AndroidToJsListBean.DataBean(fileNameType, file.getName().substring(file.getName().indexOf(".") + 1), file.getName(), base64OrTips);
                                        responseBean.setApplyCode(applyCode);
                                        responseBean.setReplenishState(replenishState3);
                                        // The replenish code is set only when the application
                                        // bean, its paramObj and the code are all non-null;
                                        // otherwise the field stays unset.
                                        if (WisdomApplication.jsToBean != null && WisdomApplication.jsToBean.getParamObj() != null && WisdomApplication.jsToBean.getParamObj().getReplenishCode() != null) {
                                            responseBean.setReplenishCode(jsToBean.getParamObj().getReplenishCode());
                                        }
                                        responseBean.setSealCode(sealCode);
                                        responseBean.setSealName(sealName);
                                        responseList.add(responseBean);
                                        AsyncTaskUtils.beanToJSON(loadingDialog, responseList, new AsyncTaskUtils.GetBase64String() {
                                            @Override
                                            public void getResult(boolean isSuccess, String base64OrTips) {
                                                if (isSuccess) {
                                                    uploadFileToServer(base64OrTips);
                                                } else {
                                                    ToastUtil.show(CameraAutoQunActivity.this, base64OrTips + ",请补拍重试");
                                                    // A JSON conversion failure keeps the session in
                                                    // post-stamp mode and asks for a retake instead of a
                                                    // full reset.
                                                    resetToPreview();
                                                }
                                            }
                                        });
                                    } else {
                                        ToastUtil.show(CameraAutoQunActivity.this, "此照片处理异常请重试");
                                        resetUi();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ToastUtil.show(CameraAutoQunActivity.this, "此照片处理异常请重试");
                            resetUi();
                        }

                    }).launch();
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(CameraAutoQunActivity.this, "照片处理异常");
                }

            }
        });
    }

    /**
     * Posts the JSON payload to uploadUrl with the token. Network failures, codes other than "0"
     * and parse errors all open the retry alert with the same payload, so a failed upload blocks
     * the screen until it succeeds.
     */
    private void uploadFileToServer(final String base64Data) {
        OkhttpUtils.toHttpSend(CameraAutoQunActivity.this, uploadUrl, base64Data, token, loadingDialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onFailure(String info) {
                showUploadFailAlert(base64Data);
            }

            @Override
            public void onResponse(String info) {
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (code.equals("0")) {
                        // Success re-arms photoPreviewPending, sends the image URL and its suffix
                        // to JS, and adds a placeholder to photoList so that resetUi shows the
                        // complete button.
                        photoPreviewPending = true;
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        String imgUrl = jsonObject.getString("data");
                        dataBean.setImgUrl(imgUrl);
                        dataBean.setSuffixName(FileUtil.getFileSuffixFromFileName(imgUrl));
                        if (!StringUtils.isEmptyString(sealCode)) {
                            dataBean.setSealCode(sealCode);
                        }
                        dataBean.setSealName(sealName);
                        dataBean.setFileNameType(fileNameType);
                        sendBroadcastToJs(dataBean);
                        photoList.add(new AndroidToJsListBean.DataBean(fileNameType, "", "", ""));
                        resetUi();
                    } else {
                        ToastUtil.show(CameraAutoQunActivity.this, msg);
                        showUploadFailAlert(base64Data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAutoQunActivity.this, "解析异常");
                    showUploadFailAlert(base64Data);
                }
            }
        });
    }

    /**
     * Reuses one AlertView so repeated failures don't stack dialogs. If it is still showing, it is
     * shown again after 1.5 seconds, and the retry button dismisses it after resending.
     */
    private void showUploadFailAlert(final String base64Data) {
        pendingUploadData = base64Data;
        if (uploadAlert == null) {
            uploadAlert = new AlertView("上传通知", "拍照文件上传失败，请完成上传后继续操作", null, null, new String[]{"重新上传"}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position != -1) {
                        uploadFileToServer(pendingUploadData);
                        uploadAlert.dismiss();
                    }
                }
            });
        }
        if (uploadAlert.isShowing()) {
            new android.os.Handler().postDelayed(new Runnable() {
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
     * A new alert is built on each call. Its cancel label and action depend on canGoBack: before
     * any stamp the JS side is told the session was exited, after a stamp the screen finishes with
     * result true. The other button tries to reconnect.
     */
    private void showBluetoothDisconnectAlert() {
        String errorButtonString = canGoBack ? "返回待用印" : "结束盖章";
        alertView = new AlertView("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", errorButtonString, null, new String[]{"重新连接"}, CameraAutoQunActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == -1) {
                    if (canGoBack) {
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
                    reconnectBle();

                }
            }
        });
        alertView.show();

    }

    /**
     * Keeps the dialog in loadingDialog2, so the WebSocket handler in initSignSocket and onDestroy
     * can close it. Only positions -1 and 0 cancel; other positions leave the wait running.
     */
    private void showWaitingRemoteConfirm() {
        loadingDialog2 = SignDialogUtil.showWaitingDialog(CameraAutoQunActivity.this, "等待'" + remoteUserName + "'确认中", new SignDialogUtil.ResultListener() {
            @Override
            public void getResult(int position, String backMessage) {
                if (position == -1 || position == 0) {
                    // The cancel request is sent only when needLockCheck is set. Its result closes
                    // the wait dialog and the socket and resets the UI, on success and on failure
                    // alike; without it they are closed and reset at once.
                    if (WisdomApplication.getInstance().needLockCheck)
                        RemoteConfirmUtils.cancelMobileNotice(CameraAutoQunActivity.this, paramId, token, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
                            @Override
                            public void getResult(boolean isSuccess, String message) {
                                loadingDialog2.dismiss();
                                cancelRemoteNotice();
                                if (isSuccess) {
                                    resetUi();
                                } else {
                                    ToastUtil.show(CameraAutoQunActivity.this, "取消失败，" + message);
                                    resetUi();
                                }
                            }
                        }, sealId);
                    else {
                        loadingDialog2.dismiss();
                        cancelRemoteNotice();
                        resetUi();
                    }
                }
            }
        });
    }

    /**
     * Locks the photo-mode radios for the signing run and stores the auto radio's state in
     * manualCamera. resetUi makes the radios clickable again.
     */
    private void disableModeSwitch() {
        manualCamera = autoTakePhotoRadio.isChecked();
        takePhotoHintText.setText("拍照");
        autoTakePhotoRadio.setClickable(false);
        manualTakePhotoRadio.setClickable(false);
    }

    /**
     * The sealFlag guard ignores a second start while one is running. The radios are locked before
     * that guard, so an ignored tap still reads the mode.
     */
    private void startOneShotSign() {
        disableModeSwitch();
        if (sealFlag) {
            return;
        }
        // signingType is set before startSignFlow, because handleSignResponse and onSealUnlocked
        // branch on it once the server and the device reply.
        if (RequestConfiger.linkBlueConnection) {
            signingType = 0;
            takePhotoHintText.setText("拍照");
            hideAllControls();
            sealFlag = true;
            startSignFlow(0, true);
        } else {
            showBluetoothDisconnectAlert();
        }
    }

    /**
     * Same as startOneShotSign but with type 1, which leads to the seal-type chain in
     * handleSignResponse and the countdown capture in onSealUnlocked.
     */
    private void startPagingSign() {
        disableModeSwitch();
        if (sealFlag) {
            return;
        }
        if (RequestConfiger.linkBlueConnection) {
            signingType = 1;
            takePhotoHintText.setText("拍照");
            cameraTipText.setText("印控仪解锁中...");
            hideAllControls();
            sealFlag = true;
            startSignFlow(1, true);
        } else {
            showBluetoothDisconnectAlert();
        }
    }

    /**
     * Unlike the other two modes, batch does not call disableModeSwitch. It opens the loading
     * dialog and sets batchSigning, which onSealUnlocked uses to restart the flow after each
     * stamp.
     */
    private void startBatchSign() {
        if (sealFlag) {
            return;
        }
        if (RequestConfiger.linkBlueConnection) {
            if (crossSupported) {
                toPagingSignButton.setVisibility(View.GONE);
            }
            hideAllControls();
            sealFlag = true;
            signingType = 2;
            loadingDialog.show();
            batchSigning = true;
            startSignFlow(2, true);
        } else {
            showBluetoothDisconnectAlert();
        }
    }

    /**
     * Opens the loading dialog, then captures a JPEG. The preview stops after a capture, so the
     * callback restarts it before handing off to onPhotoTaken. If the camera was released in the
     * meantime, only the dialog is closed.
     */
    private void takePicture() {
        if (camera == null) {
            ToastUtil.show(CameraAutoQunActivity.this, "相机已释放");
            return;
        }
        loadingDialog.show();
        try {
            camera.takePicture(null, null, null, (bytes, c) -> {
                if (camera != null) {
                    photoData = bytes;
                    try {
                        camera.startPreview();
                        onPhotoTaken();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(CameraAutoQunActivity.this, "预览失败");
                    }
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ToastUtil.show(CameraAutoQunActivity.this, "拍照失败，请重试");
        }
    }

    /**
     * Three cases: a photo before signing (fileNameType) always asks for confirmation; a
     * post-stamp photo in the mode where manualCamera is true uploads at once; otherwise it asks
     * for confirmation and marks the preview as pending, so cancel leads to a retake.
     */
    private void onPhotoTaken() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (fileNameType) {
            cameraTipText.setText("确认使用此图片吗？");
            takePhotoLayout.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.GONE);
        } else {
            if (manualCamera) {
                compressAndUploadPhoto();
            } else {
                photoPreviewPending = false;
                cameraTipText.setText("确认使用此图片吗？");
                takePhotoLayout.setVisibility(View.VISIBLE);
                photoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When isDebugMode is false, or manualCamera is false, the user must press the photo button.
     * Otherwise a capture is posted after 500 ms and is skipped if the camera is gone or the
     * screen is finishing.
     */
    private void startCameraCapture() {
        if (!isDebugMode()) {
            cameraTipText.setText("请拍摄已盖章文件");
            takePhotoButton.setVisibility(View.VISIBLE);
        } else {
            if (manualCamera) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (camera != null && !CameraAutoQunActivity.this.isFinishing()) {
                            takePicture();
                        }
                    }
                }, 500);

            } else {
                cameraTipText.setText("请拍摄已盖章文件");
                takePhotoButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A write that starts the seal failed: the user is told, and the screen is reset on the UI
     * thread, since write callbacks may arrive off it.
     */
    private void onSealStartFailed() {
        ToastUtil.show(CameraAutoQunActivity.this, "启动印章失败");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetUi();
            }
        });
    }

    /**
     * Starts the paging unlock chain after an accepted count report. A failure at the first write
     * resets the screen through onSealStartFailed.
     */
    private void startAreaUnlock() {
        sendIrDisable(new SignCallback() {
            @Override
            public void onWriteSuccess(String msg) {
                setUsedSealType();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                onSealStartFailed();
            }
        });
    }

    /**
     * Returns the screen to idle and is the common end of success, failure and cancel paths. It
     * clears photoData, sealFlag, signingType and batchSigning and unlocks the mode radios.
     * Callbacks that arrive later therefore see type -1 and send nothing to the device.
     */
    private void resetUi() {
        Logger.log("isFrontTakePhoto:" + fileNameType);
        toSignButton.setClickable(true);

        // Before signing, fileNameType shows the photo button with an empty tip; after a stamp the
        // button is hidden and the tip asks for the unsigned document.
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

        updateQifengSupport();

        updateButtonVisibility();

        photoData = null;
        sealFlag = false;
        // With at least one uploaded photo the hint reads "继续拍照". The complete button appears
        // unless a photo is still required before signing. With no photos and a required first
        // photo, the sign buttons stay hidden until one is uploaded.
        if (photoList.size() > 0) {
            if (photoGraphRequired && fileNameType) {
                completeButton.setVisibility(View.GONE);
                takePhotoLayout.setVisibility(View.GONE);
            } else {
                completeButton.setVisibility(View.VISIBLE);
            }
            takePhotoHintText.setText("继续拍照");
        } else {
            takePhotoHintText.setText("拍照");
            completeButton.setVisibility(View.GONE);
            if (photoGraphRequired) {
                toSignButton.setVisibility(View.GONE);
                toPagingSignButton.setVisibility(View.GONE);
                toBatchSignButton.setVisibility(View.GONE);
                toBatchSignOverButton.setVisibility(View.GONE);
            }
        }
        signingType = -1;
        batchSigning = false;
        autoTakePhotoRadio.setClickable(true);
        manualTakePhotoRadio.setClickable(true);
        // The preview is restarted only while the screen is resumed, since onResume builds a new
        // preview otherwise. If the restart throws, the camera is dropped so that takePicture
        // reports it as released.
        if (camera != null) {
            Lifecycle.State cameraState = getLifecycle().getCurrentState();
            if (cameraState.equals(Lifecycle.State.RESUMED))
                try {
                    camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                    camera = null;
                }
        }
        if (pauseEnabled) {
            btnSignBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lighter than resetUi: it keeps signingType, photoList and the complete button, shows the
     * photo button with the stamped-page tip and hides the sign buttons, so the only way on is a
     * retake. A failed preview restart here keeps the camera reference.
     */
    private void resetToPreview() {
        if (camera != null) {
            Lifecycle.State cameraState = getLifecycle().getCurrentState();
            if (cameraState.equals(Lifecycle.State.RESUMED))
                try {
                    camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        photoData = null;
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
     * True while a sign button's mode waits for the battery reply. showPowerLowDialog is offered
     * only in that case.
     */
    private boolean hasPendingTask() {
        return RequestConfiger.GZ_PT || RequestConfiger.GZ_QF || RequestConfiger.GZ_PL;
    }

    /**
     * Called when a sign run starts, so no other action can begin until resetUi or resetToPreview
     * brings the buttons back.
     */
    private void hideAllControls() {
        takePhotoButton.setVisibility(View.GONE);
        toSignButton.setVisibility(View.GONE);
        toPagingSignButton.setVisibility(View.GONE);
        toBatchSignButton.setVisibility(View.GONE);
        toBatchSignOverButton.setVisibility(View.GONE);
        completeButton.setVisibility(View.GONE);
    }

    /**
     * Nulling the field makes a repeated call, such as from onDestroy after a remote reply, a
     * no-op.
     */
    private void cancelRemoteNotice() {
        if (webSocket != null) {
            webSocket.cancel();
            webSocket = null;
        }
    }

    private void exitActivity() {
        finish();
    }

    /**
     * waitingBattery is set before the write so the reply is parsed as the battery level. A failed
     * write is only logged, and the loading dialog stays open until any notification arrives.
     */
    private void queryBattery() {
        showLoadingDialog();
        waitingBattery = true;
        BleUtil.send(bleDevice, "#batval$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                com.orhanobut.logger.Logger.d("发送电量查询成功:" + Utils.Decode(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                com.orhanobut.logger.Logger.d("发送电量查询失败:" + exception.getDescription());
            }
        });


    }

    /**
     * Locks the device. Success of the write runs onSealFinished directly, and the device's own
     * SEALEND notification runs it as well.
     */
    private void sendSealEndCommand() {
        BleUtil.send(bleDevice, "#SEALEND=0$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                com.orhanobut.logger.Logger.d("印章已成功关闭!");
                onSealFinished();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                com.orhanobut.logger.Logger.d("印章关闭onWriteFailure:" + exception.toString());
            }
        });
    }

    /**
     * Sends the unlock command after a 1000 ms delay, and skips it if the screen is finishing or
     * has no camera. A write success does nothing here: the device's reply drives the flow in
     * listenBleNotifications.
     */
    private void sendSealStart() {
        com.orhanobut.logger.Logger.d("================================toSeal=========================");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && camera != null) {
                    BleUtil.send(bleDevice, "#C0ULK=1$", new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {

                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            onSealStartFailed();
                        }
                    });
                }
            }
        }, 1000);
    }

    /**
     * Wraps the write in the caller's SignCallback, passing the decoded bytes on success and the
     * exception on failure.
     */
    private void sendIrDisable(SignCallback callback) {
        BleUtil.send(bleDevice, "#IRDISABLE$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                com.orhanobut.logger.Logger.d("发送解锁区域限制成功");
                callback.onWriteSuccess(Utils.Decode(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                com.orhanobut.logger.Logger.d("发送解锁区域数据失败");
                callback.onWriteFailure(exception);
            }
        });
    }

    /**
     * A seal without an instrument serial is refused. If it belongs to the connected device, only
     * a different sealId is applied and there is no reconnect. Otherwise the seal is applied, the
     * search is restarted for the new MAC, and the loading dialog waits for a LiveEvent to close
     * it.
     */
    private void switchSeal(SealBean.SealData sealData) {
        if (StringUtils.isEmptyString(sealData.getInstrumentSn())) {
            ToastUtil.show(CameraAutoQunActivity.this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }
        if (sealData.getInstrumentSn().equals(RequestConfiger.macAddress) && RequestConfiger.linkBlueConnection) {
            if (!sealId.equals(sealData.getSealId())) {
                applySealData(sealData);
            }
        } else {
            applySealData(sealData);
            showLoadingDialog();
            SealBleManager.getInstance().stopSearch();
            RequestConfiger.macAddress = sealData.getInstrumentSn();
            SealBleManager.getInstance().startSearch(CameraAutoQunActivity.this, RequestConfiger.macAddress);
        }

    }

    /**
     * Resets all per-seal session state, including counters, batch flags and photo list, and makes
     * a photo before signing the next step (fileNameType true). The same -99 rule as
     * refreshSealInfo applies to the remaining count.
     */
    private void applySealData(SealBean.SealData sealData) {
        fileNameType = true;
        canGoBack = true;
        batchSigning = false;
        batchSigned = true;
        sealFlag = false;
        signedCount = 0;
        sealName = sealData.getSealName();
        sealId = sealData.getSealId();
        responded = false;
        surplusTimes = sealData.getSurplusTimes();
        usedTimes = sealData.getUsedTimes();
        RequestConfiger.macAddress = sealData.getInstrumentSn();
        photoPreviewPending = true;
        batchPending = false;
        sealNameText.setText(sealName);
        if (surplusTimes == -99) {
            surplusTimes = 40000;
            remainNumberText.setText("无限制");
        } else {
            remainNumberText.setText(surplusTimes + "");
        }
        usedNumberText.setText(usedTimes + "");
        photoList = new ArrayList();
        resetUi();
    }

    /**
     * Drops every connection and reconnects the stored device. Only linkBlueConnection and
     * bleDevice are updated; the outcome is shown as a toast.
     */
    private void reconnectBle() {
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleDevice b, BleException exception) {
                com.orhanobut.logger.Logger.d("====连接失败====：" + exception.toString());
                RequestConfiger.linkBlueConnection = false;
                ToastUtil.show(CameraAutoQunActivity.this, "重连失败");
            }

            @Override
            public void onConnectSuccess(BleDevice b, BluetoothGatt gatt, int status) {
                com.orhanobut.logger.Logger.d("====重连成功====");
                bleDevice = b;
                RequestConfiger.linkBlueConnection = true;
                ToastUtil.show(CameraAutoQunActivity.this, "重连成功");
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice b, BluetoothGatt gatt, int status) {
            }
        });
    }


    /**
     * Runs when the battery level is above 10. The pending flags are checked in order one-shot,
     * paging, batch, and only the first set one starts; with none set, only the tip is cleared.
     */
    private void dispatchPendingTask() {
        Logger.log("----goTask---");
        cameraTipText.setText("");
        if (RequestConfiger.GZ_PT) {
            startOneShotSign();
        } else if (RequestConfiger.GZ_QF) {
            startPagingSign();
        } else if (RequestConfiger.GZ_PL) {
            startBatchSign();
        }
    }

    /**
     * Finishes with result true and isStopBack true, the value used when the user leaves an
     * unfinished session.
     */
    private void finishWithStopBack() {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        intent.putExtra("isStopBack", true);
        setResult(RESULT_OK, intent);
        exitActivity();
    }

    @Override
    public void onClick(View v) {
        // Every click goes through the throttle first, and a click that comes too soon only shows
        // a toast.
        if (!ClickTimeUtils.isFastClick()) {
            ToastUtil.show(CameraAutoQunActivity.this, "请勿过快频繁操作");
            return;
        }
        int id = v.getId();
        if (id == IdRes.to_switch) {
            loadSealList(new SealSelectListener() {
                @Override
                public void onItemSelected(SealBean.SealData sealData) {
                    switchSeal(sealData);
                }
            });
        }else if (id == IdRes.to_sign_button) {
            // The sign buttons do not start signing directly. They record the wanted mode in
            // RequestConfiger and query the battery. The battery reply in listenBleNotifications then
            // calls dispatchPendingTask.
            RequestConfiger.GZ_PT = true;
            queryBattery();
        } else if (id == IdRes.to_paging_sign_button) {
            RequestConfiger.GZ_QF = true;
            queryBattery();
        } else if (id == IdRes.to_batch_sign_button) {
            RequestConfiger.GZ_PL = true;
            queryBattery();
        } else if (id == IdRes.to_batch_sign_over_button) {
            // If the last unlock was already stamped, the device is locked and the screen reset.
            // Otherwise the end is deferred through batchPending until the next stamp
            // notification. batchSigned is set true so that a second press locks the device at
            // once.
            if (RequestConfiger.linkBlueConnection) {
                Logger.log("batchSigned:" + batchSigned + " isBatchSigning:" + batchSigning);
                batchSigning = false;
                signingType = 2;
                if (batchSigned) {
                    batchPending = false;
                    sealEndSent = true;
                    sendSealEndCommand();
                    resetUi();
                } else {
                    batchPending = true;
                    batchSigned = true;
                    cameraTipText.setText("设备已解锁，您还未盖章\n请盖章后结束本次批量盖章");
                }
            } else {
                showBluetoothDisconnectAlert();
            }

        } else if (id == IdRes.take_photo_button) {
            // sealFlag is set after the capture starts, so further taps are ignored until resetUi
            // or resetToPreview clears it.
            if (!sealFlag) {
                takePicture();
                sealFlag = true;
            }
        } else if (id == IdRes.btn_take_photo_ok) {
            // The confirm layout is made invisible before the upload, so it cannot be tapped
            // twice.
            takePhotoLayout.setVisibility(View.INVISIBLE);
            loadingDialog.show();
            compressAndUploadPhoto();
        } else if (id == IdRes.btn_take_photo_cancel) {
            // photoPreviewPending is false only for an unconfirmed post-stamp photo; cancelling
            // that leads to a retake, and any other cancel resets the screen.
            if (photoPreviewPending) {
                resetUi();
            } else {
                resetToPreview();
            }
        } else if (id == IdRes.complete_button) {
            if (!sealFlag) {
                // Ending is offered only when no seal or capture is in progress. Position -1 is
                // the cancel button; any other position finishes with result true.
                AlertView finishAlert = new AlertView("提示", "确定结束盖章", "取消", null, new String[]{"确定"}, CameraAutoQunActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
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
                finishAlert.show();
            }
        } else if (id == IdRes.btn_sign_back) {
            AlertUtils.showAlertMsg(CameraAutoQunActivity.this, "提示", "当前用印未完成，是否返回待用印", "取消", "保存并返回", AlertView.Style.Alert, new AlertUtils.AlertResult() {
                @Override
                public void getResult(int position) {
                    if (position != -1) {
                        finishWithStopBack();
                    }
                }
            });

        }
    }

    /**
     * Replaces any earlier low-power dialog. Confirm leaves through finishWithStopBack. Cancel
     * only closes the dialog and leaves the pending mode flag set.
     */
    public void showPowerLowDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("印章设备电量过低,请充电后再进行操作,是否返回待印用？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        finishWithStopBack();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Triggered by onDeviceUpdated. "返回" finishes with isStopBack, and "重新连接" restarts the search
     * for the current MAC behind the loading dialog.
     */
    public void showBluetoothDisconnectDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("蓝牙已断开")
                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        intent.putExtra("result", true);
                        intent.putExtra("isStopBack", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .setNegativeButton("重新连接", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showLoadingDialog();
                        SealBleManager.getInstance().startSearch(CameraAutoQunActivity.this, RequestConfiger.macAddress);
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onDeviceUpdated(BleDevice device) {
        showBluetoothDisconnectDialog();
    }

    /**
     * Handles the JS side's answer to a sign request. "-100" tells JS the session was exited and
     * finishes; any other value resets the screen and reports a network error.
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            String flag = intent.getStringExtra("ZGJ_function_sign_flag");
            responded = true;
            if (flag.equals("-100")) {
                //    退出用印
                Intent intent1 = new Intent();
                intent1.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                intent1.putExtra("ZGJ_flag", false);
                intent1.putExtra("ZGJ_flag_type", 0);
                intent1.putExtra("ZGJ_flag_mesaage", "退出用印");
                sendBroadcast(intent1);

                finish();
            } else {
                resetUi();
                ToastUtil.show(CameraAutoQunActivity.this, "请求失败，请检查网络");
            }
        }
    }


    /**
     * remoteConfirmFlag true asks for remote authorization first when remotePush is enabled, and
     * then requires a connected device. Once authorized, callers pass false so the count report
     * runs directly.
     */
    public void startSignFlow(int signType, boolean remoteConfirmFlag) {
        if (remoteConfirmFlag & remotePush) {
            if (RequestConfiger.linkBlueConnection) {
                checkRemoteAuthorization(signType);
            } else {
                showBluetoothDisconnectAlert();
            }
        } else {
            reportSignCount(signType);
        }
    }

    /**
     * The result code chooses the path: "0" reports the count at once; "1" sends a mobile notice
     * and then waits on the socket; "2" waits on the socket without a new notice; "-1" opens the
     * terminate dialog. A failure with "401" ends the session as a login conflict; any other
     * failure resets and shows the message.
     */
    private void checkRemoteAuthorization(int signType) {
        RemoteConfirmUtils.toCheckRemoteAuth(CameraAutoQunActivity.this, token, paramId, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean isSuccess, String msg) {
                if (isSuccess) {
                    if (msg.equals("0")) {
                        Logger.log("已经同意远程盖章");
                        startSignFlow(signType, false);
                    } else if (msg.equals("1")) {
                        // The lock dialog's wait time is reset to its default before a new notice
                        // is sent.
                        BaseData.waiting_dialog_time = BaseData.waiting_dialog_time_default;
                        RemoteConfirmUtils.toMobileNotice(CameraAutoQunActivity.this, signType, token, paramId, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
                            @Override
                            public void getResult(boolean isSuccess, String message) {
                                if (isSuccess) {
                                    showWaitingRemoteConfirm();
                                    initSignSocket(signType);
                                } else if (message.equals("401")) {
                                    onAccountLoggedElsewhere();
                                } else {
                                    resetUi();
                                    cameraTipText.setText(message);
                                }
                            }
                        }, sealId);
                    } else if (msg.equals("2")) {
                        showWaitingRemoteConfirm();
                        initSignSocket(signType);
                    } else if (msg.equals("-1")) {
                        showTerminateSealDialog();
                    }
                } else {
                    if (msg.equals("401")) {
                        onAccountLoggedElsewhere();
                    } else {
                        resetUi();
                        cameraTipText.setText(msg);
                    }
                }

            }
        }, sealId);
    }

    /**
     * The dialog is given waiting_dialog_time. Position -1 tells JS the session was terminated,
     * tears down BLE and finishes; positions 0 and -2 return to a retake through resetToPreview.
     */
    private void showTerminateSealDialog() {
        loadingDialog2 = SignDialogUtil.showLockDialog(CameraAutoQunActivity.this, BaseData.waiting_dialog_time, new SignDialogUtil.ResultListener() {
            @Override
            public void getResult(int position, String backMessage) {
                loadingDialog2.dismiss();
                if (position == -1) {
                    Intent intent = new Intent();
                    intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                    intent.putExtra("ZGJ_flag", false);
                    intent.putExtra("ZGJ_flag_type", 0);
                    intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                    sendBroadcast(intent);

                    BleManager.getInstance().onDestroy();
                    finish();
                } else if (position == 0 || position == -2) {
                    loadingDialog2.dismiss();
                    resetToPreview();
                }
            }
        });
    }

    /**
     * Finishes with RESULT_OK but result false, which separates this exit from a normal finish.
     */
    private void onAccountLoggedElsewhere() {
        ToastUtil.show(CameraAutoQunActivity.this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds the count-report body: the type as a string ("0" one-shot, "1" paging, "2" batch),
     * applyCode, the device code, the seal use type, and sealId only when hasSealId is true. A
     * JSONException is logged and the partial body is still sent.
     */
    private void reportSignCount(int signType) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("type", signType + "");
            jsObj.put("applyCode", applyCode);
            jsObj.put("deviceCode", WisConfg.DEV_QUNJIE);
            jsObj.put("useSealType", jsToBean.getParamObj().getUseSealType());
            if (hasSealId())
                jsObj.put("sealId", sealId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RemoteConfirmUtils.updateCount(CameraAutoQunActivity.this, url, jsObj.toString(), token, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean isSuccess, String message) {
                handleSignResponse(isSuccess, message);
            }
        });
    }

    /**
     * On code "0" the counters are updated and the unlock matching signingType is sent. Paging
     * unlocks only when crossSupported is set, and a reset screen (type -1) sends nothing. Code
     * "-2" turns off paging support, and "401" ends the session as a login conflict.
     */
    private void handleSignResponse(boolean isSuccess, String message) {
        if (isSuccess) {
            ParsingBean2 parsingBean = GsonHelper.getInstance().json2Bean(message, ParsingBean2.class);

            if (parsingBean.getCode().equals("0")) {
                signedCount++;
                usedNumberText.setText((usedTimes + signedCount) + "");//将展示的已使用次数，设置为本地签到总次数与签到前总次数之和
                surplusTimes = surplusTimes - 1;
                remainNumberText.setText(surplusTimes + "");
                if (signingType == 1) {
                    if (crossSupported) {

                        startAreaUnlock();
                    }
                } else if (signingType == 0) {
                    sendSealStart();
                } else if (signingType == 2) {
                    sendSealStart();
                }
            } else if (parsingBean.getCode().equals("-2")) {
                crossSupported = false;
                resetUi();
                ToastUtil.show(CameraAutoQunActivity.this, "当前系统不支持使用骑缝用印");
            } else {
                ToastUtil.show(CameraAutoQunActivity.this, parsingBean.getMsg());
                resetUi();
            }
        } else {
            if (message.equals("401")) {
                onAccountLoggedElsewhere();
            } else {
                ToastUtil.show(CameraAutoQunActivity.this, message);
                resetUi();
            }
        }
    }

    /**
     * Listens for the remote user's answer. Status 0 stores the socket so it can be cancelled.
     * Status 1 closes the wait and reports the count if a device is connected. Status -1 resets
     * and offers to terminate or ask again. Statuses -2 and -3 close the wait and show the
     * message.
     */
    private void initSignSocket(int signType) {
        Logger.log("initSignSocket webSocketUrl:" + webSocketUrl);
        RemoteConfirmUtils.socketMobileNotice(CameraAutoQunActivity.this, webSocketUrl, paramId, new RemoteConfirmUtils.RemoteSocketResult() {
            @Override
            public void getResult(int status, WebSocket webSocket1, String message) {
                switch (status) {
                    case 0://连接成功
                        webSocket = webSocket1;
                        break;
                    case 1://同意
                        loadingDialog2.dismiss();
                        cancelRemoteNotice();
                        if (RequestConfiger.linkBlueConnection) {
                            startSignFlow(signType, false);
                        } else {
                           showBluetoothDisconnectAlert();
                        }
                        break;
                    case -1://拒绝
                        loadingDialog2.dismiss();
                        cancelRemoteNotice();
                        resetUi();
                        cameraTipText.setText(message);
                        AlertUtils.showAlertMsg(CameraAutoQunActivity.this, "提示", "您远程盖章申请已被拒绝，是否重新获取授权", "终止用印", "重新获取授权", AlertView.Style.Alert, new AlertUtils.AlertResult() {
                            @Override
                            public void getResult(int position) {

                                if (position == -1) {
                                    Intent intent = new Intent();
                                    intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                    intent.putExtra("ZGJ_flag", false);
                                    intent.putExtra("ZGJ_flag_type", 0);
                                    intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                                    sendBroadcast(intent);

                                    finish();
                                } else {
                                    // Asking again restores the signing type and batch state that
                                    // resetUi cleared, then restarts the flow with remote
                                    // confirmation.
                                    signingType = signType;
                                    batchSigning = signType == 2;
                                    startSignFlow(signType, true);
                                }
                            }
                        });

                        break;
                    case -2:
                    case -3://失败
                        loadingDialog2.dismiss();
                        resetUi();
                        cameraTipText.setText(message);
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
