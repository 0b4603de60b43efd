/*
 * Runs a FastBle scan-and-connect for a single seal identified by MAC, then listens to its
 * notifications and sends unlock commands. startSearch() configures BleManager once, arms a
 * 15-second timeout and scans for devices advertising service ffe0. The first scanned device whose
 * colon-free MAC matches targetMac is connected. After connecting, notifications on ffe0/ffe1 are
 * enabled. A battery report above 10 leads to dispatchUnlock(), which either sends the unlock
 * command directly or first sets the seal type. Results go out as EventDispatcher events 7 and 8
 * and through RequestConfiger.linkBlueConnection.
 */
package com.fenmevo.wisdomseal.qunjie;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import event.EventDispatcher;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenmevo.wisdomseal.utils.BleUtil;
import com.fenmevo.wisdomseal.utils.Utils;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.UUID;

public class SealBleManager {
    private static SealBleManager instance;
    /**
     * Set only on a successful connect. Notifications and every write target this device, so it is
     * null before the first connection.
     */
    private BleDevice connectedDevice = null;
    private boolean firstScan = true;
    /**
     * Stops later scan results from starting a second connect attempt. Only startSearch() resets
     * it to false.
     */
    boolean connecting = false;
    /**
     * 主线程Handler
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };
    /**
     * Posted 15 s after each startSearch. It is removed when a scan finishes having seen nothing,
     * and when a connection succeeds, fails or drops. If it fires, BLE is torn down and a
     * failure event is posted.
     */
    private final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            BleManager.getInstance().onDestroy();
            EventDispatcher.sendEvent(8, new Object[]{false, "连接失败"});
        }
    };

    /**
     * Double-checked lazy creation; every later call returns the same object.
     */
    public static SealBleManager getInstance() {
        if (instance == null) {
            synchronized (SealBleManager.class) {
                if (instance == null) {
                    instance = new SealBleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set on the first startSearch(), so BleManager init, scan rules and timeouts are configured
     * only once for this object.
     */
    private boolean scanStarted;



    private SealBleManager() {

    }

    /**
     * Compared after colons are removed from the scanned MAC with a case-sensitive equals:
     * "AA:BB:CC:DD:EE:FF" matches only "AABBCCDDEEFF".
     */
    private String targetMac;

    /**
     * Set by any device the filtered scan reports, not only the target.
     */
    private boolean deviceFound = false;

    public BleScanCallback scanCallback = new BleScanCallback() {
        @Override
        public void onScanStarted(boolean success) {

        }

        @Override
        public void onScanning(BleDevice device) {

            Logger.d( "onScanning");

            deviceFound = true;
            // If only non-matching devices were seen, no connect happens and onScanFinished
            // reports nothing. The 15-second timeout task is then the only failure report.
            if (device.getMac().replaceAll(":", "").equals(targetMac)) {
                if (!connecting) {
                    if (!BleManager.getInstance().isConnected(device)) {
                        // Set before connectDevice so that later results in the same scan skip the
                        // device.
                        connecting = true;
                        connectDevice(device);
                    }

                }
            }
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            Logger.d( "onScanFinished");
            // The failure event is sent here only when the scan saw no device at all.
            if (!deviceFound) {
                // 暂停扫描计时
                mainHandler.removeCallbacks(scanTimeoutTask);
                EventDispatcher.sendEvent(8, new Object[]{false, "连接失败"});
            }
        }
    };

    /**
     * Retry count, reconnect delay and connect timeout come from the settings applied in
     * startSearch(): one retry after 5000 ms and a 10000 ms timeout.
     */
    private void connectDevice(BleDevice bleDevice) {


        BleManager.getInstance().connect(bleDevice,
                new BleGattCallback() {
                    @Override
                    public void onStartConnect() {
                        Logger.d( "====开始连接onStartConnect====");
                    }

                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException exception) {
                        Logger.d( "====连接失败onConnectFail====：" + exception.toString());
                        // Shared flag that other code reads for the link state; it is cleared on
                        // failure and on disconnect.
                        RequestConfiger.linkBlueConnection = false;

                        // 暂停扫描计时
                        mainHandler.removeCallbacks(scanTimeoutTask);

                        EventDispatcher.sendEvent(8, new Object[]{false, "连接失败"});
                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {

                        Logger.d( "====连接成功onConnectSuccess====");


                        // Must be assigned before enableNotifications(), which subscribes on
                        // connectedDevice.
                        connectedDevice = bleDevice;
                        BleManager.getInstance().setBleDevice(bleDevice);

                        RequestConfiger.linkBlueConnection = true;

                        enableNotifications();

                        // 暂停扫描计时
                        mainHandler.removeCallbacks(scanTimeoutTask);
                        EventDispatcher.sendEvent(8, new Object[]{true, "连接成功"});
                    }

                    @Override
                    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                        RequestConfiger.linkBlueConnection = false;
                        Logger.d( "====onDisConnected====");

                        // 暂停扫描计时
                        mainHandler.removeCallbacks(scanTimeoutTask);
                        // A disconnect is reported as event 7, unlike the connect outcomes, which
                        // use event 8.
                        EventDispatcher.sendEvent(7, new Object[]{true, "连接已关闭"});
                    }
                });
    }


    /**
     * GZ_PT takes precedence. With GZ_QF the seal type is set first and the unlock follows; with
     * neither flag set, nothing is sent.
     */
    private void dispatchUnlock() {
        if (RequestConfiger.GZ_PT) {
            sendUnlockCommand();
        } else {
            if (RequestConfiger.GZ_QF) {
                setSealType();
            }
        }
    }

    private void enableNotifications() {


        // Subscribes to characteristic ffe1 under service ffe0, the same service the scan filter
        // requires.
        BleManager.getInstance().notify(
                connectedDevice,
                "0000ffe0-0000-1000-8000-00805f9b34fb",
                "0000ffe1-0000-1000-8000-00805f9b34fb",
                true,
                new BleNotifyCallback() {
                    @Override
                    public void onCharacteristicChanged(byte[] data) {

                        Logger.d(
                                "onDataResult：" + data);

                        // Decoded with the platform default charset before the text checks below.
                        String result = new String(data);

                        if (result.contains("batper=")) {
                            int end = result.lastIndexOf('$');
                            if (end > -1) {
                                // The value runs from the first '=' to the last '$'; "batper=85$"
                                // gives "85". Non-numeric text makes Integer.valueOf throw
                                // NumberFormatException. Without a '$', control falls through to
                                // the later checks.
                                String p = result.substring(result.indexOf('=') + 1, end);
                                int power = Integer.valueOf(p);
                                Logger.d(
                                        "剩余电量：" + power);

                                // 10 or below blocks the unlock and reports event 8 with a
                                // low-battery message; for example 11 goes on to dispatchUnlock().
                                if (power <= 10) {
                                    EventDispatcher.sendEvent(8, new Object[]{false, "电量过低，请稍后使用"});
                                } else {
                                    dispatchUnlock();
                                }

                                return;
                            }
                        }
                        // Exact whole-string match only; the message is sent as event 4 through
                        // sendMessage, not sendEvent.
                        if (result.equals("#SealUnlock$")) {
                            Logger.d(
                                    "可以使用印章");
                            EventDispatcher.sendMessage(4, "设备已解锁");
                            return;

                        }
                        if (!data.equals("#SEALEND=0$") && !data.equals("#SetUsedSealTypeOK$")) {
                            if (data.equals("#SetUsedSealTypeFAIL")) {
                                // 设置印章类型失败，由签章页的通知回调处理
                                return;
                            }
                            if (result.contains("UNUSED=") && result.lastIndexOf('$') > -1) {
                                // 已盖章（UNUSED=剩余次数），由签章页的通知回调处理
                                return;
                            }
                        }
                    }

                    @Override
                    public void onNotifySuccess() {
                        Logger.d(
                                "onNotifySuccess");
                    }

                    @Override
                    public void onNotifyFailure(final BleException exception) {
                        Logger.d(
                                "onIndicateFailure" + exception.getDescription());
                    }
                });
    }

    /**
     * targetMac is set on the caller's thread. Resetting the per-search flags, the one-time setup,
     * the timeout and the scan all run on the UI thread.
     */
    public void startSearch(final Activity activity, String mac) {
        targetMac = mac;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d( "searchBlue");

                firstScan = true;

                deviceFound = false;

                connecting = false;
                if (!scanStarted) {
                    scanStarted = true;
                    BleManager.getInstance().init(activity.getApplication());

                    BleScanRuleConfig.Builder builder = new BleScanRuleConfig.Builder();

                    // 添加扫描条件
                    builder.setServiceUuids(new UUID[]{UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")});
                    BleManager.getInstance()
                            .initScanRule(builder.build());

                    // One reconnect after 5000 ms, a 10000 ms connect timeout and a 5000 ms
                    // timeout for each read/write/notify operation.
                    BleManager.getInstance()
                            .enableLog(true)
                            .setReConnectCount(1, 5000)
                            .setConnectOverTime(10000)
                            .setOperateTimeout(5000);
                }

                // 开始计时（毫秒）
                mainHandler.postDelayed(scanTimeoutTask, 15 * 1000);
                BleManager.getInstance().scan(scanCallback);
            }
        });

    }

    public void stopSearch() {
        // onDestroy shuts down all of BleManager, including any connection, not only the scan.
        BleManager.getInstance().onDestroy();
    }

    /**
     * 发送解锁指令
     */
    public void sendUnlockCommand() {
        // new Handler() uses the current thread's Looper, so this method has to be called on a
        // thread that has one. The command is written 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {


                BleUtil.send(connectedDevice, "#C0ULK=1$", new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d( "发送成功:" + Utils.Decode(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // A write failure is reported as event 7 with false, the same event number
                        // used for disconnects.
                        String message = "解锁异常：" + exception.getDescription();
                        EventDispatcher.sendEvent(7, new Object[]{false, message});
                    }
                });
            }
        }, 1000);
    }

    /**
     * 设置印章类型
     */
    public void setSealType() {

        // The unlock is chained behind this write: it is scheduled only from onWriteSuccess, so it
        // goes out about 1 s after the seal type is accepted.
        BleUtil.send(connectedDevice, "#SetUsedSealType=8$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Logger.d( "发送骑缝成功:" + Utils.Decode(justWrite));
                sendUnlockCommand();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                String message = "解锁异常：" + exception.getDescription();
                EventDispatcher.sendEvent(7, new Object[]{false, message});
            }
        });

    }

}
