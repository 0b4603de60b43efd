/*
 * Tests qunjie.SealBleManager against a simulated Qunjie seal by reading the events it posts on
 * the SEAL_EVENT bus. connect presents a seal with a given battery level and starts a search by
 * its MAC written without colons. Main-thread work only moves when idle advances Robolectric's
 * looper clock, so delays such as the one-second unlock are stepped through explicitly. tearDown
 * removes the observer and clears the static RequestConfiger flags the manager sets.
 */
package com.fenmevo.wisdomseal.qunjie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.Observer;

import com.clj.fastble.data.BleDevice;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.livedata.LiveEvent;
import com.fenmevo.wisdomseal.testing.SealAir;
import com.fenmevo.wisdomseal.utils.BleUtil;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import event.LiveEventKeys;
import seals.QunjieSeal;

/**
 * Qunjie seals through qunjie.SealBleManager (scan, connect, notifications) over the stand-in FastBle fork; the
 * test writes the battery query as the stamping screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class QunjieSealBleManagerTest {
    private static final String MAC = "A1:B2:C3:D4:E5:F6";
    private final List<LiveEvent> events = new ArrayList<>();
    /**
     * observeForever needs no lifecycle owner, so every event is recorded. It must be removed in
     * tearDown because the bus outlives each test.
     */
    private final Observer<LiveEvent> observer = events::add;
    private Activity activity;

    @Before
    public void setUp() {
        SealAir.reset();
        SealAir.bluetooth(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveEventBus.get(LiveEventKeys.SEAL_EVENT, LiveEvent.class).observeForever(observer);
    }

    @After
    public void tearDown() {
        LiveEventBus.get(LiveEventKeys.SEAL_EVENT, LiveEvent.class).removeObserver(observer);
        SealAir.reset();
        RequestConfiger.GZ_PT = false;
        RequestConfiger.GZ_QF = false;
        RequestConfiger.linkBlueConnection = false;
    }

    private static void idle(int millis) {
        // Moves the main looper's clock forward by millis and runs whatever falls due. idle(0)
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private QunjieSeal connect(int battery) {
        QunjieSeal seal = SealAir.present(new QunjieSeal(MAC, battery));
        // "A1:B2:C3:D4:E5:F6" is passed as "A1B2C3D4E5F6".
        SealBleManager.getInstance().startSearch(activity, MAC.replace(":", ""));
        idle(0);
        return seal;
    }

    private void queryBattery() {
        // Writes the battery query to the linked seal, as the stamping screen does; the seal's
        // answer drives the unlock.
        BleUtil.send(new BleDevice(MAC, "QUNJIE", 0), "#batval$", null);
        idle(0);
    }

    /**
     * Searches newest first for the latest event of that type. A non-array object is wrapped in a
     * one-element array so assertArrayEquals can compare it; the result is null when no such event
     * exists.
     */
    private Object[] last(int type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getType() == type) {
                Object object = events.get(i).getObject();
                return object instanceof Object[] ? (Object[]) object : new Object[]{object};
            }
        }
        return null;
    }

    @Test
    public void findsTheSealByMacAndConnects() {
        QunjieSeal seal = connect(57);
        // Event type 8 carries the connection outcome as {success, message}.
        assertArrayEquals(new Object[]{true, "连接成功"}, last(8));
        assertTrue(seal.isLinked());
        assertTrue(RequestConfiger.linkBlueConnection);
    }

    @Test
    public void batteryAboveTenUnlocksASecondLaterAndAStampReportIsTaken() {
        // With GZ_PT set, a good battery answer leads to an unlock.
        RequestConfiger.GZ_PT = true;
        QunjieSeal seal = connect(57);
        queryBattery();
        // The unlock waits: nothing happens right after the query, and the seal unlocks once 1000
        // ms have passed, posting type 4.
        assertFalse(seal.isUnlocked());
        idle(1000);
        assertTrue(seal.isUnlocked());
        assertArrayEquals(new Object[]{"设备已解锁"}, last(4));
        assertTrue(seal.stamp());
        idle(0);
        // The stamp report is handled on the main thread, so the count only rises after idle.
        assertEquals(1, seal.stamps());
    }

    @Test
    public void lowBatteryReportsAndDoesNotUnlock() {
        RequestConfiger.GZ_PT = true;
        // A level of 10 is not above ten, so the seal stays locked even after 2000 ms, and type 8
        // reports the low battery.
        QunjieSeal seal = connect(10);
        queryBattery();
        idle(2000);
        assertArrayEquals(new Object[]{false, "电量过低，请稍后使用"}, last(8));
        assertFalse(seal.isUnlocked());
    }

    @Test
    public void noSealFoundReportsConnectFailure() {
        SealBleManager.getInstance().startSearch(activity, MAC.replace(":", ""));
        // With no seal present, 10000 ms of looper time lets the search give up and report failure
        // as type 8.
        idle(10000);
        assertArrayEquals(new Object[]{false, "连接失败"}, last(8));
    }

    @Test
    public void aSealGoingAwayReportsTheClosedLink() {
        QunjieSeal seal = connect(57);
        seal.leave();
        idle(0);
        // Losing the seal posts type 7 and clears linkBlueConnection.
        assertArrayEquals(new Object[]{true, "连接已关闭"}, last(7));
        assertFalse(RequestConfiger.linkBlueConnection);
    }
}
