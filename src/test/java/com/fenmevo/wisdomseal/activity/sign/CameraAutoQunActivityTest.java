/*
 * Runs CameraAutoQunActivity against a simulated Qunjie seal. setUp connects the seal through
 * BleManager and hands it the device, as the page does, then sets RequestConfiger.isQunjie so that
 * CameraAutoBaiheActivity.start opens this screen. Tests tap a stamp button and follow the order
 * the screen keeps: battery query, the use counted on screen and on the backend, the unlock with
 * its tip, and after seal.stamp() the photo upload and completion. Further cases cover a low
 * battery, cross-page stamps with and without a refused remote request, and switching to a second
 * seal picked from the list.
 */
package com.fenmevo.wisdomseal.activity.sign;

import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.answer;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.click;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.dialogMessage;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.idle;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.pick;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.stampBroadcasts;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.uploadedAndCompleted;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.testing.SealAir;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.IdRes;
import seals.QunjieSeal;

/**
 * sealAndPhoto on a Qunjie seal: the page has connected it (BleManager's device); each stamp button
 * first asks the seal's battery, then the use is counted, the seal unlocked and, once the holder has
 * stamped, the document photographed and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCamera.class)
public class CameraAutoQunActivityTest {
    /**
     * The request's macAddress and S2's instrument use the same addresses with the colons removed.
     */
    private static final String MAC = "A1:B2:C3:D4:E5:F6";
    @Rule
    public final ScreenRig rig = new ScreenRig("seal S1 applyCode=A1 times=10 cross=1",
            "seal S2 applyCode=A1 times=5 name=财务章 instrument=B1B2C3D4E5F6")
            .with("macAddress", MAC.replace(":", ""), "useTimes", 10, "defaultCamera", "2");
    private QunjieSeal seal;

    @Before
    public void setUp() throws Exception {
        seal = SealAir.present(new QunjieSeal(MAC, 57));
        // the page's connQunjie: connect, then hand the device to BleManager
        BleManager.getInstance().connect(new BleDevice(MAC, "QUNJIE", -60), new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // The screen reaches the seal through the device stored here; setUp waits until it
                // is set.
                BleManager.getInstance().setBleDevice(bleDevice);
            }

            @Override
            public void onDisConnected(boolean active, BleDevice device, BluetoothGatt gatt, int status) {
            }
        });
        waitFor(() -> BleManager.getInstance().getBleDevice() != null);
        // isQunjie is set only after the device is connected. Without it, start would not open the
        // Qunjie screen.
        RequestConfiger.isQunjie = true;
    }

    /** sealAndPhoto's start for a Qunjie seal: CameraAutoBaiheActivity.start opens this screen when isQunjie. */
    private CameraAutoQunActivity open(Object... fields) {
        rig.request("sealAndPhoto", fields);
        Activity host = ScreenRig.host();
        CameraAutoBaiheActivity.start(host, RequestConfiger.Take_Photo_more_REQUEST_CODE_BaiHe);
        return rig.started(host, CameraAutoQunActivity.class, 11);
    }

    /** The used count the screen shows: the page's usedTimes plus the uses counted here. */
    private static String used(Activity screen) {
        return ((TextView) screen.findViewById(IdRes.auto_used_number)).getText().toString();
    }

    private static String tip(Activity screen) {
        return ((TextView) screen.findViewById(IdRes.camera_tip_tv)).getText().toString();
    }

    @Test
    public void aStampAfterTheBatteryCheckIsCountedPhotographedUploadedAndTheScreenReturnsSuccess() throws Exception {
        CameraAutoQunActivity screen = open();

        click(screen, IdRes.to_sign_button);
        waitFor(() -> used(screen).equals("1"));
        assertTrue(rig.backend.command("state").contains("used=1"));
        // The unlock follows the count asynchronously; the idle and wait let it arrive before the
        // tip is read.
        idle(1000);
        waitFor(seal::isUnlocked);
        assertEquals("设备已解锁，请手动完成盖章", tip(screen));

        // The stamp itself triggers the photo and upload; the broadcast is checked only after
        // completion.
        assertTrue(seal.stamp());
        idle(500);
        uploadedAndCompleted(screen);
        assertTrue(stampBroadcasts().get(0), stampBroadcasts().get(0).matches("0:true:\\d{4}-.*"));
    }

    @Test
    public void aLowBatteryStopsBeforeAnythingIsCountedAndReturnsToThePendingList() throws Exception {
        // The seal's battery is made low before the screen opens.
        seal.setBattery(8);
        CameraAutoQunActivity screen = open();

        click(screen, IdRes.to_sign_button);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Accepting the battery warning ends the screen before any count. It returns result true
        // with isStopBack, the seal stays locked and the backend still shows used=0.
        answer(AlertDialog.BUTTON_POSITIVE);

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("result", false));
        assertTrue(result.getBooleanExtra("isStopBack", false));
        assertFalse(seal.isUnlocked());
        assertTrue(rig.backend.command("state").contains("used=0"));
    }

    @Test
    public void aCrossPageStampTurnsThePaperCheckOffSetsTheCrossTypeAndUnlocks() throws Exception {
        // The seal reports no paper, yet the cross-page stamp below must still unlock. This holds
        // because the screen turns the paper check off for cross stamps.
        seal.setPaperPresent(false);
        CameraAutoQunActivity screen = open("ifCross", "1", "crossTime", 3);

        click(screen, IdRes.to_paging_sign_button);
        waitFor(() -> used(screen).equals("1"));
        // The backend records the use as a cross stamp.
        assertTrue(rig.backend.command("state").contains("cross=1"));
        idle(1000);
        waitFor(seal::isUnlocked);
        assertEquals(8, seal.sealType());
        assertTrue(seal.stamp());
        waitFor(() -> !stampBroadcasts().isEmpty());
        assertTrue(stampBroadcasts().get(0).startsWith("0:true:"));
    }

    @Test
    public void aCrossPageStampApprovedOnTheSecondAskStillGetsTheCrossUnlock() throws Exception {
        seal.setPaperPresent(false);
        CameraAutoQunActivity screen = open("ifCross", "1", "crossTime", 3,
                "remotePush", "1", "id", "R1", "remoteUserName", "李四");

        click(screen, IdRes.to_paging_sign_button);
        waitFor(() -> rig.backend.command("state").contains("sockets=1"));
        // The first ask is refused. Asking again must reset R1 to pending and open a new socket
        // before the approval is sent, and the approved unlock must still be a cross stamp.
        rig.backend.command("refuse R1");
        waitFor(() -> "您远程盖章申请已被拒绝，是否重新获取授权".equals(dialogMessage()));
        answer(AlertDialog.BUTTON_POSITIVE); // 重新获取授权
        waitFor(() -> rig.backend.command("state").contains("notice R1 state=pending")
                && rig.backend.command("state").contains("sockets=1"));
        rig.backend.command("approve R1");

        waitFor(() -> used(screen).equals("1"));
        idle(1000);
        waitFor(seal::isUnlocked);
        assertEquals(8, seal.sealType());
    }

    @Test
    public void aSealChosenFromTheListIsSearchedConnectedAndTheNextStampGoesToIt() throws Exception {
        // This seal's address matches S2's instrument, so picking row 1 (S2) must search for and
        // connect to it.
        QunjieSeal other = SealAir.present(new QunjieSeal("B1:B2:C3:D4:E5:F6", 80));
        CameraAutoQunActivity screen = open("sealCount", 2);

        pick(screen, 1);
        waitFor(() -> BleManager.getInstance().isConnected(new BleDevice(other.mac, "QUNJIE", 0)));
        assertEquals("财务章", ((TextView) screen.findViewById(IdRes.tv_sealName)).getText().toString());

        click(screen, IdRes.to_sign_button);
        waitFor(() -> used(screen).equals("1"));
        // The use is counted against S2, and only the newly connected seal unlocks; the first seal
        // stays locked.
        assertTrue(rig.backend.command("state").contains("seal S2 applyCode=A1 times=5 used=1"));
        idle(1000);
        waitFor(other::isUnlocked);
        assertFalse(seal.isUnlocked());
    }
}
