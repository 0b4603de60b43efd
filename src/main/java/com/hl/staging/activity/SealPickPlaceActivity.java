/*
 * Android screen that finds a seal device over BLE by name, connects to it, and then drives a
 * step-by-step operation through buttons that send commands. onCreate reads the task JSON from the
 * intent, then either requests permissions or calls initBluetooth, which adds BluetoothFragment
 * and starts scanning. onLeScan connects to the device whose name equals instrumentCode.
 * SealGattCallback then finishes the handshake by calling setDate and bluetoothConnection, and
 * later device replies call setBtnState to enable the next step. The back arrow, onBackPressed and
 * onDestroy release the helper; only the last two set isClose.
 */
package com.hl.staging.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hl.staging.R;
import com.hl.staging.activity.fragment.BluetoothFragment;
import com.hl.staging.constant.ApiConstant;
import com.hl.staging.utils.AntiShakeUtils;
import com.hl.staging.utils.BlueToothHelper;
import com.hl.staging.utils.ByteUtil;
import com.hl.staging.utils.ProgressUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.Timer;

public class SealPickPlaceActivity extends AppCompatActivity implements BluetoothFragment.BluetoothListener, BluetoothAdapter.LeScanCallback {

    /**
     * Request code that onRequestPermissionsResult matches before calling initBluetooth.
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 1;
    final String TAG = SealPickPlaceActivity.class.getSimpleName();
    /**
     * Device matched in onLeScan; SealGattCallback reconnects to it on status 133.
     */
    BluetoothDevice chooseDevice;
    boolean retry;
    BlueToothHelper blueToothHelper;
    TextView connectStatusText;
    /**
     * Starts true; SealGattCallback runs its handshake switch on each notification while this is
     * true.
     */
    boolean isFirstConnect = true;
    /**
     * Set by onBackPressed and onDestroy; while true, setDate sends nothing and a status-8
     * disconnect shows no dialog.
     */
    boolean isClose = false;
    /**
     * 是否蓝牙连接成功
     */
    boolean isConnected = false;


    /**
     * Static, so a value set by one instance is still seen by a later instance in the same
     * process. The handshake sets it true, and onDestroy and the back arrow disconnect when it is
     * set.
     */
    static boolean isBleConnected;

    /**
     * True from the first scan result until a handshake, a searching-end reply or the 8-second
     * timeout; while true the back arrow only shows a toast.
     */
    boolean searching = false;

    /**
     * checkPermissions requires every entry to be granted before onCreate calls initBluetooth
     * directly; otherwise all of them are requested together.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{

            Manifest.permission.BLUETOOTH,

            Manifest.permission.BLUETOOTH_ADMIN,

            Manifest.permission.ACCESS_COARSE_LOCATION,

            Manifest.permission.ACCESS_FINE_LOCATION,

            Manifest.permission.ACCESS_COARSE_LOCATION,

            Manifest.permission.ACCESS_WIFI_STATE,

            Manifest.permission.CHANGE_WIFI_STATE,

            Manifest.permission.CAMERA,

            Manifest.permission.READ_PHONE_STATE,

            Manifest.permission.WRITE_EXTERNAL_STORAGE

            , Manifest.permission.READ_EXTERNAL_STORAGE

    };
    /**
     * Counts retry clicks made while not connected; after the fourth, the retry button text
     * changes.
     */
    private int clickCount = 0;
    /**
     * 蓝牙
     */
    private BluetoothFragment bluetoothFragment;
    private ImageView backView;
    /**
     * 蓝牙连接
     */
    private LinearLayout useSealContainer;
    /**
     * Name from the intent JSON that a scanned device's name must equal exactly to be connected.
     */
    private String instrumentCode;
    String sealName;
    /**
     * Copied from the intent JSON. "1" shows the pulse seek bar and sends the real seal name; "0"
     * hides the seal test step and makes the GATT callback skip state 2.
     */
    String taskType;
    private int listId;

