/*
 * Drives the static SealDeviceManager API against a simulated Zhiyin seal that SealAir places in
 * Robolectric's Bluetooth shadows, covering connect, key verification, clock and timer queries,
 * unlocking with stamp and alarm reports, and scanning. Each test starts from the same state: a
 * reset air with Bluetooth on, the seal present at MAC, the matching app key in RequestConfiger,
 * and the manager disconnected. Teardown undoes that state so the static fields do not carry over
 * into the next test. Callbacks append to the shared replies list, and assertions read it by
 * index, so the order in which callbacks fire is part of what each test checks.
 */
package com.fenmevo.wisdomseal.zhiyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.testing.SealAir;
import com.fenmevo.wisdomseal.zhiyin.api.AlarmRecord;
import com.fenmevo.wisdomseal.zhiyin.api.ScannedDevice;
import com.fenmevo.wisdomseal.zhiyin.api.SealStatus;
import com.fenmevo.wisdomseal.zhiyin.api.VerifyResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import callback.ScanResultCallback;
import callback.StampCallback;
import seals.ZhiyinSeal;

/**
 * Zhiyin/Baihe seals through SealDeviceManager over Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class SealDeviceManagerTest {
    private static final String MAC = "11:22:33:44:55:66";
    /**
     * The seal is built with this key and setUp hands the same key to RequestConfiger, so
     * verification succeeds unless a test assigns a different bean.
     */
    private static final String KEY = "0102030405060708090A0B0C0D0E0F10";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds connection states and callback results in the order they fire; connectAndVerify clears
     * it, so a test's own results start at index 0.
     */
    private final List<Object> replies = new ArrayList<>();
    private ZhiyinSeal seal;

    @Before
    public void setUp() throws Exception {
        SealAir.reset();
        SealAir.bluetooth(true);
        seal = SealAir.present(new ZhiyinSeal(MAC, KEY));
        RequestConfiger.zhiyin = zhiyin(KEY);
        SealAir.zhiyinTimerOnLooper();
        // The manager's link is static, so a link left by an earlier test is dropped before this
        // one starts.
        SealDeviceManager.disconnect();
    }

    @After
    public void tearDown() {
        SealDeviceManager.disconnect();
        SealAir.reset();
        // Clears the key so a later test class does not inherit it.
        RequestConfiger.zhiyin = null;
    }

    /**
     * Builds a config bean that carries only an app key; tests change the key the manager verifies
     * with by assigning a fresh bean to RequestConfiger.zhiyin.
     */
    private static JsToBean.ParamObjBean.Zhiyin zhiyin(String key) {
        JsToBean.ParamObjBean.Zhiyin zhiyin = new JsToBean.ParamObjBean.Zhiyin();
        zhiyin.setAppKey(key);
        return zhiyin;
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Connects; the replies list gets each connection state. */
    private void connect() {
        SealDeviceManager.connectDevice(app, MAC, replies::add);
        // Gives the connection 2000 ms of looper time, so every state reply posted through the
        // main looper has arrived before the caller asserts.
        idle(2000);
    }

    private void connectAndVerify() {
        connect();
        SealDeviceManager.verifySecret((ok, result) -> replies.add(ok));
        // No idle runs between the call and this assertion, so the verify callback must fire
        // before verifySecret returns; the last reply is then its ok flag.
        assertEquals(true, replies.get(replies.size() - 1));
        replies.clear();
    }

    @Test
    public void aWrongKeyFailsAndDropsTheLink() {
        RequestConfiger.zhiyin = zhiyin("100F0E0D0C0B0A090807060504030201");
        connect();
        final VerifyResult[] verify = new VerifyResult[1];
        SealDeviceManager.verifySecret((ok, result) -> {
            replies.add(ok);
            verify[0] = result;
        });
        // Index 1 because index 0 holds the connection state that connect() added.
        assertEquals(false, replies.get(1));
        assertEquals(1, (int) verify[0].getCode());
        assertFalse(SealDeviceManager.connected);
        assertFalse(seal.isLinked());
    }

    @Test
    public void aMalformedKeyKeepsTheKeyTheSealLastAccepted() {
        connectAndVerify();
        RequestConfiger.zhiyin = zhiyin("0102");
        SealDeviceManager.verifySecret((ok, result) -> replies.add(ok));
        assertEquals(true, replies.get(0));
    }

    @Test
    public void setsTheClockPressAlarmAndUnlockLapse() {
        connectAndVerify();
        // 24 * 3600 * 1000 ms is one day, computed as a long because of the trailing L.
        Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
        final Date[] clock = new Date[1];
        SealDeviceManager.syncLocalTime(1, yesterday, (ok, date) -> {
            replies.add(ok);
            clock[0] = date;
        });
        // The clock the callback reports must lie within 3 s of the time that was sent.
        assertTrue(Math.abs(clock[0].getTime() - yesterday.getTime()) < 3000);
        SealDeviceManager.queryPressAlarm(1, 5, (ok, time) -> replies.add(time));
        // Asking with 10 yields 300 in the callback, while the press-alarm query above yields the
        // 5 it was given.
        SealDeviceManager.queryOverTime(1, 10, (ok, time) -> replies.add(time));
        // Indexes 0, 1 and 2 are the clock sync's ok flag, the press-alarm time and the overtime
        // value; all three callbacks have fired synchronously.
        assertEquals(true, replies.get(0));
        assertEquals(5, replies.get(1));
        assertEquals(300, replies.get(2));
    }

    @Test
    public void unlocksForTheCountAndReportsStampsThenAlarms() {
        connectAndVerify();
        final List<SealStatus> stamps = new ArrayList<>();
        final List<AlarmRecord> alarms = new ArrayList<>();
        // Unlocks for a count of 1, with a deadline one hour ahead (3600 * 1000 ms).
        SealDeviceManager.startSealing(1, new Date(System.currentTimeMillis() + 3600 * 1000L), new StampCallback() {
            @Override
            public void startSealCallback(boolean started) {
                replies.add(started);
            }

            @Override
            public void stampCallback(SealStatus status) {
                stamps.add(status);
            }

            @Override
            public void stampWarningCallback(AlarmRecord record) {
                alarms.add(record);
            }
        });
        assertEquals(true, replies.get(0));
        // The first press inside the count is accepted, reported once with count 1, and
        // acknowledged once back to the seal.
        assertTrue(seal.press(1));
        assertEquals(1, stamps.size());
        assertEquals(1, (int) stamps.get(0).getCount());
        assertEquals(1, seal.acked());
        // A second press beyond the count of 1 is refused by the seal and reaches the callback as
        // one alarm rather than a stamp.
        assertFalse(seal.press(1));
        assertEquals(1, alarms.size());
    }

    @Test
    public void requestsFailAtOnceWithoutALink() {
        // With no link, verification fails synchronously with a null result instead of waiting for
        // the seal.
        SealDeviceManager.verifySecret((ok, result) -> {
            replies.add(ok);
            replies.add(result);
        });
        assertEquals(false, replies.get(0));
        assertNull(replies.get(1));
        SealDeviceManager.queryOverTime(1, 10, (ok, time) -> replies.add(ok));
        // The overtime query fails the same way; its false flag is the third entry.
        assertEquals(false, replies.get(2));
    }

    @Test
    public void noSealAtTheMacFailsTheConnect() {
        // With the seal gone before the connect, exactly one state is reported, and it is false.
        seal.leave();
        connect();
        assertEquals(1, replies.size());
        assertEquals(false, replies.get(0));
    }

    @Test
    public void aSealGoingAwayReportsTheLostLink() {
        connect();
        replies.clear();
        seal.leave();
        // Leaving after a connect pushes false into replies without any idle, and the manager's
        // connected flag drops.
        assertEquals(false, replies.get(0));
        assertFalse(SealDeviceManager.connected);
    }

    @Test
    public void scanReportsTheSealOrThatBluetoothIsOff() {
        // Collects found MACs and error messages in the order they arrive.
        final List<String> found = new ArrayList<>();
        ScanResultCallback scan = new ScanResultCallback() {
            @Override
            public void bluetoothConnection(ScannedDevice device) {
                found.add(device.getMac());
            }

            @Override
            public void connectionError(String message) {
                found.add(message);
            }
        };
        SealDeviceManager.scanDevices(app, scan);
        SealAir.advertise();
        // idle(0) runs the broadcast delivery that advertise() posted, without advancing the
        // clock.
        idle(0);
        assertEquals(MAC, found.get(0));
        SealDeviceManager.stopSealing();
        // stopSealing also ends a scan: no receiver for ACTION_FOUND stays registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.intentFilter.hasAction(BluetoothDevice.ACTION_FOUND)));
        // a new scan reports to its own request only, not to the earlier one too
        SealDeviceManager.scanDevices(app, scan);
        SealAir.advertise();
        idle(0);
        assertEquals(2, found.size());
        SealDeviceManager.stopSealing();
        // With Bluetooth off, scanDevices reports through connectionError at once, and that
        // message becomes the third entry.
        SealAir.bluetooth(false);
        SealDeviceManager.scanDevices(app, scan);
        assertEquals("请手动打开蓝牙", found.get(2));
    }
}
