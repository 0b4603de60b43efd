package com.fenmevo.wisdomseal.activity.sign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.testing.SealAir;
import com.fenmevo.wisdomseal.utils.ClickTimeUtils;
import com.fenmevo.wisdomseal.utils.WisdomSharedPreferencesTools;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.shjysoft.zgj.TTCBLEManage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import seals.ZgjSeal;

/**
 * What the page and the phone have done before a stamping screen opens: the back end runs with a
 * signed-in account and a seal, the page stored baseUrl and sent the request (jsToBean), a ZGJ seal
 * is in range and connected, the back camera exists.
 */
final class StampRig {
    static final String MAC = "C0:FF:EE:00:00:01";
    final Backend backend;
    final String token;
    final ZgjSeal seal;

    StampRig(String sealLine) throws Exception {
        backend = Backend.start(0, new java.io.PrintStream(new java.io.ByteArrayOutputStream()));
        WisdomSharedPreferencesTools.saveStorage(RuntimeEnvironment.getApplication(), "baseUrl", backend.baseUrl());
        token = backend.command("login zhangsan").split(" ")[2];
        backend.command(sealLine);
        SealAir.reset();
        SealAir.bluetooth(true);
        seal = SealAir.present(new ZgjSeal(MAC, "APPKEY", "合同章", 80));
        TTCBLEManage.getInstance().connectDevice(MAC, "APPKEY");
        RequestConfiger.macAddress = MAC;
        RequestConfiger.isStopBatch = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        JpegCamera.oneShot = null;
    }

    /** The page's request: paramObj with the back end's addresses, the token and the given fields. */
    JsToBean request(String method, String sealId, String applyCode, Object... fields) {
        JsonObject p = new JsonObject();
        p.addProperty("token", token);
        p.addProperty("url", backend.baseUrl() + Backend.USE_COUNT);
        p.addProperty("uploadUrl", backend.baseUrl() + Backend.UPLOAD_PHOTO);
        p.addProperty("uploadPhotoUrl", backend.baseUrl() + Backend.UPLOAD_PHOTO);
        p.addProperty("uploadVideo", backend.baseUrl() + Backend.UPLOAD_VIDEO);
        p.addProperty("webSocketUrl", "ws://127.0.0.1:" + backend.port() + Backend.WEBSOCKET);
        p.addProperty("sealId", sealId);
        p.addProperty("applyCode", applyCode);
        p.addProperty("sealName", "合同章");
        p.addProperty("macAddress", MAC);
        for (int i = 0; i < fields.length; i += 2) {
            Object v = fields[i + 1];
            if (v instanceof Number) {
                p.addProperty((String) fields[i], (Number) v);
            } else {
                p.addProperty((String) fields[i], String.valueOf(v));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("methods", method);
        o.addProperty("callback", method + "Callback");
        o.add("paramObj", p);
        WisdomApplication.jsToBean = new Gson().fromJson(o, JsToBean.class);
        return WisdomApplication.jsToBean;
    }

    void stop() {
        backend.stop();
        SealAir.reset();
        WisdomApplication.jsToBean = null;
        RequestConfiger.macAddress = null;
        RequestConfiger.photoOneMore = null;
        RequestConfiger.isStopBatch = false;
    }

    /** Runs the main looper until the condition holds; the back end and the SDK tasks run on real threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets wall-clock time pass (the screens drop a seal's reports that come too close together). */
    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap by a user who did not tap in the last half second (the screens' guard, on the wall clock). */
    static void click(Activity activity, int id) {
        try {
            java.lang.reflect.Field last = ClickTimeUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        View v = activity.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on top answered with the given button (AlertDialog.BUTTON_POSITIVE / NEGATIVE). */
    static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog on top. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The stamping results broadcast to LoadAppActivity, as "type:flag:message". */
    static List<String> stampBroadcasts() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (RequestConfiger.ZGJ_BroadcastReceiver.equals(i.getAction())) {
                out.add(i.getIntExtra("ZGJ_flag_type", -9) + ":" + i.getBooleanExtra("ZGJ_flag", false)
                        + ":" + i.getStringExtra("ZGJ_flag_mesaage"));
            }
        }
        return out;
    }
}
