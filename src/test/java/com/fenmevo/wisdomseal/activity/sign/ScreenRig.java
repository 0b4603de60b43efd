package com.fenmevo.wisdomseal.activity.sign;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.testing.SealAir;
import com.fenmevo.wisdomseal.utils.WisdomSharedPreferencesTools;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * What the page and the phone have done before a stamping screen opens: the back end runs with a
 * signed-in account and its seals, baseUrl is stored, the phone has a back and a front camera and
 * its Bluetooth is on. request() is the page's sealAndPhoto parameters (WisdomApplication.jsToBean).
 */
final class ScreenRig {
    final Backend backend;
    final String token;

    ScreenRig(String... sealLines) throws Exception {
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
    }

    JsToBean request(Object... fields) {
        JsonObject p = new JsonObject();
        p.addProperty("token", token);
        p.addProperty("url", backend.baseUrl() + Backend.USE_COUNT);
        p.addProperty("uploadUrl", backend.baseUrl() + Backend.UPLOAD_PHOTO);
        p.addProperty("webSocketUrl", "ws://127.0.0.1:" + backend.port() + Backend.WEBSOCKET);
        p.addProperty("sealName", "合同章");
        p.addProperty("defaultCamera", "2");
        for (int i = 0; i < fields.length; i += 2) {
            Object v = fields[i + 1];
            if (v instanceof Number) {
                p.addProperty((String) fields[i], (Number) v);
            } else {
                p.addProperty((String) fields[i], String.valueOf(v));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("methods", "sealAndPhoto");
        o.addProperty("callback", "sealAndPhotoCallback");
        o.add("paramObj", p);
        WisdomApplication.jsToBean = new Gson().fromJson(o, JsToBean.class);
        return WisdomApplication.jsToBean;
    }

    void stop() {
        backend.stop();
        SealAir.reset();
        WisdomApplication.jsToBean = null;
        WisdomApplication.getInstance().appLabel = null;
        RequestConfiger.macAddress = null;
        RequestConfiger.linkBlueConnection = false;
        RequestConfiger.photoOneMore = null;
        RequestConfiger.isQunjie = false;
        RequestConfiger.zhiyin = null;
        RequestConfiger.GZ_PT = RequestConfiger.GZ_QF = RequestConfiger.GZ_PL = false;
    }

    /** A host screen (the page's) whose user allows the camera and storage. */
    static Activity host() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(Activity.class).setup().get();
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

    static void click(Activity activity, int id) throws InterruptedException {
        StampRig.click(activity, id);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The dialog on top answered with a button (AlertDialog.BUTTON_POSITIVE / NEGATIVE). */
    static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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

    /** A preview frame (NV21) the size of the camera's preview: grey, or showing a QR code of the text. */
    static byte[] frame(Camera camera, String qrText) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        if (qrText != null) {
            Arrays.fill(nv21, 0, w * h, (byte) 255);
            int side = Math.min(w, h) * 4 / 5;
            BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (m.get(x, y)) {
                        nv21[(y + (h - side) / 2) * w + x + (w - side) / 2] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    /**
     * Robolectric's camera, whose pictures are a real (small) JPEG, and which remembers the camera
     * that last got a preview callback so a test can show it a frame.
     */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        static Camera previewing;
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            takePicture(shutter, raw, null, jpeg);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            if (jpeg != null) {
                Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xFF336699);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        }

        @Implementation
        @Override
        protected void setPreviewCallback(Camera.PreviewCallback cb) {
            super.setPreviewCallback(cb);
            if (cb != null) {
                previewing = camera;
            }
        }

        @Implementation
        @Override
        protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
            super.setOneShotPreviewCallback(cb);
            if (cb != null) {
                previewing = camera;
            }
        }

        /** The camera that is previewing sees the frame. */
        static void show(byte[] frame) {
            shadowOf(previewing).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
