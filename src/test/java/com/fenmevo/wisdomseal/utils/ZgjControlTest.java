/*
 * Drives AsyncTaskUtils.toZGJControl with numeric command codes against a ZgjSeal put in range by
 * SealAir. Each test asserts on the callback's flag, the ZGJBean error code and the seal's own
 * state. setUp and tearDown reset the shared static state: the seal registry, the SDK singletons,
 * and RequestConfiger's MAC and app key. Command 0 connects, and most tests send it first.
 */
package com.fenmevo.wisdomseal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.testing.SealAir;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import seals.ZgjSeal;

/**
 * ZGJ seals through AsyncTaskUtils.toZGJControl and its command codes, against the stand-in SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class ZgjControlTest {
    private static final String MAC = "C0:FF:EE:00:00:01";
    private ZgjSeal seal;

    @Before
    public void setUp() {
        // Runs each AsyncTask's background work inline on the calling thread. Idling the main
        // looper is then enough to deliver the result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SealAir.reset();
        SealAir.bluetooth(true);
        seal = SealAir.present(new ZgjSeal(MAC, "APPKEY", "合同章", 80));
        // toZGJControl takes the target MAC and app key from these statics. The first test changes
        // each one and gets a different error.
        RequestConfiger.macAddress = MAC;
        RequestConfiger.lefty = lefty("APPKEY");
    }

    @After
    public void tearDown() {
        SealAir.reset();
        RequestConfiger.macAddress = null;
        RequestConfiger.lefty = null;
    }

    private static JsToBean.ParamObjBean.Lefty lefty(String key) {
        JsToBean.ParamObjBean.Lefty lefty = new JsToBean.ParamObjBean.Lefty();
        lefty.setAppKey(key);
        return lefty;
    }

    /** Runs one command code; returns {success, bean}. */
    private static Object[] control(int code) {
        // Stays {null, null} if the callback never fires. error() then fails, because null is not
        // Boolean.FALSE.
        final Object[] result = new Object[2];
        AsyncTaskUtils.toZGJControl(code, (flag, bean) -> {
            result[0] = flag;
            result[1] = bean;
        });
        // Runs what was posted to the main looper, including the callback, before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static String error(Object[] result) {
        assertEquals(false, result[0]);
        return ((ZGJBean) result[1]).getErrorCode();
    }

    @Test
    public void connectFailsOnWrongKeyAbsentSealOrBluetoothOff() {
        RequestConfiger.lefty = lefty("OTHER");
        // Each failure has its own code: a wrong app key gives 1002, an unknown MAC gives 1003,
        // and Bluetooth off gives 1004.
        assertEquals("1002", error(control(0)));
        RequestConfiger.lefty = lefty("APPKEY");
        RequestConfiger.macAddress = "C0:FF:EE:00:00:99";
        assertEquals("1003", error(control(0)));
        RequestConfiger.macAddress = MAC;
        SealAir.bluetooth(false);
        assertEquals("1004", error(control(0)));
        // Even the last attempt, with the right key and MAC, must leave no link while Bluetooth is
        // off.
        assertFalse(seal.isLinked());
    }

    @Test
    public void useLockCompleteUnlocksForOneStamp() {
        control(0);
        // Command 23 allows exactly one stamp: the second is refused and the count stays at 1.
        assertEquals(true, control(23)[0]);
        assertTrue(seal.stamp());
        assertFalse(seal.stamp());
        assertEquals(1, seal.stamps());
    }

    @Test
    public void timedStampUnlocksForTheSignTime() {
        control(0);
        AsyncTaskUtils.setSignTime(5);
        // Command 6 unlocks for the 5 s set just above. Advancing the clock 6 s passes that limit,
        // so the seal relocks.
        assertEquals(true, control(6)[0]);
        assertTrue(seal.isUnlocked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(seal.isUnlocked());
    }

    @Test
    public void extendThenResetAndLock() {
        control(0);
        assertEquals(true, control(1)[0]);
        assertTrue(seal.isExtended());
        // The result of 21 is not checked; only the reset by command 2 afterwards is.
        control(21);
        assertEquals(true, control(2)[0]);
        assertFalse(seal.isExtended());
        assertFalse(seal.isUnlocked());
    }

    @Test
    public void lowBatteryRefusesTheUnlock() {
        // Battery is lowered before connecting. Command 23 then fails with 1006 and leaves the
        // seal locked.
        seal.setBattery(5);
        control(0);
        assertEquals("1006", error(control(23)));
        assertFalse(seal.isUnlocked());
    }

    @Test
    public void infraredCheckFailsWithNothingInTheArea() {
        control(0);
        seal.setInArea(false);
        // With the area empty after connecting, command 11 reports 2901.
        assertEquals("2901", error(control(11)));
    }

    @Test
    public void afterDisconnectCommandsFail() {
        control(0);
        // Command -1 disconnects. Command 3 afterwards fails with 1001, not with a connect error.
        assertEquals(true, control(-1)[0]);
        assertFalse(seal.isLinked());
        assertEquals("1001", error(control(3)));
        // 无 MAC 时不调用 SDK,按"操作失败"回报
        RequestConfiger.macAddress = "";
        Object[] result = control(-1);
        assertEquals(false, result[0]);
        assertEquals("操作失败", ((ZGJBean) result[1]).getContent());
    }
}
