/*
 * Tests CameraHlsdActivity with a simulated HLSD seal that the page connects by its Bluetooth
 * name. setUp sets RequestConfiger.macAddress to that name, connects SealBleManager with an event
 * recorder, advertises the seal and waits for the connect event; tearDown closes the manager.
 * Tests post a sealAndPhoto request, start the screen and check that a tap counts the use, makes
 * the seal stamp and uploads the photo. In the QR mode the stamp waits until the camera frame
 * shows the code the seal displays, and the tests read the codes from SealBleManager's qrCodes
 * table.
 */
package com.fenmevo.wisdomseal.activity.sign;

import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.click;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.idle;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.stampBroadcasts;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.uploadedAndCompleted;
import static com.fenmevo.wisdomseal.activity.sign.ScreenRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.hlsd.constant.SealBleManager;
import com.fenmevo.wisdomseal.testing.SealAir;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import app.IdRes;
import seals.HlsdSeal;

/**
 * sealAndPhoto on an HLSD seal: the page has connected the seal by its Bluetooth name; the screen
 * counts the use, has the seal stamp, photographs and uploads; in the QR mode the code the seal
 * shows must be scanned first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCamera.class)
public class CameraHlsdActivityTest {
    /**
     * The name doubles as macAddress in the request and in RequestConfiger, so the screen and
     * setUp target the same seal.
     */
    private static final String NAME = "HL0001";
    /**
     * Collects SealBleManager's events as text; setUp waits in it for a successful connect.
     */
    private final SealAir.HlsdEvents heard = new SealAir.HlsdEvents();
    @Rule
    public final ScreenRig rig = new ScreenRig("seal S1 applyCode=A1 times=10 cross=1")
            .with("macAddress", NAME, "useTimes", 10, "defaultCamera", "2");
    private HlsdSeal seal;

    @Before
    public void setUp() throws Exception {
        seal = SealAir.present(new HlsdSeal("AA:BB:CC:DD:EE:01", NAME));
        RequestConfiger.macAddress = NAME;
        SealBleManager.getInstance().connect(RuntimeEnvironment.getApplication(), heard);
        // Advertising starts after connect has been called; the wait below covers the asynchronous
        // connection.
        SealAir.advertise();
        waitFor(() -> heard.contains("connect true"));
    }

    @After
    public void tearDown() {
        SealBleManager.getInstance().close();
    }

    /** sealAndPhoto's start: start from the page's screen, with the request code the page reads the result by. */
    private CameraHlsdActivity open(Object... fields) {
        rig.request("sealAndPhoto", fields);
        Activity host = ScreenRig.host();
        CameraHlsdActivity.start(host, RequestConfiger.Take_Photo_more_REQUEST_CODE_HLSD);
        CameraHlsdActivity screen = rig.started(host, CameraHlsdActivity.class, 100);
        // start must attach the config model; the screen is built from it.
        assertNotNull(screen.getIntent().getSerializableExtra("INTENT_KEY_CONFIG_MODEL"));
        return screen;
    }

    @Test
    public void aStampIsCountedMadePhotographedUploadedAndTheScreenReturnsSuccess() throws Exception {
        CameraHlsdActivity screen = open();

        click(screen, IdRes.to_sign_button);
        // The first broadcast marks the stamp as done. By then the seal has stamped once and the
        // backend shows used=1.
        waitFor(() -> !stampBroadcasts().isEmpty());
        assertEquals(1, seal.stamps());
        assertTrue(rig.backend.command("state"), rig.backend.command("state").contains("used=1"));
        assertTrue(stampBroadcasts().get(0), stampBroadcasts().get(0).matches("0:true:\\d{4}-.*"));

        // The long idle lets the photo and upload after the stamp finish before completion is
        // checked.
        idle(6000);
        uploadedAndCompleted(screen);
    }

    @Test
    public void aCrossPageStampHoldsTheSealForTheCrossTime() throws Exception {
        CameraHlsdActivity screen = open("ifCross", "1", "crossTime", 3);

        // With ifCross on, the paging button stamps once and the backend records the use as a
        // cross stamp.
        click(screen, IdRes.to_paging_sign_button);
        waitFor(() -> !stampBroadcasts().isEmpty());
        assertEquals(1, seal.stamps());
        assertTrue(rig.backend.command("state"), rig.backend.command("state").contains("cross=1"));
    }

    /** In the QR mode: taps sign and waits until the seal shows one of its codes; returns the codes the screen knows. */
    private String[] signShowingACode(CameraHlsdActivity screen) throws Exception {
        // qrCodes is a private field, so it is read by reflection. It must be read before the tap
        // so the test knows which frame content matches the code the seal shows.
        Field table = SealBleManager.class.getDeclaredField("qrCodes");
        table.setAccessible(true);
        String[] codes = (String[]) table.get(SealBleManager.getInstance());
        click(screen, IdRes.to_sign_button);
        idle(50);
        // A negative qrCode means the seal shows no code yet; the wait ends when it shows one.
        waitFor(() -> seal.qrCode() >= 0);
        return codes;
    }

    @Test
    public void inQrModeOnlyTheCodeTheSealShowsLetsItStampAndItsFrameIsUploaded() throws Exception {
        String[] codes = signShowingACode(open("codeSeal", "1"));
        int shown = seal.qrCode();

        // (shown + 1) % codes.length picks a different code. For example, with 4 codes, shown 2
        // gives codes[3] and shown 3 wraps to codes[0]. The wrong code must produce a toast and no
        // stamp.
        JpegCamera.show(codes[(shown + 1) % codes.length]);
        idle(200);
        assertTrue(ShadowToast.showedToast("请扫描正确的二维码"));
        assertEquals(0, seal.stamps());

        JpegCamera.show(codes[shown]);
        idle(200);
        waitFor(() -> stampBroadcasts().contains("5:true:null"));
        assertEquals(1, seal.stamps());
        assertTrue(rig.backend.command("state"), rig.backend.command("state").contains("used=1"));
        // After the right code, the uploaded frame's address is recorded in photoOneMore.
        assertTrue(RequestConfiger.photoOneMore, RequestConfiger.photoOneMore.contains("upload/"));
    }

    @Test
    public void aStampedFrameThatCannotBeUploadedIsToldToTheHolder() throws Exception {
        // The upload URL points at port 1 on the local host, so the upload cannot complete. The
        // toast must carry that address, and the stamp still happens.
        String[] codes = signShowingACode(open("codeSeal", "1", "uploadUrl", "http://127.0.0.1:1/upload"));
        JpegCamera.show(codes[seal.qrCode()]);
        idle(200);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("127.0.0.1:1"));
        assertEquals(1, seal.stamps());
    }
}
