/*
 * Checks the ZhongYe platform screen with an automatic ZGJ seal. The first test follows one press:
 * unlock and count, the seal locking again, a photo from a one-shot preview frame, the upload, and
 * a pause that returns result and isStopBack with the seal unlinked. The second test checks that
 * pausing and resuming keeps exactly one set of preview views.
 */
package com.fenmevo.wisdomseal.activity.sign;

import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.answer;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.click;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.idle;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.stampBroadcasts;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.IdRes;

/** The ZhongYe flavour's platform screen with an automatic ZGJ seal: unlock, press, lock, photograph, pause. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JpegCamera.class, YuvJpeg.class})
public class ZYCameraAutoPlatformActivityTest {
    // Seal S1 with 10 uses, connected at ScreenRig.MAC, for both tests.
    @Rule
    public final ScreenRig rig = new ScreenRig("seal S1 applyCode=A1 times=10").zgj();

    @Test
    public void aPressIsPhotographedUploadedAndPausingReturnsToThePendingList() {
        // usedTimes is a number. With 2 already used, the counter below reads 3 after this unlock.
        rig.request("autoPlatform", "defaultCamera", "2", "ifPause", "1", "usedTimes", 2);
        ZYCameraAutoPlatformActivity screen = rig.open(ZYCameraAutoPlatformActivity.class, new Intent().putExtra("isAuto", true));
        TextView tip = screen.findViewById(IdRes.camera_tip_tv);

        click(screen, IdRes.to_sign_button);
        waitFor(() -> tip.getText().toString().startsWith("请将印章放置在预览区域范围内进行手动盖章"));
        assertTrue(rig.seal.isUnlocked());
        assertEquals("3", ((TextView) screen.findViewById(IdRes.tv_plat_used_number)).getText().toString());

        rig.seal.stamp();
        // After the press the simulated seal is locked again, and the tip asks for the instrument
        // to be moved out of view.
        waitFor(() -> !rig.seal.isUnlocked() && tip.getText().toString().startsWith("请把印控仪移出摄像头外"));
        // The press sends a type 2 broadcast with flag true.
        assertTrue(stampBroadcasts().get(0).startsWith("2:true:"));
        // Moves the looper clock on 2.5 seconds before any frame is given.
        idle(2500);
        // frame() returns false until the screen sets a one-shot preview callback. It then hands
        // over one zero-filled NV21 buffer of the preview size, which YuvJpeg turns into a JPEG.
        waitFor(JpegCamera::frame);
        waitFor(() -> stampBroadcasts().contains("5:true:null"));
        waitFor(() -> screen.findViewById(IdRes.btn_sign_back).getVisibility() == View.VISIBLE);

        click(screen, IdRes.btn_sign_back);
        // The positive answer to the pause dialog.
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("result", false));
        // Besides result = true, the screen reports isStopBack for the return to the pending list.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isStopBack", false));
        // Pausing leaves the seal no longer linked.
        assertFalse(rig.seal.isLinked());
    }

    @Test
    public void aResumeReplacesThePreviewOfTheCameraReleasedOnPause() {
        rig.request("autoPlatform", "defaultCamera", "2");
        // Built directly rather than through rig.open, so the rig does not tear it down; the test
        // destroys it itself at the end.
        ActivityController<ZYCameraAutoPlatformActivity> screen = Robolectric.buildActivity(ZYCameraAutoPlatformActivity.class,
                new Intent().putExtra("isAuto", true)).setup();
        ViewGroup previews = screen.get().findViewById(IdRes.camera_preview_layout);
        // The child count before pausing. If resume added a preview without removing the old one,
        // the count would grow.
        int shown = previews.getChildCount();
        screen.pause().resume();
        assertEquals(shown, previews.getChildCount());
        screen.pause().stop().destroy();
    }
}
