// Stand-in for a ZGJ seal controller (types ZGJ, ZGJ-MS, ZGJ-SJ2) as the vendor SDK com.shjysoft.zgj reports it:
// each command answers {"status","content","errorCode"} (status "1" = done), and what the holder does is reported as events.
package seals;

import android.os.SystemClock;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Error codes: 1001 not connected, 1002 wrong app key, 1003 no seal at that MAC, 1004 Bluetooth off,
 * 1005 no answer (task timeout), 1006 battery too low, 1103 seal left unlocked (on connect; the link
 * stays up), 1201 bad seal name, 2901 nothing in the infrared area.
 */
public class ZgjSeal extends Seal {
    /** What the SDK side of a link receives: the listener events of com.shjysoft.zgj. */
    public interface Events extends Link {
        void report(String event, int code, String json);
    }

    private final String appKey;
    private int battery;
    private boolean extended;
    private boolean unlocked;
    private int uses;
    private long until;
    private boolean shockDetect;
    private boolean longPress;
    private int longPressMs;
    private boolean inArea = true;
    private int stamps;
    private int qrCode;

    public ZgjSeal(String mac, String appKey, String name, int battery) {
        super(mac, name);
        this.appKey = appKey;
        this.battery = battery;
    }

    public static String result(boolean ok, String content, String errorCode) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("status", ok ? "1" : "0");
        map.put("content", content);
        map.put("errorCode", errorCode);
        return new Gson().toJson(map);
    }

    private static String ok(String content) {
        return result(true, content, "0");
    }

    public static String error(String code, String content) {
        return result(false, content, code);
    }

    public synchronized int battery() {
        return battery;
    }

    public synchronized void setBattery(int battery) {
        this.battery = battery;
    }

    public synchronized int stamps() {
        return stamps;
    }

    public synchronized boolean isUnlocked() {
        if (unlocked && until > 0 && SystemClock.uptimeMillis() > until) {
            unlocked = false;
        }
        return unlocked;
    }

    public synchronized boolean isExtended() {
        return extended;
    }

    public synchronized int qrCode() {
        return qrCode;
    }

    /** The seal put into (true) or taken out of (false) the infrared area under the camera. */
    public synchronized void setInArea(boolean inArea) {
        this.inArea = inArea;
    }

    /** Checks the app key and takes the link; null when connected. */
    public String connect(String key, Events events) {
        if (!appKey.equals(key)) {
            return error("1002", "appKey错误");
        }
        if (!attach(events)) {
            return error("1003", "未找到设备");
        }
        return isUnlocked() ? error("1103", "印章未复位") : ok("连接成功");
    }

    private synchronized void unlock(int uses, long window) {
        unlocked = true;
        this.uses = uses;
        until = window > 0 ? SystemClock.uptimeMillis() + window : 0;
    }

    private synchronized void lock() {
        unlocked = false;
        uses = 0;
        until = 0;
    }

    private synchronized boolean lowBattery() {
        return battery <= 5;
    }

    private synchronized void printed() {
        stamps++;
        battery = Math.max(0, battery - 1);
    }

    /** Runs a command of the SDK; the caller has checked the link. */
    public String command(String name, int arg, String text) {
        switch (name) {
            case "outStretchSeal":
                synchronized (this) {
                    extended = true;
                }
                return ok("展开成功");
            case "openLid":
                synchronized (this) {
                    extended = false;
                }
                lock();
                return ok("复位成功");
            case "infraredDetection":
                return inArea() ? ok("检测到印章") : error("2901", "红外区域内未检测到印章");
            case "infraredStamp":
                if (!inArea()) {
                    return error("2901", "红外区域内未检测到印章");
                }
                return stampNow();
            case "commonStamp":
                return stampNow();
            case "stampWithshockDetection":
                synchronized (this) {
                    shockDetect = true;
                }
                return stampNow();
            case "stampWithTime":
            case "infraredStampWithTime":
                if (lowBattery()) {
                    return error("1006", "电量过低");
                }
                if ("infraredStampWithTime".equals(name) && !inArea()) {
                    return error("2901", "红外区域内未检测到印章");
                }
                unlock(-1, arg);
                return ok("已解锁" + arg / 1000 + "秒");
            case "continuedStamp":
            case "handlerLock":
            case "autoLock":
                if ("continuedStamp".equals(name) || arg == 1) {
                    if (lowBattery()) {
                        return error("1006", "电量过低");
                    }
                    unlock(-1, 0);
                    return ok("解锁成功");
                }
                lock();
                return ok("锁定成功");
            case "closeExitSeal":
                lock();
                return ok("已结束");
            case "useLockComplete":
                if (lowBattery()) {
                    return error("1006", "电量过低");
                }
                unlock(1, longPress() ? longPressMs() : 0);
                return ok("解锁成功");
            case "openShockDetect":
            case "closeShockDetect":
                synchronized (this) {
                    shockDetect = "openShockDetect".equals(name);
                }
                return ok("设置成功");
            case "longPressOutTime":
                synchronized (this) {
                    longPress = arg == 1;
                }
                return ok("设置成功");
            case "setLongPressTime":
                synchronized (this) {
                    longPressMs = arg;
                }
                return ok("设置成功");
            case "updateSealName":
                if (text == null || text.isEmpty() || text.length() > 20) {
                    return error("1201", "印章名称无效");
                }
                synchronized (this) {
                    this.name = text;
                }
                return ok("修改成功");
            case "showQrCodeWithString":
                synchronized (this) {
                    qrCode = arg;
                }
                return ok(String.valueOf(arg));
            default:
                return error("1000", "不支持的指令");
        }
    }

    private synchronized boolean inArea() {
        return inArea;
    }

    private synchronized boolean longPress() {
        return longPress;
    }

    private synchronized int longPressMs() {
        return longPressMs;
    }

    private String stampNow() {
        if (lowBattery()) {
            return error("1006", "电量过低");
        }
        printed();
        return ok("盖章成功");
    }

    private void report(String event, int code, String json) {
        Link target;
        synchronized (this) {
            target = answers ? link : null;
        }
        if (target instanceof Events) {
            ((Events) target).report(event, code, json);
        }
    }

    /**
     * The holder presses the seal. Unlocked, it prints and reports autoStamp (batch mode decides
     * on the SDK side), handBack and autoLoction (content "01", status "1" when in the infrared
     * area); locked, it reports sealIllegalUse. Returns whether it printed.
     */
    public boolean stamp() {
        boolean printed;
        synchronized (this) {
            printed = isUnlocked() && !lowBattery();
            if (printed) {
                printed();
                if (uses > 0 && --uses == 0) {
                    lock();
                }
            }
        }
        if (!printed) {
            report("sealIllegalUse", 0, error("2801", "非法用印"));
            return false;
        }
        report("stamp", 1, ok(String.valueOf(stamps())));
        report("autoLoction", 1, result(inArea(), "01", inArea() ? "0" : "2901"));
        return true;
    }

    /** A knock or tilt; reported only with shock detection on. */
    public void shake() {
        boolean detect;
        synchronized (this) {
            detect = shockDetect;
        }
        if (detect) {
            report("tiltGive", 1, error("2802", "印章倾斜或震动"));
        }
    }

    /** The seal starts moving / comes to rest. */
    public void move(boolean moving) {
        report(moving ? "automaticMove" : "automaticStatic", 1, ok(moving ? "印章移动" : "印章静止"));
    }
}
