/*
 * Runs hlsd.constant.SealBleManager against a simulated HLSD seal. setUp presents the seal and
 * sets RequestConfiger.macAddress to the Bluetooth name the manager should find. connect calls
 * init with the recording listener, then makes the seal advertise. tearDown closes the singleton
 * manager so that each test starts from a new init.
 */
package com.fenmevo.wisdomseal.hlsd.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.testing.SealAir;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import seals.HlsdSeal;

/**
 * HLSD seals through hlsd.constant.SealBleManager over Robolectric's Bluetooth shadows. Its GATT work runs on its
 * own threads and its 1 s notification timer in real time, so the tests wait for the listener with a short limit.
 */
@RunWith(RobolectricTestRunner.class)
public class HlsdSealBleManagerTest {
    private static final String NAME = "HL0001";
    /**
     * Records each listener call as text such as "connect true", in the order the calls arrive.
     */
    private final SealAir.HlsdEvents heard = new SealAir.HlsdEvents();
    private HlsdSeal seal;

    @Before
    public void setUp() {
        SealAir.reset();
        SealAir.bluetooth(true);
        seal = SealAir.present(new HlsdSeal("AA:BB:CC:DD:EE:01", NAME));
        // The manager finds the seal by this name, not by its MAC. The last test swaps it for a
        // name no seal has.
        RequestConfiger.macAddress = NAME;
    }

    @After
    public void tearDown() {
        SealBleManager.getInstance().close();
        SealAir.reset();
        RequestConfiger.macAddress = null;
    }

    private void await(String event) throws InterruptedException {
        // Polls every 20 ms for at most 250 rounds, about 5 s in all. On failure, the message
        // lists every event heard.
        for (int i = 0; i < 250 && !heard.contains(event); i++) {
            Thread.sleep(20);
        }
        assertTrue(heard.toString(), heard.contains(event));
    }

    private void connect() throws InterruptedException {
        SealBleManager.getInstance().init(RuntimeEnvironment.getApplication(), heard);
        SealAir.advertise();
        await("connect true");
    }

    @Test
    public void connectsToTheSealOfThatNameAndRenamesIt() throws Exception {
        connect();
        // setSealName returns true once the seal has taken the new name, and the seal then reports
        // that name.
        assertTrue(SealBleManager.getInstance().setSealName("合同章"));
        assertEquals("合同章", seal.sealName());
    }

    @Test
    public void aJammedSealFailsTheReset() throws Exception {
        connect();
        seal.setJammed(true);
        // A jammed seal makes repositionSeal return false.
        assertFalse(SealBleManager.getInstance().repositionSeal());
    }

    @Test
    public void vibrationAndALostLinkReachTheListener() throws Exception {
        connect();
        seal.shake();
        await("vibration true");
        seal.leave();
        await("disconnect true");
        // After the link drops, the last event is "connect false", coming after "disconnect true".
        assertEquals("connect false", heard.get(heard.size() - 1));
    }

    @Test
    public void noSealOfThatNameIsReportedWhenTheScanTimesOut() throws Exception {
        connect();
        SealBleManager.getInstance().close();
        RequestConfiger.macAddress = "HL0002";
        SealBleManager.getInstance().init(RuntimeEnvironment.getApplication(), heard);
        SealAir.advertise();
        // the 12 s timer's task, run now
        SealBleManager.getInstance().scanTask.run();
        assertEquals("not found true", heard.get(heard.size() - 1));
    }
}
