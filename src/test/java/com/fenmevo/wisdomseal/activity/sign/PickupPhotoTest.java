/*
 * Tests pickupPhotography, the extra photos of an already stamped file, on the platform screen and
 * on the phone screen. Each test limits the count with pickupPhotoNum. Each accepted photo must
 * send the "5:true:null" ZGJ broadcast and leave its upload details in
 * RequestConfiger.photoOneMore. Leaving by the back button must return result = true.
 */
package com.fenmevo.wisdomseal.activity.sign;

import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.click;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.stampBroadcasts;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenmevo.wisdomseal.data.RequestConfiger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.IdRes;

/** pickupPhotography: extra photos of the stamped file, up to the number the page allows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JpegCamera.class, YuvJpeg.class})
public class PickupPhotoTest {
    // Same setup as the stamping tests: seal S1 with 10 uses and a connected ZGJ seal.
    @Rule
    public final ScreenRig rig = new ScreenRig("seal S1 applyCode=A1 times=10").zgj();

    @Test
    public void onThePlatformAPhotoIsUploadedAndBackReportsIt() {
        // pickupPhotoNum is sent as a number, allowing two extra photos.
        rig.request("pickupPhotography", "pickupPhotoNum", 2);
        CameraAutoPlatformAddActivity screen = rig.open(CameraAutoPlatformAddActivity.class, new Intent());

        click(screen, IdRes.lin_add_take_photo_btn);
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.photo_confirm_layout).getVisibility());
        click(screen, IdRes.btn_take_photo_ok);
        // The used counter reaches 1 once the photo is confirmed and uploaded.
        waitFor(() -> "1".equals(((TextView) screen.findViewById(IdRes.tv_add_used_number)).getText().toString()));
        assertTrue(stampBroadcasts().contains("5:true:null"));
        // On the platform screen, photoOneMore holds JSON with fileNameType "5".
        assertTrue(RequestConfiger.photoOneMore.contains("\"fileNameType\":\"5\""));
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.ll_function_layout).getVisibility());

        click(screen, IdRes.btn_sign_back);
        assertTrue(screen.isFinishing());
        // The back button must give RESULT_OK, and not just finish the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("result", false));
    }

    @Test
    public void onThePhonePhotosAreUploadedUntilTheLimit() {
        rig.request("pickupPhotography", "pickupPhotoNum", 1);
        CameraAddPhotoActivity screen = rig.open(CameraAddPhotoActivity.class, new Intent());

        click(screen, IdRes.take_photo_button);
        click(screen, IdRes.save_button);
        // Polls until the counter reads "1/1", used over the limit of one.
        waitFor(() -> "1/1".equals(((TextView) screen.findViewById(IdRes.add_photo_number)).getText().toString()));
        assertTrue(stampBroadcasts().contains("5:true:null"));
        // On the phone screen, photoOneMore holds the uploaded path.
        assertTrue(RequestConfiger.photoOneMore.contains("upload/"));

        click(screen, IdRes.take_photo_button);
        // With the limit reached, taking a photo only shows the limit toast, and the confirm
        // layout stays GONE.
        assertEquals("补拍照片数量已达上限", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(IdRes.ll_confirm_layout).getVisibility());
        click(screen, IdRes.btn_sign_back);
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("result", false));
    }
}
