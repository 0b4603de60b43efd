/*
 * Runs one seal take-out or put-in task on a seal machine. onCreate reads the task JSON from the
 * launching intent. It checks power on the main thread, then reads the machine code and the four
 * slot ids on a worker thread. After a confirmed submit, openSafeDoor sends CMD_TURN_SEAL for the
 * matching slot and doOpenDoor opens the safe door. CheckOpenDoorStatus polls until the door opens
 * or times out; openOperation then polls until it closes, resets the door and reads the slots
 * again to judge the result. Each outcome is sent as a JSON broadcast before finishing, and
 * isClose is the stop flag shared by both polling threads.
 */
package com.hl.staging.activity.open;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hl.staging.R;
import com.hl.staging.View.MyCustomTitleBar;
import com.hl.staging.View.MyDialog;
import com.hl.staging.activity.open.fragment.OpenCameraFragment;
import com.hl.staging.constant.DevicesConstant;
import com.hl.staging.constants.ErrorConstant;
import com.hl.staging.constants.OpenDoorReasonConstant;
import com.hl.staging.entity.Result;
import com.hl.staging.utils.AntiShakeUtils;
import com.hl.staging.utils.ByteUtil;
import com.hl.staging.utils.CMDHelp;
import com.hl.staging.utils.ProgressUtil;
import com.hl.staging.utils.SerialportHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class OpenDoorTaskActivity extends AppCompatActivity implements View.OnClickListener, OpenCameraFragment.OpenCameraListener, View.OnTouchListener, TextView.OnEditorActionListener {
    private static String TAG = "AddOpenDoorTaskActivity";
    
    /**
     * Text for the title bar's two tip lines. getMachinePower appends to them, and each instance
     * creates them fresh in onCreate just before that call.
     */
    private StringBuffer tips;
    private StringBuffer tips1;
    
    /**
     * Requested with request code 1 from onClick. onRequestPermissionsResult looks only at the
     * results for the first two entries.
     */
    public static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * Copied from the intent's JSON in onCreate. taskType is compared with OpenDoorReasonConstant
     * keys, and rfid is the seal id searched for in the slot list.
     */
    private String taskType;
    private String instrumentName;
    private String instrumentCode;
    private String sealName;
    private String rfid;
    private String operationBeforeRfid;
    private OpenCameraFragment openCameraFragment;
    private boolean cameraError;
    private boolean openDoorResult;
    /**
     * The running CheckOpenDoorStatus thread, or null. Worker threads write it as well as
     * lifecycle methods.
     */
    private Thread checkOpenDoorStatusThread;
    private Button submitBtn;
    private MyCustomTitleBar mTitleBar;
    private String selfInstrument;
    /**
     * Stop flag read by both polling loops and by finishPage. onDestroy sets it, and so does
     * onStop when the activity is finishing.
     */
    private boolean isClose = false;
    /**
     * Seconds from the "timeOut" preference, default 15. It is passed to CMD_OPEN_DOOR and is also
     * the wait limit for the door to open.
     */
    private Integer duration;
    private Integer faceCameraId = 0;
    private Integer fileCameraId = 1;
    private TextView sealNameView;
    private TextView optNameView;
    public static boolean isFirstPermission = true;
    private LinearLayout mainFrameContainer;
    private SharedPreferences sharedPreferences;


    /**
     * Two-character power status from getMachinePower. It stays empty when the reply is too short,
     * which lets the battery check run.
     */
    private String outSourceStatus = "";

    /**
     * Opens the door on the caller's thread, which is the UI thread when reached through the
     * confirm dialog. On success the progress stays up and the checker thread takes over; on
     * failure the progress is closed and the code and message are toasted.
     */
    private void doOpenDoor() {

        ProgressUtil.show(OpenDoorTaskActivity.this, "正在操作，请稍候");
        Result doorResult = CMDHelp.CMD_OPEN_DOOR(duration);
        if (doorResult.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
            checkOpenDoorStatusThread = new Thread(new CheckOpenDoorStatus());
            checkOpenDoorStatusThread.start();
        } else {
            ProgressUtil.dismiss();
            showToast(String.format("开门失败，失败码：%s,提示：%s", doorResult.getCode(), doorResult.getMsg()));
        }
    }


    /**
     * One-shot gate, so callbackPicture starts openOperation at most once per instance.
     */
    private boolean iCanTakePicture = true;
    /**
     * Set when the confirm dialog is accepted and cleared on cancel or a put-in refusal; while it
     * is true, onClick ignores submit taps.
     */
    private boolean isSubmit = false;


    /**
     * Compresses at JPEG quality 100 into memory and encodes with NO_WRAP, which emits no line
     * breaks, so the '\n' replace finds nothing to remove.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        String result = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP).replace("\n", "");
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void callBackCameraPreview(boolean isPreview) {
        // Clearing the flag before the click means later preview callbacks do nothing, so the
        // capture button is clicked once per set.
        if (openDoorResult) {
            openDoorResult = false;
            openCameraFragment.takePictureBtn.performClick();
        }
    }

    @Override
    public void callbackPicture(byte[] data, String path) {
        try {
            // decodeByteArray returns null for bytes it cannot decode. The exception that follows
            // from bitmapToBase64 lands in the catch, which only logs, so the fragment stays shown
            // and openOperation is not started.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            bitmapToBase64(bitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();   //回收图片所占的内存
            }

            // Dismisses and drops the fragment, so a repeated callback finds it null and skips
            // this step.
            if (openCameraFragment != null) {
                openCameraFragment.dismiss();
                openCameraFragment = null;
            }


            if (iCanTakePicture) {
                iCanTakePicture = false;
                openOperation();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cameraCancel() {
        Log.e(TAG, "cameraCancel: ");
    }

    @Override
    public void cameraError(Exception e) {
        Log.e(TAG, "cameraError: " + e.toString());
        // The error is only recorded and toasted; no door command is cancelled.
        cameraError = true;
        showToast("相机出错");
    }

    /**
     * Shows the face camera dialog, then works on a worker thread. It waits 500 ms so the
     * asynchronous show() can attach the fragment before initCamera, hides the capture and close
     * buttons, waits 3 s more, and then opens the door like doOpenDoor but without showing
     * progress.
     */
    public void takeFacePhoto() {


        openCameraFragment = new OpenCameraFragment(faceCameraId);

        openCameraFragment.setCancelable(false);
        openCameraFragment.show(getSupportFragmentManager(), "door_face");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    openCameraFragment.initCamera();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openCameraFragment.takePictureBtn.setVisibility(View.INVISIBLE);
                            openCameraFragment.closeBtn.setVisibility(View.INVISIBLE);
                        }
                    });
                    Thread.sleep(3000);

                    Result doorResult = CMDHelp.CMD_OPEN_DOOR(duration);
                    if (doorResult.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                        checkOpenDoorStatusThread = new Thread(new CheckOpenDoorStatus());
                        checkOpenDoorStatusThread.start();
                    } else {
                        ProgressUtil.dismiss();
                        showToast(String.format("开门失败，失败码：%s,提示：%s", doorResult.getCode(), doorResult.getMsg()));
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Null or empty input counts as granted. Otherwise every check is ANDed, so a single denied
     * permission returns false.
     */
    public boolean checkPermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        boolean allGranted = true;
        for (String perm : permissions) {
            allGranted &= ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // mainFrameContainer also sends its clicks here, but only the submit button's id leads to
        // any action.
        if (AntiShakeUtils.isInvalidClick(v)) {
            return;
        }

        if (v.getId() == R.id.open_door_submit_btn) {

            // While permissions are missing, the flow resumes in onRequestPermissionsResult
            // instead of here.
            if (!checkPermissions(NEEDED_PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, 1);
            } else {
                if (!isSubmit) {
                    Log.i(TAG, "onClick: " + selfInstrument + "---" + instrumentCode);
                    if (!refuseAnotherMachine()) {
                        saveOpenDoor();
                    }
                }
            }
        }
    }

    /**
     * Refuses a task for another machine: shows the toast, broadcasts the refusal, finishes and
     * returns true. selfInstrument is only set by the background thread started in onCreate, so a
     * call must come after that thread has finished and dismissed the loading progress.
     */
    private boolean refuseAnotherMachine() {
        if (!selfInstrument.equals(instrumentCode)) {
            showToast("不能在该设备操作");

            JsonObject dataObject = new JsonObject();
            dataObject.addProperty("isFinish", Boolean.TRUE);
            dataObject.addProperty("type", "openSealPickPlace");

            dataObject.addProperty("taskType", taskType);
            dataObject.addProperty("sealName", sealName);

            // Gson stores the char '0' as the string "0", so this payload matches the other
            // broadcasts.
            dataObject.addProperty("isSuccess", '0');
            dataObject.addProperty("msg", "不能在该设备操作");

            // Each exit from the activity uses this payload under action "msgReceiver": isFinish
            // true, type openSealPickPlace, the task type and seal name, isSuccess "0" or "1", and
            // a message.
            Intent intent = new Intent("msgReceiver");
            intent.putExtra("data", dataObject.toString());
            sendBroadcast(intent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_open_door_task);


        Bundle bundle = getIntent().getExtras();
        // Assumes the intent carries openDoorTaskData with all five string fields; a missing
        // bundle or field throws here, so the activity never shows.
        String json = bundle.getString("openDoorTaskData");
        JsonObject dataJson = new Gson().fromJson(json, JsonObject.class);


        taskType = dataJson.get("taskType").getAsString();
        instrumentName = dataJson.get("instrumentName").getAsString();
        instrumentCode = dataJson.get("instrumentCode").getAsString();
        sealName = dataJson.get("sealName").getAsString();
        rfid = dataJson.get("rfid").getAsString();

        // initView reads sealName, instrumentName and taskType, so they must be set before this
        // call.
        initView();

        ProgressUtil.show(OpenDoorTaskActivity.this, "加载中，请稍侯");
        mTitleBar.mGetBtnLeft().setVisibility(View.VISIBLE);
        mTitleBar.mGetBtnLeft().setText("取放印章");
        // The left title button cancels the task with isSuccess "0" and the cancel message, then
        // finishes.
        mTitleBar.mSetOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonObject dataObject = new JsonObject();
                dataObject.addProperty("isFinish", Boolean.TRUE);
                dataObject.addProperty("type", "openSealPickPlace");

                dataObject.addProperty("taskType", taskType);
                dataObject.addProperty("sealName", sealName);

                dataObject.addProperty("isSuccess", "0");
                dataObject.addProperty("msg", "取消操作");

                Intent intent = new Intent("msgReceiver");
                intent.putExtra("data", dataObject.toString());
                sendBroadcast(intent);
                finish();
            }
        });
        tips = new StringBuffer();
        tips1 = new StringBuffer();


        sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        mainFrameContainer.setOnClickListener(this);
        // The timeout is read once here, so a changed preference applies only to later launches.
        duration = sharedPreferences.getInt("timeOut", 15);
        ProgressUtil.show(OpenDoorTaskActivity.this, "加载中，请稍候");


        //首先监测机器电源
        getMachinePower();
        // The machine code and slot ids are read off the main thread, and the loading progress
        // stays up until both are done. refuseAnotherMachine relies on that ordering.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result rs = CMDHelp.CMD_GET_M_INFO();
                if (rs.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                    // The reply data becomes the machine code that onClick compares with
                    // instrumentCode.
                    selfInstrument = rs.getData().toString();
                } else {
                    //切换设备
                    CMDHelp.prot = CMDHelp.prot.equals(DevicesConstant.DeviceList.MECHINE.getDevice()) ? DevicesConstant.DeviceList.MECHINE1.getDevice() : DevicesConstant.DeviceList.MECHINE.getDevice();
                    // Asks again after CMDHelp.prot has been flipped between the MECHINE and
                    // MECHINE1 device entries.
                    rs = CMDHelp.CMD_GET_M_INFO();
                    // A failed retry leaves "null", so the submit click refuses the task.
                    selfInstrument = String.valueOf(rs.getData());
                }

                // Slot list taken before any door operation; ProgressUtil.dismiss then ends the
                // loading progress shown in onCreate.
                operationBeforeRfid = getRfid();
                ProgressUtil.dismiss();

            }
        }).start();


    }

    /**
     * Interrupts and clears the checker thread. When the timeout path calls it from that thread,
     * it interrupts itself just before breaking out. An interrupt alone does not end
     * CheckOpenDoorStatus, because its sleep catch only logs.
     */
    private void closeOpenDoorTask() {
        if (checkOpenDoorStatusThread != null) {
            checkOpenDoorStatusThread.interrupt();
            checkOpenDoorStatusThread = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        ProgressUtil.dismiss();
        // isClose makes both polling loops stop at their next pass and makes finishPage skip the
        // result dialog. onStop sets it too when finishing.
        isClose = true;
        if (checkOpenDoorStatusThread != null && !checkOpenDoorStatusThread.isInterrupted()) {
            checkOpenDoorStatusThread.interrupt();
            checkOpenDoorStatusThread = null;
        }
    }




    /**
     * Home finishes without any broadcast, and true is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: ");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only grantResults[0] and [1], which answer BLUETOOTH and BLUETOOTH_ADMIN, decide
                // the branch. Unlike onClick, this path does not consult isSubmit.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    isFirstPermission = true;
                    // The same machine-code check as onClick.
                    if (!refuseAnotherMachine()) {
                        saveOpenDoor();
                    }
                } else {
                    isFirstPermission = true;
                    Toast.makeText(this, "权限被禁用", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Binds the views and fills the seal line as "sealName(instrumentName)"; the operation line is
     * OpenDoorReasonConstant's value for taskType.
     */
    private void initView() {
        mainFrameContainer = findViewById(R.id.main_frame_container);
        submitBtn = findViewById(R.id.open_door_submit_btn);
        mTitleBar = findViewById(R.id.title_bar);
        sealNameView = findViewById(R.id.seal_name_text);
        optNameView = findViewById(R.id.opt_name);

        submitBtn.setOnClickListener(this);

        sealNameView.setText(String.format("%s(%s)",sealName,instrumentName));
        optNameView.setText(OpenDoorReasonConstant.getValueByKey(taskType));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    /**
     * Runs after a successful open command. Once a second it reads the door until it reads open,
     * then hands over to openOperation. If it still reads closed after duration seconds, it shows
     * a timeout dialog whose confirm broadcasts failure and finishes.
     */
    private class CheckOpenDoorStatus implements Runnable {


        @Override
        public void run() {
            try {
                // uptimeMillis is monotonic, so a wall-clock change cannot shorten or stretch the
                // timeout.
                long startTime = SystemClock.uptimeMillis();
                long endTime = 0;
                while (true) {
                    if (isClose) {
                        break;
                    }
                    try {
                        // An interrupt here is only logged, and the loop continues, so isClose or
                        // a door reading is what stops it.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Result doorStatusResult = CMDHelp.CMD_DOOR_STATUS();
                    endTime = SystemClock.uptimeMillis();

                    // Boolean.TRUE.equals makes the log show the closed label for null data. The
                    // cast below would throw on null into the outer catch, which ends the thread
                    // without a dialog.
                    Log.e(TAG, String.format("还未开门，门状态监测中:%s", Boolean.TRUE.equals(doorStatusResult.getData()) ? "开" : "关"));
                    if (doorStatusResult.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                        if ((boolean) doorStatusResult.getData()) {

                            //开门后进行正常操作
                            try {
                                openOperation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        } else {
                            // Elapsed seconds truncate. With duration 15, 15999 ms gives 15 and
                            // times out, while 14999 ms gives 14 and polls again; each pass takes
                            // 1 s plus the command time.
                            long actions = (endTime - startTime) / 1000;
                            float actionTime = (float) actions;
                            if (actionTime >= duration) {
                                closeOpenDoorTask();
                                ProgressUtil.dismiss();
                                // Dialogs must be built on the UI thread; the progress was already
                                // dismissed above so the dialog is not hidden behind it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyDialog.Builder builder = new MyDialog.Builder(OpenDoorTaskActivity.this);
                                        builder.setMessage("操作超时");
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                JsonObject dataObject = new JsonObject();
                                                dataObject.addProperty("isFinish", Boolean.TRUE);
                                                dataObject.addProperty("type", "openSealPickPlace");

                                                dataObject.addProperty("taskType", taskType);
                                                dataObject.addProperty("sealName", sealName);

                                                dataObject.addProperty("isSuccess", "0");
                                                dataObject.addProperty("msg", "操作超时");

                                                Intent intent = new Intent("msgReceiver");
                                                intent.putExtra("data", dataObject.toString());
                                                sendBroadcast(intent);
                                                finish();
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setNegativeButton(null, null);
                                        builder.create().show();
                                    }
                                });
                                break;
                            }
                        }
                    } else {
                        // A failed read only toasts and keeps polling. The timeout is checked only
                        // after a successful closed reading, so a run of failed reads alone never
                        // ends the loop.
                        showToast(String.format("安全门状态异常码:%s,提示:%s", doorStatusResult.getCode(), doorStatusResult.getMsg()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }



    /**
     * Reads slots 1 to 4 in order and appends each id with a trailing comma, e.g.
     * "id1,id2,id3,id4,". A slot whose read returns null data leaves an empty entry, so each
     * list position still equals its slot number.
     */
    private String getRfid() {
        String rfid = "";
        Integer rfidSearchLength = 4;
        for (int i = 1; i <= rfidSearchLength; i++) {
            //依次读取4个位置（1，2，3，4）
            Result rfidResult = CMDHelp.CMD_GET_SEAL_ID(i);

            if (rfidResult.getData() != null) {
                String rfidStr = rfidResult.getData().toString();
                rfid = rfid + rfidStr;
            }
            // The comma is appended for every slot, e.g. an empty slot 3 gives "a,b,,d,".
            // String.split drops trailing empty strings, so callers that split this list get fewer
            // than four entries when the last slots are empty, and the earlier entries keep their
            // positions.
            rfid = rfid + ",";
        }

        return rfid;
    }


    /**
     * 获取rfid存在的位置
     */
    private int getSealNumber(String rfid,String seal) {
        // Returns the 1-based position of the entry equal to seal, or -1. contains is only a
        // substring pre-check: with "A,B,C,D,", seal "B" gives 2, and seal "X" skips the split and
        // gives -1.
        int sealNumber = -1;
        if(rfid.contains(seal)){
            String[] rfids = rfid.split(",");
            for (int i = 0; i < rfids.length; i++) {
                if(rfids[i].equals(seal)){
                    sealNumber = i+1;
                    break;
                }
            }
        }
        Log.e(TAG, "getSealNumber: sealNumber=="+sealNumber);
        return sealNumber;
    }


    /**
     * Shows progress and starts a worker that is not kept in any field. Once a second it reads the
     * door until it reads closed, then resets the door and judges the result. Only isClose, an
     * interrupt or a failed reading stops it early.
     */
    private void openOperation() {
        ProgressUtil.show(OpenDoorTaskActivity.this, "操作中，请稍侯");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (isClose) {
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Unlike CheckOpenDoorStatus, an interrupt during the wait ends this
                            // polling.
                            break;
                        }
                        Result doorStatusResult = CMDHelp.CMD_DOOR_STATUS();
                        Log.e(TAG, String.format("门开后: 门状态:%s", Boolean.TRUE.equals(doorStatusResult.getData()) ? "开" : "关"));
                        if (doorStatusResult.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                            // As in the checker, null data would make this cast throw into the
                            // outer catch, ending the loop with no result.
                            if (!(boolean) doorStatusResult.getData()) {
                                //门关闭了就复位
                                if (!isClose) {
                                    // The result comes at least 3.5 s after the door reads closed:
                                    // 1.5 s before CMD_REST, 2 s before the slot read, plus 1 s
                                    // and a second CMD_REST if the first one fails.
                                    Thread.sleep(1500);
                                    Result rsR = null;
                                    rsR = CMDHelp.CMD_REST();
                                    if (!rsR.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                                        Thread.sleep(1000);
                                        rsR = CMDHelp.CMD_REST();
                                        Log.e(TAG, "run: restResult2=" + rsR.getCode());
                                    }
                                    // A failed reset is only toasted; the slots are still read and
                                    // the outcome is still reported.
                                    if (!rsR.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                                        showToast(String.format("安全门复位异常码:%s,提示:%s", rsR.getCode(), rsR.getMsg()));
                                    }
                                    Thread.sleep(2000);

                                    // endOperation posts the result dialog; the thread cleanup and
                                    // progress dismissal follow it.
                                    endOperation();
                                    closeOpenDoorTask();
                                    stopTimer();
                                    ProgressUtil.dismiss();
                                }
                                break;
                            }
                        } else {
                            // A failed status read ends this loop with only a toast; no result is
                            // broadcast on this path.
                            showToast(String.format("安全门状态异常码：%s，提示%s", doorStatusResult.getCode(), doorStatusResult.getMsg()));
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Reads the slots again and judges by substring presence of rfid. For TAKE_OUT success means
     * absent, for any other type present. For example, rfid "ABC" with list "X,ABC,,," counts as
     * success for a put-in and failure for a take-out.
     */
    private void endOperation() {
        try {
            String rfids = getRfid();
            boolean isSuccess;
            if(taskType.equals(OpenDoorReasonConstant.TAKE_OUT.getKey())) {
                isSuccess = !rfids.contains(rfid);
            }else{
                isSuccess = rfids.contains(rfid);
            }
            finishPage(isSuccess ? "1":"0");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Skipped once isClose is set, so a closing activity shows no dialog. Otherwise the dialog is
     * posted to the UI thread, because callers run on worker threads.
     */
    private void finishPage(String msg) {
        if (isClose) {
            return;
        }
        OpenDoorTaskActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressUtil.dismiss();
                showTipDialog(msg);
            }
        });



    }


    /**
     * Runs on the UI thread from the confirm dialog and reads all four slots synchronously. A
     * put-in needs a slot equal to "00000000" and the seal not already present; it then turns to
     * the first such slot. Other task types turn to the seal's own slot. Each refusal broadcasts
     * failure and finishes, and only the put-in refusals clear isConfirm and isSubmit.
     */
    private void openSafeDoor() {

        String rfids = getRfid();

        if(taskType.equals(OpenDoorReasonConstant.PUT_IN.getKey())){
            if (!rfids.contains("00000000")) {
                isConfirm = false;
                isSubmit = false;
                Toast.makeText(this, "机器内没有空余位置", Toast.LENGTH_LONG).show();

                JsonObject dataObject = new JsonObject();
                dataObject.addProperty("isFinish", Boolean.TRUE);
                dataObject.addProperty("type", "openSealPickPlace");

                dataObject.addProperty("taskType", taskType);
                dataObject.addProperty("sealName", sealName);

                dataObject.addProperty("isSuccess", "0");
                dataObject.addProperty("msg", "机器内没有空余位置");

                Intent intent = new Intent("msgReceiver");
                intent.putExtra("data", dataObject.toString());
                sendBroadcast(intent);
                finish();
            } else {
                if (rfids.contains(rfid)) {
                    isConfirm = false;
                    isSubmit = false;
                    Toast.makeText(this, "当前印章已在库", Toast.LENGTH_LONG).show();

                    JsonObject dataObject = new JsonObject();
                    dataObject.addProperty("isFinish", Boolean.TRUE);
                    dataObject.addProperty("type", "openSealPickPlace");

                    dataObject.addProperty("taskType", taskType);
                    dataObject.addProperty("sealName", sealName);

                    dataObject.addProperty("isSuccess", "0");
                    dataObject.addProperty("msg", "当前印章已在库");

                    Intent intent = new Intent("msgReceiver");
                    intent.putExtra("data", dataObject.toString());
                    sendBroadcast(intent);
                    finish();
                } else {
                    String[] rfidArr = rfids.split(",");
                    for (int i = 0; i < rfidArr.length; i++) {
                        if(rfidArr[i].equals("00000000")){
                            // The turn target is the 1-based list position of the first "00000000"
                            // entry, which is its slot number.
                            int sealNumber = i+1;
                            Result changeSealResult = CMDHelp.CMD_TURN_SEAL(sealNumber);
                            // A failed turn is only toasted, and the door is opened anyway.
                            if (!changeSealResult.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                                showToast(String.format("转章异常码：%s,提示：%s", changeSealResult.getCode(), changeSealResult.getMsg()));
                            }
                            doOpenDoor();
                            break;
                        }
                    }

                }
            }
        }else {
            // For take-out, the turn target is the 1-based position of the entry equal to rfid.
            if (rfids.contains(rfid)) {
                String[] rfidArr = rfids.split(",");
                for (int i = 0; i < rfidArr.length; i++) {
                    if(rfidArr[i].equals(rfid)){
                        int sealNumber = i+1;
                        Result changeSealResult = CMDHelp.CMD_TURN_SEAL(sealNumber);
                        if (!changeSealResult.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                            showToast(String.format("转章异常码：%s,提示：%s", changeSealResult.getCode(), changeSealResult.getMsg()));
                        }
                        doOpenDoor();
                        break;

                    }
                }

            } else {

                JsonObject dataObject = new JsonObject();
                dataObject.addProperty("isFinish", Boolean.TRUE);
                dataObject.addProperty("type", "openSealPickPlace");

                dataObject.addProperty("taskType", taskType);
                dataObject.addProperty("sealName", sealName);

                dataObject.addProperty("isSuccess", "0");
                dataObject.addProperty("msg", "当前印章不在库");

                Intent intent = new Intent("msgReceiver");
                intent.putExtra("data", dataObject.toString());
                sendBroadcast(intent);
                finish();
                Toast.makeText(this, "当前印章不在库", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Blocks a second positive tap on the same dialog; saveOpenDoor resets it each time it builds
     * a dialog.
     */
    private boolean isConfirm = false;
    private void saveOpenDoor() {
        isConfirm = false;
        MyDialog.Builder builder = new MyDialog.Builder(OpenDoorTaskActivity.this);
        builder.setMessage("确认开始维护吗");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Without this guard, a quick double tap would run openSafeDoor twice and send two
                // turn and open commands.
                if(isConfirm) return;
                isConfirm = true;

                dialog.dismiss();
                isSubmit = true;
                openSafeDoor();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing isSubmit lets the next submit tap show the dialog again.
                isSubmit = false;

            }
        });
        builder.create().show();

    }

    /**
     * The dialog text is the same for success and failure; the outcome appears only in the
     * broadcast. isSuccess carries msg, and the message text is chosen by taskType and msg:
     * TAKE_OUT with "1" sends 已取出, and any other type with "0" sends 未放入.
     */
    private void showTipDialog(String msg) {
        ProgressUtil.dismiss();
        try {
            MyDialog.Builder builder = new MyDialog.Builder(OpenDoorTaskActivity.this);
            builder.setMessage("安全门维护成功");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    JsonObject dataObject = new JsonObject();
                    dataObject.addProperty("isFinish", Boolean.TRUE);
                    dataObject.addProperty("type", "openSealPickPlace");

                    dataObject.addProperty("taskType", taskType);
                    dataObject.addProperty("sealName", sealName);

                    dataObject.addProperty("isSuccess", msg);
                    dataObject.addProperty("msg", taskType.equals(OpenDoorReasonConstant.TAKE_OUT.getKey()) ? msg.equals("0") ? "未取出" : "已取出" : msg.equals("0") ? "未放入" : "已放入");

                    Intent intent = new Intent("msgReceiver");
                    intent.putExtra("data", dataObject.toString());
                    sendBroadcast(intent);
                    finish();

                }
            });
            builder.setNegativeButton(null, null);
            builder.create().show();
        } catch (Exception e) {
            Log.e(TAG, "showTipDialog: " + e.toString());
        }

    }

    /**
     * Posts to the UI thread, so the worker threads in this class can call it directly.
     */
    private void showToast(final String msg) {
        OpenDoorTaskActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OpenDoorTaskActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Static, so shared by every instance of this activity. stopTimer cancels and clears what is
     * there and does nothing when both are null.
     */
    private static Timer timer;
    private static TimerTask mTimerTask;

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // isClose is set only when finishing, so going to the background keeps both polling loops
        // running. The interrupt below does not stop the checker thread.
        stopTimer();
        if (isFinishing()) {
            isClose = true;
        }

        if (checkOpenDoorStatusThread != null && !checkOpenDoorStatusThread.isInterrupted()) {
            checkOpenDoorStatusThread.interrupt();
            checkOpenDoorStatusThread = null;
        }
    }


    /**
     * 监测电源
     */
    private void getMachinePower() {


        // Runs on the main thread inside onCreate and blocks on at most two serial exchanges. A
        // reply counts only if it is longer than 10 characters, and characters 8 and 9 hold the
        // status field. "01" hides the first tip line; any other value shows the
        // disconnected-power tip.
        DevicesConstant.DeviceList device1 = DevicesConstant.DeviceList.POWER;

        String powerOfSMS = SerialportHelper.sendMessageAndRceieve(device1.getDevice(), device1.getValue(), CMDHelp.CMD_GET_OUT_SOURCE);
        if (powerOfSMS.length() > 10) {
            Log.i("电源检测", powerOfSMS);
            String powerStatus = powerOfSMS.substring(8, 10);
            outSourceStatus = powerStatus;
            if (!powerStatus.equals("01")) {
                tips.append("电源已断开，请连接电源后使用");
                mTitleBar.mGetTitle().setText(tips);
                mTitleBar.mGetTitle().setVisibility(View.VISIBLE);
            } else {
                mTitleBar.mGetTitle().setVisibility(View.GONE);
            }
        } else {
            mTitleBar.mGetTitle().setVisibility(View.GONE);
        }
        // The battery query runs whenever the status is not "01", including when the first reply
        // was too short.
        if (!outSourceStatus.equals("01")) {

            String batteryOfSMS = SerialportHelper.sendMessageAndRceieve(device1.getDevice(), device1.getValue(), CMDHelp.CMD_GET_BATTERY_SOURCE);
            if (batteryOfSMS.length() > 10) {
                Log.i("电池检测", batteryOfSMS);

                String powerString = batteryOfSMS.substring(8, 10);

                // The value is what ByteUtil.hexStr2decimal returns for the same two characters.
                // 20 or below shows the low-battery tip on the second title line, and anything
                // higher hides it.
                long power = ByteUtil.hexStr2decimal(powerString);
                Log.e(TAG, "run: power=" + power);
                if (power <= 20) {
                    tips1.append("电池电量不足20%");
                    mTitleBar.mGetTitle1().setText(tips1);
                    mTitleBar.mGetTitle1().setVisibility(View.VISIBLE);
                } else {
                    mTitleBar.mGetTitle1().setVisibility(View.GONE);
                }
            } else {
                mTitleBar.mGetTitle1().setVisibility(View.GONE);
            }
        }


    }


}
