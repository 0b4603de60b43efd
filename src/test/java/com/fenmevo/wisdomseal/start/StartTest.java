/*
 * Drives the host entry point Start.session under Robolectric with a two-line script on its input,
 * a tap on the consent button and then the page's appInitInfo call, and checks the printed
 * transcript: the launch, the dialog's button, the push service the tap starts, and the JavaScript
 * reply carrying the client id. The shadows in @Config replace the platform classes the app
 * touches, on a 360 by 480 dp screen.
 */
package com.fenmevo.wisdomseal.start;

import static org.junit.Assert.assertTrue;

import com.fenmevo.wisdomseal.activity.sign.FaceInView;
import com.fenmevo.wisdomseal.activity.sign.JpegCamera;
import com.fenmevo.wisdomseal.activity.sign.YuvJpeg;
import com.fenmevo.wisdomseal.testing.PageWebView;
import com.fenmevo.wisdomseal.testing.PhoneGeocoder;
import com.fenmevo.wisdomseal.testing.PhonePdfRenderer;
import com.fenmevo.wisdomseal.testing.PhoneVideo;
import com.hl.staging.testing.ShadowUsbCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** The start: a session of two lines, the user's consent and the page's appInitInfo, and what the host prints. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageWebView.class, Start.StartedBy.class, PhonePdfRenderer.class, PhoneGeocoder.class, JpegCamera.class,
        YuvJpeg.class, PhoneVideo.Recorder.class, PhoneVideo.Codec.class, ShadowUsbCamera.class, FaceInView.class},
        qualifiers = "w360dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void theConsentTapAndThePagesFirstCallReachTheAppAndItsReplyIsPrinted() throws Exception {
        // Each command ends in a newline; the second line is a JSON object of the shape Page.call
        // sends, naming appInitInfo with an empty paramObj.
        String session = "click btn_ok\n{\"methods\":\"appInitInfo\",\"callback\":\"\",\"paramObj\":{}}\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The PrintStream flushes on each println and writes UTF-8, the charset the transcript is
        // decoded with below, so the non-ASCII button label compares equal.
        new Start().session(new String[0], new ByteArrayInputStream(session.getBytes(StandardCharsets.UTF_8)),
                new PrintStream(bytes, true, "UTF-8"));
        String printed = bytes.toString("UTF-8");
        assertTrue(printed, printed.contains("start: LoadAppActivity android.intent.action.MAIN\n"));
        assertTrue(printed, printed.contains("[btn_ok] 同意\n"));
        // the tap starts the push service, whose client id appInitInfo reports
        assertTrue(printed, printed.contains("> click btn_ok\nservice: com.fenmevo.wisdomseal.push.GetPushIntentService"));
        // (?s) lets .* cross lines, and matches must cover the whole transcript; the cid must be
        // exactly 32 lowercase hex digits.
        assertTrue(printed, printed.matches("(?s).*\njs: javascript:appInitInfoCallBack\\('\\{\"code\":\"0\".*\"cid\":\"[0-9a-f]{32}\".*"));
    }
}
