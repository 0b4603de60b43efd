// Stand-in for com.shjysoft.zgj.TTCBLEManage, the ZGJ vendor SDK (not served): connects by MAC and app key to a simulated
// ZGJ seal of stubs/seals (ZgjSeal) in range and runs its commands. Each command blocks and returns the seal's JSON answer.
package com.shjysoft.zgj;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.shjysoft.zgj.listen.BleStateListen;
import com.shjysoft.zgj.listen.UseSealListen;

import seals.Seal;
import seals.ZgjSeal;

public class TTCBLEManage {
    private static TTCBLEManage instance;

    private volatile UseSealListen useSealListen;
    private volatile BleStateListen bleStateListen;
    private volatile boolean batch;
    private ZgjSeal seal;
    private ZgjSeal.Events link;

    public static synchronized TTCBLEManage getInstance() {
        if (instance == null) {
            instance = new TTCBLEManage();
        }
        return instance;
    }

    public TTCBLEManage withContext(Context context) {
        return this;
    }

    public TTCBLEManage create() {
        return this;
    }

    public void setBleStateListen(BleStateListen listen) {
        bleStateListen = listen;
    }

    public void setUseSealListen(UseSealListen listen) {
        useSealListen = listen;
    }

    /** In batch mode every stamp is also reported through autoStamp. */
    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    private static boolean bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public synchronized String connectDevice(String mac, String appKey) {
        if (!bluetoothOn()) {
            return ZgjSeal.error("1004", "蓝牙未开启");
        }
        close();
        Seal found = Seal.at(mac);
        if (!(found instanceof ZgjSeal)) {
            return ZgjSeal.error("1003", "未找到设备");
        }
        ZgjSeal target = (ZgjSeal) found;
        ZgjSeal.Events events = new ZgjSeal.Events() {
            @Override
            public void receive(byte[] data) {
            }

            @Override
            public void lost() {
                lostLink(this);
            }

            @Override
            public void report(String event, int code, String json) {
                dispatch(event, code, json);
            }
        };
        if (!target.answers()) {
            return ZgjSeal.error("1005", "任务超时");
        }
        String json = target.connect(appKey, events);
        if (target.isLinked()) {
            seal = target;
            link = events;
        }
        return json;
    }

    private synchronized void lostLink(ZgjSeal.Events events) {
        if (link != events) {
            return;
        }
        seal = null;
        link = null;
        BleStateListen listen = bleStateListen;
        if (listen != null) {
            listen.bluetoothDisconnect(ZgjSeal.error("1001", "蓝牙连接已断开"));
        }
    }

    private void close() {
        if (seal != null) {
            seal.detach(link);
        }
        seal = null;
        link = null;
    }

    public synchronized String disConnectDevice() {
        if (seal == null) {
            return ZgjSeal.error("1001", "设备未连接");
        }
        close();
        return ZgjSeal.result(true, "断开成功", "0");
    }

    private synchronized String run(String name, int arg, String text) {
        if (!bluetoothOn() || seal == null || !seal.isLinked()) {
            return ZgjSeal.error("1001", "设备未连接");
        }
        if (!seal.answers()) {
            return ZgjSeal.error("1005", "任务超时");
        }
        return seal.command(name, arg, text);
    }

    private void dispatch(String event, int code, String json) {
        UseSealListen listen = useSealListen;
        if (listen == null) {
            return;
        }
        switch (event) {
            case "stamp":
                if (batch) {
                    listen.autoStamp(json);
                }
                listen.handBack(code, json);
                break;
            case "autoLoction":
                listen.autoLoction(json);
                break;
            case "sealIllegalUse":
                listen.sealIllegalUse(json);
                break;
            case "tiltGive":
                listen.tiltGive(json);
                break;
            case "automaticMove":
                listen.automaticMove(json);
                break;
            case "automaticStatic":
                listen.automaticStatic(json);
                break;
            default:
                break;
        }
    }

    public String outStretchSeal() {
        return run("outStretchSeal", 0, null);
    }

    public String openLid() {
        return run("openLid", 0, null);
    }

    public String commonStamp() {
        return run("commonStamp", 0, null);
    }

    public String infraredDetection() {
        return run("infraredDetection", 0, null);
    }

    public String infraredStamp() {
        return run("infraredStamp", 0, null);
    }

    public String infraredStampWithTime(int ms) {
        return run("infraredStampWithTime", ms, null);
    }

    public String continuedStamp() {
        return run("continuedStamp", 0, null);
    }

    public String closeExitSeal(int time) {
        return run("closeExitSeal", time, null);
    }

    public String openShockDetect() {
        return run("openShockDetect", 0, null);
    }

    public String closeShockDetect() {
        return run("closeShockDetect", 0, null);
    }

    public String updateSealName(String name) {
        return run("updateSealName", 0, name);
    }

    public String stampWithTime(int ms) {
        return run("stampWithTime", ms, null);
    }

    public String stampWithshockDetection() {
        return run("stampWithshockDetection", 0, null);
    }

    public String handlerLock(int lock) {
        return run("handlerLock", lock, null);
    }

    public String autoLock(int lock) {
        return run("autoLock", lock, null);
    }

    public String useLockComplete() {
        return run("useLockComplete", 0, null);
    }

    public String longPressOutTime(int mode) {
        return run("longPressOutTime", mode, null);
    }

    public String setLongPressTime(int ms) {
        return run("setLongPressTime", ms, null);
    }

    public String showQrCodeWithString(int code) {
        return run("showQrCodeWithString", code, null);
    }
}
