/*
 * Drives CameraAutoBaiheActivity against a simulated Zhiyin seal and a ScreenRig backend that
 * holds two seal records, S1 and S2. setUp plays the page's part first: it puts the seal on the
 * air, stores its key in RequestConfiger.zhiyin, connects through SealDeviceManager and verifies
 * the secret, so each test starts with linkBlueConnection set and a verified seal; tearDown
 * disconnects. Each test then posts a sealAndPhoto request, starts the screen from the rig's host
 * and checks the seal's allowances, the backend's use counts, the stamp broadcasts, dialogs and
 * toasts. The connection state lives in RequestConfiger statics and SealDeviceManager, so setUp
 * must finish before any screen opens.
 */
package com.fenmevo.wisdomseal.activity.sign;

import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.answer;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.click;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.idle;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.pick;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.stampBroadcasts;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.uploadedAndCompleted;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.testing.SealAir;
import com.fenmevo.wisdomseal.zhiyin.SealDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.IdRes;
import seals.ZhiyinSeal;

/**
 * sealAndPhoto on a Baihe/Zhiyin seal: the page has connected the seal and checked its key; the
 * screen counts the use, sets the seal's clock, press alarm and lapse, unlocks one stamp, and
 * photographs and uploads the stamped page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCamera.class)
public class CameraAutoBaiheActivityTest {
    /**
     * The same address is sent to the screen as macAddress in the request, so the screen targets
     * the seal setUp connected.
     */
    private static final String MAC = "11:22:33:44:55:66";
    /**
     * The simulated seal and RequestConfiger.zhiyin get the same key; the mismatch test shows that
     * a seal with another key fails to connect.
     */
    private static final String KEY = "0102030405060708090A0B0C0D0E0F10";
    /**
     * S2's instrument address belongs to no seal until the key-mismatch test puts one on the air
     * under that address.
     */
    @Rule
    public final ScreenRig rig = new ScreenRig("seal S1 applyCode=A1 times=10",
            "seal S2 applyCode=A1 times=5 name=财务章 instrument=77:88:99:AA:BB:CC")
            .with("macAddress", MAC, "useTimes", 10, "defaultCamera", "2");
    private ZhiyinSeal seal;

    @Before
    public void setUp() throws Exception {
        seal = SealAir.present(new ZhiyinSeal(MAC, KEY));
        SealAir.zhiyinTimerOnLooper();
        // the page's zhiyinConnect: the seal's key from the request, connect, check the key
        RequestConfiger.zhiyin = new JsToBean.ParamObjBean.Zhiyin();
        RequestConfiger.zhiyin.setAppKey(KEY);
        // The connect callback records the link state, and the secret check runs only once a link
        // exists. Its own result is ignored because isVerified is asserted below.
        SealDeviceManager.connectDevice(RuntimeEnvironment.getApplication(), MAC, connected -> {
            RequestConfiger.linkBlueConnection = connected;
            if (connected) {
                SealDeviceManager.verifySecret((ok, result) -> { });
            }
        });
        // The connect and verify callbacks are asynchronous; idling lets both finish before the
        // seal is asked whether it was verified.
        idle(2000);
        assertTrue(seal.isVerified());
    }

    @After
    public void tearDown() {
        SealDeviceManager.disconnect();
    }

    private CameraAutoBaiheActivity open(Object... fields) {
        // The request has to be posted before start, because the screen reads it when it is
        // created.
        rig.request("sealAndPhoto", fields);
        Activity host = ScreenRig.host();
        CameraAutoBaiheActivity.start(host, RequestConfiger.Take_Photo_more_REQUEST_CODE_BaiHe);
        return rig.started(host, CameraAutoBaiheActivity.class, 11);
    }

    private static String tip(Activity screen) {
        return ((TextView) screen.findViewById(IdRes.camera_tip_tv)).getText().toString();
    }

    /**
     * One sign tap has to show the unlocked tip, leave exactly one allowed stamp on the seal and
     * record one use on the backend. Several tests use it as the path that reaches a stampable
     * seal.
     */
    private void unlock(CameraAutoBaiheActivity screen) throws Exception {
        click(screen, IdRes.to_sign_button);
        waitFor(() -> "设备已解锁，请手动完成盖章".equals(tip(screen)));
        assertEquals(1, seal.allowed());
        assertTrue(rig.backend.command("state").contains("used=1"));
    }

    @Test
    public void aStampIsCountedUnlockedReportedPhotographedUploadedAndTheScreenReturnsSuccess() throws Exception {
        CameraAutoBaiheActivity screen = open();
        unlock(screen);

        // A press within the allowance returns true and produces the first stamp broadcast. The
        // long idle gives the photo and upload that follow the stamp time to finish before
        // uploadedAndCompleted checks them.
        assertTrue(seal.press(1));
        assertTrue(stampBroadcasts().get(0), stampBroadcasts().get(0).matches("0:true:\\w{3} .*"));
        idle(6000);
        uploadedAndCompleted(screen);
    }

    @Test
    public void withRemoteConfirmationTheSealUnlocksOnceTheConfirmerAgrees() throws Exception {
        // With remotePush on, the sign tap waits for request R1 to be approved instead of
        // unlocking at once.
        CameraAutoBaiheActivity screen = open("remotePush", "1", "id", "R1", "remoteUserName", "李四");

        click(screen, IdRes.to_sign_button);
        // sockets=1 in the backend state shows the screen is listening for the approval. Only then
        // are the waiting dialog and the still-locked seal (0 allowed) checked.
        waitFor(() -> rig.backend.command("state").contains("sockets=1"));
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertEquals("等待'李四'确认中", ((TextView) waiting.findViewById(IdRes.tv_waiting_hint)).getText().toString());
        assertEquals(0, seal.allowed());

        // Approval through the backend must close the waiting dialog and grant exactly one stamp.
        rig.backend.command("approve R1");
        waitFor(() -> "设备已解锁，请手动完成盖章".equals(tip(screen)));
        assertFalse(waiting.isShowing());
        assertEquals(1, seal.allowed());
    }

    @Test
    public void aPressOnTheLockedSealIsReportedAsAnIllegalStamp() throws Exception {
        CameraAutoBaiheActivity screen = open();
        unlock(screen);
        assertTrue(seal.press(1));

        // unlock granted one stamp and it has been used, so the seal refuses this press. The
        // screen must report it in a broadcast and in a toast as an illegal stamp.
        assertFalse(seal.press(1));
        assertEquals("0:false:非法盖章", stampBroadcasts().get(stampBroadcasts().size() - 1));
        assertTrue(ShadowToast.showedToast("非法盖章"));
    }

    @Test
    public void aSealWhoseKeyDoesNotMatchIsNotTakenAndStampingAsksToReconnect() throws Exception {
        // A second seal appears at S2's instrument address with a key different from KEY. Picking
        // S2 makes the screen connect to it, and the failed key check leaves linkBlueConnection
        // false.
        SealAir.present(new ZhiyinSeal("77:88:99:AA:BB:CC", "F0E0D0C0B0A090807060504030201000"));
        CameraAutoBaiheActivity screen = open("sealCount", 2);

        pick(screen, 1);
        waitFor(() -> "财务章".equals(((TextView) screen.findViewById(IdRes.tv_sealName)).getText().toString()));
        // The idle lets the failed connection attempt finish before the toast and the flag are
        // checked.
        idle(2000);
        assertTrue(ShadowToast.showedToast("连接失败"));
        assertFalse(RequestConfiger.linkBlueConnection);

        // With no link, the sign tap offers a reconnect dialog instead of counting a use, so S2
        // still shows used=0.
        click(screen, IdRes.to_sign_button);
        assertEquals("重新连接", ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue(rig.backend.command("state").contains("seal S2 applyCode=A1 times=5 used=0"));
    }

    @Test
    public void afterTheLinkIsLostASealOutOfRangeIsNotFoundAndOneBackInRangeIsReconnected() throws Exception {
        CameraAutoBaiheActivity screen = open();
        // Losing the link must clear linkBlueConnection without any tap.
        seal.leave();
        assertFalse(RequestConfiger.linkBlueConnection);

        click(screen, IdRes.to_sign_button);
        // The first reconnect runs while the seal is out of range and must fail. After arrive, the
        // same steps succeed, and unlock proves stamping works again.
        answer(AlertDialog.BUTTON_POSITIVE);
        idle(2000);
        assertFalse(RequestConfiger.linkBlueConnection);

        seal.arrive();
        click(screen, IdRes.to_sign_button);
        answer(AlertDialog.BUTTON_POSITIVE);
        idle(2000);
        assertTrue(ShadowToast.showedToast("重连成功"));
        unlock(screen);
    }

    @Test
    public void aSecondBatchStartsWhileStampsRemainAfterTheFirstBatchsStamp() throws Exception {
        // useTimes 2 and longRangeSign 1 give batch stamping with two uses.
        CameraAutoBaiheActivity screen = open("useTimes", 2, "longRangeSign", "1");
        click(screen, IdRes.to_batch_sign_button);
        waitFor(() -> "设备已解锁，请手动完成盖章".equals(tip(screen)));
        // The over button is tapped once before the stamp and once after it. Only after the second
        // tap does the batch button come back.
        click(screen, IdRes.to_batch_sign_over_button);
        assertTrue(seal.press(1));
        idle(2000);
        click(screen, IdRes.to_batch_sign_over_button);
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.to_batch_sign_button).getVisibility());

        click(screen, IdRes.to_batch_sign_button);
        // A second batch must still start while a use remains. With useTimes 2, one use per batch
        // leaves the remaining count at 0.
        assertNotEquals("您的授权盖章次数已用完", tip(screen));
        waitFor(() -> "设备已解锁，请手动完成盖章".equals(tip(screen)));
        assertEquals(1, seal.allowed());
        assertEquals("0", ((TextView) screen.findViewById(IdRes.auto_remain_number)).getText().toString());
    }
}
