/*
 * Checks the ID-card camera screen end to end under Robolectric. A plain host activity launches it
 * through startMe with the multi-photo request code, and each test replays the recorded intent
 * into a real CameraActivity, clicks one button and reads the result the screen finishes with. The
 * shutter must return RESULT_OK and a filePath naming an existing file under Constants.cameraPath.
 * Cancel must return RESULT_CANCELED with an intent that has no filePath.
 */
package com.fenmevo.wisdomseal.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.testing.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.IdRes;

/**
 * The page's "getMutilCamera": the ID-card camera started for Take_Photo_more_REQUEST_CODE returns
 * the photo's path under "filePath", which the bridge compresses and sends to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Phone.camera() is prepared before any activity exists. The screen is then built from the
     * exact intent startMe recorded on the host, so it gets the same extras and request code the
     * page would send.
     */
    private CameraActivity start() {
        Phone.camera();
        Activity page = Robolectric.setupActivity(Activity.class);
        CameraActivity.startMe(page, RequestConfiger.Take_Photo_more_REQUEST_CODE,
                CameraActivity.MongolianLayerType.IDCARD_POSITIVE);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(RequestConfiger.Take_Photo_more_REQUEST_CODE, started.requestCode);
        return Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
    }

    @Test
    public void theTakenPhotoIsSavedAndItsPathReturned() {
        CameraActivity camera = start();
        camera.findViewById(IdRes.take_photo_button).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("filePath");
        // The path is the assertion message, so a failure shows what came back. Both the
        // cameraPath prefix and the file's existence are required.
        assertTrue(path, path.startsWith(Constants.cameraPath + File.separator) && new File(path).isFile());
    }

    @Test
    public void cancelReturnsAnIntentWithoutAPath() {
        CameraActivity camera = start();
        camera.findViewById(IdRes.cancle_button).performClick();
        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        // Only the filePath extra is absent; the result intent itself must exist, or this line
        // would throw instead of asserting.
        assertNull(result.getStringExtra("filePath"));
    }
}
