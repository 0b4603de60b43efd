/*
 * Checks the photo screen in plain mode and face mode. Each test has a plain host activity start
 * the screen, then opens the recorded intent through the rig so the screen is destroyed after the
 * test. The result is read back in two places: the JSON left in WisdomApplication.appLabel, and
 * the broadcasts on RequestConfiger.Other_BroadcastReceiver with other_flag_type 66. JpegCamera
 * supplies real JPEG bytes and preview frames, and FaceInView decides whether a face is found.
 */
package com.fenmevo.wisdomseal.activity.sign;

import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.click;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.idle;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.camera.CameraPreview;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.IdRes;

/**
 * The photo screen (签名-点击相机) and its face mode: the picture, or the timeout, goes back to the
 * page in WisdomApplication.appLabel with the broadcast LoadAppActivity reads as other_flag_type 66.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JpegCamera.class, FaceInView.class}, qualifiers = "w360dp-h480dp")
public class CameraPhotoActivityTest {
    // Built with no seal lines and without zgj(), so only the back end, the stored baseUrl, the
    // two cameras and the cleared statics are prepared.
    @Rule
    public final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        // FaceInView.face is static and outlives a test, so each test starts with no face in view
        // until it sets one itself.
        FaceInView.face = false;
    }

    /** The broadcasts of type 66 on LoadAppActivity's action for other results. */
    private static List<Intent> results() {
        // Scans every broadcast the application has recorded since the test began, so the tests
        // compare counts, for example one after the timeout and two after the second screen.
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // A broadcast without other_flag_type reads as 0 and is skipped.
            if (RequestConfiger.Other_BroadcastReceiver.equals(i.getAction()) && i.getIntExtra("other_flag_type", 0) == 66) {
                out.add(i);
            }
        }
        return out;
    }

    /** The picture handed to the page: a JPEG in Base64 under data.file. */
    private static void assertPicture(String appLabel) {
        JsonObject o = JsonParser.parseString(appLabel).getAsJsonObject();
        // The raw JSON is the assertion message, so a failure shows what the screen wrote.
        assertEquals(appLabel, "0", o.get("code").getAsString());
        byte[] jpeg = Base64.decode(o.getAsJsonObject("data").get("file").getAsString(), Base64.DEFAULT);
        // A non-null bitmap means the Base64 text decoded to bytes that form a readable image, not
        // just any non-empty string.
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    @Test
    public void aPhotoTakenAndKeptGoesToThePage() throws Exception {
        Activity host = ScreenRig.host();
        CameraPhotoActivity.start(host);
        // The intent comes from the host's started-activity record, so this also checks that
        // start() launched this screen.
        CameraPhotoActivity screen = rig.open(CameraPhotoActivity.class, shadowOf(host).getNextStartedActivity());

        click(screen, IdRes.take_photo_button);
        // One grey frame goes to the camera that is previewing, and the main looper is drained
        // before the confirm layout is checked.
        JpegCamera.show(null);
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.ll_confirm_layout).getVisibility());
        click(screen, IdRes.save_button);

        // Polls for up to 10 seconds of wall-clock time while draining the main looper.
        waitFor(screen::isFinishing);
        assertEquals(1, results().size());
        // The default is false, so a missing other_flag fails the assertion.
        assertTrue(results().get(0).getBooleanExtra("other_flag", false));
        assertPicture(WisdomApplication.getInstance().appLabel);
    }

    @Test
    public void theFaceModeTakesThePictureOnceAFaceIsSeenAndOtherwiseTimesOut() throws Exception {
        Activity host = ScreenRig.host();
        CameraPhotoActivity.startFaceCapture(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Face mode is carried to the screen as fx = 1.
        assertEquals(1, intent.getIntExtra("fx", 0));

        CameraPhotoActivity waiting = rig.open(CameraPhotoActivity.class, intent);
        // Moves the main looper's clock on 18 seconds with no face seen, which is enough for the
        // screen to give up.
        idle(18000);
        assertTrue(waiting.isFinishing());
        assertEquals("{\"code\":\"1\",\"message\":\"已超时\",\"data\":\"\"}", WisdomApplication.getInstance().appLabel);
        // The timeout sends the first type-66 broadcast, so the face capture below must bring the
        // total to two.
        assertEquals(1, results().size());

        // A second screen opens on the same intent. The first stays in the rig's list and is torn
        // down after the test.
        CameraPhotoActivity screen = rig.open(CameraPhotoActivity.class, intent);
        ViewGroup previews = screen.findViewById(IdRes.camera_preview_layout);
        CameraPreview preview = (CameraPreview) previews.getChildAt(previews.getChildCount() - 1);
        // The fake surface holder never creates a surface on its own. Calling each registered
        // callback lets the preview start its camera, and JpegCamera.show needs a camera that has
        // set a preview callback.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        FaceInView.face = true;
        JpegCamera.show(null);
        // Two frames are shown once the face is in view.
        JpegCamera.show(null);

        // Two broadcasts in total: one from the timed-out screen and one from this capture.
        waitFor(() -> results().size() == 2);
        assertTrue(screen.isFinishing());
        assertPicture(WisdomApplication.getInstance().appLabel);
    }
}
