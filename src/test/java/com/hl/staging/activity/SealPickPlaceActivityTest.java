/*
 * Runs SealPickPlaceActivity against a simulated PickPlaceSeal that SealOnShadows advertises over
 * Robolectric's Bluetooth shadows, checking the run-out, run-in, test and end sequence and a
 * connect that finds no seal. start builds the activity from a JSON extra holding the instrument
 * code, seal name, task type and pulse count, so several assertions trace back to that JSON. For
 * example, the 150 pulses the seal receives and the 150 in the finish report both come from it.
 * Waits go through Screens.until, which keeps the main looper turning while the connection and
 * seal replies arrive.
 */
package com.hl.staging.activity;

import static com.hl.staging.testing.Screens.holdFrames;
import static com.hl.staging.testing.Screens.messages;
import static com.hl.staging.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hl.staging.R;
import com.hl.staging.device.PickPlaceSeal;
import com.hl.staging.testing.SealOnShadows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SealPickPlaceActivityTest {
    /**
     * Only an instrument code equal to this id finds the seal; start("HLSEAL0099") gets no answer.
     */
    private final PickPlaceSeal seal = new PickPlaceSeal("HLSEAL0007");
    private SealOnShadows radio;

    @Before
    public void setUp() {
        holdFrames();
        Application app = RuntimeEnvironment.getApplication();
        // All the permissions the screen may ask for are granted up front, so no permission
        // request interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Binds the seal to a Bluetooth address; nothing is found until advertise() is called.
        radio = new SealOnShadows(seal, "00:11:22:33:44:55");
    }

    private SealPickPlaceActivity start(String instrumentCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SealPickPlaceActivity.class)
                .putExtra("listId", 3)
                .putExtra("openSealPickPlaceData", "{\"instrumentCode\":\"" + instrumentCode
                        + "\",\"sealName\":\"财务专用章\",\"taskType\":\"1\",\"numberOfPulse\":150}");
        ActivityController<SealPickPlaceActivity> controller = Robolectric.buildActivity(SealPickPlaceActivity.class, intent).setup();
        // setup() runs create, start and resume; the idle drains startup work they posted.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void runsOutRunsInTestsAndNamesTheSeal() {
        SealPickPlaceActivity activity = start("HLSEAL0007");
        radio.advertise();
        until(() -> activity.findViewById(R.id.door_layout).getVisibility() == View.VISIBLE);
        // A visible door layout shows the link is up, and the seal's clock being set shows the
        // screen has finished its first exchange with the seal.
        until(() -> seal.clock != null);

        View runOut = activity.findViewById(R.id.run_out);
        View runIn = activity.findViewById(R.id.run_in);
        View test = activity.findViewById(R.id.do_seal_test);
        Button end = activity.findViewById(R.id.end_operate);
        // Each button becomes enabled only after the step before it completes: run out, then run
        // in, then test, then end.
        assertTrue(runOut.isEnabled());
        runOut.performClick();
        until(runIn::isEnabled);
        assertTrue(seal.sealOut);
        runIn.performClick();
        until(test::isEnabled);
        assertFalse(seal.sealOut);
        test.performClick();
        until(end::isEnabled);
        // The test sends the pulse count from the JSON and makes exactly one stamp.
        assertEquals(150, seal.pulses);
        assertEquals(1, seal.stamps);
        end.performClick();
        until(activity::isFinishing);

        assertEquals("财务专用章", seal.sealName);
        // The final msgReceiver broadcast is the finish report, and it echoes the task type, seal
        // name and pulse count from the JSON.
        JsonObject done = JsonParser.parseString(messages().get(messages().size() - 1)).getAsJsonObject();
        assertEquals("sealPickPlace", done.get("type").getAsString());
        assertTrue(done.get("isFinish").getAsBoolean());
        assertEquals(150, done.get("numberOfPulse").getAsInt());
        assertEquals("1", done.get("taskType").getAsString());
        assertEquals("财务专用章", done.get("sealName").getAsString());
    }

    @Test
    public void offersReconnectWhenNoSealAnswers() {
        SealPickPlaceActivity activity = start("HLSEAL0099");
        radio.advertise();
        // Eight seconds of looper time with no seal answering to the code lets the connect attempt
        // fail, so the reconnect button shows and the door layout stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.re_connect).getVisibility());
        assertEquals("连接失败，请重试", ((TextView) activity.findViewById(R.id.connect_status)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.door_layout).getVisibility());
    }
}
