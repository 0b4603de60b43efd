/*
 * Exercises CameraAutoPlatformActivity on a ZGJ seal supplied by ScreenRig.zgj(), with the camera,
 * YUV-to-JPEG conversion, video recorder and codec replaced by shadows. Each test posts a platform
 * or autoPlatform request, opens the screen with isAuto false and drives it through taps, watching
 * the rig's seal, JpegCamera frames, stamp broadcasts and backend state. The cases cover a single
 * stamp followed by its photo, a video held until remote approval, a batch ended through
 * RequestConfiger.isStopBatch, an unlimited useTimes and an upload that keeps failing.
 */
package com.fenmevo.wisdomseal.activity.sign;

import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.answer;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.click;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.dialogMessage;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.idle;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.stampBroadcasts;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.uploadedAndCompleted;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.testing.PhoneVideo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.IdRes;

/** platform/autoPlatform on a ZGJ seal: stamp, photograph the stamped file, batch stamping, uploads, the stamp's video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JpegCamera.class, YuvJpeg.class, PhoneVideo.Recorder.class, PhoneVideo.Codec.class})
public class CameraAutoPlatformActivityTest {
    @Rule
    public final ScreenRig rig = new ScreenRig("seal S1 applyCode=A1 times=10").zgj();

    // isAuto is the only extra passed here; everything else comes from the request, so rig.request
    // must run before open.
    private CameraAutoPlatformActivity open(boolean auto) {
        return rig.open(CameraAutoPlatformActivity.class, new Intent().putExtra("isAuto", auto));
    }

    @Test
    public void aStampIsPhotographedOnceTheSealLeavesTheCameraAndTheScreenReturnsSuccess() {
        rig.request("platform", "defaultCamera", "2");
        CameraAutoPlatformActivity screen = open(false);
        TextView tip = screen.findViewById(IdRes.camera_tip_tv);

        click(screen, IdRes.to_sign_button);
        // This tip appears once the stamp is done, but the photo waits until setInArea(false)
        // reports that the seal has left the camera's view.
        waitFor(() -> tip.getText().toString().startsWith("请把印控仪移出摄像头外"));
        assertEquals(1, rig.seal.stamps());
        assertTrue(stampBroadcasts().get(0).startsWith("2:true:"));
        assertTrue(rig.backend.command("state").contains("used=1"));

        rig.seal.setInArea(false);
        idle(1000);
        waitFor(JpegCamera::frame);
        uploadedAndCompleted(screen);
    }

    @Test
    public void withVideoOnTheRecordingRunsUntilTheStampAndIsThenUploaded() {
        PhoneVideo.camcorder();
        // ifVideo 1 turns recording on. remotePush holds the stamp until R1 is approved, so no
        // compressed video can reach the backend while approval is pending.
        rig.request("platform", "defaultCamera", "2", "ifVideo", 1, "remotePush", "1", "id", "R1", "remoteUserName", "李四");
        CameraAutoPlatformActivity screen = open(false);

        click(screen, IdRes.to_sign_button);
        waitFor(() -> rig.backend.command("state").contains("sockets=1"));
        // Two idle seconds with nothing uploaded show that the recording stays open until the
        // stamp.
        idle(2000);
        assertFalse(rig.backend.command("state").contains("_videoCompress.mp4"));

        rig.backend.command("approve R1");
        waitFor(() -> rig.seal.stamps() == 1);
        waitFor(() -> rig.backend.command("state").contains("_videoCompress.mp4"));
    }

    @Test
    public void aBatchSnapshotsEverySecondStampAndEndsWhenThePageStopsIt() {
        rig.request("autoPlatform", "longRangeSign", "1", "useTimes", 10);
        CameraAutoPlatformActivity screen = open(false);

        click(screen, IdRes.to_batch_sign_button);
        waitFor(() -> screen.findViewById(IdRes.to_batch_sign_over_button).getVisibility() == View.VISIBLE);
        assertTrue(rig.seal.isUnlocked());

        // In the batch only the second stamp produces a frame. The pause spaces the two stamps
        // apart so the screen sees them as separate.
        rig.seal.stamp();
        assertFalse(JpegCamera.frame());
        ScreenRig.pause(250);
        rig.seal.stamp();
        waitFor(JpegCamera::frame);
        waitFor(() -> stampBroadcasts().contains("5:true:null"));
        // The batch snapshot is recorded in photoOneMore with fileNameType 3.
        assertTrue(RequestConfiger.photoOneMore.contains("\"fileNameType\":\"3\""));

        // Setting the page's stop flag makes the next stamp the batch's last. That gives three
        // uses: the over button hides, the seal locks and the used count shows 3.
        RequestConfiger.isStopBatch = true;
        ScreenRig.pause(250);
        rig.seal.stamp();
        waitFor(() -> rig.backend.command("state").contains("\"allUsedTimes\":3"));
        waitFor(() -> screen.findViewById(IdRes.to_batch_sign_over_button).getVisibility() == View.GONE);
        assertFalse(rig.seal.isUnlocked());
        assertEquals("3", ((TextView) screen.findViewById(IdRes.tv_plat_used_number)).getText().toString());
    }

    @Test
    public void anUnlimitedSealBatchSignsPastItsFirstStamp() throws InterruptedException {
        // A negative useTimes stands for a seal with no limit. The batch must start without the
        // used-up toast and stay open after a stamp.
        rig.request("autoPlatform", "longRangeSign", "1", "useTimes", -99);
        CameraAutoPlatformActivity screen = open(false);
        View over = screen.findViewById(IdRes.to_batch_sign_over_button);

        click(screen, IdRes.to_batch_sign_button);
        assertFalse(ShadowToast.showedToast("您的盖章次数已用完"));
        waitFor(() -> over.getVisibility() == View.VISIBLE);

        Thread holder = new Thread(rig.seal::stamp); // the SDK reports from its Bluetooth thread
        holder.start();
        holder.join();
        waitFor(() -> stampBroadcasts().stream().anyMatch(b -> b.startsWith("2:true:")));
        // The half-second pause gives the screen time to end the batch wrongly; the over button
        // and the unlock must both survive it.
        ScreenRig.pause(500);
        assertEquals(View.VISIBLE, over.getVisibility());
        assertTrue(rig.seal.isUnlocked());
    }

    @Test
    public void anUploadThatKeepsFailingIsRetriedUntilTheLimitThenGivenUp() {
        // The rig's /upload/none endpoint is used so that the photo upload keeps failing.
        rig.request("platform", "photoGraph", "1", "uploadUrl", rig.backend.baseUrl() + "/upload/none");
        CameraAutoPlatformActivity screen = open(false);

        click(screen, IdRes.take_photo_button);
        waitFor(JpegCamera::frame);
        click(screen, IdRes.btn_take_photo_ok);
        waitFor(() -> "拍照文件上传失败，请完成上传后继续操作".equals(dialogMessage()));
        // Each positive answer retries the upload. After two retries the screen stops offering
        // them and shows the too-many-failures message instead.
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "当前上传失败次数过多，请重新用印!".equals(dialogMessage()));
        answer(AlertDialog.BUTTON_POSITIVE);
        idle(2000);
        // Giving up closes the dialog and sends none of the broadcast a finished upload would
        // produce.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(stampBroadcasts().contains("5:true:null"));
    }
}
