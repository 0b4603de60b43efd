package com.hl.staging.activity.open;

import static com.hl.staging.testing.Screens.holdFrames;
import static com.hl.staging.testing.Screens.messages;
import static com.hl.staging.testing.Screens.settle;
import static com.hl.staging.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hl.staging.R;
import com.hl.staging.View.MyCustomTitleBar;
import com.hl.staging.device.SealCabinet;
import com.hl.staging.utils.SerialportHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OpenDoorTaskActivityTest {
    private final SealCabinet cabinet = new SealCabinet();

    @Before
    public void setUp() {
        holdFrames();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(OpenDoorTaskActivity.NEEDED_PERMISSIONS);
        cabinet.machineCode = "HL-GZ-2024-0016";
        cabinet.slots[0] = "0A1B2C3D";
        cabinet.slots[1] = "5E6F7081";
        SerialportHelper.cabinet = cabinet;
    }

    private OpenDoorTaskActivity start(String taskType, String instrumentCode, String rfid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenDoorTaskActivity.class).putExtra("openDoorTaskData",
                "{\"taskType\":\"" + taskType + "\",\"instrumentName\":\"一号印章柜\",\"instrumentCode\":\""
                        + instrumentCode + "\",\"sealName\":\"合同专用章\",\"rfid\":\"" + rfid + "\"}");
        OpenDoorTaskActivity activity = Robolectric.buildActivity(OpenDoorTaskActivity.class, intent).setup().get();
        // loading shown until the machine code and the slots are read
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static AlertDialog dialogSaying(String message) {
        until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // the dialog hands the click to its listener through the main looper
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void confirm(OpenDoorTaskActivity activity) {
        activity.findViewById(R.id.open_door_submit_btn).performClick();
        ok(dialogSaying("确认开始维护吗"));
    }

    // someone opens the door once it is unlocked, waits until the screen has seen it open, does the job and closes it
    private void atTheDoor(Runnable job) {
        assertTrue(cabinet.unlocked);
        int seen;
        synchronized (cabinet) {
            seen = cabinet.doorChecks;
            assertTrue(cabinet.openDoor());
        }
        until(() -> cabinet.doorChecks > seen);
        job.run();
        cabinet.closeDoor();
    }

    private static JsonObject lastMessage() {
        return JsonParser.parseString(messages().get(messages().size() - 1)).getAsJsonObject();
    }

    @Test
    public void takesTheSealOutThroughTheDoor() {
        OpenDoorTaskActivity activity = start("0", "HL-GZ-2024-0016", "5E6F7081");
        confirm(activity);
        assertEquals(2, cabinet.presented);
        atTheDoor(() -> assertEquals("5E6F7081", cabinet.takeOut()));

        ok(dialogSaying("安全门维护成功"));
        JsonObject result = lastMessage();
        assertEquals("openSealPickPlace", result.get("type").getAsString());
        assertTrue(result.get("isFinish").getAsBoolean());
        assertEquals("0", result.get("taskType").getAsString());
        assertEquals("合同专用章", result.get("sealName").getAsString());
        assertEquals("1", result.get("isSuccess").getAsString());
        assertEquals("已取出", result.get("msg").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void putsTheSealIntoTheFirstFreeSlot() {
        OpenDoorTaskActivity activity = start("1", "HL-GZ-2024-0016", "9A8B7C6D");
        confirm(activity);
        assertEquals(3, cabinet.presented);
        atTheDoor(() -> assertTrue(cabinet.putIn("9A8B7C6D")));

        ok(dialogSaying("安全门维护成功"));
        JsonObject result = lastMessage();
        assertEquals("1", result.get("taskType").getAsString());
        assertEquals("1", result.get("isSuccess").getAsString());
        assertEquals("已放入", result.get("msg").getAsString());
    }

    @Test
    public void refusesAnotherMachineOrASealNotInIt() {
        OpenDoorTaskActivity activity = start("0", "HL-GZ-2024-0099", "5E6F7081");
        activity.findViewById(R.id.open_door_submit_btn).performClick();

        assertEquals("不能在该设备操作", ShadowToast.getTextOfLatestToast());
        JsonObject result = lastMessage();
        assertEquals("0", result.get("isSuccess").getAsString());
        assertEquals("不能在该设备操作", result.get("msg").getAsString());
        assertTrue(activity.isFinishing());

        activity = start("0", "HL-GZ-2024-0016", "77777777");
        confirm(activity);
        result = lastMessage();
        assertEquals("0", result.get("isSuccess").getAsString());
        assertEquals("当前印章不在库", result.get("msg").getAsString());
        assertTrue(activity.isFinishing());
        assertFalse(cabinet.unlocked);
    }

    @Test
    public void timesOutWhenTheDoorIsNotOpened() {
        OpenDoorTaskActivity activity = start("0", "HL-GZ-2024-0016", "5E6F7081");
        confirm(activity);
        assertTrue(cabinet.unlocked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        ok(dialogSaying("操作超时"));
        assertTrue(activity.isFinishing());
        assertEquals("5E6F7081", cabinet.slots[1]);
    }

    @Test
    public void warnsOfMissingMainsAndLowBattery() {
        cabinet.plugged = false;
        cabinet.battery = 15;
        OpenDoorTaskActivity activity = start("0", "HL-GZ-2024-0016", "5E6F7081");

        MyCustomTitleBar titleBar = activity.findViewById(R.id.title_bar);
        assertEquals(View.VISIBLE, titleBar.mGetTitle().getVisibility());
        assertEquals("电源已断开，请连接电源后使用", titleBar.mGetTitle().getText().toString());
        assertEquals(View.VISIBLE, titleBar.mGetTitle1().getVisibility());
        assertEquals("电池电量不足20%", titleBar.mGetTitle1().getText().toString());
    }
}
