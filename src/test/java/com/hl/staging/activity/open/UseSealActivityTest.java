/*
 * Drives UseSealActivity against a SealCabinet and a shadowed USB camera, checking one full use
 * with three photos and its count reports, refusal of a seal not in the cabinet, waiting for an
 * open door to close, the no-mains prompt, and a failed dip. setUp fills two slots and three
 * positions and clears BaseApplication.imageList, because photos collect in that static list
 * across tests. start builds the screen from a JSON extra holding the seal's size, the used and
 * total counts and its rfid. The screen's reports are the msgReceiver broadcasts that
 * Screens.messages collects.
 */
package com.hl.staging.activity.open;

import static com.hl.staging.testing.Screens.holdFrames;
import static com.hl.staging.testing.Screens.messages;
import static com.hl.staging.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hl.staging.BaseApplication;
import com.hl.staging.R;
import com.hl.staging.device.SealCabinet;
import com.hl.staging.testing.ShadowUsbCamera;
import com.hl.staging.utils.SerialportHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbCamera.class)
public class UseSealActivityTest {
    private final SealCabinet cabinet = new SealCabinet();

    @Before
    public void setUp() {
        holdFrames();
        // The camera must be present for the screen to take its photos.
        ShadowUsbCamera.plugIn();
        cabinet.machineCode = "HL-GZ-2024-0016";
        cabinet.slots[0] = "0A1B2C3D";
        cabinet.slots[1] = "5E6F7081";
        cabinet.positions[0] = "7500,24000";
        cabinet.positions[1] = "1800,300";
        cabinet.positions[2] = "1500,1600";
        SerialportHelper.cabinet = cabinet;
        // imageList is static, so photos from an earlier test would otherwise be counted.
        BaseApplication.imageList.clear();
    }

    // the cabinet waits until the screen is resumed, as the slower real port does
    private ActivityController<UseSealActivity> start(String rfid) {
        // With usedCount 2 in the JSON, one use is reported as 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UseSealActivity.class).putExtra("useSealData",
                "{\"instrumentCode\":\"HL-GZ-2024-0016\",\"sealName\":\"合同专用章\",\"usedCount\":2,\"totalCount\":5,"
                        + "\"sealHeight\":80,\"sealWidth\":80,\"sealShape\":0,\"sealPaste\":0,\"rfid\":\"" + rfid + "\"}");
        synchronized (cabinet) {
            return Robolectric.buildActivity(UseSealActivity.class, intent).setup();
        }
    }

    private static String text(UseSealActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void usesTheSealWithThreePhotosAndReportsTheCount() {
        ActivityController<UseSealActivity> controller = start("5E6F7081");
        UseSealActivity activity = controller.get();
        Button doSeal = activity.findViewById(R.id.do_seal_btn);
        // The button is enabled only once the screen's startup checks against the cabinet have
        // passed.
        until(doSeal::isEnabled);

        doSeal.performClick();
        until(() -> messages().size() == 1);

        assertEquals(1, cabinet.presses);
        // Pins the exact step the cabinet last received for these positions and the 80 by 80 seal
        // in the JSON.
        assertEquals(20700, cabinet.lastStep);
        JsonObject used = JsonParser.parseString(messages().get(0)).getAsJsonObject();
        assertEquals("useSeal", used.get("type").getAsString());
        assertEquals(3, used.get("usedCount").getAsInt());
        // environment and before-file photos come from two cameras at once, in either order; the after photo last
        Set<String> photos = new TreeSet<>();
        for (Map<String, Object> photo : BaseApplication.imageList) {
            photos.add(photo.get("enclosureType") + " " + photo.get("enclosureTypeDesc") + " " + photo.get("usedCount"));
            // Each photo is reduced to its type, description and count, and the TreeSet makes the
            // comparison ignore order; every photo must also have a file.
            assertFalse(((String) photo.get("file")).isEmpty());
        }
        assertEquals(new TreeSet<>(Arrays.asList("0 环境 3", "1 用印前文件 3", "2 用印后文件 3")), photos);
        // Only the after photo has a fixed place: index 2, type 2.
        assertEquals(2, BaseApplication.imageList.get(2).get("enclosureType"));
        until(doSeal::isEnabled);
        assertEquals("用印完成，请开始下次用印", text(activity, R.id.toast_text));

        // Destroying the screen sends a second broadcast that closes the page without ending the
        // task.
        controller.pause().stop().destroy();
        JsonObject end = JsonParser.parseString(messages().get(1)).getAsJsonObject();
        assertEquals("useSeal", end.get("type").getAsString());
        assertTrue(end.get("isFinishPage").getAsBoolean());
        assertFalse(end.get("endTask").getAsBoolean());
    }

    @Test
    public void refusesASealThatIsNotInTheCabinet() {
        UseSealActivity activity = start("77777777").get();
        Button doSeal = activity.findViewById(R.id.do_seal_btn);
        until(doSeal::isEnabled);

        doSeal.performClick();
        // An rfid found in no slot only shows a tip naming the seal; there is no press and no
        // photo.
        assertEquals("合同专用章，不在设备内，请切换印章", text(activity, R.id.show_seal_tips));
        assertEquals(0, cabinet.presses);
        assertTrue(BaseApplication.imageList.isEmpty());
    }

    @Test
    public void waitsForTheDoorToBeClosed() {
        cabinet.unlocked = true;
        // The door is unlocked and opened before start, so the screen asks for it to be closed and
        // keeps the use button disabled.
        cabinet.openDoor();
        UseSealActivity activity = start("5E6F7081").get();

        until(() -> "请关闭安全门".equals(text(activity, R.id.toast_text)));
        assertFalse(((Button) activity.findViewById(R.id.do_seal_btn)).isEnabled());
    }

    @Test
    public void asksBeforeUsingWithoutMainsPower() {
        cabinet.plugged = false;
        UseSealActivity activity = start("5E6F7081").get();

        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Without mains power, a confirmation dialog asks before use and the out-of-source label
        // shows; cancelling finishes the screen.
        assertEquals("设备异常：未接电源\n确定继续用印吗", ((TextView) dialog.findViewById(R.id.confirm_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_out_source).getVisibility());
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedDipStopsTheRunBeforeThePress() {
        // With no ink left the dip fails; the wrapping cabinet records every frame in upper case
        // and then answers through the real cabinet, so the answers stay the same.
        cabinet.inkLeft = 0;
        List<String> frames = new CopyOnWriteArrayList<>();
        SerialportHelper.cabinet = new SealCabinet() {
            @Override
            public String answer(String port, int baud, String frame) {
                frames.add(frame.toUpperCase());
                return cabinet.answer(port, baud, frame);
            }
        };
        UseSealActivity activity = start("5E6F7081").get();
        Button doSeal = activity.findViewById(R.id.do_seal_btn);
        until(doSeal::isEnabled);

        doSeal.performClick();
        until(() -> "正在保存用印异常文件照片".equals(text(activity, R.id.toast_text)));

        // The run stops at the dip: no frame with this prefix, which the assertion message calls
        // the press position, is sent, and the press count stays 0.
        assertFalse("the press position was sent", frames.stream().anyMatch(f -> f.startsWith("AA000503")));
        assertEquals(0, cabinet.presses);
    }
}