    /**
     * 开关门操作布局
     */
    private LinearLayout doorLayout;
    private LinearLayout runOutBtn;
    private LinearLayout runInBtn;
    private LinearLayout doSealTestBtn;
    private Button endOperateBtn;
    private Button reConnectBtn;
    /**
     * 测试通讯脉冲数
     */
    Integer numberOfPulse;
    /**
     * Initial state passed to setBtnState at the end of onCreate; 0 enables only the run-out step.
     */
    private Integer operateStep = 0;


    private LinearLayout seekBarContainer;
    private SeekBar setNumberOfPulseSeekBar;
    private TextView currentPositionView;
    private Toast toast;
    /**
     * Set when run out is tapped; while true, the back arrow refuses to leave.
     */
    public boolean runOutStarted = false;



    /**
     * 蓝牙远程回调
     */
    BluetoothGattCallback gattCallBack = new SealGattCallback(this);
    /**
     * The fragment's views exist only once it starts, so connectStatusText and reConnectBtn are
     * first assigned here. setConnectFail, blueBtnClick and bluetoothConnection rely on these
     * fields having been set.
     */
    private final FragmentManager.FragmentLifecycleCallbacks mFragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentStarted(
                FragmentManager fragmentManager, Fragment f) {
            super.onFragmentStarted(fragmentManager, f);

            if (f.getClass().getSimpleName().equals("BluetoothFragment")) {
                connectStatusText = bluetoothFragment.requireView().findViewById(R.id.connect_status);
                reConnectBtn = bluetoothFragment.requireView().findViewById(R.id.re_connect);
                TextView sealNameText = bluetoothFragment.requireView().findViewById(R.id.seal_name_text);
                reConnectBtn.setVisibility(View.GONE);
                connectStatusText.setText("搜索中");
                sealNameText.setText(sealName);
                setConnectFail();

            }

        }
    };

    /**
     * Order: the fragment is added and its callbacks registered before scanning, so the status
     * views get assigned when the fragment starts.
     */
    @SuppressLint("MissingPermission")
    private void initBluetooth() {
        if (blueToothHelper != null)
            blueToothHelper = null;
        bluetoothFragment = new BluetoothFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.useSealContainer, bluetoothFragment).commit();
        // Registered recursively (true); unregistered by the back arrow, onBackPressed and
        // onDestroy.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(mFragmentLifecycleCallbacks, true);
        blueToothHelper = new BlueToothHelper(gattCallBack, this);
        blueToothHelper.init();
        // If Bluetooth is off, the system enable prompt is started and the check is repeated once
        // after 2 seconds. If it is still off then, no scan starts until the retry button is used.
        if (!blueToothHelper.checkBluetooth()) {
            Intent enabler = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            this.startActivityForResult(enabler, 0);
            new Handler().postDelayed(() -> {
                if (blueToothHelper.checkBluetooth())
                    scanDevices();
            }, 2000);


        } else {
            scanDevices();
        }

    }

    @SuppressLint("MissingPermission")
    private void scanDevices() {
        // Starts a scan only if none is running. Bonded devices are only logged, never connected
        // to.
        if (!blueToothHelper.isScan()) {
            blueToothHelper.scan();
        }

        if (blueToothHelper != null) {
            Set<BluetoothDevice> bond = blueToothHelper.getBondedDevices();
            if (bond.size() > 0) {
                for (BluetoothDevice dev : bond) {
                    Log.i("UseSealActivity", "蓝牙已绑定设备名:" + dev.getName() + "--address:" + dev.getAddress());
                }
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_door_fragment_new);
        backView = findViewById(R.id.arrow_img);
        useSealContainer = findViewById(R.id.useSealContainer);
        doorLayout = findViewById(R.id.door_layout);


        // The intent must carry extras, and openSealPickPlaceData must hold JSON with
        // instrumentCode, sealName, taskType and numberOfPulse. A missing key makes json.get
        // return null, and the getAs call then throws.
        listId = getIntent().getExtras().getInt("listId");

        retry = false;
        Bundle extras = getIntent().getExtras();
        String openSealPickPlaceData = extras.getString("openSealPickPlaceData");
        JsonObject json = new Gson().fromJson(openSealPickPlaceData, JsonObject.class);
        instrumentCode = json.get("instrumentCode").getAsString();
        sealName = json.get("sealName").getAsString();
        taskType = json.get("taskType").getAsString();
        numberOfPulse = json.get("numberOfPulse").getAsInt();

        if (!checkPermissions()) {
            ActivityCompat.requestPermissions(this,
                    NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
        } else {
            initBluetooth();
        }

        backView.setOnClickListener((v) -> {
            if (AntiShakeUtils.isInvalidClick(v)) {
                return;
            }
            // Leaving is blocked while scanning (searching) and after run out was pressed
            // (runOutStarted), so the device is not left mid-operation.
            if (searching) {
                showToast("正在搜索蓝牙，请稍等...");
                return;
            } else {
                if (runOutStarted) {
                    showToast("请继续接下来操作！");
                    return;
                }

                // Before leaving, the helper is disconnected and closed if either connection flag
                // is set; otherwise a running scan is cancelled. The reference is then dropped.
                if (blueToothHelper != null) {

                    // 蓝牙已连接
                    if (isBleConnected) {
                        blueToothHelper.disConnect();
                        blueToothHelper.close();
                    }

                    if (isConnected) {

                        blueToothHelper.setNotify();
                        blueToothHelper.disConnect(); // 断开连接
                        blueToothHelper.close(); // 释放资源
                    } else {

                        try {
                            if (blueToothHelper.isScan())
                                blueToothHelper.cancelScan();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    blueToothHelper = null;


                }

                getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(mFragmentLifecycleCallbacks);
                this.finish();

            }
        });


        runOutBtn = findViewById(R.id.run_out);
        runInBtn = findViewById(R.id.run_in);
        doSealTestBtn = findViewById(R.id.do_seal_test);
        endOperateBtn = findViewById(R.id.end_operate);
        seekBarContainer = findViewById(R.id.seek_bar_container);
        CheckBox needCheckBox = findViewById(R.id.need_checkbox);
        setNumberOfPulseSeekBar = findViewById(R.id.set_position_seek_bar);
        // The progress is set before the listener below is attached, so the intent's value stays
        // unrounded until the user drags.
        setNumberOfPulseSeekBar.setProgress(numberOfPulse);
        currentPositionView = findViewById(R.id.current_position);
        currentPositionView.setText("当前用印步数为" + numberOfPulse);

        // The checkbox only shows or hides the seek bar and its label; numberOfPulse is not
        // changed.
        needCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.i("isChecked", String.valueOf(isChecked));
            setNumberOfPulseSeekBar.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            currentPositionView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        // Progress is cut to a multiple of 10, which is stored and shown. Example: progress 257
        // gives 25, then 250 stored and displayed.
        setNumberOfPulseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            /**
             * 触发操作，拖动
             */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress当前拖动的值，就是seekbar的value
                numberOfPulse = (int) Math.floor(progress / 10);
                numberOfPulse = 10 * numberOfPulse;

                Log.i("progress", String.valueOf(numberOfPulse));
                currentPositionView.setText("当前用印步数为" + numberOfPulse);
                // Any change re-enables only the seal test step (state 2) and disables the end
                // button, so a new value must be tested again before ending.
                setBtnState(2);

            }

            /**
             * 滑动开始
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            /**
             * 滑动结束
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        // With taskType "0" the seal test step is hidden, matching the GATT callback, which skips
        // state 2 for that type.
        if ("0".equals(taskType)) {
            doSealTestBtn.setVisibility(View.GONE);
        } else {
            doSealTestBtn.setVisibility(View.VISIBLE);

        }
        /**
         * 停止推出回话
         */
        runOutBtn.setOnClickListener((v) -> {
            // Set before sending, so the back arrow is blocked from this tap on.
            runOutStarted = true;

            String openStr = ApiConstant.BLE_PUT_SEAL;
            blueToothHelper.sendMessage(openStr);
        });

        /**
         * 停止推进回话
         */
        runInBtn.setOnClickListener((v) -> {
            String sealStr = ApiConstant.BLE_REPOSITION;
            blueToothHelper.sendMessage(sealStr);
        });

        /**
         * 用印测试
         */
        doSealTestBtn.setOnClickListener((v) -> {

            // The stored value, the one shown, is encoded. Example: 250 gives hex "fa".
            //10进制转16进制
            Log.i(TAG, "numberOfPulse1-----------: " + numberOfPulse);
            String sixteen = Integer.toHexString(numberOfPulse);
            Log.i(TAG, "sixteen-----------: " + sixteen);
            //补全4位
            StringBuilder progressHex = new StringBuilder(sixteen);
            // Left-pads to four hex digits, for example "fa" becomes "00fa"; a longer hex string
            // is not cut.
            for (int i = progressHex.length(); i < 4; i++) {
                progressHex.insert(0, "0");
            }
            Log.i(TAG, "progressHex1-----------: " + progressHex);
            // The command is SET_SEAL_POSITION, then the four digits, then "FF".
            String sealStr = ApiConstant.SET_SEAL_POSITION + progressHex + "FF";
            blueToothHelper.sendMessage(sealStr);
            Log.i("步进值", sealStr);

            // One second later PulseTimerTask sends BLE_USE_SEAL from the Timer's thread; each tap
            // creates a new Timer.
            PulseTimerTask task = new PulseTimerTask(this);
            Timer timer = new Timer();
            timer.schedule(task, 1000);

        });


        /**
         * 结束操作
         */
        endOperateBtn.setOnClickListener((v) -> {

            // The GATT callback dismisses this progress dialog when the finishing reply arrives.
            ProgressUtil.show(this, "正在配置，请稍候");

            // Only taskType "1" sends the stored seal name; any other type sends a fixed name
            // instead.
            if ("1".equals(taskType)) {
                setSealName(sealName);
            } else {
                setSealName("无印章");
            }

        });

        setBtnState(operateStep);


    }

    /**
     * 设置按钮状态
     *
     * @param i
     */
    final void setBtnState(Integer i) {
        Log.i(TAG, "setBtnState=========: ");
        // Posted to the UI thread because the GATT callback calls this method from a worker
        // thread. Every call first disables all three step layouts and the end button and hides
        // the seek bar, then enables one control: 0 run out, 1 run in, 2 seal test, 3 end button.
        // The seek bar shows in states 2 and 3 only for taskType "1"; any other value leaves
        // everything disabled.
        runOnUiThread(() -> {

            setLayoutState(runOutBtn);
            setLayoutState(runInBtn);
            setLayoutState(doSealTestBtn);
            setButtonState(endOperateBtn, false);
            seekBarContainer.setVisibility(View.GONE);
            switch (i) {
                case 0:
                    setLayoutStateChecked(runOutBtn);
                    break;
                case 1:
                    setLayoutStateChecked(runInBtn);

                    break;
                case 2:
                    setLayoutStateChecked(doSealTestBtn);

                    /**
                     * 判断是否可以设置脉冲数
                     */
                    if ("1".equals(taskType)) {
                        seekBarContainer.setVisibility(View.VISIBLE);

                    }

                    break;
                case 3:
                    setButtonState(endOperateBtn, true);
                    if ("1".equals(taskType)) {
                        seekBarContainer.setVisibility(View.VISIBLE);

                    }

                    break;
            }
        });

    }

    private void setButtonState(Button button, boolean state) {
        button.setEnabled(state);
        // Enabled buttons are tinted orange and disabled ones grey.
        int cardViewBgColor = getResources().getColor(state ? R.color.orange : R.color.grey);
        button.getBackground().setTint(cardViewBgColor);

    }

    /**
     * No pending timeout is ever cancelled, so repeated retries leave several timeouts waiting,
     * and each one checks isConnected when it fires.
     */
    private void setConnectFail() {
        // After 8000 ms, if still not connected, show the retry button and clear searching so the
        // back arrow works again.
        new Handler().postDelayed(() -> {
            runOnUiThread(() -> {
                if (!isConnected) {
                    searching = false;
                    reConnectBtn.setVisibility(View.VISIBLE);
                    connectStatusText.setText("连接失败，请重试");
                }
            });

        }, 8000);
    }


    @SuppressLint("MissingPermission")
    @Override
    public void blueBtnClick() {
        // Retry handler from BluetoothFragment; it does nothing once connected. Each click resets
        // the status and arms another 8-second timeout. If Bluetooth is off, the enable prompt
        // starts and scanning is attempted at once, without waiting.
        if (!isConnected) {
            clickCount++;

            if (blueToothHelper != null) {
                runOnUiThread(() -> {
                    connectStatusText.setText("搜索中");
                    reConnectBtn.setVisibility(View.GONE);
                    setConnectFail();
                });

                if (!blueToothHelper.checkBluetooth()) {
                    Intent enabler = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    this.startActivityForResult(enabler, 0);
                    scanDevices();
                } else {
                    scanDevices();
                    if (clickCount > 3) {
                        runOnUiThread(() -> {
                            reConnectBtn.setText("请返回重新连接");
                            setConnectFail();
                        });
                    }
                }
            }
        }

    }

    final void setDate() {
        // Formats now as yyyy-MM-dd-HH-mm-ss and splits on "-". Each field is parsed to an int
        // (minute "05" gives 5) and turned into hex by decimal2fitHex. The result is wrapped in
        // SET_DATE and "FF".
        SimpleDateFormat format_time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String time = format_time.format(new Date());
        String[] strs = time.split("-");
        StringBuilder str = new StringBuilder();
        for (String string : strs) {
            str.append(ByteUtil.decimal2fitHex(Integer.parseInt(string)));
        }
        String sealTimeStr = ApiConstant.SET_DATE;
        String flagBit = "FF";
        String stopCloseStr = sealTimeStr + str + flagBit;
        Log.i("发送设置时间消息", sealTimeStr + str + flagBit);
        if (!isClose) {
            blueToothHelper.sendMessage(stopCloseStr);
        }
    }

    @SuppressLint("MissingPermission")
    public void bluetoothConnection() {
        // The status text is set to success before isConnected is checked. The GATT callback sets
        // isConnected first, so normally the search layout is swapped for the door layout;
        // otherwise scanning restarts if no scan is running.
        runOnUiThread(() -> {
            connectStatusText.setText("连接成功");
            if (isConnected) {
                useSealContainer.setVisibility(View.GONE);
                doorLayout.setVisibility(View.VISIBLE);
            } else {
                if (blueToothHelper != null && !blueToothHelper.isScan()) {
                    runOnUiThread(() -> {
                        connectStatusText.setText("搜索中");
                        reConnectBtn.setVisibility(View.GONE);
                        setConnectFail();
                    });


                    if (!blueToothHelper.checkBluetooth()) {
                        Intent enabler = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                        this.startActivityForResult(enabler, 0);

                    }
                    scanDevices();
                }
            }

            reConnectBtn.setVisibility(View.GONE);
        });

    }

    /**
     * Disabled step look, applied to all three steps before setBtnState enables one of them.
     */
    private void setLayoutState(LinearLayout linearLayout) {
        linearLayout.setEnabled(false);
        linearLayout.setBackgroundResource(R.drawable.button_shape_new);

    }

    /**
     * Enabled step look for the one step that setBtnState selects.
     */
    private void setLayoutStateChecked(LinearLayout linearLayout) {
        linearLayout.setEnabled(true);
        linearLayout.setBackgroundResource(R.drawable.button_shape_layout_new);

    }

    private void setSealName(String sealName) {
        try {
            // GB2312 encodes each Chinese character as two bytes. The length field is 2 plus the
            // byte count plus 1, so a three-character name gives 6 bytes and len 9. Every "04" in
            // the SET_SEAL_NAME template is replaced by that length in hex.
            byte[] bytes = sealName.getBytes("GB2312");
            int len = 2 + bytes.length + 1;
            String sealCommand = ApiConstant.SET_SEAL_NAME.replace("04", ByteUtil.decimal2fitHex(len));
            String sealName1 = ByteUtil.bytes2HexStr(bytes);
            String stopCloseStr = sealCommand + sealName1 + "FF";
            Log.i("发送设置印章名称消息", stopCloseStr);
            blueToothHelper.sendMessage(stopCloseStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    protected boolean checkPermissions() {
        // An empty list counts as granted; otherwise one denied permission makes the result false.
        if (NEEDED_PERMISSIONS.length == 0) {
            return true;
        }
        boolean allGranted = true;
        for (String neededPermission : NEEDED_PERMISSIONS) {
            allGranted &= ContextCompat.checkSelfPermission(this, neededPermission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    @Override
    public void onBackPressed() {
        // super runs first. The cleanup after it mirrors the back arrow but has no isBleConnected
        // branch.
        super.onBackPressed();
        isClose = true;


        if (blueToothHelper != null) {

            if (isConnected) {
                blueToothHelper.setNotify();
                blueToothHelper.disConnect(); // 断开连接
                blueToothHelper.close(); // 释放资源
            } else {
                if (blueToothHelper.isScan())
                    blueToothHelper.cancelScan();
            }
            blueToothHelper = null;

        }

        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(mFragmentLifecycleCallbacks);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart------------: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting isClose stops setDate writes and the disconnect dialog for any GATT callbacks
        // that arrive late.
        isClose = true;

        if (blueToothHelper != null) {
            Log.i(TAG, "onDestroy----------------: " + isBleConnected);
            if (isBleConnected) {
                blueToothHelper.disConnect();
                blueToothHelper.close();
            }

            if (isConnected) {
                blueToothHelper.setNotify();
                blueToothHelper.disConnect(); // 断开连接
                blueToothHelper.close(); // 释放资源
            } else {
                try {
                    if (blueToothHelper.isScan())
                        blueToothHelper.cancelScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            blueToothHelper = null;

        }

        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(mFragmentLifecycleCallbacks);
    }

    /**
     * The back key is reported as not handled and is not passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false; //默认返回 false
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Every scan result sets searching, even if its name does not match. Only a non-null name
     * equal to instrumentCode connects; the scan is then cancelled.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        searching = true;
        Log.i(TAG, "onLeScan: " + instrumentCode + "可配对设备:" + device.getName() + "--address:" + device.getAddress() + "    sealInstrumentNumber:" + instrumentCode);
        if (device.getName() != null && device.getName().equals(instrumentCode)) {
            chooseDevice = device;
            blueToothHelper.connect(device, this);
            blueToothHelper.cancelScan();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For this request code initBluetooth runs without examining grantResults; any other
        // request code shows a refusal toast.
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            initBluetooth();

        } else {
            showToast("拒绝许可");
        }
    }

    /**
     * Cancels the previous toast so only the latest message shows. Posting to the UI thread lets
     * callers on other threads use it.
     */
    private void showToast(String msg) {
        runOnUiThread(() -> {
            if (toast != null) {
                toast.cancel();
            }

            toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            toast.show();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();


    }
}
