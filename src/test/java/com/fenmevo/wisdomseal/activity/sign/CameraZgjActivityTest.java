/*
 * Drives CameraZgjActivity's sealAndPhoto flow against the in-process back end and a simulated ZGJ
 * seal. The rule registers seal S1 (apply A1, 10 uses), places the seal at ScreenRig.MAC and
 * connects it. Each test calls rig.request before open(), so WisdomApplication.jsToBean already
 * holds the page's parameters when the screen is built. The back end's text commands both set up
 * and inspect its state, and the outcome is read from the tip text, toasts, the screen's result
 * and the ZGJ broadcasts. The tests cover a counted stamp, a photo that cannot be saved, a kicked
 * account, a refusal from a remote confirmer, and switching seals.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenmevo.wisdomseal.data.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.IdRes;

/** sealAndPhoto on a ZGJ seal: unlock after the use is counted, stamp, photograph, upload, result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JpegCamera.class, YuvJpeg.class})
public class CameraZgjActivityTest {
    // The seal line is a back-end command run before every test. zgj() adds the connected seal and
    // sets RequestConfiger.macAddress.
    @Rule
    public final ScreenRig rig = new ScreenRig("seal S1 applyCode=A1 times=10").zgj();

    private CameraZgjActivity open() {
        // Every test opens the screen with isAuto = true.
        return rig.open(CameraZgjActivity.class, new Intent().putExtra("isAuto", true));
    }

    @Test
    public void aStampIsCountedPhotographedUploadedAndTheScreenReturnsSuccess() {
        rig.request("sealAndPhoto", "defaultCamera", "2", "id", "R1");
        CameraZgjActivity screen = open();
        TextView tip = screen.findViewById(IdRes.camera_tip_tv);

        click(screen, IdRes.to_sign_button);
        waitFor(() -> "已解锁，请盖章".equals(tip.getText().toString()));
        assertTrue(rig.seal.isUnlocked());
        // The back end's state already shows used=1 by the time the seal is unlocked. The state
        // text is the assertion message, so a failure shows it.
        assertTrue(rig.backend.command("state"), rig.backend.command("state").contains("used=1"));

        rig.seal.stamp();
        // Moves the looper clock on 6 seconds after the press.
        idle(6000);
        // the page did not allow segmented signing (longRangeSign 2)
        waitFor(() -> screen.findViewById(IdRes.complete_button).getVisibility() == View.VISIBLE);
        // With longRangeSign 2 the batch-sign button stays GONE.
        assertEquals(View.GONE, screen.findViewById(IdRes.to_batch_sign_button).getVisibility());
        // Checks the "5:true:null" upload broadcast and an uploaded photo path, then confirms
        // completion, which must finish the screen with RESULT_OK and result = true.
        uploadedAndCompleted(screen);
        // The first stamping broadcast is type 0 with flag true.
        assertTrue(stampBroadcasts().get(0).startsWith("0:true:"));
    }

    @Test
    public void aPhotoThatCannotBeSavedLetsTheHolderSignAgain() throws Exception {
        String cameraPath = Constants.cameraPath;
        File full = Files.createTempDirectory("camera").toFile();
        // A plain file named images inside the temp directory stops a directory of that name from
        // being created under cameraPath.
        assertTrue(new File(full, "images").createNewFile());
        // Constants.cameraPath is static, so it is put back in the finally block for later tests.
        Constants.cameraPath = full.getPath();
        try {
            rig.request("sealAndPhoto", "defaultCamera", "2");
            CameraZgjActivity screen = open();
            click(screen, IdRes.to_sign_button);
            waitFor(rig.seal::isUnlocked);
            rig.seal.stamp();
            idle(6000);
            waitFor(() -> "照片处理异常，请重新拍摄".equals(ShadowToast.getTextOfLatestToast()));
            // After the toast, the sign button is visible again so the holder can retry.
            assertEquals(View.VISIBLE, screen.findViewById(IdRes.to_sign_button).getVisibility());
        } finally {
            Constants.cameraPath = cameraPath;
        }
    }

    @Test
    public void aTokenTheBackEndNoLongerKnowsEndsTheScreenWithResultFalse() {
        rig.request("sealAndPhoto", "defaultCamera", "2");
        // Signs out the account the rig logged in, so the token in the request is no longer known
        // to the back end.
        rig.backend.command("kick zhangsan");
        CameraZgjActivity screen = open();

        click(screen, IdRes.to_sign_button);
        waitFor(screen::isFinishing);
        assertFalse(rig.seal.isUnlocked());
        // The default passed is true, so this passes only if the screen set result to false.
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("result", true));
        assertEquals("账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRemoteConfirmerWhoRefusesEndsTheStampingWithoutUnlocking() {
        // A remote confirmer is named and R1 is the notice id the back end tracks.
        rig.request("sealAndPhoto", "remotePush", "1", "id", "R1", "remoteUserName", "李四");
        CameraZgjActivity screen = open();

        click(screen, IdRes.to_sign_button);
        // Waits until the screen has a websocket open on the back end.
        waitFor(() -> rig.backend.command("state").contains("sockets=1"));
        assertTrue(rig.backend.command("state").contains("notice R1 state=pending"));
        rig.backend.command("refuse R1");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button of the dialog shown after the refusal.
        answer(AlertDialog.BUTTON_NEGATIVE);

        assertTrue(screen.isFinishing());
        assertFalse(rig.seal.isUnlocked());
        assertEquals("0:false:终止盖章", stampBroadcasts().get(stampBroadcasts().size() - 1));
        // The refused stamping was never counted, so the back end still shows used=0.
        assertTrue(rig.backend.command("state").contains("used=0"));
    }

    @Test
    public void anotherSealIsTakenOnlyWhenTheBackEndGrantsIt() {
        rig.backend.command("seal S2 applyCode=A1 times=0 name=财务章");
        // S3 is bound to the rig's seal address and has 5 uses; S2 has none.
        rig.backend.command("seal S3 applyCode=A1 times=5 name=公章 instrument=" + ScreenRig.MAC);
        // sealCount is sent as a JSON number.
        rig.request("sealAndPhoto", "sealCount", 3);
        CameraZgjActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.to_switch).getVisibility());

        pick(screen, 1);
        // Choosing page 1 of the picker produces the not-enough-uses toast, and the name stays
        // that of S1 from the request.
        waitFor(() -> "印章剩余次数不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("合同章", ((TextView) screen.findViewById(IdRes.tv_sealName)).getText().toString());

        pick(screen, 2);
        waitFor(() -> "公章".equals(((TextView) screen.findViewById(IdRes.tv_sealName)).getText().toString()));
        // Page 2 switches to S3, and the remaining count shows its 5 uses.
        assertEquals("5", ((TextView) screen.findViewById(IdRes.auto_remain_number)).getText().toString());
    }
}
