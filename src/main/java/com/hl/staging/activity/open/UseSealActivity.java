package com.hl.staging.activity.open;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.green.hand.library.CompanyEdittext;
import com.hl.staging.BaseApplication;
import com.hl.staging.R;
import com.hl.staging.View.BackDialog;
import com.hl.staging.View.CircleView;
import com.hl.staging.View.LineView;
import com.hl.staging.View.VerticalSeekBar;
import com.hl.staging.activity.LoadImageActivity;
import com.hl.staging.constant.DevicesConstant;
import com.hl.staging.constants.ErrorConstant;
import com.hl.staging.entity.Result;
import com.hl.staging.utils.ByteUtil;
import com.hl.staging.utils.CMDHelp;
import com.hl.staging.utils.CameraHelper;
import com.hl.staging.utils.CameraListener;
import com.hl.staging.utils.MediaUtil;

import java.util.Objects;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class UseSealActivity extends AppCompatActivity implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, VerticalSeekBar.OnStateChangeListener {
    /**
     * Permission set meant for checkPermissions; ACTION_REQUEST_PERMISSIONS is the request code
     * that onRequestPermissionsResult reacts to before it opens the cameras and builds the step
     * overlay.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final int ACTION_REQUEST_PERMISSIONS = 1;
    /**
     * Message code that mHandler turns into the dialog asking whether the current sealing counts
     * as valid.
     */
    private static final int USE_SEAL_ERROR = 1;

    /**
     * Container that setStatusText clears and refills with the seal name, used count and total
     * count.
     */
    private LinearLayout rumaining;
    /**
     * Boxed counters compared against each other with >= and <, and in onDestroy with
     * Objects.equals, because == on two Integer objects compares references, not values.
     */
    Integer usedCount = 0;
    private String selfInstrument;
    private String machineRfids;
    private Integer totalCount = 0;
    /**
     * Machine slot of the selected seal, 1 to 4; it stays 1 when getSealIndex finds no slot whose
     * id matches exactly.
     */
    private int sealIndex = 1;
    private String rfid;
    private String sealName;
    private String instrumentCode;
    private int sealHeight;
    private int sealWidth;
    private int sealShape;
    /**
     * Passed together with sealIndex to both the dip and the stamping commands.
     */
    private Integer sealPaste;
    /**
     * Set at the end of initStepView; onTouch and OnStateChangeListener ignore input until it is
     * true, because both dereference circleView.
     */
    private boolean initStepViewFinish;
    TextureView surfaceView;
    private GridLayout mImgLayout;
    private ScrollView mImgLayoutContainer;
    /**
     * Toggled by both continuousBtn and continuousSwitch and read from worker threads in doDelay,
     * doSeal and doSealEnd to decide whether another run starts on its own.
     */
    private boolean continuous = false;
    private Switch continuousSwitch;
    private Switch isTakePicSwitch;
    private Button doSealBtn;
    private Button backBtn;
    private Button resetBtn;
    private Button continuousBtn;
    private TextView showProgress;
    private TextView showSealTips;
    private CompanyEdittext delayTime;
    private LinearLayout toastContainer;
    private TextView toastText;
    private VerticalSeekBar verticalSeekBar;
    private float useSealProgress;
    private CircleView circleView;
    private FrameLayout leftFrameLayout;
    private View stepView;
    /**
     * View-space endpoints of the seal track, derived in initStepView by scaling px1/py1 and
     * px2/py2; dragging and the slider interpolate the seal position between them.
     */
    private int x1, y1, x2, y2;
    /**
     * Travel value sent with CMD_DO_SEAL; it is recomputed from the slider position as a linear
     * value between stepY1 and stepY2 every time the seal is moved.
     */
    private int step = 24000;
    private TextView tipView;
    /**
     * Raw track endpoints read from the machine by preStart, in the coordinate space that
     * supportedPicWidth and supportedPicHeight describe.
     */
    private int px1, py1, px2, py2;
    /**
     * Set when any position read fails or cannot be parsed; checkDoorStatus then shows the
     * environment-error state instead of enabling the buttons.
     */
    private boolean readStepError;
    /**
     * startUseSeal sets it to -100000 before the dip thread starts, and doSeal waits until
     * dipInkPad replaces that value with a real result code.
     */
    private int inkpadResultCode;
    ProgressDialog progressDialog;
    /**
     * One-shot request: the next preview frame delivered to cameraListener is copied for the
     * blank-paper check and the flag is cleared.
     */
    boolean isCheckPaper;
    private boolean continuousStatue;
    private String paperCheck;
    /**
     * Set at the end of onDestroy; from then on the toast, tips, status and media helpers return
     * without touching views.
     */
    boolean isClose;
    private ImageView arrow_img;
    private TextView outSourceTips;
    private TextView batterySourceTips;
    private LinearLayout tipsSourceView;
    /**
     * initStepView waits in a sleep loop until preStart sets this, so the overlay is never built
     * from unread positions.
     */
    private boolean initedBaseData = false;
    /**
     * One-element product-id tables searched by checkCameraConnect; Arrays.binarySearch on a
     * single-element array amounts to an equality test.
     */
    private final String []pid1 = {"6366"};
    private final String []pid2 = {"9230"};
    private List<String> cameraConnect;
    /**
     * Started in onCreate before cmdHandler is built on its Looper, and quit in onDestroy after
     * its queue is cleared.
     */
    private HandlerThread cmdThread = new HandlerThread("cmd");
    private Handler cmdHandler;
    /**
     * Looper thread for checkPaperHandler, so the bitmap crop and pixel scan of message 6 run off
     * the UI thread.
     */
    private HandlerThread checkPaperThread = new HandlerThread("checkPaper");
    Handler checkPaperHandler;
    private int doDelayIndex;
    /**
     * Kept opposite to the back button's enabled state by setBackBtnEnabled; onTouch refuses to
     * move the seal while it is true.
     */
    private boolean isUseSeal = false;
    /**
     * Sent as endTask in the onDestroy broadcast unless usedCount already equals totalCount; the
     * back dialog's confirm sets it to true and the arrow exit resets it to false.
     */
    private boolean finishSelfTask = false;
    private MediaRecorder videoRecorder;
    private WeakReference<Bitmap> weakRefObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: ");
        // requestWindowFeature has to run before setContentView, otherwise the framework rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_open_use_seal);
        // Views are looked up first because initBaseView, the UI-state helpers and the worker
        // started below all dereference them.
        initView();

        //启动cmd线程
        cmdThread.start();
        // getLooper only yields a Looper once the thread has been started, hence start comes
        // first.
        cmdHandler = new Handler(cmdThread.getLooper());

        // Buttons stay disabled until checkDoorStatus confirms the door, step data and cameras.
        setDisableUI();
        initBaseView();

        // checkPaperHandler has to exist before a preview frame can post message 6 to it.
        initHandler();

        // The worker runs these in order: initBaseData blocks on serial commands and launches
        // camera setup, getMachinePower then updates the power indicators, and checkDoorStatus
        // starts the polling thread that finally unlocks the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initBaseData();
                getMachinePower();
                checkDoorStatus();
            }
        }).start();
    }

    CameraListener cameraListener = new CameraListener() {
        @Override
        public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror) {
            isPreview = true;
        }

        @Override
        public void onPreview(byte[] nv21, Camera camera, List<byte[]> mn) {
            if (!isClose) {
                if (isCheckPaper) {
                    checkPaperData = null;
                    checkPaperData = new byte[nv21.length];
                    System.arraycopy(nv21, 0, checkPaperData, 0, nv21.length);
                    checkPaperDataSize = camera.getParameters().getPreviewSize();
                    isCheckPaper = false;
                    Log.e(TAG, "onPreview: 803");
                    checkPaperHandler.sendEmptyMessage(6);
                }
            }
        }

        @Override
        public void onCameraClosed() {
            releaseSuccess = true;
            isPreview = false;
            Log.i(TAG, "onCameraClosed: ");
        }

        @Override
        public void onCameraError(Exception e) {
            // A camera error rebuilds the file-camera helper from scratch.
            initFileCamera();
        }

        @Override
        public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {
            isPreview = true;
        }
    };

    Camera.Size previewSize;
    byte[] checkPaperData;
    Camera.Size checkPaperDataSize;

    private void checkDoorStatus() {
        // The polling thread is kept in thread so that every exit path (arrow, back dialog,
        // confirm dialog) can interrupt it.
        thread = new Thread(new checkDoorStatus());
        thread.start();
    }

    private class checkDoorStatus implements Runnable {
        @Override
        public void run() {
            // Loops until the door reads closed or open; a failing status command is reported and
            // retried once a second until the thread is interrupted.
            while (true) {
                Result result = CMDHelp.CMD_DOOR_STATUS();
                if (result.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                    // Data is cast to Boolean, so a successful door status has to carry a Boolean
                    // payload.
                    boolean isOpening = (Boolean) result.getData();
                    if (isOpening) {
                        // An open door ends polling with the buttons still disabled; the user has
                        // to use reset or leave the page.
                        showToast("请关闭安全门");
                        break;
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException exception) {
                            exception.printStackTrace();
                        }
                        if (!readStepError) {
                            hideToast();
                            // Reuses the list cached by camera setup if there is one; two matching
                            // devices are required before sealing is allowed.
                            if (cameraConnect == null)
                                cameraConnect = checkCameraConnect();
                            if (cameraConnect.size() >= 2) {
                                setEnableUI();
                            } else
                                setEnvErrorUI();
                        } else
                            setEnvErrorUI();
                        break;
                    }
                } else {
                    showToast(String.format("安全门状态异常码:%s,提示:%s", result.getCode(), result.getMsg()));
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
    }

    private MediaPlayer media;

    /**
     * Runs on the setup worker. Each key read below has to be present in the JSON, because
     * JsonObject.get returns null for an absent key and the chained getAs call then throws, ending
     * the thread before positions or cameras are set up.
     */
    private void initBaseData() {
        String jsonItem = getIntent().getExtras().getString("useSealData");
        JsonObject sealItem = new Gson().fromJson(jsonItem, JsonObject.class);

        instrumentCode = sealItem.get("instrumentCode").getAsString();
        sealName = sealItem.get("sealName").getAsString();
        usedCount = sealItem.get("usedCount").getAsInt();
        totalCount = sealItem.get("totalCount").getAsInt();
        sealHeight = sealItem.get("sealHeight").getAsInt();
        sealWidth = sealItem.get("sealWidth").getAsInt();
        sealShape = sealItem.get("sealShape").getAsInt();
        sealPaste = sealItem.get("sealPaste").getAsInt();
        rfid = sealItem.get("rfid").getAsString();

        // On failure the command port is swapped and the query sent once more; CMDHelp.prot is
        // static, so the swapped port stays in use for every later command.
        Result result = CMDHelp.CMD_GET_M_INFO();
        if (result.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
            if(result.getData()!=null) {
                selfInstrument = result.getData().toString();
            }
        } else {
            //切换设备端口后重试
            if (CMDHelp.prot.equals(DevicesConstant.DeviceList.MECHINE.getDevice())) {
                CMDHelp.prot = DevicesConstant.DeviceList.MECHINE1.getDevice();
            } else {
                CMDHelp.prot = DevicesConstant.DeviceList.MECHINE.getDevice();
            }
            Result result2 = CMDHelp.CMD_GET_M_INFO();
            if(result2.getData()!=null) {
                selfInstrument = result2.getData().toString();
            }
        }

        //查询一体机中存在的rfid集合
        Result result1= CMDHelp.CMD_GET_SEAL_ID_S(4);
        if(result1.getCode().equals(ErrorConstant.SUCCESS.getValue())){
            if(result1.getData()!=null) {
                machineRfids = result1.getData().toString().trim();
            }
        }
        if(machineRfids==null){
            result1= CMDHelp.CMD_GET_SEAL_ID_S(4);
            if(result1.getCode().equals(ErrorConstant.SUCCESS.getValue())){
                if(result1.getData()!=null) {
                    machineRfids = result1.getData().toString().trim();
                }
            }
        }
        Log.e(TAG, "preStart: machineRfids=" + machineRfids);

        //批量读取印章坐标
        preStart();

        // Cameras are started last, after the positions have been read.
        initCameraView();
    }

    private void preStart() {
        if (machineRfids != null) {
            // contains is a substring test on the whole id list; the exact slot is then found by
            // getSealIndex.
            if (machineRfids.contains(rfid)) {
                getSealIndex(rfid);
            } else {
                showSealTips(sealName + "，不在设备内，请切换印章");
            }
        } else {
            showSealTips(sealName + "，不在设备内，请切换印章");
        }

        setStatusText();
        Log.e(TAG, "initBaseData: ---");
        try {
            // Position "1" holds the step range as a comma pair, for example "7500,24000" gives
            // stepY1 7500 and stepY2 24000.
            Result result = CMDHelp.getPosition("1");
            if (!result.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                readStepError = true;
            } else {
                String[] data = result.getData().toString().split(",");
                stepY1 =Integer.parseInt(data[0]);
                stepY2 =Integer.parseInt(data[1]);
            }
            // UIPosition picks which pair of stored positions (2 and 3, or 4 and 5) gives the
            // track endpoints px1/py1 and px2/py2; it is initialised to 1.
            if (UIPosition == 1) {
                Result result1 = CMDHelp.getPosition("2");
                if (!result1.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                    readStepError = true;
                } else {
                    String[] data = result1.getData().toString().split(",");
                    px1 = Integer.parseInt(data[0]);
                    py1 = Integer.parseInt(data[1]);
                }
                Result result2 = CMDHelp.getPosition("3");
                if (!result2.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                    readStepError = true;
                } else {
                    String[] data = result2.getData().toString().split(",");
                    px2 = Integer.parseInt(data[0]);
                    py2 = Integer.parseInt(data[1]);
                }
            } else {
                Result result1 = CMDHelp.getPosition("4");
                if (!result1.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                    readStepError = true;
                } else {
                    String[] data = result1.getData().toString().split(",");
                    px1 = Integer.parseInt(data[0]);
                    py1 = Integer.parseInt(data[1]);
                }
                Result result2 = CMDHelp.getPosition("5");
                if (!result2.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                    readStepError = true;
                } else {
                    String[] data = result2.getData().toString().split(",");
                    px2 = Integer.parseInt(data[0]);
                    py2 = Integer.parseInt(data[1]);
                }
            }

        } catch (Exception e) {
            readStepError = true;
            Log.e(TAG, "initBaseData: " + e.toString());
            e.printStackTrace();
        }
        if (readStepError) {
            showToast("串口盖章数据异常，请联系售后，调整盖章数据");
        }
        // Set even after an error, so initStepView stops waiting in every case.
        initedBaseData = true;
    }

    private void initCameraView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file camera is started first and the face camera 200 ms later, both on this
                // separate thread.
                initFileCamera();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                initFaceCamera();
            }
        }).start();
    }

    private void getSealIndex(String itemRfid) {
        // Asks each of slots 1 to 4 for its id and stops at the first exact match; failing or
        // non-matching slots are skipped.
        for (int i = 1; i <= 4; i++) {
            Result result1 = CMDHelp.CMD_GET_SEAL_ID(i);
            if (result1.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                String rfids = result1.getData().toString().trim();
                if (rfids.equals(itemRfid)) {
                    sealIndex = i;
                    break;
                }
            }
        }
        Log.e(TAG, "getSealIndex: " + sealIndex);
    }

    /**
     * Scale pair used by initStepView: machine positions are mapped from the supportedPic range to
     * the measured view size.
     */
    int supportedPicWidth = 2592;
    int supportedPicHeight = 1944;
    int measuredWidth = 1067;
    int measuredHeight = 800;
    boolean releaseSuccess;


    /**
     * Watchdog started by the photo timeout: it sleeps 120 s and, if the cameras were still not
     * reopened, reports the failure, drops both camera references and cancels the timer.
     * Interrupting it only cuts the sleep short; the releaseSuccess check still runs at once.
     */
    private class checkCameraStatus implements Runnable {
        @Override
        public void run() {
            try {
                Log.e(TAG, "run: checkCameraStatus");
                Thread.sleep(120000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                Log.e(TAG, "checkCameraStatus: " + e.toString());
            }
            Log.e(TAG, "run: checkCameraStatus----releaseSuccess:" + releaseSuccess);
            if (!releaseSuccess) {
                showProDialog(false, null);
                showError("摄像头异常，请退出程序，关机重启设备");
                cameraHelper = null;
                faceCamera = null;
                cancelTimer();
            }
        }
    }

    /**
     * The first missing product id decides the message: without pid1 the file-camera message,
     * otherwise the environment-camera message. The helper is still built and started after the
     * error is shown.
     */
    private void initFileCamera() {
        try{
            cameraConnect = checkCameraConnect();
            if(cameraConnect.size()<2){
                String message ="";
                String s = cameraConnect.toString();
                if (!s.contains(pid1[0])) {
                    message = "未检测到文件摄像头";
                }else if (!s.contains(pid2[0])) {
                    message = "未检测到环境摄像头";
                }
                showError(message);
            }
            Log.e(TAG, "initFileCamera: ");
            releaseSuccess = false;
            // Preview goes to surfaceView at 1067x800 with the display's rotation, using camera id
            // rgbCameraFileID.
            cameraHelper = new CameraHelper.Builder()
                    .previewViewSize(new Point(1067, 800))
                    .rotation(getWindowManager().getDefaultDisplay().getRotation())
                    .specificCameraId(rgbCameraFileID)
                    .isMirror(false)
                    .previewOn(surfaceView)
                    .cameraListener(new UseSealCameraListener(this))
                    .build();

            cameraHelper.start();
            // releaseSuccess is set only after start returns; an exception resets it to false and
            // shows the error.
            releaseSuccess = true;
            Log.e(TAG, "initFileCamera: 2");
        }catch (Exception e){
            showProDialog(false, null);
            showError("文件摄像头启动失败，请退出重新申请");
            releaseSuccess = false;
        }
    }

    /**
     * Opens the face camera directly with the Camera API. Unlike initFileCamera, it stops before
     * opening anything when fewer than two devices are found.
     */
    private void initFaceCamera() {
        try {
            releaseSuccess = false;
            Log.e(TAG, "initFaceCamera: ");
            cameraConnect = checkCameraConnect();
            if(cameraConnect.size()<2){
                String message ="";
                String s = cameraConnect.toString();
                if (!s.contains(pid1[0])) {
                    message = "未检测到文件摄像头";
                }else if (!s.contains(pid2[0])) {
                    message = "未检测到环境摄像头";
                }
               showError(message);
               return;
            }
            faceCamera = Camera.open(rgbCameraFaceID);
            Camera.Parameters parameters = faceCamera.getParameters();//得到摄像机的参数
            parameters.setPreviewFormat(ImageFormat.NV21);
            // Keeps the camera's current preview size and only forces NV21 output.
            previewSize = parameters.getPreviewSize();
            parameters.setPreviewSize(previewSize.width, previewSize.height);

            // Focus is chosen by preference: continuous picture, then continuous video, then auto;
            // with none of these the default is left unchanged.
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.size() > 0) {
                // 设置连续对焦模式
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            faceCamera.setParameters(parameters);
            // The preview callback is empty; the camera is used only for still pictures through
            // pictureCallBack.
            faceCamera.setPreviewCallback(faceCameraPreviewCallBack);
            faceCamera.startPreview();
            releaseSuccess = true;
            Log.e(TAG, "initFaceCamera: 2");
        }catch (Exception e){
            e.printStackTrace();
            releaseSuccess = false;
            showProDialog(false, null);
            showError("环境摄像头启动失败，请退出重新申请");
        }
    }

    private void initBaseView() {
        tipView.setVisibility(View.GONE);
        surfaceView = findViewById(R.id.camera_view);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("复位中，请稍侯");
        // The progress dialog cannot be dismissed by back or an outside tap, so it stays up until
        // showProDialog(false, ...) or cancelTimer closes it.
        progressDialog.setCancelable(false);// 设置进度条是否可以按退回建取消
        progressDialog.setCanceledOnTouchOutside(false);// 设置点击进度对话框外的区域对话框不消失
        progressDialog.create();

        surfaceView.setOnTouchListener(this);
        // Registered once; onGlobalLayout removes itself on the first layout pass.
        surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Initial slider value 20 places the seal 80% of the way from the first track endpoint to
        // the second, see initStepView.
        useSealProgress = 20;
        verticalSeekBar.setProgress(useSealProgress);
        verticalSeekBar.setOnStateChangeListener(this);
        arrow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled back button means a run is in progress, so leaving is refused just as
                // in continuous mode.
                if (!backBtn.isEnabled()) {
                    showToast("正在用印中，不能退出");
                    return;
                }
                if (continuous) {
                    showToast("正在用印中，不能退出");
                    return;
                } else {
                    // Leaving through the arrow reports endTask false in onDestroy unless every
                    // allowed use is spent.
                    finishSelfTask = false;
                    cancelTimer();
                    if (thread != null) {
                        thread.interrupt();
                        thread = null;
                    }
                    finish();
                }
            }
        });

        doSealBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测当前印章是否存在，用印前做校验
                if (machineRfids == null || !machineRfids.contains(rfid))
                {
                    showSealTips(sealName + "，不在设备内，请切换印章");
                    return;
                }
                // Guards against double taps; only setEnableUI sets the flag back to true.
                if (!doSealBtnCanClick)
                    return;
                doSealBtnCanClick = false;
                setDisableUI();
                continuousStatue = continuous;
                // With paperCheck equal to "0", the run starts from the blank-paper check on the
                // next preview frame instead of directly.
                if (paperCheck != null && "0".equals(paperCheck)) {
                    isCheckPaper = true;
                } else {
                    startUseSeal();
                }
            }
        });

        continuousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips continuous mode and restyles the button; the slider is locked while
                // continuous mode is on.
                continuous = !continuous;
                if (continuous) {
                    continuousBtn.setBackgroundResource(R.drawable.edit_background);
                    continuousBtn.setText("连续用印：开");
                    continuousBtn.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    continuousBtn.setBackgroundResource(R.drawable.circle_bg_back_gray);
                    continuousBtn.setText("连续用印：关");
                    continuousBtn.setTextColor(getResources().getColor(R.color.black3));
                }
                verticalSeekBar.setDragable(!continuous);
            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Reset runs on a worker with at most two attempts. On success an error face photo
                // follows, whose timer or callback later dismisses the progress dialog; on failure
                // the dialog is closed right away.
                new Thread(new Runnable() {
                    boolean devicesError = false;

                    @Override
                    public void run() {
                        showProDialog(true, "正在复位");
                        for (int i = 0; i < 2; i++) {
                            Result result = CMDHelp.CMD_REST();
                            if (result.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                                devicesError = false;
                                break;
                            }
                            else {
                                if (i == 1) {
                                    devicesError = true;
                                    break;
                                }
                            }
                        }

                        if (devicesError) {
                            showToast("安全门复位异常,请点击--复位按钮--再次复位");
                            showProDialog(false, null);
                        } else {
                            showToast("安全门复位正常");
                            if(!isClose) {
                                showToast("正在拍摄用印异常人脸照片");
                                takeErrorFace(true);
                            }
                        }
                    }
                }).start();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refused during continuous mode; otherwise the photo timer is cancelled before
                // the dialog is shown.
                if (continuous) {
                    showToast("正在用印中，不能退出");
                    return;
                }
                cancelTimer();
                showBackDialog();
            }
        });

        continuousSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch writes the same field as continuousBtn, without the restyling or
                // slider lock.
                continuous = isChecked;
            }
        });
    }

    /**
     * 返回弹窗
     */
    private void showBackDialog() {
        // Confirm marks the task finished and closes the page; exit only stops the door polling
        // thread; cancel does nothing.
        BackDialog backDialog = new BackDialog(this);
        backDialog.create();
        backDialog.setListener(new BackDialog.onActionListener() {
            @Override
            public void onConfirm() {
                finishSelfTask = true;
                if (thread != null) {
                    thread.interrupt();
                    thread = null;
                }
                finish();
            }

            @Override
            public void onExit() {
                if (thread != null) {
                    thread.interrupt();
                    thread = null;
                }
            }

            @Override
            public void onCancle() {

            }
        });
        backDialog.show();
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is fixed at 600 px wide and centred; cancel stops door polling and closes the
        // page, sure only dismisses.
        View view = View.inflate(getApplication(), R.layout.dialog_confirm, null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        //注意：命令行一定要设置在show的后面
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = 600;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        TextView cancel = view.findViewById(R.id.cancel);
        TextView sure = view.findViewById(R.id.sure);
        TextView confirmText = view.findViewById(R.id.confirm_text);
        confirmText.setText("设备异常：未接电源\n确定继续用印吗");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (thread != null) {
                    thread.interrupt();
                    thread = null;
                }
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void getMachinePower() {
        // When the plug query's message equals the send-error label, the battery level is read
        // instead: 20 or less selects the low icon, anything higher the full icon. Otherwise a
        // success hides the unplugged hint and a failure shows it and asks the user to confirm.
        Result result = CMDHelp.isPluggedIn();
        if (result.getMsg().equals(ErrorConstant.SEND_MSG_ERRPR.getLabel())) {
            Result electricity = CMDHelp.getBattery();
            if (electricity.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                // Parsed as a long, so a non-numeric battery payload throws on the setup worker.
                Long batteryData = Long.parseLong(electricity.getData().toString());//剩余电量
                runOnUiThread(() -> {
                    if (batteryData <= 20) {
                        batterySourceTips.setBackground(getResources().getDrawable(R.mipmap.diyu));
                    } else {
                        batterySourceTips.setBackground(getResources().getDrawable(R.mipmap.mandian));
                    }
                });
            }
        } else {
            runOnUiThread(() -> {
                if (result.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                    outSourceTips.setVisibility(View.GONE);
                } else {
                    showToast(result.getMsg());
                    outSourceTips.setVisibility(View.VISIBLE);
                    showConfirmDialog();
                }
            });
        }

    }

    /**
     * doSealEnd checks and clears this; when set, the run is stopped and a reset is requested
     * instead of a normal finish.
     */
    private boolean doSealError;
    /**
     * Runs on the main Looper, so the dialog can be built from a message sent by any thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USE_SEAL_ERROR: {
                    try {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(UseSealActivity.this);
                        builder.setTitle("用印异常提示");
                        builder.setMessage("请选择本次用印是否有效");
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Yes counts the run and takes the closing file photo; no just
                                // unlocks the UI.
                                takeThreePic(true);
                            }
                        });
                        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e(TAG, "否");
                                hideToast();
                                setEnableUI();
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void initHandler() {
        checkPaperThread.start();
        checkPaperHandler = new Handler(checkPaperThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 6: {
                        // Crop size comes from the seal overlay, and the horizontal centre of the
                        // crop is x1.
                        float floatCircleViewWidth = circleView.getBitmapWidth();
                        int circleViewWidth = (int) floatCircleViewWidth;
                        float floatCircleViewHeight = circleView.getBitmapHeight();
                        int circleViewHeight = (int) floatCircleViewHeight;
                        float circleViewY = circleView.getBitmapY();

                        Bitmap bitmap = nv21ToBitmap(checkPaperData, checkPaperDataSize.width, checkPaperDataSize.height);
                        BigDecimal bigDecimalPicWidth = new BigDecimal(bitmap.getWidth());
                        BigDecimal bigDecimalPictureViewWidth = new BigDecimal(surfaceView.getWidth());
                        // Scale is picture size over view size, rounded to six decimals; a
                        // 2134-pixel-wide frame over a 1067-pixel view gives 2.0.
                        float scaleW = bigDecimalPicWidth.divide(bigDecimalPictureViewWidth, 6, RoundingMode.HALF_UP).floatValue();//通过方大比例截图
                        BigDecimal bigDecimalPicHeight = new BigDecimal(bitmap.getHeight());
                        BigDecimal bigDecimalPictureViewHeight = new BigDecimal(surfaceView.getHeight());
                        float scaleH = bigDecimalPicHeight.divide(bigDecimalPictureViewHeight, 6, RoundingMode.HALF_UP).floatValue();
                        // With x1 = 533, an overlay 100 wide and scale 2.0 the crop starts at (533
                        // - 50) * 2 = 966 and is 200 wide; a rectangle outside the bitmap makes
                        // createBitmap throw.
                        Bitmap bitmap1 = Bitmap.createBitmap(bitmap,
                                (int) ((x1 - circleViewWidth / 2) * scaleW),
                                (int) ((circleViewY - circleViewHeight / 2) * scaleH),
                                (int) (circleViewWidth * scaleW),
                                (int) (circleViewHeight * scaleH));
                        // true means the crop is nearly uniform, taken as blank paper, so sealing
                        // is refused and the UI unlocked; false starts the run.
                        boolean result = convertToBlackAndWhite(bitmap1);
                        if (!result)
                            startUseSeal();
                        else {
                            showToast("空白处不能盖章，请重新选择盖章位置");
                            setEnableUI();
                        }
                        // Both bitmaps are recycled right away because a full frame is decoded on
                        // every check.
                        bitmap.recycle();
                        if (bitmap1 != null) bitmap1.recycle();
                        System.gc();
                    }
                }
            }
        };
    }

    final void initStepView() {
        try {
            // Waits for preStart; a failed read still sets the flag, in which case the default or
            // partial positions are used.
            while (!initedBaseData) {//初始化完成，同时数据解析成功（用印步长数据）
                Thread.sleep(100);
            }
            Log.e(TAG, "initStepView: supportedPicWidth=" + supportedPicWidth);
            Log.e(TAG, "initStepView: measuredHeight=" + measuredHeight);
            //根据摄像头的分辨率与TextureView的尺寸比例，计算坐标
            x1 = px1 * measuredWidth / supportedPicWidth;
            Log.e(TAG, "initStepView: px1=" + px1);
            y1 = py1 * measuredHeight / supportedPicHeight;
            x2 = px2 * measuredWidth / supportedPicWidth;
            y2 = py2 * measuredHeight / supportedPicHeight;
            stepView = new LineView(UseSealActivity.this, x1, y1, x2, y2);
            leftFrameLayout.addView(stepView);

            float imgHeight = y2 - y1;//上下

            // Seal Y is placed (1 - progress/100) of the way from y1 to y2; with y1 = 100, y2 =
            // 500 and progress 20 that is 400 * 0.8 + 100 = 420.
            int progress = (int) (imgHeight * (1 - verticalSeekBar.getProgress() / 100.0) + y1);
            // Same fraction applied to the step range: with 7500 and 24000, progress 20 gives
            // 16500 * 0.8 + 7500 = 20700.
            step = (int) ((stepY2 - stepY1) * (1 - verticalSeekBar.getProgress() / 100.0) + stepY1);
            // X follows the straight line from (x1, y1) to (x2, y2), so the seal stays on the
            // drawn track.
            float bitmapX = (int) (x1 - (progress - y1) / imgHeight * (x1 - x2));//横向
            circleView = new CircleView(UseSealActivity.this,
                    bitmapX, progress, sealShape,
                    sealWidth, sealHeight, sealName);
            leftFrameLayout.addView(circleView);
            initStepViewFinish = true;
        } catch (Exception e) {
            Log.e(TAG, "initStepView: " + e.toString());
        }
    }

    private void initView() {
        arrow_img = findViewById(R.id.arrow_img);
        rumaining = findViewById(R.id.remaining_times);
        doSealBtn = findViewById(R.id.do_seal_btn);
        backBtn = findViewById(R.id.back_btn);
        continuousSwitch = findViewById(R.id.continuous);
        isTakePicSwitch = findViewById(R.id.takepic);
        toastContainer = findViewById(R.id.toast_container);
        toastText = findViewById(R.id.toast_text);
        verticalSeekBar = findViewById(R.id.verticalSeekBar);
        leftFrameLayout = findViewById(R.id.left_framelyout);
        showProgress = findViewById(R.id.show_progress_text);
        showSealTips = findViewById(R.id.show_seal_tips);

        mImgLayoutContainer = findViewById(R.id.bmp_layout_container);
        mImgLayout = findViewById(R.id.bmp_layout);
        //用印延迟时间输入框
        delayTime = findViewById(R.id.delay_time);
        resetBtn = findViewById(R.id.reset_btn);
        continuousBtn = findViewById(R.id.continuous_btn);
        tipView = findViewById(R.id.tips);
        tipsSourceView = findViewById(R.id.tips_source);
        outSourceTips = findViewById(R.id.txt_out_source);
        batterySourceTips = findViewById(R.id.txt_battery_source);
    }

    //蘸印泥，首次失败时重试一次
    private boolean dipInkPad(boolean isFirstTry) {
        Log.i(TAG, "dipInkPad: sealIndex=" + sealIndex);
        Result result = CMDHelp.CMD_DIP_INKPAD(sealIndex, sealPaste);
        inkpadResultCode = result.getCode();
        if (!result.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
            if (isFirstTry) {
                return dipInkPad(false);
            }
            showToast(String.format("蘸印泥异常码:%s,提示:%s", result.getCode(), result.getMsg()));
            isUseSeal = false;
            return false;
        }
        return true;
    }

    //显示印章名称、已用次数与申请次数
    public void setStatusText() {
        // After onDestroy nothing is posted, so a late worker callback cannot touch views that are
        // gone.
        if(isClose) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The three rows are rebuilt from scratch each call, so repeated calls never add
                // duplicates.
                rumaining.removeAllViews();
                TextView sealTextView = new TextView(UseSealActivity.this);
                TextView usedTimesTextView = new TextView(UseSealActivity.this);
                TextView totalTimesTextView = new TextView(UseSealActivity.this);
                String strSealName = String.format("%s", sealName);
                String strUsedTimes = String.format("已用次数：%d", usedCount);
                String strTotalTimes = String.format("申请次数：%d", totalCount);
                sealTextView.setText(strSealName);
                sealTextView.setSingleLine(true);
                sealTextView.setMaxEms(10);
                sealTextView.setEllipsize(TextUtils.TruncateAt.END);
                sealTextView.setTextSize(26f);
                usedTimesTextView.setText(strUsedTimes);
                usedTimesTextView.setSingleLine(true);
                usedTimesTextView.setMaxEms(10);
                usedTimesTextView.setEllipsize(TextUtils.TruncateAt.END);
                usedTimesTextView.setTextSize(26f);
                totalTimesTextView.setText(strTotalTimes);
                totalTimesTextView.setSingleLine(true);
                totalTimesTextView.setMaxEms(10);
                totalTimesTextView.setEllipsize(TextUtils.TruncateAt.END);
                totalTimesTextView.setTextSize(26f);
                LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewLayoutParams.topMargin = 15;
                sealTextView.setLayoutParams(textViewLayoutParams);
                rumaining.addView(sealTextView);
                rumaining.addView(usedTimesTextView);
                rumaining.addView(totalTimesTextView);
            }
        });
    }

    //页面禁止交互
    private void setDisableUI() {
        // Used while a run or the startup checks are in progress; doSealBtnCanClick is left as it
        // is.
        setRestBtnEnabled(false);
        setUseSealBtnEnabled(false);
        setBackBtnEnabled(false);
    }

    //页面可交互
    final void setEnableUI() {
        // The only place that resets doSealBtnCanClick, which re-arms the seal button.
        setRestBtnEnabled(true);
        setUseSealBtnEnabled(true);
        setBackBtnEnabled(true);
        doSealBtnCanClick = true;
    }

    //页面除了退出，其余不能交互
    private void setEnvErrorUI() {
        setRestBtnEnabled(false);
        setUseSealBtnEnabled(false);
        setBackBtnEnabled(true);
    }

    //复位与退出可交互，用印不可交互
    private void setSealErrorUI() {
        setRestBtnEnabled(true);
        setUseSealBtnEnabled(false);
        setBackBtnEnabled(true);
    }

    private void setRestBtnEnabled(boolean bEnabled) {
        runOnUiThread(new Runnable() {
            public void run() {
                resetBtn.setEnabled(bEnabled);//复位可交互
            }
        });
    }

    /**
     * Besides the button, this keeps isUseSeal as its inverse, which is what blocks dragging the
     * seal during a run.
     */
    private void setBackBtnEnabled(boolean bEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                backBtn.setEnabled(bEnabled);//退出
                if (bEnabled) {
                    isUseSeal = false;
                } else {
                    isUseSeal = true;
                }
            }
        });
    }

    /**
     * 启动、停止用印按钮
     */
    private void setUseSealBtnEnabled(boolean bEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //用印按钮
                doSealBtn.setEnabled(bEnabled);
                if (bEnabled) {
                    //显示虚框
                    if (UseSealActivity.this.circleView != null) {
                        UseSealActivity.this.circleView.setVisibility(View.VISIBLE);
                    }
                    //显示竖向滑条
                    if (UseSealActivity.this.stepView != null) {
                        UseSealActivity.this.stepView.setVisibility(View.VISIBLE);
                    }
                } else {
                    //隐藏虚框
                    if (UseSealActivity.this.circleView != null && !continuous) {
                        UseSealActivity.this.circleView.setVisibility(View.INVISIBLE);
                    }
                    //隐藏竖向滑条
                    if (UseSealActivity.this.stepView != null && !continuous) {
                        UseSealActivity.this.stepView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 显示印章标记
     */
    private void showSealTips(String msg) {
        if(isClose) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                Log.e(TAG, "run: " + msg);
                showSealTips.setVisibility(View.VISIBLE);
                showSealTips.setText(msg);
            }
        });
    }

    /**
     * 隐藏印章标记
     */
    private void hideSealTips() {
        if(isClose) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                showSealTips.setVisibility(View.GONE);
            }
        });
    }

    /**
     * toast
     */
    final void showToast(String msg) {
        if(isClose) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                Log.e(TAG, "run: " + msg);
                toastContainer.setVisibility(View.VISIBLE);
                toastText.setText(msg);
            }
        });
    }

    /**
     * 隐藏toast
     */
    final void hideToast() {
        if(isClose) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                toastContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Short system Toast that displays both strings with their labels.
     */
    private void showErrorToast(String strIn, String strOut) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UseSealActivity.this, "strIn=" + strIn + ";strOut=" + strOut, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        Log.e(TAG, "onGlobalLayout: ");
        // Removes itself, so only the first layout pass is handled.
        surfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    // 把NV21转换成Bitmap
    private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        Bitmap bitmap = null;
        try {
            YuvImage yuvimage = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
            byte[] data = baos.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Any earlier player is closed before a new one is made from the asset path, so only one clip
     * plays at a time; the error and completion callbacks close the player and clear media.
     */
    private void playMedia(String url) {
        if (!isClose) {
            if (media != null) {
                Log.i("mediaPlayer", "释放播放器资源");
                MediaUtil.closeMedia(media);
            }
            try {
                media = MediaUtil.createMedia(this, getAssets().openFd(url));
                MediaUtil.prepareMedia(media, new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.i("mediaPlayer", "开始播放");
                        MediaUtil.play(mp);
                    }
                }, new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.i("mediaPlayer", "播放出错");
                        MediaUtil.closeMedia(mp);
                        media = null;
                        return false;
                    }
                }, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.i("mediaPlayer", "播放完毕");
                        MediaUtil.closeMedia(mp);
                        media = null;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, so initStepView waits again unless preStart sets it after this
        // point.
        initedBaseData = false;
        Log.e(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cameras are released before the looper threads stop, and the preview callback is removed
        // before stopping so no frame arrives during release.
        if (cameraHelper != null) {
            cameraHelper.release();
            cameraHelper = null;
        }
        if (faceCamera != null) {
            faceCamera.setPreviewCallback(null);
            faceCamera.stopPreview();
            faceCamera.lock();
            faceCamera.release();
            faceCamera = null;
        }
        cmdHandler.removeCallbacksAndMessages(null);
        cmdThread.quitSafely();
        checkPaperThread.quitSafely();
        // Looks up the cameraserver process id through su and kills it with that output, then
        // queries again and logs the second result.
        String kill = execSuCmd("pgrep cameraserver");
        Log.e(TAG, "onDestroy: pid1="+kill );
        //cameraserver 负责管理设备和供第三方调用的相机架构
        execSuCmd("kill -9 "+kill);
        kill = execSuCmd("pgrep cameraserver");
        Log.e(TAG, "onDestroy: pid2="+kill );
        // Set after cleanup; later helper calls from workers become no-ops.
        isClose = true;
        JsonObject MessageObj = new JsonObject();
        MessageObj.addProperty("type", "useSeal");
        MessageObj.addProperty("isFinishPage", true);
        // endTask is true once every allowed use is spent (3 of 3, say), otherwise it follows
        // finishSelfTask.
        if (Objects.equals(usedCount, totalCount)) {
            MessageObj.addProperty("endTask", true);
        } else {
            MessageObj.addProperty("endTask", finishSelfTask);
        }
        // Sent with action "msgReceiver" and a JSON payload of type useSeal.
        Intent intent = new Intent("msgReceiver");
        intent.putExtra("data", MessageObj.toString());
        sendBroadcast(intent);//发起广播onDestroy
    }

    public String execSuCmd(String cmd) {
        String str;
        // Locks on the command String object itself, so only callers passing the same instance are
        // serialised.
        synchronized (cmd) {
            Process process;
            DataOutputStream os;
            DataInputStream is;
            try {
                process = Runtime.getRuntime().exec("su");
                os = new DataOutputStream(process.getOutputStream());
                os.writeBytes(cmd + " \n");
                os.writeBytes("exit\n");
                os.flush();
                // Output is read after the process ends and only the bytes available at that
                // moment are taken; any exception while starting or reading returns an empty
                // string.
                process.waitFor();//等待进程执行完毕
                is = new DataInputStream(process.getInputStream());
                byte[] available = new byte[is.available()];
                is.read(available);
                str = new String(available);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            try {
                os.close();
                is.close();
                process.destroy();
            } catch (Exception e) {
            }
        }
        return str;
    }

    /**
     * releaseSuccess ends true only when a camera existed and was released; without one the
     * blocking dialog asks for a reboot.
     */
    public void releaseFaceCamera() {
        try {
            Log.e(TAG, "releaseFaceCamera: ");
            releaseSuccess = false;
            if (faceCamera != null) {
                faceCamera.setPreviewCallback(null);
                faceCamera.stopPreview();
                faceCamera.release();
                faceCamera = null;
                releaseSuccess = true;
            } else
                showProDialog(true, "未连接到环境摄像头，请关机重启设备");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * releaseSuccess ends true only when a helper existed and was released; exceptions are logged
     * and leave it false.
     */
    public void releaseFileCamera() {
        try {
            releaseSuccess = false;
            Log.e(TAG, "releaseFileCamera: ");
            if (cameraHelper != null) {
                cameraHelper.release();
                cameraHelper = null;
                releaseSuccess = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "releaseFileCamera: " + e.toString());
        }
    }

    /**
     * Reapplies the stored slider value on every layout pass of the content view, so a relayout
     * does not reset the slider.
     */
    public void setListnerToRootView() {
        getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (verticalSeekBar != null) {
                    verticalSeekBar.setProgress(useSealProgress);
                }
            }
        });
    }

    /**
     * flag == 0 用印前拍照
     * flag == 1 用印后拍照
     * flag == 2 异常用印
     */
    Integer flag = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideToast();
        //连续用印或用印过程中，不能拖动虚框
        if (!continuous && !isUseSeal && initStepViewFinish && event.getAction() == MotionEvent.ACTION_MOVE) {
            float rawY = event.getRawY();//当前Y值
            refreshView((int) rawY);
        }
        return true;
    }

    @SuppressLint("SetTextI18n")
    private void refreshView(int rawY) {
        // Clamps rawY to [y1, y2]. With y1 = 100, y2 = 500, rawY = 300, x1 = 533 and x2 = 600 the
        // fraction is 0.5, the seal X 566.5, step 16500 * 0.5 + 7500 = 15750 and the slider 50.
        int newY = 0;
        if (rawY > y2) {
            newY = y2;
        } else {
            if (rawY < y1) {
                newY = y1;
            } else {
                newY = rawY;
            }
        }
        //计算坐标点实际对应的滑动条高度
        float curProgress = (float) (newY - y1) / (float) (y2 - y1);
        //根据横向的同步移动虚框
        float bitmapX = x1;
        if (x2 > x1) {
            bitmapX = x1 + (x2 - x1) * curProgress;
        } else if (x1 > x2) {
            bitmapX = x1 - (x1 - x2) * curProgress;
        }
        circleView.bitmapX = bitmapX;

        //重新绘制虚拟章
        circleView.bitmapY = newY;
        circleView.invalidate();

        //计算当前的步长
        step = (int) ((stepY2 - stepY1) * curProgress + stepY1);
        Log.e(TAG, "onTouch: curProgress=" + curProgress);
        // The slider runs the other way: 100 means y1 and 0 means y2.
        useSealProgress = (1 - curProgress) * 100;
        //重绘步长滑块
        verticalSeekBar.setProgress(useSealProgress);
        verticalSeekBar.invalidate();
        try {
            showProgress.setText("印章当前位置:" + (int) (useSealProgress));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void OnStateChangeListener(View v, float progress) {
        if (!initStepViewFinish) {//初始化完成，同时数据解析成功
            return;
        }
        int id = v.getId();
        if (id == R.id.verticalSeekBar) {
            if (progress < 0) progress = 0;
            if (progress > 100) progress = 100;
            float bitmapX = x1;
            if (x2 > x1) {
                bitmapX = (float) (x1 + (1.0 - progress / 100.0) * (x2 - x1));
            } else if (x1 > x2) {
                bitmapX = (float) (x1 - (1.0 - progress / 100.0) * (x1 - x2));
            }
            circleView.bitmapX = bitmapX;
            circleView.bitmapY = (int) ((y2 - y1) * (1.0 - progress / 100.0) + y1);
            circleView.invalidate();

            //计算当前的步长
            step = (int) ((stepY2 - stepY1) * (1.0 - progress / 100.0) + stepY1);
            String str = "印章当前位置：" + (int) progress + "%";
            showProgress.setText(str);
            useSealProgress = progress;
        }
    }

    @Override
    public void onStopTrackingTouch(View v, float progress) {
    }

    /**
     * The back key is swallowed, so the page can only be left through the arrow, the back dialog
     * or the confirm dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is inspected; when it is granted both cameras and the step overlay
        // are started on the calling thread.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "权限请求结果为:" + String.valueOf(requestCode));
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showToast("权限被拒绝");
                return;
            }
            initFaceCamera();
            initFileCamera();
            initStepView();
        } else {
            showToast("permission denied");
        }
    }

    /**
     * 二值化
     */
    public boolean convertToBlackAndWhite(Bitmap bmp) {
        //对图像黑白化处理(二值化)
        List<Integer> white = new ArrayList<>();//记录白色的像素
        // Each pixel becomes pure black or white at the alpha it had; the lists are only counted.
        List<Integer> black = new ArrayList<>();//记录黑色的像素
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);//获取像素
        for (int i = 0; i < pixels.length; i++) {
            int clr = pixels[i];
            int alpha = (clr >> 24) & 0xff;
            int red = (clr >> 16) & 0xff;  //取高两位
            int green = (clr >> 8) & 0xff; //取中两位
            int blue = clr & 0xff;         //取低两位
            // Weighted gray 0.3 R + 0.59 G + 0.11 B, threshold 127: RGB (200, 200, 200) becomes
            // white, (60, 60, 60) black.
            double gray = (float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11;
            int intGary = (int) gray;
            if (intGary >= 127) {
                pixels[i] = Color.argb(alpha, 255, 255, 255);
                white.add(pixels[i]);
            } else {
                pixels[i] = Color.argb(alpha, 0, 0, 0);
                black.add(pixels[i]);
            }
        }

        // The minority count is divided by the majority. With 10000 pixels and 40 black, 40 / 9960
        // = 0.004016 is below 0.006, so the crop counts as blank; 100 black gives 0.010101 and
        // counts as printed.
        if (white.size() > black.size()) {
            BigDecimal bigDecimalBlack = new BigDecimal(black.size());
            BigDecimal bigDecimalWhite = new BigDecimal(white.size());
            float scale = bigDecimalBlack.divide(bigDecimalWhite, 6, RoundingMode.HALF_UP).floatValue();
            Log.i(TAG, "convertToBlackAndWhite: 636,scale====" + scale);
            if (scale < 0.006) {
                return true;
            }
        } else if (white.size() < black.size()) {
            BigDecimal bigDecimalWhite = new BigDecimal(white.size());
            BigDecimal bigDecimalBlack = new BigDecimal(black.size());
            float scale = bigDecimalWhite.divide(bigDecimalBlack, 6, RoundingMode.HALF_UP).floatValue();
            Log.i(TAG, "convertToBlackAndWhite: 641,scale====" + scale);
            if (scale < 0.006) {
                return true;
            }
        }
        // Equal counts, and any ratio of at least 0.006, return false.
        return false;
    }

    /**
     * Defaults for the step range, replaced by position "1" when that read succeeds.
     */
    private int stepY1 = 7500;
    private int stepY2 = 24000;

    private int UIPosition = 1;
    //用印
    public void doSeal() {
        // Runs on its own thread: play audio, wait for the dip result, hide the overlay in
        // continuous mode, then stamp.
        new Thread(new Runnable() {
            @Override
            public void run() {
                playMedia("AUDIO/doing.mp3");
                // The loop below spins without sleeping until dipInkPad stores a code in place of
                // the -100000 placeholder.
                showToast("用印中，请稍候");
                //等待蘸印泥结果
                while (inkpadResultCode == -100000) {
                    Log.i("inkpadResultCode", String.valueOf(inkpadResultCode));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //隐藏虚框
                        if (circleView != null && continuous) {
                            circleView.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                // Any dip code other than 0 skips stamping and goes to the error path with that
                // code.
                if (inkpadResultCode != 0) {
                    doSealErrorOperation(inkpadResultCode);
                    return;
                }
                // Uses the step computed from the latest seal position; success goes straight to
                // the closing file photo.
                Result doSealresult = CMDHelp.CMD_DO_SEAL(sealIndex, sealPaste, step);//开始盖章
                if (doSealresult.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                    takeThreePic(true);
                    return;
                }
                // This code is answered with a request to place the document and a retry once a
                // second: counts 1 to 59 retry, and the sleep that reaches 60 stops the run, so
                // about 59 retries in 60 seconds.
                if (doSealresult.getCode().equals(ErrorConstant.DO_SEAL_ERROR5.getValue())) {
                    showToast("请放文件");
                    int delayCount = 0;
                    while (delayCount <= 60) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                        if (++delayCount == 60) {
                            showToast("纸张检测异常,请复位后，再用印");
                            stopUseSeal();
                            return;
                        }
                        hideToast();
                        Result retryResult = CMDHelp.CMD_DO_SEAL(sealIndex, sealPaste, step);
                        if (retryResult.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                            showToast("用印中，请稍候");
                            takeThreePic(true);
                            return;
                        }
                        if (retryResult.getCode().equals(ErrorConstant.DO_SEAL_ERROR5.getValue())) {
                            showToast("请放文件");
                            continue;
                        }
                        // Another code ends the retries through the error path only while flag is
                        // 0; with any other flag the loop keeps retrying.
                        if (flag == 0) {
                            doSealErrorOperation(retryResult.getCode());
                            return;
                        }
                    }
                    return;
                }
                if (flag == 0) {
                    doSealErrorOperation(doSealresult.getCode());
                }
            }
        }).start();
    }

    /**
     * Broadcasts the current usedCount with type useSeal on the same "msgReceiver" action used by
     * onDestroy.
     */
    final void sendReserveMsg() {
        JsonObject MessageObj = new JsonObject();
        MessageObj.addProperty("usedCount", usedCount);
        MessageObj.addProperty("type", "useSeal");
        Intent intent = new Intent("msgReceiver");
        intent.putExtra("data", MessageObj.toString());
        sendBroadcast(intent);
    }

    //连续用印时，延时后开始下一次用印
    private void doDelay() {
        // In continuous mode the buzzer is sounded and closed. The delay text loses its last
        // character before parsing, so "5s" waits 5 seconds, "0s" 1 second, and empty text 3
        // seconds.
        if (continuous) {
            CMDHelp.CMD_SEND_MESSAGE(CMDHelp.CMD_BUZZER_WRAN);
            CMDHelp.CMD_SEND_MESSAGE(CMDHelp.CMD_BUZZER_CLOSE);
        }
        int sleep;
        String sleepText = delayTime.getText().toString().trim();
        if (delayTime.getText() == null || sleepText.equals("")) {
            sleep = 3;
        } else {
            String sleepNum = sleepText.substring(0, sleepText.length() - 1);
            if (Integer.parseInt(sleepNum) <= 0) {
                sleep = 1;
            } else
                sleep = Integer.parseInt(sleepNum);
            Log.e(TAG, "sleep:" + sleep);
        }

        doDelayIndex = 0;
        if (continuous) {
            if (sleep > 60) {
                Log.e(TAG, "doDelay: ----clearTimerTask");
            }
            // Counts whole seconds; if continuous mode is switched off during the wait the index
            // jumps to the limit, the loop ends and startUseSeal still follows.
            while (sleep > doDelayIndex) {
                try {
                    Thread.sleep(1000);
                    if (continuous) {
                        doDelayIndex++;
                    } else {
                        doDelayIndex = sleep;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            startUseSeal();
        }
        //非连续用印时允许拖动滑条
        verticalSeekBar.setDragable(!continuous);
    }

    /**
     * 11 after an error face photo was requested, 22 once the error file photo follows;
     * pictureCallBack chains the second after the first.
     */
    int useSealErrorPic = 0;

    private void doSealErrorOperation(int code) {
        // flag 2 marks an error run; the message depends on the code only when the dip succeeded,
        // since a dip failure already showed its own message.
        flag = 2;
        if (inkpadResultCode == 0) {
            if (code == ErrorConstant.DO_SEAL_ERROR5.getValue()) {
                showToast("盖章异常，纸张被移动");
            } else {
                showToast(String.format("盖章异常码:%s,提示:%s", code, ErrorConstant.getLabelByValue(code)));
            }
        }
        setStatusText();
        // Reset is tried at most twice; success takes the error face photo, and two failures stop
        // the run with the reset button left enabled.
        for (int i = 0; i < 2; i++) {
            Result result = CMDHelp.CMD_REST();
            if (result.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                showToast("安全门复位正常");
                if (!isClose) {
                    showToast("正在拍摄用印异常人脸照片");
                    takeErrorFace(true);
                }
                break;
            } else {
                if (i == 1) {
                    showToast(String.format("安全门复位异常码:%s,提示:%s,请点击--复位按钮--再次复位", result.getCode(), result.getMsg()));
                    stopUseSeal();
                }
            }
        }
    }

    //开始用印
    private void startUseSeal() {
        // With the count spent nothing starts and only the back button is re-enabled.
        try {
            if (usedCount >= totalCount) {
                runOnUiThread(() -> {
                    showToast("次数已用完");
                    setBackBtnEnabled(true);
                });
                return;
            }
            // The upload list is cleared so it holds just this run's photos, and the dip result is
            // reset before the dip thread starts so doSeal cannot read a stale code.
            BaseApplication.imageList.clear();
            verticalSeekBar.setDragable(false);
            inkpadResultCode = -100000;

            clearBmp();

            runOnUiThread(() -> {
                        if (!continuous && circleView != null) {
                            circleView.setVisibility(View.INVISIBLE);
                        }
                        if (stepView != null) {
                            stepView.setVisibility(View.INVISIBLE);
                        }
                    }
            );
            try {
                // Dipping runs in parallel with the two photos below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dipInkPad(true);
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Photos are taken only once a camera reported an open preview; imageList is replaced
            // with a fresh list whose size pictureCallBack uses to decide whether the file photo
            // still has to be taken.
            if (isPreview) {
                if (imageList != null){
                    imageList.clear();
                    imageList = null;
                }
                imageList = new ArrayList<>();
                takeFirstPic(true);//拍摄环境照片
                takeSecondPic(true);//拍摄用印前文件照片
            }
        } catch (Exception e) {
            showError("用印异常，请退出重新用印");
        }
    }

    private void clearBmp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes all thumbnails of the previous run.
                int count = mImgLayout.getChildCount();
                mImgLayout.removeAllViews();
            }
        });
    }

    /**
     * 显示错误提示，并只允许退出
     */
    private void showError(String errorMsg) {
        // The message is shown when not empty; either way only the back button stays usable.
        if (!TextUtils.isEmpty(errorMsg)) {
            showToast(errorMsg);

        }
        setEnvErrorUI();
    }

    //用印完成
    final void doSealEnd() {
        // UI part on the main thread: with the error flag set the run stops; in continuous mode
        // with uses left the UI stays locked for the next run, and with none left continuous mode
        // is switched off through the button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isClose) return;
                setStatusText();
                //显示虚框
                if (circleView != null && continuous) {
                    circleView.setVisibility(View.VISIBLE);
                }
                if (doSealError) {
                    doSealError = false;
                    stopUseSeal();
                    showToast("用印出现异常，请复位后再用印");
                    Log.e(TAG, "run: 一次异常用印结束------------------");
                } else {
                    if (continuous) {
                        if (usedCount < totalCount) {
                            setDisableUI();
                        } else {
                            continuousBtn.performClick();
                            setBackBtnEnabled(true);
                            showToast("次数已用完");
                        }
                    } else {
                        if (usedCount < totalCount) {
                            setEnableUI();
                            showToast("用印完成，请开始下次用印");
                        } else {
                            setBackBtnEnabled(true);
                            showToast("次数已用完");
                        }
                    }
                }
            }
        });
        // Outside continuous mode the finish sound plays and dragging is allowed again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!continuous) {
                    playMedia("AUDIO/finish.mp3");
                    verticalSeekBar.setDragable(true);//允许移动
                }
                continuousStatue = continuous;
            }
        }).start();
        // doDelay blocks the calling thread for the whole delay and then starts the next run
        // itself.
        doDelay();
    }

    //停止用印
    private void stopUseSeal() {
        // With the count spent the UI is fully unlocked and continuous mode turned off; otherwise
        // only reset and back stay usable, so a reset must come before sealing again.
        if (usedCount >= totalCount) {
            if (continuous) {
                continuousBtn.performClick();
            }
            setEnableUI();
            showToast("用印次数已用完");
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (continuous) {
                        continuousBtn.performClick();//关闭持续用印
                    }
                    setSealErrorUI();//设置复位与退出可交互，用印不可交互
                }
            });
        }
    }

    /**
     * These overloads reset the timeout retry count; the timer task calls the no-argument forms,
     * so its count survives and a second timeout gives up.
     */
    public void takeErrorFace(boolean takePic) {
        showTipsCount = 0;
        takeErrorFace();
    }

    public void takeErrorFile(boolean takePic) {
        showTipsCount = 0;
        takeErrorFile();
    }

    public void takeFirstPic(boolean takePic) {
        showTipsCount = 0;
        takeFirstPic();
    }


    public void takeSecondPic(boolean takePic) {
        showTipsCount = 0;
        takeSecondPic();
    }

    public void takeThreePic(boolean takePic) {
        showTipsCount = 0;
        takeThreePic();
    }

    /**
     * Shows the dialog only when asked, the dialog exists and the page is not finishing; every
     * other call dismisses it.
     */
    final void showProDialog(boolean isShow, String meaasge) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShow && progressDialog != null && !isFinishing()) {
                        progressDialog.setMessage(meaasge);
                        progressDialog.show();
                    } else {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Timer cameraTimer;
    private TimerTask cameraTimerTask;

    /**
     * Also dismisses the progress dialog, so cancelling the photo timer always clears the
     * camera-check message.
     */
    final void cancelTimer() {
        showProDialog(false, null);
        if (cameraTimerTask != null) {
            cameraTimerTask.cancel();
            cameraTimerTask = null;
        }
        if (cameraTimer != null) {
            cameraTimer.cancel();
            cameraTimer = null;
        }
    }

    //检测摄像头是否连接，首次未连接时等待5秒后再检测一次
    private boolean checkCamera(boolean isFirstTest, String itemError) {
        // The first call checks at once; on failure it recurses once after a 5-second sleep on the
        // calling thread, and a second failure shows the error and returns false.
        if (!isFirstTest) {
            SystemClock.sleep(5000);
        }
        if (checkCameraConnect().size() < 2) {
            if (isFirstTest) {
                return checkCamera(false, itemError);
            } else {
                showProDialog(false, null);
                showError(itemError);
            }
            return false;
        }
        return true;
    }

    private void checkCamera() {
        // Starts the 120-second watchdog, kept in cameraThread so the timeout task can interrupt
        // it.
        cameraThread = new Thread(new checkCameraStatus());
        cameraThread.start();
    }

    private void faceCameraTakePicture() {
        // With no face camera nothing is taken and the armed timer fires after ten seconds.
        if (faceCamera != null) {
            faceCamera.takePicture(null, null, null, pictureCallBack);
        }
    }

    public void takeFirstPic() {
        try {
            // flag 0 marks the pre-seal stage; the timer is armed before the shot is requested on
            // a new thread.
            flag = 0;
            showProDialog(false, null);
            showToast("即将拍照，请正视镜头");
            if (checkCamera(true, "未检测到摄像头")) {
                playMedia("AUDIO/todocamera.mp3");

                showTips(1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        endTime = -1;
                        faceCameraTakePicture();
                    }
                }).start();
            }
        }catch (Exception e){
            Log.e(TAG, "takeFirstPic: " + e.toString());
        }
    }

    /**
     * Unlike takeFirstPic, the picture is requested on the calling thread, and useSealErrorPic is
     * set afterwards so pictureCallBack chains the error file photo.
     */
    public void takeErrorFace() {
        if (!checkCamera(true, "未检测到摄像头"))
            return;
        endTime = -1;
        showTips(1);
        faceCameraTakePicture();
        useSealErrorPic = 11;
    }

    public void takeErrorFile() {
        if (!checkCamera(true, "未检测到摄像头"))
            return;
        endTime = -1;
        showTips(3);
        // Uses timer kind 3, the same as takeThreePic, and leaves flag unchanged.
        cameraHelper.takePicture();
        useSealErrorPic = 22;
    }

    /**
     * -1 means no face picture arrived since the last request; pictureCallBack stores the time it
     * arrived.
     */
    long endTime = -1;

    public void takeThreePic() {
        if (!checkCamera(true, "未检测到摄像头"))
            return;
        if (cameraHelper != null) {
            // flag 1 marks the after-seal stage; with no cameraHelper nothing is taken and no
            // timer is armed.
            flag = 1;
            showTips(3);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    endTime = -1;
                    cameraHelper.takePicture();
                }
            }).start();
        }
    }

    public void takeSecondPic() {
        flag = 0;
        if (checkCamera(true, "未检测到摄像头")) {
            if (cameraHelper != null) {
                // The "1" marker records that the file photo was requested; the timeout retry
                // removes it before asking again.
                imageList.add("1");
                showTips(2);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        endTime = -1;
                        cameraHelper.takePicture();
                    }
                }).start();
            }
        }
    }

    /**
     * Counts timeouts since the last boolean-overload call; the second timeout ends the retries.
     */
    int showTipsCount;
    //10秒内未拍到照片时，重启摄像头后重新拍照
    private void showTips(int flag) {
        // The parameter shadows the flag field and only picks the retry: 1 the face photo, 2 the
        // pre-seal file photo, anything else the closing file photo. The task fires once, 10
        // seconds after scheduling.
        try {
            releaseSuccess = false;
            cameraTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Still -1 means no face picture arrived: the watchdog starts, both cameras
                    // are released and reopened, and releaseSuccess then reflects the last
                    // initFileCamera.
                    if (endTime == -1) {
                        showProDialog(true, "检测摄像头中...");
                        checkCamera();
                        releaseFaceCamera();
                        releaseFileCamera();
                        initFaceCamera();
                        initFileCamera();
                        Log.e(TAG, "run: releaseSuccess=" + releaseSuccess);
                        if (cameraThread != null) {
                            cameraThread.interrupt();
                            cameraThread = null;
                        }
                        cancelTimer();
                        // The first timeout retries only when the reopen succeeded; the second
                        // reports the camera error whatever releaseSuccess is.
                        showTipsCount += 1;
                        Log.e(TAG, "run: showTipsCount=" + showTipsCount);
                        if (!releaseSuccess) {
                            if (showTipsCount == 2) {
                                showProDialog(false, null);
                                showToast("摄像头异常，请退出程序，关机重启设备");
                                return;
                            }
                        } else {
                            releaseSuccess = true;
                            Log.e(TAG, "run: takePic again");
                            if (showTipsCount == 2) {
                                showProDialog(false, null);
                                showToast("摄像头异常，请退出程序，关机重启设备");
                                return;
                            }
                            if (flag == 1) {
                                takeFirstPic();
                            } else if (flag == 2) {
                                imageList.remove(0);
                                takeSecondPic();
                            } else {
                                takeThreePic();
                            }
                        }
                    }
                }
            };
            cameraTimer = new Timer();
            cameraTimer.schedule(cameraTimerTask, 10000);
        } catch (Exception e) {
            showProDialog(false, null);
            showError("未检测到摄像头");
            Log.e(TAG, "showTips: " + e.toString());
        }
    }

    public List<String> checkCameraConnect() {
        // Each USB device whose product id, converted by ByteUtil.decimal2fitHex, matches pid1 or
        // pid2 is added, so the size counts matching devices, not distinct ids; an exception
        // returns what was gathered so far.
        List<String> devices = new ArrayList<>();
        try {
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceHashMap = usbManager.getDeviceList();
            for (UsbDevice device : deviceHashMap.values()) {
                    String hexPid = ByteUtil.decimal2fitHex(device.getProductId());
                    int pid9230 = Arrays.binarySearch(pid2, hexPid);
                    int pid6366 = Arrays.binarySearch(pid1, hexPid);
                    if (pid6366 >= 0) {
                        Log.i("pid1", hexPid);
                        devices.add(hexPid);
                    } else {
                        if (pid9230 >= 0) {
                            Log.i("pid2", hexPid);
                            devices.add(hexPid);
                        }
                    }
            }
        } catch (Exception e) {
            Log.e(TAG, "checkCameraConnect: " + e.toString());
        }

        return devices;
    }

    /**
     * 显示图片
     */
    private void showBmp(String tag) {
        // The thumbnail keeps tag as its path; tapping it opens LoadImageActivity with that path
        // and the current isUseSeal value, and a null tag only shows a load-failure banner.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    View view = LayoutInflater.from(UseSealActivity.this).inflate(R.layout.item_imageview, null);
                    ImageView imageView = view.findViewById(R.id.file_bmp);
                    view.findViewById(R.id.file_bmp_delete).setVisibility(View.GONE);

                    imageView.setTag(tag);
                    if (tag != null) {
                        Glide.with(UseSealActivity.this).load("").into(imageView);
                        mImgLayout.addView(view);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(UseSealActivity.this, LoadImageActivity.class);
                                intent.putExtra("path", imageView.getTag().toString().trim());
                                intent.putExtra("isUseSeal", isUseSeal);
                                startActivity(intent);
                            }
                        });
                    } else {
                        showToast("图片加载失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public String bitmapToBase64(Bitmap bitmap) {
        // JPEG at quality 100, Base64 without line wrapping; replace strips any newline that
        // remains.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapBytes = baos.toByteArray();
        String result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP).replace("\n", "");
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void uploadImage(String base64Str, Integer flag) {
        // Codes 0, 1 and 2 get their labels; any other code keeps an empty label.
        String enclosureTypeDesc = "";
        switch (flag) {
            case 0:
                enclosureTypeDesc = "环境";
                break;
            case 1:
                enclosureTypeDesc = "用印前文件";
                break;
            case 2:
                enclosureTypeDesc = "用印后文件";
                break;
        }

        Map<String, Object> info = new HashMap<>();
        info.put("file", base64Str);
        info.put("enclosureType", flag);
        info.put("enclosureTypeDesc", enclosureTypeDesc);
        // The count recorded is the one the run will reach: with usedCount 3 types 0 and 1 store
        // 4, type 2 stores 3.
        info.put("usedCount",flag==2?usedCount:usedCount + 1);
        BaseApplication.imageList.add(info);
    }

    String TAG = "UseSealActivity";

    /**
     * Set by cameraListener when the camera opens or is reconfigured, cleared when it closes;
     * startUseSeal takes photos only while it is true.
     */
    boolean isPreview;

    /**
     * Camera ids for Camera.open and for the file-camera helper.
     */
    private Integer rgbCameraFaceID = 0, rgbCameraFileID = 1;
    Camera.PreviewCallback faceCameraPreviewCallBack = new Camera.PreviewCallback(){
        @Override
        public void onPreviewFrame(byte[] nv21, Camera camera) {

        }
    };

    /**
     * Handles every face picture: it records the arrival time and cancels the timeout first, then
     * stores the JPEG as type 0 and restarts the preview on a worker.
     */
    Camera.PictureCallback pictureCallBack = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (isClose) return;
            endTime = System.currentTimeMillis();
            cancelTimer();
            // The preview is stopped before decoding and restarted on the worker with the same
            // empty callback.
            faceCamera.stopPreview();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            String base64 = bitmapToBase64(bitmap);
            uploadImage(base64, 0);//环境照片
            new Thread(new Runnable() {
                @Override
                public void run() {
                    faceCamera.setPreviewCallback(faceCameraPreviewCallBack);
                    faceCamera.startPreview();
                    try {
                        String fileName = UUID.randomUUID().toString();
                        long time = System.currentTimeMillis();
                        // In the pre-seal stage an empty marker list means the file photo was not
                        // requested yet, so it follows now.
                        if (flag == 0 && imageList.size() == 0) {
                            hideToast();
                            postTakePic();
                        }
                        // After an error face photo the error file photo is requested and the
                        // stage advanced to 22, so it is chained once.
                        if (useSealErrorPic == 11) {
                            showToast("正在保存用印异常人脸照片");
                            takeErrorFile(true);
                            showToast("正在拍摄用印异常文件照片");
                            useSealErrorPic = 22;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };

    /**
     * Null or empty input counts as granted; otherwise every permission has to be granted for
     * true.
     */
    protected boolean checkPermissions(String[] NEEDED_PERMISSIONS) {
        if (NEEDED_PERMISSIONS == null || NEEDED_PERMISSIONS.length == 0) {
            return true;
        }
        boolean allGranted = true;
        for (String neededPermission : NEEDED_PERMISSIONS) {
            allGranted &= androidx.core.content.ContextCompat.checkSelfPermission(this, neededPermission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    private Camera faceCamera;
    CameraHelper cameraHelper;
    Thread cameraThread;
    /**
     * Door polling thread from checkDoorStatus, interrupted and cleared by the exit paths.
     */
    private Thread thread;
    /**
     * Holds a "1" marker per pre-seal file photo request in the current run; pictureCallBack and
     * the timeout retry read its size and remove entries.
     */
    List<String> imageList;
    /**
     * Cleared by the seal button on each accepted tap and set again only by setEnableUI.
     */
    private boolean doSealBtnCanClick = true;

    /**
     * Called by pictureCallBack once the face photo is stored, so the pre-seal file photo follows
     * it.
     */
    final void postTakePic() {
        takeSecondPic(true);
    }

}
