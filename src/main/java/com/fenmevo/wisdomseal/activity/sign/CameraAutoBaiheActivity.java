/*
 * Runs one stamping session on a Bluetooth seal device, taking camera photos of the document
 * before and after it is stamped. A sign button sets signingType (0 normal, 1 cross-page, 2 batch)
 * and sealFlag, then calls startSigning. startSigning either asks for remote approval through
 * checkRemoteAuth or goes straight to updateCount. A successful count update starts the device
 * through startSealing or startSealTimer, and the device's stamp callback leads to photo capture,
 * compression, Base64 encoding and upload through uploadFileToServer. The shared fields sealFlag,
 * signingType, fileNameType, photoList and remainTimes carry the session's state between these
 * asynchronous callbacks, and resetCameraUi returns the screen to idle after each success or
 * failure.
 */
package com.fenmevo.wisdomseal.activity.sign;

import app.IdRes;
import app.LayoutRes;
import app.ColorResources;

import android.Manifest;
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

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import callback.FileCallback;

import callback.ConnectionCallback;
import callback.LocalTimeCallback;
import callback.OverTimeCallback;
import callback.PressAlarmCallback;
import callback.SecretCallback;
import callback.StampCallback;

import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.ParsingBean2;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.camera.BitmapSaver;
import com.fenmevo.wisdomseal.camera.CameraPreview;
import com.fenmevo.wisdomseal.camera.OverCameraView;
import com.fenmevo.wisdomseal.camera.RotateAnimHelper;
import com.fenmevo.wisdomseal.livedata.LiveEvent;
import com.fenmevo.wisdomseal.utils.AlertUtils;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.ClickTimeUtils;
import com.fenmevo.wisdomseal.utils.CountdownTimeUtils;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.GsonHelper;
import com.fenmevo.wisdomseal.utils.OkhttpUtils;
import com.fenmevo.wisdomseal.utils.RemoteConfirmUtils;
import com.fenmevo.wisdomseal.view.SignDialogUtil;
import com.fenmevo.wisdomseal.zhiyin.SealDeviceConnector;
import com.fenmevo.wisdomseal.zhiyin.SealDeviceManager;
import com.fenmevo.wisdomseal.zhiyin.api.AlarmRecord;
import com.fenmevo.wisdomseal.zhiyin.api.SealStatus;
import com.fenmevo.wisdomseal.zhiyin.api.VerifyResult;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.ble.utils.ToastUtil;
import com.donkingliang.imageselector.utils.StringUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tbruyelle.rxpermissions.RxPermissions;

import com.fenmevo.wisdomseal.data.BaseData;
import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;

import event.EventKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 自动拍摄（百合印控）
 */
public class CameraAutoBaiheActivity extends BaseActivity implements View.OnClickListener {
    private TextView sealNameText;
    /**
     * Opened in onResume and released in onDestroy or on the next resume; resetCameraUi,
     * showSealedPhotoTip and takePicture all assume it is non-null.
     */
    private Camera camera;//相机实例
    /**
     * JPEG bytes from the last takePicture callback, read by uploadCapturedPhoto; resetCameraUi
     * and showSealedPhotoTip set it back to null.
     */
    private byte[] photoData;//照片数据
    private AlertView uploadAlert;
    /**
     * Holds the last upload body, so the retry button in uploadAlert resends exactly what failed.
     */
    private String uploadPayload;
    /**
     * Set when waitRemoteConfirm reports status 0; cancelRemoteSocket cancels it and sets it back
     * to null.
     */
    private WebSocket remoteSocket;

    private OverCameraView overCameraView;

    private FrameLayout cameraPreviewLayout;
    private LinearLayout photoLayout;
    private RelativeLayout takePhotoLayout;

    private LinearLayout takePhotoButton;
    private LinearLayout toSignButton;//普通盖章
    private LinearLayout toPagingSignButton;//骑缝盖章
    private LinearLayout toBatchSignButton;
    private LinearLayout toBatchSignOverButton;
    private LinearLayout completeButton;
    private Button takePhotoCancelButton;
    private Button takePhotoOkButton;
    private Button signBackButton;
    private TextView takePhotoHintText;
    private TextView autoUsedNumberText;
    private TextView autoRemainNumberText;
    private RelativeLayout cameraTipLayout;
    private TextView cameraTipText;
    private TextView canQifengSignText;//是否支持骑缝
    private RadioButton autoTakePhotoRadio;
    private RadioButton manualTakePhotoRadio;

    /**
     * True from a touch-down until the autofocus callback or the 3-second timeout clears it, so
     * overlapping focus requests are ignored.
     */
    private boolean focusing;
    private Handler handler = new Handler();
    private Runnable focusTimeoutRunnable;

    /**
     * Set to false only when a stamped-document photo waits for manual confirmation; the
     * photo-cancel button then goes back to showSealedPhotoTip instead of resetCameraUi, so the
     * photo is retaken.
     */
    private boolean photoSaved = true;//照片是否需要保存

    /**
     * A value of -99 from the parameters is mapped to 40000 by refreshCountDisplay; the value
     * drops by one on each successful count update, and the batch button refuses to start at zero
     * or below.
     */
    private int remainTimes = 0;//持章人剩余授权次数
    private int signedCount = 0;//本次盖章次数
    /**
     * Replaced by refreshCountDisplay; only its size is read, in resetCameraUi, to decide whether
     * the complete button may show.
     */
    List photoList;

    private boolean photoGraphEnabled = false;//是否拍照
    private boolean autoCamera = true;//是否使用自动拍照
    private boolean crossEnabled = false;//是否支持骑缝
    private boolean longRangeSign = false;//是否启动远程签署
    private boolean remotePush = false;//远程预授权
    private boolean pauseEnabled = false;//是否暂停盖章
    private boolean returnable = true;//用于判断点击断开连接按钮的操作:true=返回待用印,false=结束盖章
    private boolean batchSigning = false;//批量签
    /**
     * False between the batch start callback and the next stamp callback, meaning the device is
     * unlocked but has not stamped yet; the batch-finish button reads it.
     */
    private boolean batchUnlocked = true;//批量锁定状态
    /**
     * Number of seconds counted down by CountdownTimeUtils before the stamped-document photo is
     * taken in cross-page mode.
     */
    private int crossTime;//骑缝盖章倒计时(秒)

    /**
     * Used count before this session; the shown used count is this plus signedCount.
     */
    private int initialUsedTimes = 0;


    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ZGJToSignBroadcastReceiver zgjReceiver;
    //弹窗
    private AlertDialog progressDialog2 = null;
    /**
     * A new alert is built on every showDisconnectedAlert call, so its button label follows the
     * current value of returnable.
     */
    private AlertView reconnectAlert = null;
    private String paramId;
    private String webSocketUrl;
    private String remoteUserName;
    private String replenishState2;

    /**
     * Set to true by timeoutHandler and by ZGJToSignBroadcastReceiver, and back to false by
     * applySealData.
     */
    private boolean responseTimedOut = false;
    /**
     * Only a message with this what value dismisses the loading dialog; any message still resets
     * the UI and shows the timeout toast.
     */
    private int timeoutMessageWhat = 1001;

