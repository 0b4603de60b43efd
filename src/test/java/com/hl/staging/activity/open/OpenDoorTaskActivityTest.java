/*
 * Exercises OpenDoorTaskActivity against a SealCabinet that SerialportHelper answers from instead
 * of real serial ports, covering take-out, put-in, refusals, permission handling, failed door
 * reads, a stopped screen, timeout and power warnings. Each test builds the screen from a JSON
 * extra, and confirm() then presses submit and accepts the confirmation dialog, which unlocks the
 * cabinet. atTheDoor then plays a person opening the door, doing the job and closing it. The
 * outcome is read from the last msgReceiver broadcast. The cabinet is read by the screen's worker
 * threads while the test changes it, so the test changes door and port state inside
 * synchronized(cabinet).
 */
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
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hl.staging.R;
import com.hl.staging.View.MyCustomTitleBar;
import com.hl.staging.device.SealCabinet;
import com.hl.staging.utils.CMDHelp;
import com.hl.staging.utils.SerialportHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OpenDoorTaskActivityTest {
    /**
     * Its fields are filled in setUp, before start, because the screen reads the machine code and
     * slots during startup.
     */
    private final SealCabinet cabinet = new SealCabinet();
    private ActivityController<OpenDoorTaskActivity> controller;

    @Before
    public void setUp() {
        holdFrames();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(OpenDoorTaskActivity.NEEDED_PERMISSIONS);
        // Tasks whose instrumentCode equals this code are accepted; "HL-GZ-2024-0099" is refused
        // as another machine.
        cabinet.machineCode = "HL-GZ-2024-0016";
        cabinet.slots[0] = "0A1B2C3D";
        cabinet.slots[1] = "5E6F7081";
        // Static hook: SerialportHelper answers from this cabinet, so each test must assign its
        // own instance.
        SerialportHelper.cabinet = cabinet;
    }

    /**
     * Task type "0" takes a seal out and "1" puts one in; rfid is the seal the task is about.
     */
    private OpenDoorTaskActivity start(String taskType, String instrumentCode, String rfid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenDoorTaskActivity.class).putExtra("openDoorTaskData",
                "{\"taskType\":\"" + taskType + "\",\"instrumentName\":\"一号印章柜\",\"instrumentCode\":\""
                        + instrumentCode + "\",\"sealName\":\"合同专用章\",\"rfid\":\"" + rfid + "\"}");
        controller = Robolectric.buildActivity(OpenDoorTaskActivity.class, intent).setup();
        OpenDoorTaskActivity activity = controller.get();
        // loading shown until the machine code and the slots are read
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static AlertDialog dialogSaying(String message) {
        // Keeps waiting, for up to 20 s, until the latest dialog is a showing AlertDialog with
        // exactly this message; a dialog with other text does not end the wait.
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
        // The snapshot and the opening happen under the cabinet lock, so a door poll cannot be
        // counted between them; a later doorChecks value then proves the screen polled after the
        // door opened.
        synchronized (cabinet) {
            seen = cabinet.doorChecks;
            assertTrue(cabinet.openDoor());
        }
        until(() -> cabinet.doorChecks > seen);
        job.run();
        cabinet.closeDoor();
    }

    // the main board stops answering until the screen shows the failed door read
    private void failDoorReadsUntil(String toast) {
        String port = cabinet.mainBoardPort;
        synchronized (cabinet) {
            // No one answers on this port, so every door read fails until the old port is put
            // back.
            cabinet.mainBoardPort = "/dev/ttyS9";
        }
        // Matched by prefix because the toast goes on past the given text.
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast));
        synchronized (cabinet) {
            cabinet.mainBoardPort = port;
        }
    }

    private static JsonObject lastMessage() {
        return JsonParser.parseString(messages().get(messages().size() - 1)).getAsJsonObject();
    }

    @Test
    public void takesTheSealOutThroughTheDoor() {
        OpenDoorTaskActivity activity = start("0", "HL-GZ-2024-0016", "5E6F7081");
        confirm(activity);
        // The seal sits in slot index 1, and presented is 2: the cabinet turned through slots 0
        // and 1 to reach it.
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
    public void turnsToTheSealsOwnSlotPastASlotThatCannotBeRead() {
        cabinet.slots[2] = "9A8B7C6D";
        // The seal is put in slot index 2, so three slots are presented before it is reached.
        cabinet.unreadable = 2;
        OpenDoorTaskActivity activity = start("0", "HL-GZ-2024-0016", "9A8B7C6D");
        confirm(activity);
        assertEquals(3, cabinet.presented);
        atTheDoor(() -> assertEquals("9A8B7C6D", cabinet.takeOut()));

        ok(dialogSaying("安全门维护成功"));
        assertEquals("1", lastMessage().get("isSuccess").getAsString());
    }

    @Test
    public void putsTheSealIntoTheFirstFreeSlot() {
        OpenDoorTaskActivity activity = start("1", "HL-GZ-2024-0016", "9A8B7C6D");
        confirm(activity);
        // Slots 0 and 1 are taken and the rfid is in neither, so the first free slot is index 2,
        // and presented is 3.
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
        // The wrong machine code is refused on submit, before any confirmation dialog, with a
        // toast and a failure broadcast.
        activity.findViewById(R.id.open_door_submit_btn).performClick();

        assertEquals("不能在该设备操作", ShadowToast.getTextOfLatestToast());
        JsonObject result = lastMessage();
        assertEquals("0", result.get("isSuccess").getAsString());
        assertEquals("不能在该设备操作", result.get("msg").getAsString());
        assertTrue(activity.isFinishing());

        // The machine is right but the rfid is in no slot, so the task is refused after
        // confirmation and the cabinet stays locked.
        activity = start("0", "HL-GZ-2024-0016", "77777777");
        confirm(activity);
        result = lastMessage();
        assertEquals("0", result.get("isSuccess").getAsString());
        assertEquals("当前印章不在库", result.get("msg").getAsString());
        assertTrue(activity.isFinishing());
        assertFalse(cabinet.unlocked);
    }

    @Test
    public void refusesAnUnreadableMachineCodeAndChecksItAfterThePermissionRequest() {
        // the main board answers on neither port the screen tries
        String port = CMDHelp.prot;
        cabinet.mainBoardPort = "/dev/ttyS9";
        try {
            OpenDoorTaskActivity activity = start("0", "HL-GZ-2024-0016", "5E6F7081");
            activity.findViewById(R.id.open_door_submit_btn).performClick();
            assertEquals("不能在该设备操作", ShadowToast.getTextOfLatestToast());
            assertEquals("0", lastMessage().get("isSuccess").getAsString());
            assertEquals("不能在该设备操作", lastMessage().get("msg").getAsString());
        } finally {
            CMDHelp.prot = port;
        }

        // Second half: the board answers again, but the permissions are denied, so submit first
        // leads to a permission request and the machine code is checked only afterwards.
        cabinet.mainBoardPort = CMDHelp.prot;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(OpenDoorTaskActivity.NEEDED_PERMISSIONS);
        OpenDoorTaskActivity activity = start("0", "HL-GZ-2024-0099", "5E6F7081");
        activity.findViewById(R.id.open_door_submit_btn).performClick();
        // the person grants only the first two
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] grants = new int[request.requestedPermissions.length];
        // Indexes 2 onward become DENIED, while 0 and 1 stay 0, which is PERMISSION_GRANTED; with
        // four permissions, for example, the grants become {0, 0, -1, -1}.
        Arrays.fill(grants, 2, grants.length, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        settle();

        // One message from each half, so the refusal after the permission result is broadcast
        // exactly once, and no confirmation dialog is left showing.
        assertEquals(2, messages().size());
        assertEquals("0", lastMessage().get("isSuccess").getAsString());
        assertEquals("不能在该设备操作", lastMessage().get("msg").getAsString());
        assertTrue(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog instanceof AlertDialog && dialog.isShowing());
    }

    @Test
    public void keepsPollingThroughAFailedDoorRead() {
        OpenDoorTaskActivity activity = start("0", "HL-GZ-2024-0016", "5E6F7081");
        confirm(activity);
        // Door reads fail while the door is still shut; polling carries on and the take-out still
        // completes.
        failDoorReadsUntil("安全门状态异常码:");
        atTheDoor(() -> assertEquals("5E6F7081", cabinet.takeOut()));
        ok(dialogSaying("安全门维护成功"));
        assertEquals("已取出", lastMessage().get("msg").getAsString());

        // while the door is open a failed read is shown too
        activity = start("0", "HL-GZ-2024-0016", "0A1B2C3D");
        confirm(activity);
        // This prefix ends in a full-width colon, unlike the one above, so it matches only the
        // toast shown while the door is open.
        atTheDoor(() -> failDoorReadsUntil("安全门状态异常码："));
    }

    @Test
    public void finishesTheTakeOutAfterTheScreenWasStopped() {
        OpenDoorTaskActivity activity = start("0", "HL-GZ-2024-0016", "5E6F7081");
        confirm(activity);
        // The screen is stopped after unlocking, yet the take-out is still recorded, and the
        // success dialog is handled after restart and resume.
        controller.pause().stop();
        atTheDoor(() -> assertEquals("5E6F7081", cabinet.takeOut()));
        controller.restart().resume();

        ok(dialogSaying("安全门维护成功"));
        assertEquals("1", lastMessage().get("isSuccess").getAsString());
        assertEquals("已取出", lastMessage().get("msg").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timesOutWhenTheDoorIsNotOpened() {
        OpenDoorTaskActivity activity = start("0", "HL-GZ-2024-0016", "5E6F7081");
        confirm(activity);
        assertTrue(cabinet.unlocked);
        // Sixteen seconds of looper time with the door never opened gives the timeout dialog and a
        // failure broadcast, and the seal stays in slot index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        ok(dialogSaying("操作超时"));
        assertTrue(activity.isFinishing());
        JsonObject result = lastMessage();
        assertEquals("openSealPickPlace", result.get("type").getAsString());
        assertEquals("0", result.get("isSuccess").getAsString());
        assertEquals("操作超时", result.get("msg").getAsString());
        assertEquals("5E6F7081", cabinet.slots[1]);
    }

    @Test
    public void warnsOfMissingMainsAndLowBattery() {
        cabinet.plugged = false;
        // Unplugged and at battery 15, both title lines show: one for missing mains and one for a
        // battery under the 20% the message names.
        cabinet.battery = 15;
        OpenDoorTaskActivity activity = start("0", "HL-GZ-2024-0016", "5E6F7081");

        MyCustomTitleBar titleBar = activity.findViewById(R.id.title_bar);
        assertEquals(View.VISIBLE, titleBar.mGetTitle().getVisibility());
        assertEquals("电源已断开，请连接电源后使用", titleBar.mGetTitle().getText().toString());
        assertEquals(View.VISIBLE, titleBar.mGetTitle1().getVisibility());
        assertEquals("电池电量不足20%", titleBar.mGetTitle1().getText().toString());
    }
}
