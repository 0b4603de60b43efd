/*
 * Drives each seal make through the bridge against simulated seals that are placed in SealAir with
 * their address and, per make, a key, name or battery level. The page calls the bridge with a
 * deviceType, and each test checks both the callback and the simulated seal's state. setUp resets
 * the simulation, turns Bluetooth on, clears linkBlueConnection, loads a page at a fixed local
 * address with no Backend, and licenses both SDKs through SDKLicense. tearDown disconnects
 * SealDeviceManager and clears the static RequestConfiger fields these calls set.
 */
package com.fenmevo.wisdomseal.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.testing.Page;
import com.fenmevo.wisdomseal.testing.PageWebView;
import com.fenmevo.wisdomseal.testing.PhoneGeocoder;
import com.fenmevo.wisdomseal.testing.SealAir;
import com.fenmevo.wisdomseal.zhiyin.SealDeviceManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import seals.HlsdSeal;
import seals.QunjieSeal;
import seals.ZgjSeal;
import seals.ZhiyinSeal;

/**
 * The page's seal calls for each make: search, connect, take out (unlockPrint), battery, put back (lockSeal),
 * disconnect; the ZGJ operations. unlockPrint (and lockSeal on HLSD) wait 3 s on the bridge, as written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageWebView.class, PhoneGeocoder.class})
public class BridgeSealTest {
    // The same key is licensed for zhiyin and given to the ZhiyinSeal; the seal's verification
    // depends on the two matching.
    private static final String KEY = "0102030405060708090A0B0C0D0E0F10";
    private Page page;

    @Before
    public void setUp() throws Exception {
        SealAir.reset();
        SealAir.bluetooth(true);
        RequestConfiger.linkBlueConnection = false;
        // No backend is started, because every call here is answered by the app and the simulated
        // seals.
        page = Page.start("http://127.0.0.1:1/");
        page.agree();
        JsonObject zhiyin = new JsonObject();
        zhiyin.addProperty("appKey", KEY);
        JsonObject lefty = new JsonObject();
        lefty.addProperty("appKey", "APPKEY");
        // The zhiyin entry carries KEY, and the lefty entry carries "APPKEY", which the ZgjSeal
        // instances below expect.
        page.call("SDKLicense", "zhiyin", zhiyin, "lefty", lefty);
    }

    @After
    public void tearDown() {
        SealDeviceManager.disconnect();
        SealAir.reset();
        RequestConfiger.linkBlueConnection = false;
        RequestConfiger.isBatval = false;
        RequestConfiger.zhiyin = null;
        RequestConfiger.lefty = null;
    }

    // Waits for the named callback and returns its code as text.
    private String code(String fn) {
        return page.await(fn).get("code").getAsString();
    }

    @Test
    public void aQunjieSealIsFoundConnectedReadTakenOutPutBackAndLeft() {
        // The second argument is the battery level that getElectricity reports as "57".
        QunjieSeal seal = SealAir.present(new QunjieSeal("A1:B2:C3:D4:E5:F6", 57));
        page.call("bluetoothSearch", "deviceType", "QUNJIE");
        // Advancing the looper by 3200 ms lets the search report what it found. For this make the
        // mac is sent without colons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertEquals("A1B2C3D4E5F6", page.reply("bluetoothSearchCallback").getAsJsonArray("data").get(0)
                .getAsJsonObject().get("mac").getAsString());
        page.call("bluetoothStopSearch", "deviceType", "QUNJIE");

        // The link takes the colon-less form the search reported.
        page.call("bluetoothLink", "deviceType", "QUNJIE", "macAddress", "A1B2C3D4E5F6");
        assertEquals("Connection is successful", page.await("bluetoothLinkCallback").get("message").getAsString());
        page.call("getElectricity", "deviceType", "QUNJIE");
        assertEquals("57", page.await("getElectricityCallback").getAsJsonObject("data").get("electricity").getAsString());
        page.call("unlockPrint", "deviceType", "QUNJIE");
        assertEquals("0", code("unlockPrintCallback"));
        assertTrue(seal.isUnlocked());
        page.call("lockSeal", "deviceType", "QUNJIE");
        assertEquals("0", code("lockSealCallback"));
        assertFalse(seal.isUnlocked());
        page.call("disconnectBluetooth", "deviceType", "QUNJIE");
        assertFalse(seal.isLinked());
    }

    @Test
    public void aZhiyinSealIsFoundConnectedWithItsKeyTakenOutAndItsStampsReported() {
        ZhiyinSeal seal = SealAir.present(new ZhiyinSeal("11:22:33:44:55:66", KEY));
        // For this make the seal is found only after SealAir.advertise(), and its mac keeps its
        // colons.
        page.call("bluetoothSearch", "deviceType", "BLE-ZYKJ");
        SealAir.advertise();
        page.idle();
        assertEquals("11:22:33:44:55:66", page.reply("bluetoothSearchCallback").getAsJsonArray("data").get(0)
                .getAsJsonObject().get("mac").getAsString());

        page.call("bluetoothLink", "deviceType", "BLE-ZYKJ", "macAddress", "11:22:33:44:55:66");
        // The seal is advertised again while the link is in progress.
        SealAir.advertise();
        assertEquals("连接成功", page.await("bluetoothLinkCallback").get("message").getAsString());
        // Verified means the seal accepted the licensed key.
        assertTrue(seal.isVerified());
        // The unlock carries a start time, a count of 2 uses and a validity end, so one use is
        // still left after the press below.
        page.call("unlockPrint", "deviceType", "BLE-ZYKJ", "startTime", "2026-01-01 08:00:00", "useTimes", 2,
                "validTime", "2099-01-01 08:00:00");
        assertEquals("0", code("unlockPrintCallback"));
        // One press on the seal is reported to the page with a count of 1.
        seal.press(1);
        JsonObject stamp = page.await("getUseSealResCallback").getAsJsonObject("data");
        assertEquals("1", stamp.get("countNum").getAsString());
        page.call("disconnectBluetooth", "deviceType", "BLE-ZYKJ");
        assertFalse(seal.isLinked());
    }

    @Test
    public void anHlsdSealIsConnectedByNameExtendedPutBackAndLeft() {
        HlsdSeal seal = SealAir.present(new HlsdSeal("AA:BB:CC:DD:EE:01", "HL0001"));
        // HLSD is linked by its name "HL0001" passed as macAddress, not by address.
        page.call("bluetoothLink", "deviceType", "HLSD", "macAddress", "HL0001");
        SealAir.advertise();
        assertEquals("Connection is successful", page.await("bluetoothLinkCallback").get("message").getAsString());
        page.call("unlockPrint", "deviceType", "HLSD");
        assertEquals("0", code("unlockPrintCallback"));
        // For HLSD, unlocking extends the seal and lockSeal retracts it.
        assertTrue(seal.isExtended());
        page.call("lockSeal", "deviceType", "HLSD");
        assertEquals("0", code("lockSealCallback"));
        assertFalse(seal.isExtended());
        // This make is disconnected through disconnectLefty, which also replies with code "0".
        page.call("disconnectLefty", "deviceType", "HLSD");
        assertEquals("0", code("disconnectLeftyCallback"));
        assertFalse(seal.isLinked());
    }

    @Test
    public void aZgjAutoSealIsConnectedWithTheLicensedKeyTakenOutPutBackAndLeft() {
        // The seal's key "APPKEY" matches the lefty licence from setUp. The 80 is the last
        // constructor argument of ZgjSeal.
        ZgjSeal seal = SealAir.present(new ZgjSeal("C0:FF:EE:00:00:01", "APPKEY", "合同章", 80));
        page.call("bluetoothLink", "deviceType", "ZGJ-MS", "macAddress", "C0:FF:EE:00:00:01");
        assertEquals("0", code("bluetoothLinkCallback"));
        page.call("unlockPrint", "deviceType", "ZGJ-MS");
        assertEquals("0", code("unlockPrintCallback"));
        assertTrue(seal.isUnlocked());
        page.call("lockSeal", "deviceType", "ZGJ-MS");
        assertEquals("0", code("lockSealCallback"));
        assertFalse(seal.isUnlocked());
        page.call("disconnectBluetooth", "deviceType", "ZGJ-MS");
        assertEquals("0", code("disconnectBluetoothCallback"));
        assertFalse(seal.isLinked());
    }

    @Test
    public void aZgjAutoSealNotInRangeIsReportedToTheLinkCallback() {
        SealAir.present(new ZgjSeal("C0:FF:EE:00:00:01", "APPKEY", "合同章", 80));
        // The address differs from the present seal in its last byte, so no seal answers and the
        // code is non-zero.
        page.call("bluetoothLink", "deviceType", "ZGJ-MS", "macAddress", "C0:FF:EE:00:00:02");
        assertNotEquals("0", code("bluetoothLinkCallback"));
    }

    @Test
    public void theZgjOperationsDriveTheSealAndASealNotInRangeIsReported() {
        ZgjSeal seal = SealAir.present(new ZgjSeal("C0:FF:EE:00:00:01", "APPKEY", "合同章", 80));
        page.call("linkLefty", "deviceType", "ZGJ", "macAddress", "C0:FF:EE:00:00:02");
        // For linkLefty, a seal that is not in range is reported with code "1003".
        assertEquals("1003", code("linkLeftyCallback"));
        page.call("linkLefty", "deviceType", "ZGJ", "macAddress", "C0:FF:EE:00:00:01");
        assertEquals("0", code("linkLeftyCallback"));
        // Stretch mode extends the seal, testStamp counts one stamp on it, and modifySealName
        // renames it.
        page.call("stretchSealMode", "deviceType", "ZGJ");
        assertEquals("0", code("stretchSealModeCallback"));
        assertTrue(seal.isExtended());
        page.call("testStamp", "deviceType", "ZGJ");
        assertEquals("0", code("testStampCallback"));
        assertEquals(1, seal.stamps());
        page.call("modifySealName", "deviceType", "ZGJ", "sealName", "财务章");
        assertEquals("0", code("modifySealNameCallback"));
        assertEquals("财务章", seal.name());
        page.call("disconnectLefty", "deviceType", "ZGJ");
        assertEquals("0", code("disconnectLeftyCallback"));
        assertFalse(seal.isLinked());
    }
}