    /**
     * 响应超时处理
     */
    private Handler timeoutHandler = new Handler() {
        // Whatever the message, the timeout flag is set, the screen goes back to idle and a
        // network-timeout toast is shown.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == timeoutMessageWhat) {
                dismissLoadingDialog();
            }
            responseTimedOut = true;
            resetCameraUi();
            ToastUtil.show(CameraAutoBaiheActivity.this, "响应超时，请检查网络");
        }
    };


    /**
     * 聚焦回调
     */
    private Camera.AutoFocusCallback autoFocusCallback =  new Camera.AutoFocusCallback()
    {
        // Runs whether focus succeeded or not, since the boolean is not read, and clears the same
        // focus state as the timeout in onTouchEvent.
        @Override
        public void onAutoFocus(boolean paramAnonymousBoolean, Camera paramAnonymousCamera)
        {
            CameraAutoBaiheActivity.this.focusing = false;
            CameraAutoBaiheActivity.this.overCameraView.setFoucuing(false);
            CameraAutoBaiheActivity.this.overCameraView.hideFocus();

            // Removing the pending timeout keeps its "focus timed out" toast from appearing after
            // a focus that already finished.
            CameraAutoBaiheActivity.this.handler.removeCallbacks(CameraAutoBaiheActivity.this.focusTimeoutRunnable);
        }
    };
    /**
     * Handed to queryPressAlarm by startSealing and startSealTimer; each call sets the over-time,
     * unlocks the device, and then branches on signingType when the stamp happens.
     */
    private PressAlarmCallback signCallback = new PressAlarmCallback() {
        @Override
        public void getPressAlarm(boolean ok, int status) {
            // The unlock window ends sixty minutes after this callback runs; the value goes to
            // startSealing as its end time. The ok and status values are not checked before the
            // over-time query.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE, 60);
            SealDeviceManager.queryOverTime(1, 10, new OverTimeCallback() {
                @Override
                public void getOverTime(boolean ok, int time) {
                    // Only a successful over-time query unlocks the device; otherwise the screen
                    // is reset and the tip reports a faulty timeout setting.
                    if (ok) {
                        // Three callbacks follow: startSealCallback when the unlock starts,
                        // stampCallback when a stamp is made, and stampWarningCallback on an alarm
                        // record.
                        SealDeviceManager.startSealing(1, calendar.getTime(), new StampCallback() {
                            @Override
                            public void stampCallback(SealStatus status) {
                                Logger.log("stampCallback........");
                                // Views are changed inside runOnUiThread, so they are touched on
                                // the main thread whichever thread the device layer calls from.
                                runOnUiThread(() -> {
                                    //通知主页面 设备解锁成功。
                                    Intent intent = new Intent();
                                    // Tells the listener of ZGJ_BroadcastReceiver that the stamp
                                    // went through, passing the stamp time from SealStatus as the
                                    // message.
                                    intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                    intent.putExtra("ZGJ_flag", true);
                                    intent.putExtra("ZGJ_flag_type", 0);
                                    intent.putExtra("ZGJ_flag_mesaage", status.getTime().toString());
                                    sendBroadcast(intent);

                                    // Once a stamp has been made, the cancel button of the
                                    // disconnect alert finishes with a result of true instead of
                                    // sending the exit broadcast.
                                    returnable = false;
                                    cameraTipLayout.setVisibility(View.VISIBLE);
                                    // Marks the next photo as the stamped document, so
                                    // resetCameraUi hides the take-photo button and
                                    // showPhotoConfirm follows autoCamera.
                                    fileNameType = false;

                                    // Cross-page: each tick with isOk false rewrites the countdown
                                    // tip, and when the remaining text is "0" the sealFlag lock is
                                    // lifted and capture starts; with crossTime 30 the tip counts
                                    // 30 down to 1 before the photo step.
                                    if (signingType == 1) {
                                        CountdownTimeUtils.setCountdownListening(crossTime, new CountdownTimeUtils.TimeUpdateResult() {
                                            @Override
                                            public void getResult(boolean isOk, String result) {

                                                if (!isOk) {
                                                    cameraTipText.setText("请在" + result + "秒内完成骑缝盖章...");
                                                    if (result.equals("0")) {
                                                        sealFlag = false;
                                                        startAutoCapture();//截屏
                                                    }
                                                }
                                            }
                                        });
                                    } else if (signingType == 0) {
                                        // Normal stamping moves to the stamped-document photo as
                                        // soon as the stamp is reported.
                                        sealFlag = false;
                                        startAutoCapture();//截屏
                                    } else if (signingType == 2) {
                                        // Batch: the unlock is used up. If batchSigning is still
                                        // on, the next cycle starts and goes through the
                                        // authorization check again; if the finish button cleared
                                        // it in the meantime, only sealFlag is released.
                                        batchUnlocked = true;
                                        if (batchSigning) {
                                            startSigning(2, true);//授权接口盖章
                                        } else {
                                            sealFlag = false;
                                        }

                                    }

                                });
                            }

                            @Override
                            public void stampWarningCallback(AlarmRecord alarmRecord) {
                                Logger.log("stampWarningCallback........");
                                Intent intent = new Intent();
                                intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                intent.putExtra("ZGJ_flag", false);
                                intent.putExtra("ZGJ_flag_type", 0);
                                intent.putExtra("ZGJ_flag_mesaage", "非法盖章");
                                sendBroadcast(intent);

                                runOnUiThread(() -> {
                                    ToastUtil.show(CameraAutoBaiheActivity.this, "非法盖章");
                                    resetCameraUi();
                                });

                            }

                            @Override
                            public void startSealCallback(boolean stated) {
                                //启动盖章状态
                                Logger.log("startSealCallback........");
                                runOnUiThread(() -> {
                                    // On a successful start the tip text depends on signingType.
                                    // Batch mode also shows the finish button and sets
                                    // batchUnlocked to false, so finishing is refused until a
                                    // stamp arrives.
                                    if (stated) {
                                        if (signingType == 0) {//手动
                                            cameraTipText.setText("设备已解锁，请手动完成盖章");
                                        } else if (signingType == 1) {//骑缝
                                            cameraTipText.setText("请在" + crossTime + "秒内完成骑缝盖章...");
                                        } else if (signingType == 2) {
                                            cameraTipText.setText("设备已解锁，请手动完成盖章");
                                            toBatchSignOverButton.setVisibility(View.VISIBLE);
                                            batchUnlocked = false;

                                        }
                                        toSignButton.setVisibility(View.GONE);
                                    } else {
                                        // resetCameraUi clears the tip text, so the failure text
                                        // has to be set after it; the same order is kept in the
                                        // other failure branches.
                                        resetCameraUi();
                                        cameraTipText.setText("启动失败");
                                    }
                                });

                            }
                        });
                    } else {
                        runOnUiThread(() -> {
                            resetCameraUi();
                            cameraTipText.setText("解锁失败，超时时间设置异常");
                        });
                    }
                }
            });
        }

    };

    /**
     * 处理正式响应
     */
    private void handleUpdateCountResult(boolean success, String message){
        // Handles the server's answer to updateCount. Code "0" counts one use and starts the
        // device, "-2" turns cross-page support off, and any other code shows the server's msg; on
        // a transport failure, "401" means the account was logged in elsewhere.
        if (success) {
            ParsingBean2 bean = GsonHelper.getInstance().json2Bean(message, ParsingBean2.class);
            if (bean.getCode().equals("0")) {
                signedCount++;
                // The two ints are added before the empty string is joined, so initialUsedTimes 5
                // and signedCount 1 display as "6", not "51".
                autoUsedNumberText.setText(initialUsedTimes + signedCount + "");
                // In unlimited mode remainTimes starts at 40000, so after one stamp the label
                // shows 39999 in place of the unlimited text.
                remainTimes--;
                autoRemainNumberText.setText(remainTimes + "");
                // Cross-page starts the delayed timer only while crossEnabled is still true;
                // normal and batch start the device at once.
                if (signingType == 1) {//启动骑缝
                    if (crossEnabled) {//骑缝
                        startSealTimer();
                    }
                } else if (signingType == 0||signingType == 2) {//手动 or 批量
                    startSealing();
                }
            } else if (bean.getCode().equals("-2")) {
                // Clearing crossEnabled makes updateSupportText, called from resetCameraUi, hide
                // the cross-page button and show "not supported".
                crossEnabled = false;
                resetCameraUi();
                ToastUtil.show(this, "当前系统不支持使用骑缝用印");
            } else {
                ToastUtil.show(this, bean.getMsg());
                resetCameraUi();
            }
        } else {
            // On failure the message carries either the HTTP status "401" or a text that is shown
            // as a toast.
            if (message.equals("401")) {
                onAccountLoggedElsewhere();
            } else {
                ToastUtil.show(this, message);
                resetCameraUi();
            }
        }
    }

    /**
     * 账号顶替处理
     */
    private void onAccountLoggedElsewhere() {
        // setResult(-1) is Activity.RESULT_OK; the result extra false tells the caller the session
        // ended without finishing.
        ToastUtil.show(this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(-1, intent);
        finish();
    }

    /**
     * Posts the prepared JSON body to uploadUrl with token. Any failure, whether transport, a
     * non-"0" code or a parse error, reopens the retry alert with the same body, so the flow
     * cannot go on without a successful upload.
     */
    private void uploadFileToServer(String managerBeanString) {

        OkhttpUtils.toHttpSend(CameraAutoBaiheActivity.this, uploadUrl, managerBeanString, token, loadingDialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onFailure(String errorMsg) {
                showUploadFailedAlert(managerBeanString);
            }

            @Override
            public void onResponse(String result) {
                String code = "";
                try {
                    JSONObject jBase = new JSONObject(result);
                    // getString throws if "code" or "msg" is absent, which lands in the catch
                    // block and its retry alert.
                    code = jBase.getString("code");
                    String errorMsg = jBase.getString("msg");
                    if (code.equals("0")) {
                        photoSaved = true;//已保存
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        // On success "data" holds the uploaded image URL; its suffix and the
                        // current seal details are broadcast to the web page.
                        String urlPath = jBase.getString("data");
                        dataBean.setImgUrl(urlPath);
                        dataBean.setSuffixName(FileUtil.getFileSuffixFromFileName(urlPath));
                        dataBean.setSealCode(sealCode);
                        dataBean.setSealName(sealName);
                        dataBean.setFileNameType(fileNameType);
                        sendBroadcastToJs(dataBean);
                        // Only fileNameType is filled in; the entry just makes photoList's size
                        // count finished uploads.
                        photoList.add(new AndroidToJsListBean.DataBean(fileNameType, "", "", ""));

                        // resetCameraUi reads photoList's size, so the entry must be added first.
                        resetCameraUi();

                    } else {
                        ToastUtil.show(CameraAutoBaiheActivity.this, errorMsg);
                        showUploadFailedAlert(managerBeanString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAutoBaiheActivity.this, "解析异常");
                    showUploadFailedAlert(managerBeanString);
                }
            }
        });
    }

    /**
     * 上传失败弹窗
     */
    private void showUploadFailedAlert(String secondString){
        // The payload is replaced on every call, but the alert is built only once and then reused.
        uploadPayload = secondString;
        if (uploadAlert == null) {
            uploadAlert = new AlertView("上传通知", "拍照文件上传失败，请完成上传后继续操作", null, null,
                    new String[]{"重新上传"}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // The cancel position does nothing; only the retry button resends the stored
                    // payload and closes the alert.
                    if (position == AlertView.CANCELPOSITION) {
                    } else {
                        uploadFileToServer(uploadPayload);
                        uploadAlert.dismiss();
                    }

                }
            });
        }

        // When isShowing() reports true, showing is put off by 1500 ms. Otherwise it is shown at once.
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
     * Remote long-range signing offers only the batch button, and otherwise only the normal
     * button; the batch-finish button is always hidden here.
     */
    private void updateButtonVisibility() {
        if (longRangeSign) {
            toSignButton.setVisibility(View.GONE);
            toBatchSignButton.setVisibility(View.VISIBLE);//批量签
            toBatchSignOverButton.setVisibility(View.GONE);
        } else {
            toSignButton.setVisibility(View.VISIBLE);
            toBatchSignButton.setVisibility(View.GONE);
            toBatchSignOverButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the screen to idle after a finished or failed step. It clears photoData, sealFlag,
     * signingType and batchSigning, unlocks the capture-mode radios, and restarts the preview when
     * needLockCheck is set.
     */
    private void resetCameraUi() {
        toSignButton.setClickable(true);
        // fileNameType true means the step before stamping, so the user is asked to photograph the
        // pending document.
        if (fileNameType) {//单文件类型
            takePhotoButton.setVisibility(View.VISIBLE);
            cameraTipText.setText("请拍摄待盖章文件");
            cameraTipLayout.setVisibility(View.VISIBLE);
        } else {
            takePhotoButton.setVisibility(View.GONE);
            cameraTipText.setText("");
        }
        photoLayout.setVisibility(View.VISIBLE);
        takePhotoLayout.setVisibility(View.GONE);
        // updateSupportText and updateButtonVisibility set the default buttons first; the
        // photoList checks below may then hide some of them.
        updateSupportText();


        updateButtonVisibility();
        // Plays a rotation from 120 to 360 degrees on the photo layout each time the screen
        // resets.
        RotateAnimHelper.with(photoLayout)
                .start(120f, 360f);

        photoData = null;
        sealFlag = false;

        // With at least one upload, the complete button shows unless a pre-stamp photo is still
        // required. For example, photoGraphEnabled true and fileNameType true after the first
        // upload keeps it hidden. With no uploads and photos required, every sign button is hidden
        // so a photo comes first.
        if (photoList.size() > 0) {    //若果存在已上传数据 暂时锁定
            if (photoGraphEnabled && fileNameType) {//需要拍照
                completeButton.setVisibility(View.GONE);
                takePhotoLayout.setVisibility(View.GONE);
            } else {//不需要拍照
                completeButton.setVisibility(View.VISIBLE);


            }
            takePhotoHintText.setText("继续拍照");
        } else {
            completeButton.setVisibility(View.GONE);
            if (photoGraphEnabled) {

                toSignButton.setVisibility(View.GONE);
                toPagingSignButton.setVisibility(View.GONE);
                toBatchSignButton.setVisibility(View.GONE);
                toBatchSignOverButton.setVisibility(View.GONE);
            }
        }


        // With -1, none of signCallback's signingType branches match until a button sets the type
        // again.
        signingType = -1;//初始化盖章类型
        batchSigning = false;//重置批量签
        autoTakePhotoRadio.setClickable(true);
        manualTakePhotoRadio.setClickable(true);

        // The preview is restarted here only when the application's needLockCheck flag is set.
        if (WisdomApplication.getInstance().needLockCheck) {
            camera.startPreview();
        }
        if (pauseEnabled) {
            signBackButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for a photo of the stamped document: only the take-photo button stays visible, and
     * sealFlag is cleared so that button responds.
     */
    private void showSealedPhotoTip() {
        camera.startPreview();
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
        signBackButton.setVisibility(View.GONE);


        sealFlag = false;
    }

    /**
     * Sets the field to null after cancelling, so repeated calls do nothing.
     */
    private void cancelRemoteSocket() {
        if (remoteSocket != null) {
            remoteSocket.cancel();
            remoteSocket = null;
        }
    }

    //切换印章
    private void switchSeal(SealBean.SealData sealBean) {
        // Seals with no device serial are refused. If the seal's device is already connected, only
        // a different seal id triggers applySealData. Otherwise the data is applied and a
        // connection starts, and its result arrives as LiveEvent type 8 in observeConnectionEvent.
        if (StringUtils.isEmptyString(sealBean.getInstrumentSn())) {//印章未绑定设备
            ToastUtil.show(this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }
        if (sealBean.getInstrumentSn().equals(RequestConfiger.macAddress) && RequestConfiger.linkBlueConnection) {
            if (!sealId.equals(sealBean.getSealId())) {//切换印章
                applySealData(sealBean);
            }
        } else {
            applySealData(sealBean);
            showLoadingDialog();
            SealDeviceConnector.getInstance().connectSeal(this, sealBean);
        }
    }

    /**
     * 设备连接
     */
    private void connectSealDevice() {
        // Disconnects first so the connection starts fresh. linkBlueConnection follows the
        // connection result, and a failed secret check disconnects and clears it again; a failed
        // connection shows nothing here.
        SealDeviceManager.disconnect();
        SealDeviceManager.connectDevice(this, RequestConfiger.macAddress, new ConnectionCallback() {
            @Override
            public void connection(boolean state) {
                RequestConfiger.linkBlueConnection = state;
                if (state) {
                    SealDeviceManager.verifySecret(new SecretCallback() {
                        @Override
                        public void checkSecret(boolean verified, VerifyResult secretData) {
                            if (verified) {
                                ToastUtil.show(CameraAutoBaiheActivity.this, "重连成功");
                            } else {
                                SealDeviceManager.disconnect();
                                RequestConfiger.linkBlueConnection = false;
                                ToastUtil.show(CameraAutoBaiheActivity.this, "连接失败，秘钥校验异常");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides every action button while a device or upload step is running.
     */
    private void hideAllControls() {
        takePhotoButton.setVisibility(View.GONE);
        toSignButton.setVisibility(View.GONE);
        toPagingSignButton.setVisibility(View.GONE);
        toBatchSignButton.setVisibility(View.GONE);
        toBatchSignOverButton.setVisibility(View.GONE);
        completeButton.setVisibility(View.GONE);
        signBackButton.setVisibility(View.GONE);
    }

    //直接退出,不验证用印结果
    private void exitSealing() {
        // Disconnects the device before closing; callers set the activity result beforehand.
        SealDeviceManager.disconnect();
        finish();
    }


    /**
     * Reads the capture mode into autoCamera when signing starts and locks both radios until
     * resetCameraUi unlocks them.
     */
    private void prepareCapture() {
        autoCamera = autoTakePhotoRadio.isChecked();
        takePhotoHintText.setText("拍照");
        autoTakePhotoRadio.setClickable(false);
        manualTakePhotoRadio.setClickable(false);
    }

    /**
     * The receiver reacts to ZGJ_TO_Sign_BroadcastReceiver, which lets another component cancel
     * the running step.
     */
    private void registerZgjReceiver() {
        //注册广播
        zgjReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        registerReceiver(zgjReceiver, intentFilter);
    }

    //初始化参数
    private void initParams() {

        // Must run after initView, because it writes to the views. The connection flag is assumed
        // true on entry, and the stored MAC address is replaced only by a non-empty value.
        observeConnectionEvent();
        RequestConfiger.linkBlueConnection = true;
        if (!TextUtils.isEmpty(WisdomApplication.jsToBean.getParamObj().getMacAddress())) {
            RequestConfiger.macAddress = WisdomApplication.jsToBean.getParamObj().getMacAddress();
        }
        paramId = WisdomApplication.jsToBean.getParamObj().getId();
        webSocketUrl = WisdomApplication.jsToBean.getParamObj().getWebSocketUrl();
        remoteUserName = WisdomApplication.jsToBean.getParamObj().getRemoteUserName();
        replenishState2 = WisdomApplication.jsToBean.getParamObj().getReplenishState();
        remainTimes = WisdomApplication.jsToBean.getParamObj().getUseTimes();
        // Each switch is a string flag where "1" means on; the default camera counts as automatic
        // only when it is "2".
        photoGraphEnabled = WisdomApplication.jsToBean.getParamObj().getPhotoGraph().equals("1");
        autoCamera = WisdomApplication.jsToBean.getParamObj().getDefaultCamera().equals("2");
        longRangeSign = WisdomApplication.jsToBean.getParamObj().getLongRangeSign().equals("1");
        crossEnabled = WisdomApplication.jsToBean.getParamObj().getIfCross().equals("1");
        remotePush = WisdomApplication.jsToBean.getParamObj().getRemotePush().equals("1");
        pauseEnabled = WisdomApplication.jsToBean.getParamObj().getIfPause().equals("1");
        jsToBean = WisdomApplication.jsToBean;
        crossTime = jsToBean.getParamObj().getCrossTime();

        // initialUsedTimes must be set before refreshCountDisplay shows it; that call also creates
        // photoList, which resetCameraUi needs.
        initialUsedTimes=WisdomApplication.jsToBean.getParamObj().getUsedTimes();
        refreshCountDisplay();

        completeButton.setVisibility(View.GONE);
        cameraTipLayout.setVisibility(View.VISIBLE);

        // When photos are required, the session opens on the pending-document prompt with all sign
        // buttons hidden. Otherwise fileNameType is false, so the only photo taken is of the
        // stamped document.
        if (photoGraphEnabled) {//需要拍照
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
        if (pauseEnabled) {
            signBackButton.setVisibility(View.VISIBLE);
        } else {
            signBackButton.setVisibility(View.GONE);

        }

        // With the manual default, the auto radio is hidden and manual is pre-checked, so
        // prepareCapture always reads autoCamera as false.
        if (!autoCamera) {

            autoTakePhotoRadio.setVisibility(View.GONE);
            manualTakePhotoRadio.setChecked(true);
            manualTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.color_orange));
        }
        // The listener only changes the radio colours; the choice itself is read later by
        // prepareCapture.
        autoTakePhotoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    autoTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.color_orange));
                    manualTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.white));
                } else {
                    manualTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.color_orange));
                    autoTakePhotoRadio.setTextColor(getResources().getColor(ColorResources.white));
                }
            }
        });

    }

    //等待远端确认
    private void waitRemoteConfirm(int type) {
        // Opens the confirmation socket and acts on its status: 0 stores the socket, 1 (approved)
        // starts signing without another authorization check, -1 (rejected) offers to stop or ask
        // again, and -2 or -3 reset the screen and show the message.
        RemoteConfirmUtils.socketMobileNotice(this, webSocketUrl, paramId, new RemoteConfirmUtils.RemoteSocketResult() {
            @Override
            public void getResult(int status, WebSocket webSocket, String msg) {
                switch (status) {
                    case 0:
                        remoteSocket = webSocket;
                        break;
                    case 1:
                        progressDialog2.dismiss();
                        cancelRemoteSocket();
                        // The device may have dropped while waiting, so the connection is checked
                        // again before signing.
                        if (RequestConfiger.linkBlueConnection) {
                            startSigning(type, false);
                        } else {
                            showDisconnectedAlert();
                        }
                        break;
                    case -1:
                        progressDialog2.dismiss();
                        cancelRemoteSocket();
                        resetCameraUi();
                        cameraTipText.setText(msg);
                        AlertUtils.showAlertMsg(CameraAutoBaiheActivity.this, "提示", "您远程盖章申请已被拒绝，是否重新获取授权", "终止用印", "重新获取授权", AlertView.Style.Alert, new AlertUtils.AlertResult() {
                            @Override
                            public void getResult(int position) {
                                switch (position) {
                                    // The cancel position broadcasts "stop stamping" and closes
                                    // the activity.
                                    case -1://取消
                                        Intent intent = new Intent();
                                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                        intent.putExtra("ZGJ_flag", false);
                                        intent.putExtra("ZGJ_flag_type", 0);
                                        intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                                        sendBroadcast(intent);
                                        finish();

                                        break;
                                    default://重新获取
                                        // Asking again goes back through startSigning with the
                                        // check on, and so through checkRemoteAuth.
                                        startSigning(type, true);
                                        break;
                                }
                            }
                        });

                        break;
                    case -2:
                    case -3:
                        progressDialog2.dismiss();
                        resetCameraUi();
                        cameraTipText.setText(msg);
                        break;
                }
            }
        });
    }

    /**
     * -99 stands for unlimited and becomes 40000, so the batch check of remainTimes <= 0 passes.
     * photoList is replaced here, so switching seals also starts the upload count again.
     */
    private void refreshCountDisplay() {
        sealNameText.setText(sealName);
        if (remainTimes == -99) {
            remainTimes = 40000;
            autoRemainNumberText.setText("无限制");
        } else {
            autoRemainNumberText.setText(remainTimes + "");
        }
        autoUsedNumberText.setText(initialUsedTimes + "");
        photoList = new ArrayList();
        updateSupportText();
        updateButtonVisibility();
    }

    //item 显示
    private void initView() {
        // The switch button is bound here rather than in bindClickListeners, and it shows only
        // when hasMultipleSeals is true.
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
        takePhotoCancelButton = findViewById(IdRes.btn_take_photo_cancel);
        takePhotoOkButton = findViewById(IdRes.btn_take_photo_ok);
        signBackButton = findViewById(IdRes.btn_sign_back);

        cameraTipLayout = findViewById(IdRes.camera_tip);
        cameraTipText = findViewById(IdRes.camera_tip_tv);
        takePhotoHintText = findViewById(IdRes.tv_take_photo_hint);

        autoUsedNumberText = findViewById(IdRes.auto_used_number);
        autoRemainNumberText = findViewById(IdRes.auto_remain_number);
        canQifengSignText = findViewById(IdRes.auto_can_qifeng_sign);

        autoTakePhotoRadio = findViewById(IdRes.rb_auto_take_photo);
        manualTakePhotoRadio = findViewById(IdRes.rb_manual_take_photo);

    }

    //是否支持骑缝
    private void updateSupportText() {
        // Called from resetCameraUi and refreshCountDisplay, so the cross-page button always
        // follows crossEnabled; any caller that needs it hidden must hide it afterwards.
        if (crossEnabled) {
            canQifengSignText.setText("支持");
            toPagingSignButton.setVisibility(View.VISIBLE);
        } else {
            canQifengSignText.setText("不支持");
            toPagingSignButton.setVisibility(View.GONE);
        }
    }

    /**
     * The observer is bound to this activity's lifecycle. Only type 8, the connection result, is
     * handled, and its payload is an Object array whose first element is the success boolean.
     */
    private void observeConnectionEvent() {

        LiveEventBus.get(EventKeys.PUSH, LiveEvent.class).observe(this, new Observer<LiveEvent>() {
            @Override
            public void onChanged(LiveEvent event) {
                Logger.log("regisObserve:" + event.getType());
                switch (event.getType()) {
                    case 8:
                        dismissLoadingDialog();
                        if (event.getObject() != null) {
                            Object[] objArr = (Object[]) event.getObject();
                            boolean flagBoolean = (boolean) objArr[0];
                            ToastUtil.show(getApplication(), flagBoolean ? "连接成功" : "连接失败");
                        }
                        break;

                }
            }
        });
    }

    //切换
    private void applySealData(SealBean.SealData sealBean) {
        // Resets the per-seal session state, including signedCount, the counters, the stored MAC
        // address and, through refreshCountDisplay, photoList. crossEnabled is left unchanged.
        fileNameType = true;
        returnable = true;
        batchSigning = false;
        batchUnlocked = true;
        sealFlag = false;
        signedCount = 0;
        sealName = sealBean.getSealName();
        sealId = sealBean.getSealId();
        responseTimedOut = false;
        remainTimes = sealBean.getSurplusTimes();//持章人剩余授权次数
        initialUsedTimes =sealBean.getUsedTimes();
        RequestConfiger.macAddress = sealBean.getInstrumentSn();
        photoSaved = true;
        refreshCountDisplay();

    }

    //照片上传
    private void uploadCapturedPhoto(){


        // Saves photoData to a file, decodes it, rotates it and writes it back, then compresses it
        // with Luban into the images folder. The result is Base64-encoded, wrapped in a
        // one-element DataBean list, converted to JSON and sent to uploadFileToServer.
        AsyncTaskUtils.getSaveFile(loadingDialog, photoData, new FileCallback() {
            @Override
            public void getResult(boolean state, String code) {
                if (state) {
                    Bitmap savedImage = BitmapFactory.decodeFile(code);//拍照完成后立刻放到内存里
                    Bitmap imgBitmap = BitmapSaver.rotateBitmap(0, savedImage);
                    BitmapSaver.saveBitmap(imgBitmap, code);
                    // ignoreBy(2048) leaves small files uncompressed, and the filter skips empty
                    // paths and GIFs.
                    Luban.with(CameraAutoBaiheActivity.this)
                            .load(code)
                            .ignoreBy(2048)
                            .setTargetDir(Constants.cameraPath + File.separator + "images")
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                }
                            })
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    loadingDialog.show();
                                }

                                @Override
                                public void onSuccess(File file) {
                                    loadingDialog.dismiss();
                                    AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));

                                    AsyncTaskUtils.fileToBase(loadingDialog, file, new AsyncTaskUtils.GetBase64String() {
                                        @Override
                                        public void getResult(boolean succeed, String url) {
                                            if (succeed) {
                                                List dataBeanList = new ArrayList();

                                                AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean
                                                        (fileNameType, file.getName().substring(file.getName().indexOf(".") + 1), file.getName(), url);
                                                dataBean.setApplyCode(applyCode);
                                                // sealCode is copied only when it is non-null; the
                                                // other seal fields are always set.
                                                if (sealCode != null) {
                                                    dataBean.setSealCode(sealCode);
                                                }
                                                dataBean.setSealName(sealName);
                                                dataBean.setSealId(sealId);
                                                dataBean.setReplenishState(replenishState2);//补充盖章时使用
                                                dataBean.setReplenishCode(jsToBean.getParamObj().getReplenishCode());//补充盖章时使用
                                                dataBeanList.add(dataBean);

                                                AsyncTaskUtils.beanToJSON(loadingDialog, dataBeanList, new AsyncTaskUtils.GetBase64String() {
                                                    @Override
                                                    public void getResult(boolean succeed, String url) {
                                                        if (succeed) {
                                                            uploadFileToServer(url);
                                                        } else {
                                                            // A JSON conversion failure shows the error and
                                                            // returns to the stamped-document prompt for another
                                                            // photo.
                                                            ToastUtil.show(CameraAutoBaiheActivity.this, url + ",请补拍重试");
                                                            showSealedPhotoTip();
                                                        }
                                                    }
                                                });
                                            } else {
                                                ToastUtil.show(CameraAutoBaiheActivity.this, "此照片处理异常请重试");
                                                resetCameraUi();
                                            }
                                        }
                                    });


                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The dialog is dismissed only if it is still showing, since
                                    // onStart may not have run.
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    ToastUtil.show(CameraAutoBaiheActivity.this, "此照片处理异常请重试");
                                    resetCameraUi();
                                }
                            }).launch();

                } else {
                    // A failed save only closes the dialog and shows a toast; the screen is not
                    // reset here.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(CameraAutoBaiheActivity.this, "照片处理异常");
                }
            }
        });
    }

    /**
     * Binds all action buttons except the switch button, which initView binds.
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
     * Pre-authorized path: the lock dialog waits for waiting_dialog_time. Results 0 and -2 move on
     * to the stamped-document photo, and -1 broadcasts "stop stamping" and closes the activity.
     */
    private void showAuthDialog() {
        progressDialog2 = SignDialogUtil.showLockDialog(this, BaseData.waiting_dialog_time, new SignDialogUtil.ResultListener() {
            @Override
            public void getResult(int types, String msg) {
                progressDialog2.dismiss();
                switch (types) {
                    case -2:
                    case 0:
                        progressDialog2.dismiss();
                        showSealedPhotoTip();
                        break;
                    case -1://取消
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", false);
                        intent.putExtra("ZGJ_flag_type", 0);
                        intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                        sendBroadcast(intent);
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Cancel leaves the session: with returnable it broadcasts an exit; after a stamp it returns a
     * result of true instead. The other button retries through connectSealDevice.
     */
    private void showDisconnectedAlert() {
        //显示离线断开弹窗
        String message = "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行";
        String button_str = returnable ? "返回待用印" : "结束盖章";
        reconnectAlert = new AlertView("提示", message, button_str, null,
                new String[]{"重新连接"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == AlertView.CANCELPOSITION) {
                    if (returnable) {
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
                        setResult(-1, intent);
                        finish();
                    }
                    return;
                } else {
                    connectSealDevice();
                }

            }
        });
        reconnectAlert.show();
    }

    /**
     * Shows a dialog naming the remote approver. Results -1 and 0 withdraw the request: through
     * the server when needLockCheck is set, otherwise locally. The screen resets whether or not
     * the server cancel succeeds.
     */
    private void showWaitingConfirmDialog() {
        progressDialog2 = SignDialogUtil.showWaitingDialog(this, "等待'" + remoteUserName + "'确认中", new SignDialogUtil.ResultListener() {
            @Override
            public void getResult(int types, String msg) {
                switch (types) {
                    case -1://取消
                    case 0:
                        if (WisdomApplication.getInstance().needLockCheck) {
                            RemoteConfirmUtils.cancelMobileNotice(CameraAutoBaiheActivity.this, paramId, token, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
                                @Override
                                public void getResult(boolean succeed, String msg) {
                                    progressDialog2.dismiss();
                                    cancelRemoteSocket();
                                    if (succeed) {//已取消，不做处理
                                        resetCameraUi();
                                    } else {
                                        ToastUtil.show(CameraAutoBaiheActivity.this, "取消失败，" + msg);
                                        resetCameraUi();
                                    }
                                }
                            }, sealId);
                        } else {
                            progressDialog2.dismiss();
                            cancelRemoteSocket();
                            resetCameraUi();
                        }

                        break;
                }

            }
        });
    }

    /**
     * Requests camera and storage permission and starts for a result only when both are granted.
     * The isQunjie flag picks CameraAutoQunActivity instead of this class; a denial does nothing.
     */
    public static void start(Activity activity, int code) {
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                            if (granted) {
                                Intent intent = new Intent(activity, RequestConfiger.isQunjie ? CameraAutoQunActivity.class : CameraAutoBaiheActivity.class);
                                activity.startActivityForResult(intent, code);
            }
        });
    }

    /**
     * Only the JPEG callback is passed. Android's camera stops the preview after a capture, so it
     * is restarted before the confirm step.
     */
    private void takePicture() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        camera.takePicture(null, null, null, (data, cam)-> {
            photoData = data;
            camera.startPreview();//开始预览
            showPhotoConfirm();//显示照片
        });
    }

    /**
     * A pending-document photo always needs confirmation. A stamped-document photo uploads at once
     * in auto mode; in manual mode it waits for confirmation with photoSaved false.
     */
    private void showPhotoConfirm() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (fileNameType) {
            cameraTipText.setText("确认使用此图片吗？");
            takePhotoLayout.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.GONE);
        } else {
            if (autoCamera) {
                uploadCapturedPhoto();

            } else {
                photoSaved = false;//未保存
                cameraTipText.setText("确认使用此图片吗？");
                takePhotoLayout.setVisibility(View.VISIBLE);
                photoLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Cross-page start: after the device clock is synced, a one-shot Timer waits 2000 ms, then
     * queries with signCallback and cancels itself so its thread ends.
     */
    private void startSealTimer() {
        SealDeviceManager.syncLocalTime(1, new Date(), new LocalTimeCallback() {
            @Override
            public void getLocalTime(boolean state, Date date) {
                if (state) {
                    //启动状态
                    //延时查询盖章记录
                    final Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            SealDeviceManager.queryPressAlarm(1, 8, signCallback);
                            timer.cancel();
                        }
                    };
                    timer.schedule(task, 2000);

                } else {
                    ToastUtil.show(CameraAutoBaiheActivity.this, "启动印章失败");
                    resetCameraUi();
                }
            }
        });
    }


    //开启盖章前检查远端授权
    private void checkRemoteAuth(final int type) {
        // The server answer picks the path: "0" signs at once, "1" sends a mobile notice and then
        // waits, "2" waits for confirmation directly, and "-1" opens the pre-authorized dialog.
        // Any other successful value does nothing.
        RemoteConfirmUtils.toCheckRemoteAuth(this, token, paramId, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean succeed, String msg) {
                if (succeed) {
                    switch (msg) {
                        case "0"://无需远程确认
                            startSigning(type, false);
                            break;
                        case "1":
                            // The waiting time is set back to its default before each new notice.
                            BaseData.waiting_dialog_time = BaseData.waiting_dialog_time_default;
                            RemoteConfirmUtils.toMobileNotice(CameraAutoBaiheActivity.this, type, token, paramId, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
                                @Override
                                public void getResult(boolean succeed, String msg) {
                                    if (succeed) {
                                        showWaitingConfirmDialog();
                                        waitRemoteConfirm(type);
                                    } else {
                                        switch (msg) {
                                            case "401":
                                                onAccountLoggedElsewhere();
                                                break;
                                            default:
                                                resetCameraUi();
                                                cameraTipText.setText(msg);
                                                break;
                                        }
                                    }
                                }
                            }, sealId);
                            break;
                        case "2":
                            showWaitingConfirmDialog();
                            waitRemoteConfirm(type);
                            break;
                        case "-1"://预授权用印
                            showAuthDialog();
                            break;
                    }
                } else {
                    switch (msg) {
                        case "401":
                            onAccountLoggedElsewhere();
                            break;
                        default:
                            resetCameraUi();
                            cameraTipText.setText(msg);
                            break;
                    }
                }
            }
        }, sealId);
    }

    //更新使用数据
    private void updateCount(int type) {
        // The request body carries the type as a string, applyCode, the device code, useSealType
        // and, when present, sealId. A JSONException is only printed, and the body built so far is
        // still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type + "");
            jsonObject.put("applyCode", applyCode);
            jsonObject.put("deviceCode", getDeviceCode(jsToBean));
            jsonObject.put("useSealType", jsToBean.getParamObj().getUseSealType());
            if (hasSealId()) {
                jsonObject.put("sealId", sealId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RemoteConfirmUtils.updateCount(this, url, jsonObject.toString(), token, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean succeed, String message) {
                handleUpdateCountResult(succeed,message);
            }
        });


    }

    /**
     * Normal and batch start: syncs the device clock, then queries at once with argument 5, where
     * the cross-page path waits 2000 ms and uses 8.
     */
    private void startSealing() {
        SealDeviceManager.syncLocalTime(1, new Date(), new LocalTimeCallback() {
            @Override
            public void getLocalTime(boolean state, Date date) {
                if (state) {
                    //启动状态
                    //查询盖章记录
                    SealDeviceManager.queryPressAlarm(1, 5, signCallback);

                } else {
                    ToastUtil.show(CameraAutoBaiheActivity.this, "启动印章失败");
                    resetCameraUi();
                }
            }
        });

    }


    /**
     * Outside debug mode the user takes the stamped photo by hand. In debug mode with autoCamera,
     * a six-second countdown runs: the first tick sees just under 6000 ms, so the tip counts 5
     * down to 1, then takes the picture.
     */
    private void startAutoCapture() {
        if (!isDebugMode()) {
            cameraTipText.setText("请拍摄已盖章文件");
            takePhotoButton.setVisibility(View.VISIBLE);
        }else{
            if (autoCamera) {
                new CountDownTimer(6000, 1000) {// 6000ms执行完毕，每隔1000ms执行一次onTick()方法
                    @Override
                    public void onFinish() {// 计时完毕时触发
                        cancel();
                        cameraTipText.setText("");
                        takePicture();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {// 计时过程显示
                        long diff = millisUntilFinished / 1000;
                        if (diff > 0) {
                            cameraTipText.setText("盖章成功!\n请将摄像头对准已盖章文件\n" + diff + " 秒后即将自动拍摄照片");
                        } else {
                            cameraTipText.setText("即将自动拍照...");
                        }
                    }
                }.start();
            } else {
                cameraTipText.setText("请拍摄已盖章文件");
                takePhotoButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * isFastClick returns false for a click that comes too soon, and that click is dropped with a
     * toast.
     */
    @Override
    public void onClick(View view) {
        if (!ClickTimeUtils.isFastClick()) {
            ToastUtil.show(this, "请勿过快频繁操作");
            return;
        }
        int id = view.getId();
        if (id == IdRes.to_switch) {//切换
                loadSealList(new SealSelectListener() {
                    @Override
                    public void onItemSelected(SealBean.SealData sealBean) {
                        switchSeal(sealBean);
                    }
                });
        } else if (id == IdRes.to_sign_button) {//解锁印章盖章-一般盖章
                // prepareCapture runs before the sealFlag guard, so the radios lock even when the
                // press is ignored.
                prepareCapture();
                if (!sealFlag) {
                    if (RequestConfiger.linkBlueConnection) {//印章连接成功
                        signingType = 0;
                        takePhotoHintText.setText("拍照");
                        hideAllControls();
                        // sealFlag blocks other sign presses, the take-photo and complete buttons,
                        // and touch focus until a callback or resetCameraUi clears it.
                        sealFlag = true;
                        loadingDialog.show();
                        //直接盖章
                        startSigning(0, true);

                    } else {
                        showDisconnectedAlert();
                    }
                }
        } else if (id == IdRes.to_paging_sign_button) {//解锁印控盒骑缝盖章
                prepareCapture();
                if (!sealFlag) {
                    if (RequestConfiger.linkBlueConnection) {//印章连接成功
                        signingType = 1;
                        takePhotoHintText.setText("拍照");
                        cameraTipText.setText("印控仪解锁中...");
                        hideAllControls();
                        sealFlag = true;
                        loadingDialog.show();
                        //直接盖章
                        startSigning(1, true);

                    } else {
                        showDisconnectedAlert();
                    }
                }
        } else if (id == IdRes.to_batch_sign_button) {//批量签章
                if (!sealFlag) {
                    if (RequestConfiger.linkBlueConnection) {//印章连接成功
                        //判断剩余次数
                        if (remainTimes <= 0) {
                            cameraTipText.setText("您的授权盖章次数已用完");
                            return;
                        }
                        if (crossEnabled) {
                            toPagingSignButton.setVisibility(View.GONE);
                        }
                        hideAllControls();

                        sealFlag = true;
                        signingType = 2;
                        loadingDialog.show();
                        batchSigning = true;
                        startSigning(2, true);


                    } else {
                        showDisconnectedAlert();
                    }
                }
        } else if (id == IdRes.to_batch_sign_over_button) {//批量签章-完成
                //判断印章连接成功  验证解锁状态 展示弹框提示 签章类型不置空
                if (RequestConfiger.linkBlueConnection) {//印章连接成功
                    // With no pending unlock, the batch stops and the screen resets; resetCameraUi
                    // sets signingType to -1, so it is set back to 2 afterwards. Otherwise
                    // batchSigning is cleared, so the next stamp callback only releases sealFlag
                    // and starts no new cycle.
                    if (batchUnlocked) {
                        batchSigning = false;
                        resetCameraUi();
                        signingType = 2;
                    } else {
                        batchSigning = false;
                        signingType = 2;
                        cameraTipText.setText("设备已解锁，请手动完成盖章\n" +
                                "您还未盖章，请盖章后重试当前操作");
                    }

                } else {
                    showDisconnectedAlert();
                }
        } else if (id == IdRes.take_photo_button) {//拍摄
                if (!sealFlag) {
                    // The picture arrives asynchronously, so sealFlag is already set when the
                    // callback runs and repeat taps are ignored.
                    takePicture();
                    sealFlag = true;
                }
        } else if (id == IdRes.btn_take_photo_ok) {//确定
                // INVISIBLE hides the confirm bar while keeping its space in the layout.
                takePhotoLayout.setVisibility(View.INVISIBLE);
                loadingDialog.show();
                uploadCapturedPhoto();
        } else if (id == IdRes.btn_take_photo_cancel) {//取消拍摄
                // An unconfirmed stamped-document photo sends the user back to retake it;
                // otherwise the screen goes back to idle.
                if (photoSaved) {
                    resetCameraUi();

                } else {
                    showSealedPhotoTip();
                }
        } else if (id == IdRes.complete_button) {//完成
                // Ending is offered only while no step is running; confirming returns RESULT_OK
                // with result true.
                if (!sealFlag) {
                    AlertView alertView = new AlertView("提示", "确定结束盖章", "取消", null,
                            new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position == AlertView.CANCELPOSITION) {

                            } else {
                                //通知h5 结束盖章
                                Intent intent = new Intent();
                                intent.putExtra("result", true);
                                setResult(-1, intent);
                                finish();
                            }


                        }
                    });
                    alertView.show();

                }
        } else if (id == IdRes.btn_sign_back) {//暂停盖章
                // Saving and going back returns result true with isStopBack, then disconnects the
                // device and closes the activity.
                AlertUtils.showAlertMsg(this, "提示", "当前用印未完成，是否返回待用印", "取消", "保存并返回",
                        AlertView.Style.Alert, new AlertUtils.AlertResult() {
                    @Override
                    public void getResult(int position) {
                        switch (position) {
                            case AlertView.CANCELPOSITION://取消
                                break;
                            default:
                                //通知h5 暂停盖章
                                Intent intent = new Intent();
                                intent.putExtra("result", true);
                                intent.putExtra("isStopBack", true);
                                setResult(-1, intent);
                                exitSealing();
                                break;
                        }
                    }
                });
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come before initParams, which writes to the views; the camera itself is
        // opened in onResume.
        setContentView(LayoutRes.activity_camrea_layout);
        initView();

        initParams();
        registerZgjReceiver();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Releases the camera, dismisses the dialog, closes the socket and disconnects the device,
        // so nothing stays bound after the activity is gone.
        unregisterReceiver(zgjReceiver);
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }


        cancelRemoteSocket();
        SealDeviceManager.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera 0 is opened on every resume, in place of the previous preview and overlay.
        // Removing that preview releases its camera (surfaceDestroyed); release() again does nothing.
        if (this.camera != null) {
            cameraPreviewLayout.removeAllViews();
            this.camera.release();
        }
        this.camera = Camera.open(0);
        CameraPreview cameraPreview = new CameraPreview(this, camera, cameraPreviewLayout);
        overCameraView = new OverCameraView(this);
        cameraPreviewLayout.addView(cameraPreview);
        cameraPreviewLayout.addView(overCameraView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Action 0 is MotionEvent.ACTION_DOWN. focusing is set even when no focus is started, and
        // then only the timeout below clears it.
        if (event.getAction() == 0) {//按下屏幕触发自动对焦
            if (!focusing) {
                float pointX = event.getX();
                float pointY = event.getY();
                focusing = true;
                if (this.camera != null) {
                    if (!sealFlag) {
                        //在自定义的key覆盖区域中自动聚焦,并且画一个聚焦框
                        overCameraView.focus(this.camera, autoFocusCallback, pointX, pointY);
                    }
                }
                final CameraAutoBaiheActivity activity = this;
                this.focusTimeoutRunnable = () -> {
                    // Duration 0 is Toast.LENGTH_SHORT; the runnable clears the same focus state
                    // as autoFocusCallback.
                    Toast.makeText(activity, "自动聚焦超时,请调整合适的位置拍摄！", 0).show();
                    activity.focusing = false;
                    activity.overCameraView.setFoucuing(false);
                    activity.overCameraView.hideFocus();
                };
                // Each focus request stores a new runnable in the field, which autoFocusCallback
                // removes when focus finishes.
                this.handler.postDelayed(this.focusTimeoutRunnable, 3000L);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 启动盖章流程
     *  @param type 0:盖章 1:骑缝 2:批量
     * @param isCheckAuth 是否检查预授权
     */
    public void startSigning(int type, boolean isCheckAuth) {
        // The non-short-circuit & gives the same result as && for these two booleans.
        // Authorization is checked only when asked for and remotePush is on; callers pass false
        // after remote approval so it is not requested twice.
        if (isCheckAuth & remotePush) {//需授权
            if (RequestConfiger.linkBlueConnection) {//印章连接成功
                checkRemoteAuth(type);

            } else {
                showDisconnectedAlert();

            }

        } else {
            updateCount(type);

        }
    }


    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows the back key; every other key returns false without reaching the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * The value "-100" broadcasts "exit stamping" and closes the activity; any other value resets
     * the screen with a network-failure toast.
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //直接取消 关闭所有操作。
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            String stateFlag = intent.getStringExtra("ZGJ_function_sign_flag");
            // The timeout flag is set for every broadcast received, before the value is examined.
            responseTimedOut = true;
            if (stateFlag.equals("-100")) {
                Intent intent2 = new Intent();
                intent2.setAction(RequestConfiger.ZGJ_BroadcastReceiver);

                intent2.putExtra("ZGJ_flag", false);
                intent2.putExtra("ZGJ_flag_type", 0);

                intent2.putExtra("ZGJ_flag_mesaage", "退出用印");
                sendBroadcast(intent2);

                finish();//结束当前页面
                return;
            } else {
                resetCameraUi();
                ToastUtil.show(CameraAutoBaiheActivity.this, "请求失败，请检查网络");
            }

        }
    }
}
