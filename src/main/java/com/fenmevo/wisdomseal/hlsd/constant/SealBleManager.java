/*
 * Drives a Bluetooth LE seal device through a single shared manager. startConnect builds a
 * BluetoothHelper around gattCallback and this scan callback, turns Bluetooth on if needed, and
 * scans; onLeScan connects to the device whose name equals RequestConfiger.macAddress. Each
 * command method clears lastResponse, sends a hex command and polls every 100 ms until
 * onCharacteristicChanged stores a reply, then compares it with fixed hex strings. The first
 * notification after a scan marks the link as connected and calls onConnect(true). init or connect
 * must run first so bleConnection exists, and the waiting methods block the calling thread until a
 * reply arrives.
 */
package com.fenmevo.wisdomseal.hlsd.constant;

import com.fenmevo.wisdomseal.data.RequestConfiger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenmevo.wisdomseal.ble.constant.util.BluetoothHelper;
import com.fenmevo.wisdomseal.ble.constant.util.HexUtil;

import logging.Logger;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SealBleManager implements BluetoothAdapter.LeScanCallback {

    /**
     * Created lazily by getInstance and kept after close, which only releases bleConnection.
     */
    public static SealBleManager instance;
    public ScanListener scanListener;

    /**
     * Reset to false by startScan and set to true by the first notification received.
     */
    private boolean connected;

    private BluetoothHelper bleConnection;
    private BluetoothDevice device;
    private ConnectListener connectListener;

    /**
     * The code picked by the last setQrCode call, which isQrCodeMatch compares against.
     */
    private String qrCode;

    /**
     * Allows one automatic reconnect after status 133; only startConnect clears it again.
     */
    private boolean reconnecting;
    private Context context;
    private Timer connectTimer;//连接定时器

    private String tag = "PortableHelper";


    /**
     * 蓝牙收到的消息
     */
    private volatile String lastResponse;

    public ScanListener getScanListener() {
        return scanListener;
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    /**
     * 扫描回调
     */
    public interface ScanListener {

        void onScanBlues(String device);
    }

    //连接回调
    public interface ConnectListener {
        //连接成功
        void onConnect(boolean connect);

        //断开
        void onDisConnect(boolean connect);

        void onDeviceClosed(boolean closed);

        void onNotFoundDevice(boolean connect);


        //震动回调
        void onVibration(boolean vibration);
    }


    /**
     * setQrCode sends the device only the chosen index into this table and keeps the string at
     * that index locally, so the order of the entries matters; with 100 entries the index ranges
     * from 0 to 99.
     */
    private String[] qrCodes = new String[]{
            "EU2KeusD", "DbcSav1g", "eT3GztPn", "Mkjcv44o", "7ph7rKov",
            "Xm3K_eJM", "DtxzkGhG", "f4ZsxnlF", "8fxDJQ-e", "aotlwicb",
            "WzEFvNy-", "B9DVFavd", "vtuqEpHE", "vIo_ZvqV", "MK3_-BgK",
            "XHYzMeyD", "P9EMOrFI", "10QLoYdi", "ccpLrYuz", "ReSZIhO0",
            "-oZfEoH8", "9Ef9yKjl", "j6QLJ-35", "G477DNcA", "10g4-aYH",
            "JtkltWgC", "jmJt7BqH", "CyvSkdf6", "qa-CJBvx", "K4ViGUoF",
            "slQEe4Kk", "fPt6r71F", "QDhzqmZy", "ickQVLO3", "Ur9Oi1pk",
            "o4ZrhDu2", "X_7hpk7t", "E5T26cnJ", "_UpW9GSV", "QCCFGqIg",
            "VwOtoFtZ", "BO8iOo2I", "epoEG1h4", "coIGB86s", "nwttY3e7",
            "9RratrGz", "v06RJPdz", "xpLlWWKX", "av1H8sMb", "is8iH5dS",
            "0FkzUqEz", "hcZkvW7-", "u0-CSOO1", "EUHa3pkz", "0QgjUTaM",
            "uRfQ-SF4", "0VUYlQLm", "7gxoyHk8", "X0oBS5J2", "VhprQg-S",
            "V5BGvZ07", "h_E3kIbh", "c2_ZkQ_C", "__r4Bny3", "nKSpw1Fv",
            "ajVj8UAX", "HHMck9an", "GZxBUFbu", "sywtz2fW", "d5cPFd7t",
            "mQ7iO8l2", "NKYdWhlc", "-FB5X0AD", "Ax62oHOS", "P_0vmQez",
            "YgsXpS_W", "AsPeosYt", "dybAgpIE", "yI44UB4Z", "cUYlNTpX",
            "ocSJ8mmi", "ZXNFJO8j", "kEM-STTS", "ts3XafGK", "mpKXHzth",
            "EJFxob-n", "8ipAjoMi", "NGnGXCYT", "aRMVjv9X", "61hyAugp",
            "GkcHzniy", "iH-0oSJl", "vwJK3NGl", "vM6NwECt", "Y2D0G5jz",
            "yfeJuqeK", "RcAsuJtX", "38FDtXx2", "41OCHSkK", "JiBHmLlu"};


    /**
     * One map shared by several methods, which clear it on entry, so a map returned earlier
     * changes on the next call.
     */
    private Map result = new HashMap();

    private final SecureRandom secureRandom = new SecureRandom();


    /**
     * Handed to each new BluetoothHelper in startConnect; its callbacks feed connection state and
     * replies back into this manager.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // A successful connection goes on to service discovery. A clean disconnect closes the
            // GATT and reports onDisConnect(true) followed by onConnect(false), so connectListener
            // must already be set.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) { //断开
                    gatt.close();
                    connectListener.onDisConnect(true);
                    connectListener.onConnect(false);
                }
            } else if (status == 8) {//断开
                // Status 8 is only acted on when the new state is disconnected, and is then
                // handled like a clean disconnect plus a log entry.
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt.close();
                    connectListener.onDisConnect(true);
                    connectListener.onConnect(false);
                    Logger.log("蓝牙断开连接," + status);
                }
            } else {
                // Any other status tears the GATT down. Only status 133 retries, once, because
                // reconnecting stays true until startConnect runs again.
                gatt.disconnect();
                gatt.close();
                Logger.log(gatt.getDevice().getName());
                if (status == 133) {
                    if (!reconnecting) {
                        reconnecting = true;
                        bleConnection.connect(device, context);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // 服务发现后延迟1秒，对已连接设备的特征(Characteristic)开启通知功能。
            final Timer timer = new Timer();
            // The task cancels its own timer first, so the timer's thread ends after this single
            // run.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    //用来监听接收到下位机所发出的特征数据
                    bleConnection.setNotificationEnabled(true);
                }
            };
            timer.schedule(task, 1000);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        //接收下位机发送的通知
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            String ret = HexUtil.toHexString(characteristic.getValue());
            Log.i("接收到下位机通知", ret + "---" + System.currentTimeMillis());
            // Because startScan resets connected, the first notification after each scan is taken
            // as proof of a working link. It reports onConnect(true) and stops connectTimer.
            if (!connected) {
                connected = true;
                connectListener.onConnect(true);
                if (connectTimer != null) {
                    connectTimer.cancel();
                    connectTimer = null;
                }
            }

            // This value is never stored, so a command waiting in a polling loop keeps waiting
            // past it.
            if (!"EEEE03EEED".equals(ret))
                lastResponse = ret;
            // The vibration notice is also stored in lastResponse, so a command that is waiting at
            // that moment can receive it as its reply.
            if ("EEEE040C0109".equals(ret)) {
                connectListener.onVibration(true);
            }
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) { //接收数据成功,可以读取 characteristic.getValue() 中的内容
                Log.i("收到的数据", characteristic.getValue().toString());

            } else {
                Log.d("error", "接收数据失败-->" + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    /**
     * 获取Manager实例对象(单例)
     */
    public static SealBleManager getInstance() {
        // Creates the instance on the first call; every later call returns the same object.
        if (instance == null)
            instance = new SealBleManager();
        return instance;
    }

    public void close() {
        // Cancels the scan timeout first, so a pending not-found report cannot fire after closing.
        stopTimer();
        if (bleConnection != null) {

            Logger.log("==========HLSD close=========");
            bleConnection.setNotificationEnabled(false);
            bleConnection.disconnect();
            bleConnection.stopScan();
            bleConnection.close();
        }
        // After this, methods that call bleConnection directly throw NullPointerException until
        // startConnect builds a new helper.
        bleConnection = null;
    }

    /**
     * 初始化连接
     *
     * @param context
     * @param connectListener
     */
    public void connect(Context context, ConnectListener connectListener) {
        init(context, connectListener);
    }

    /**
     * 扫描超时处理
     */
    TimerTask scanTask;//扫描定时器
    Timer scanTimer;//扫描定时器

    /**
     * Cancelling scanTask and scanTimer stops the 12 s timeout, so onNotFoundDevice is not
     * reported.
     */
    private void stopTimer() {
        Logger.log("============stopTimer==========");
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    private void stopScan(){
        if (bleConnection != null) {
            bleConnection.stopScan();
        }
    }

    private void waitForResponse() {
        // Returns once onCharacteristicChanged has stored a reply, checking every 100 ms. An
        // interrupt is logged and ends the wait with the interrupt status restored.
        while (lastResponse == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
        }
    }


    private void sendCommand(String command) {
        // Clearing before sending ensures the next reply seen belongs to this command; if no
        // helper exists nothing is sent and nothing clears the null.
        lastResponse = null;
        if (bleConnection != null) {
            bleConnection.sendCommand(command);
        }
    }

    /**
     * Either of the two reply codes counts as success. If waitForResponse ends on an interrupt,
     * lastResponse is still null and the result is false.
     */
    public boolean extendSeal() {
        Logger.log("==========伸出章膜======");
        result.clear();
        lastResponse = null;
        bleConnection.sendCommand(BleConstant.BLE_PUT_SEAL.getValue());
        waitForResponse();
        Logger.log("伸出章膜回调=" + lastResponse);
        return "EEEE0504010101".equals(lastResponse)
                || "EEEE0504010000".equals(lastResponse);

    }

    /**
     * Formats the current time as year, month, day, hour, minute and second, converts each field
     * with intToHex and joins them between the SET_DATE prefix and "FF". It does not wait for a
     * reply: after a 100 ms pause it returns the shared result map.
     */
    public Map setDate() {
        result.clear();
        this.lastResponse = null;

        String date = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
        String[] dates = date.split("-");
        String data = "";
        for (int i = 0; i < dates.length; i++)
            data += HexUtil.intToHex(Integer.valueOf(dates[i]));

        BleConstant bleConstant = BleConstant.SET_DATE;
        Log.i("发送设置时间消息", bleConstant.getValue() + data + "FF");
        sendCommand(bleConstant.getValue() + data + "FF");

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }


    public boolean sendSeal(String sealData) {
        result.clear();
        this.lastResponse = null;
        bleConnection.sendCommand(sealData);
        // Unlike waitForResponse, this loop logs an interrupt and keeps polling, so it returns
        // only once a reply has arrived.
        while (this.lastResponse == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.e(tag, "doSeal:" + this.lastResponse);
        // Both reply codes count as a successful seal; any other reply gives false.
        return this.lastResponse.equals("EEEE0501000105")
                || this.lastResponse.equals("EEEE0501000004");
    }

    /**
     * Same send-and-poll pattern as sendSeal, using the fixed BLE_USE_SEAL command.
     */
    public boolean useSeal() {
        Logger.log("==========用印======");
        result.clear();
        this.lastResponse = null;
        bleConnection.sendCommand(BleConstant.BLE_USE_SEAL.getValue());
        while (this.lastResponse == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.e(tag, "doSeal:" + this.lastResponse);
        return this.lastResponse.equals("EEEE0501000105")
                || this.lastResponse.equals("EEEE0501000004");
    }

    /**
     * Does not clear result; either of two reply codes counts as success.
     */
    public boolean repositionSeal() {
        Logger.log("==========印章归位======");
        this.lastResponse = null;
        bleConnection.sendCommand(BleConstant.BLE_REPOSITION.getValue());
        while (this.lastResponse == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return "EEEE0505000101".equals(this.lastResponse)
                || "EEEE0505000000".equals(this.lastResponse);
    }

    public boolean setSealName(String name) {
        this.lastResponse = null;
        try {
            byte[] data = name.getBytes("GB2312");
            // Length field is the GB2312 byte count plus 3. For example, a 4-character Chinese name
            // gives 11, passed to intToHex.
            String length = HexUtil.intToHex(data.length + 3);
            String hex = HexUtil.toHexString(data);
            Log.i("印章名称", hex);
            BleConstant bleConstant = BleConstant.SET_SEAL_NAME;
            Log.i("发送设置印章名称消息", bleConstant.getValue().replace("04", length) + hex + "FF");
            // String.replace swaps every "04" in the template for the length, not only the first
            // one.
            bleConnection.sendCommand(bleConstant.getValue().replace("04", length) + hex + "FF");
            while (this.lastResponse == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Only this single reply code counts as success. An encoding failure returns false
            // without sending anything.
            if (this.lastResponse.equals("EEEE040E000A")) {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        return false;
    }

    public Map setQrCode() {
        Logger.log("===========setQrCode================");
        result.clear();
        this.lastResponse = null;
        // SecureRandom picks an index in [0, qrCodes.length). Only the index, converted with
        // intToHex, goes into the command; the matching string stays in qrCode for isQrCodeMatch.
        int random = secureRandom.nextInt(qrCodes.length);
        qrCode = qrCodes[random];
        String data = BleConstant.BLE_CHECK_QR_CODE.getValue() + HexUtil.intToHex(random) + "FF";
        bleConnection.sendCommand(data);

        while (this.lastResponse == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Either reply code counts as success, and only then does the map carry the qrCode entry.
        if (this.lastResponse.equals("EEEE040D0009") || this.lastResponse.equals("EEEE050801000C")) {
            result.put("success", true);
            result.put("message", "setQrCode成功");
            result.put("qrCode", qrCode);
            Logger.log("===========setQrCode成功================");
        } else {
            result.put("success", false);
            result.put("message", "失败");
            Logger.log("===========setQrCode失败================失败");
        }
        return result;
    }

    /**
     * 连接
     *
     * @param ctx
     * @param scan_connectListener
     */
    public void init(Context ctx, ConnectListener scan_connectListener) {
        // The context is kept for starting the enable-Bluetooth activity and for connecting;
        // startConnect replaces any existing helper.
        context = ctx;
        this.connectListener = scan_connectListener;
        startConnect();
    }

    public void init(Context ctx, ConnectListener scan_connectListener, ScanListener scanListener) {
        context = ctx;
        this.connectListener = scan_connectListener;
        // A null scanListener leaves the previously set listener in place.
        if (scanListener != null) {
            setScanListener(scanListener);
        }
        startConnect();
    }


    public void startConnect() {
        // Builds a new helper on every call. The enable-polling timer below compares against this
        // reference to notice when it has been replaced.
        bleConnection = new BluetoothHelper(gattCallback, this);
        bleConnection.init();
        reconnecting = false;
        // Bluetooth is currently turned off
        if (!bleConnection.isBluetoothEnabled()) {

            // 打开系统蓝牙
            Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Opens the system prompt that asks the user to turn Bluetooth on.
            context.startActivity(i);

            // Checks every 2 s until the user turns Bluetooth on, or the helper is closed or
            // replaced, then cancels itself. This path starts the scan directly, so no 12 s
            // timeout is armed.
            final Timer timer = new Timer();
            final BluetoothHelper helper = bleConnection;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (bleConnection != helper) {
                        timer.cancel();
                        return;
                    }
                    if (helper.isBluetoothEnabled()) {//打开蓝牙
                        //进行扫描
                        timer.cancel();
                        // Start scanning for BLE devices
                        if (!helper.isScanning()) {
                            helper.startScan();
                        }
                    }
                }
            }, 0, 2000);
        } else {
            // When Bluetooth is already on, startScan is used, which also arms the 12 s not-found
            // timeout.
            if (!bleConnection.isScanning()) {
                startScan();
            }

        }
    }


    /**
     * The argument must not be null because equals is called on it; it is compared with the code
     * stored by the last setQrCode.
     */
    public boolean isQrCodeMatch(String qrCode) {
        return (qrCode.equals(this.qrCode) || qrCode == this.qrCode);
    }

    public void startScan() {
        if (!bleConnection.isScanning()) {
            Logger.log("====================onScan===============");
            // Resetting connected and device lets the timeout and the first-notification check
            // below apply to this scan only.
            connected = false;
            device = null;
            bleConnection.startScan();

            //开启定时器，12秒后没搜索到主动回调超时
            scanTask = new TimerTask() {
                @Override
                public void run() {
                    // Reports onNotFoundDevice only if no matching device was assigned within 12
                    // s; the task runs once and stopTimer can cancel it earlier.
                    if (SealBleManager.this.device == null) {
                        Logger.log("未找到设备");
                        if (connectListener != null) {
                            connectListener.onNotFoundDevice(true);
                        }
                    }
                }
            };
            scanTimer = new Timer();
            scanTimer.schedule(scanTask, 12000);
        }
    }


    // 扫描到附近蓝牙操作
    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
        //这里要做的就是 若搜到的蓝牙设备名为RequestConfiger.macAddress的蓝牙,则结束搜索并获取其对应的device,建立服务链接
        if (bluetoothDevice.getName() != null && getScanListener() != null && bluetoothDevice.getName().contains("BLE#")) {
            // When a scan listener is set, a name containing "BLE#" takes this branch first: the
            // name is reported, and scanning and the timeout stop without any connection attempt.
            getScanListener().onScanBlues(bluetoothDevice.getName());
            Logger.log("onLeScan已找到-" + bluetoothDevice.getName());
            stopScan();
            stopTimer();
        } else if (bluetoothDevice.getName() != null && bluetoothDevice.getName().equals(RequestConfiger.macAddress)) {
            // Assigning device makes the 12 s timeout skip its not-found report; the connection
            // then proceeds through gattCallback.
            device = bluetoothDevice;
            if (bleConnection != null) {
                Logger.log("connect-" + RequestConfiger.macAddress);
                bleConnection.connect(device, context);
                bleConnection.stopScan();
            }
        }
    }
}
