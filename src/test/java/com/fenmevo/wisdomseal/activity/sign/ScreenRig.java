package com.fenmevo.wisdomseal.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.testing.SealAir;
import com.fenmevo.wisdomseal.utils.ClickTimeUtils;
import com.fenmevo.wisdomseal.utils.WisdomSharedPreferencesTools;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.shjysoft.zgj.TTCBLEManage;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.IdRes;
import backend.Backend;
import seals.ZgjSeal;

/**
 * What the page and the phone have done before a stamping screen opens (a rule: each test gets it
 * afresh): the back end runs with a signed-in account and its seals, baseUrl is stored, the phone has
 * a back and a front camera and its Bluetooth is on; with zgj() a ZGJ seal is in range and connected.
 * request() is the page's parameters (WisdomApplication.jsToBean).
 */
final class ScreenRig extends ExternalResource {
    static final String MAC = "C0:FF:EE:00:00:01";
    private final String[] sealLines;
    private Object[] fields = {};
    private boolean zgj;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    Backend backend;
    String token;
    ZgjSeal seal;

    ScreenRig(String... sealLines) {
        this.sealLines = sealLines;
    }

    /** A ZGJ seal at MAC, in range and connected through the SDK, as the page left it. */
    ScreenRig zgj() {
        zgj = true;
        return this;
    }

    /** Fields each request() of the test carries, before its own. */
    ScreenRig with(Object... fields) {
        this.fields = fields;
        return this;
    }

    @Override
    protected void before() throws Exception {
        clear();
        backend = Backend.start(0, new PrintStream(new ByteArrayOutputStream()));
        WisdomSharedPreferencesTools.saveStorage(RuntimeEnvironment.getApplication(), "baseUrl", backend.baseUrl());
        token = backend.command("login zhangsan").split(" ")[2];
        for (String line : sealLines) {
            backend.command(line);
        }
        SealAir.reset();
        SealAir.bluetooth(true);
        ShadowCamera.clearCameraInfo();
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        if (zgj) {
            seal = SealAir.present(new ZgjSeal(MAC, "APPKEY", "合同章", 80));
            TTCBLEManage.getInstance().connectDevice(MAC, "APPKEY");
            RequestConfiger.macAddress = MAC;
        }
    }

    @Override
    protected void after() {
        // a screen left open would go on hearing the seals and the SDKs of the next tests
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        backend.stop();
        SealAir.reset();
        clear();
    }

    /** What a screen or the page leaves in statics for the next one. */
    private static void clear() {
        WisdomApplication.jsToBean = null;
        WisdomApplication.getInstance().appLabel = null;
        RequestConfiger.macAddress = null;
        RequestConfiger.deviceCode = null;
        RequestConfiger.linkBlueConnection = false;
        RequestConfiger.photoOneMore = null;
        RequestConfiger.isQunjie = false;
        RequestConfiger.isStopBatch = false;
        RequestConfiger.zhiyin = null;
        RequestConfiger.GZ_PT = RequestConfiger.GZ_QF = RequestConfiger.GZ_PL = false;
        JpegCamera.previewing = JpegCamera.waiting = null;
        JpegCamera.oneShot = null;
    }

    /** The page's request: paramObj with the back end's addresses, the token, seal S1 of apply A1 at MAC, then the fields. */
    JsToBean request(String method, Object... more) {
        JsonObject p = new JsonObject();
        p.addProperty("token", token);
        p.addProperty("url", backend.baseUrl() + Backend.USE_COUNT);
        p.addProperty("uploadUrl", backend.baseUrl() + Backend.UPLOAD_PHOTO);
        p.addProperty("uploadPhotoUrl", backend.baseUrl() + Backend.UPLOAD_PHOTO);
        p.addProperty("uploadVideo", backend.baseUrl() + Backend.UPLOAD_VIDEO);
        p.addProperty("webSocketUrl", "ws://127.0.0.1:" + backend.port() + Backend.WEBSOCKET);
        p.addProperty("sealId", "S1");
        p.addProperty("applyCode", "A1");
        p.addProperty("sealName", "合同章");
        p.addProperty("macAddress", MAC);
        for (Object[] f : new Object[][]{fields, more}) {
            for (int i = 0; i < f.length; i += 2) {
                if (f[i + 1] instanceof Number) {
                    p.addProperty((String) f[i], (Number) f[i + 1]);
                } else {
                    p.addProperty((String) f[i], String.valueOf(f[i + 1]));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("methods", method);
        o.addProperty("callback", method + "Callback");
        o.add("paramObj", p);
        WisdomApplication.jsToBean = new Gson().fromJson(o, JsToBean.class);
        return WisdomApplication.jsToBean;
    }

    /** A host screen (the page's) whose user allows the camera and storage. */
    static Activity host() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen on the intent, built and shown; it ends with the test. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The screen the host started for a result: of that class, for that request code; opened. */
    <T extends Activity> T started(Activity host, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return open(type, started.intent);
    }

    /** Runs the main looper until the condition holds; the back end and the devices run on real threads too. */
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

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the seal picker and submits the seal on the given page of it. */
    static void pick(Activity screen, int page) {
        click(screen, IdRes.to_switch);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(IdRes.viewPager) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ViewPager) picker.findViewById(IdRes.viewPager)).setCurrentItem(page);
        picker.findViewById(IdRes.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stamped page's photo is uploaded (the complete button shows); completed, the screen returns success. */
    static void uploadedAndCompleted(Activity screen) {
        waitFor(() -> screen.findViewById(IdRes.complete_button).getVisibility() == View.VISIBLE);
        assertTrue(stampBroadcasts().contains("5:true:null"));
        assertTrue(RequestConfiger.photoOneMore, RequestConfiger.photoOneMore.contains("upload/"));
        click(screen, IdRes.complete_button);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("result", false));
    }

    /** The dialog on top answered with a button (AlertDialog.BUTTON_POSITIVE / NEGATIVE). */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog on top. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The stamping results sent to LoadAppActivity, as "type:flag:message". */
    static List<String> stampBroadcasts() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (RequestConfiger.ZGJ_BroadcastReceiver.equals(i.getAction())) {
                Object message = i.getExtras().get("ZGJ_flag_mesaage");
                out.add(i.getIntExtra("ZGJ_flag_type", -9) + ":" + i.getBooleanExtra("ZGJ_flag", false)
                        + ":" + (message instanceof String || message == null ? message : "not text"));
            }
        }
        return out;
    }
}
