package com.fenmevo.wisdomseal.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevo.wisdomseal.BaseSetting;
import com.fenmevo.wisdomseal.activity.LoadAppActivity;
import com.fenmevo.wisdomseal.activity.sign.FaceInView;
import com.fenmevo.wisdomseal.activity.sign.JpegCamera;
import com.fenmevo.wisdomseal.activity.sign.YuvJpeg;
import com.fenmevo.wisdomseal.testing.Page;
import com.fenmevo.wisdomseal.testing.PageWebView;
import com.fenmevo.wisdomseal.testing.Phone;
import com.fenmevo.wisdomseal.testing.PhoneGeocoder;
import com.fenmevo.wisdomseal.testing.PhonePdfRenderer;
import com.fenmevo.wisdomseal.testing.PhoneVideo;
import com.fenmevo.wisdomseal.testing.SealAir;
import com.fenmevo.wisdomseal.testing.WeChatApp;
import com.fenmevo.wisdomseal.utils.OkhttpUtils;
import com.fenmevo.wisdomseal.utils.WisdomSharedPreferencesTools;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.igexin.sdk.PushManager;
import com.hl.staging.device.PickPlaceSeal;
import com.hl.staging.device.SealCabinet;
import com.hl.staging.testing.SealOnShadows;
import com.hl.staging.testing.ShadowUsbCamera;
import com.hl.staging.utils.SerialportHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.AppFlavor;
import app.IdRes;
import backend.Backend;
import backend.LicenceServer;
import seals.HlsdSeal;
import seals.QunjieSeal;
import seals.Seal;
import seals.ZgjSeal;
import seals.ZhiyinSeal;

/**
 * The start (README "Start"): runs the app in Robolectric from the launcher intent and plays the web
 * page and the phone from standard input. A line is a JSON message for the page's
 * android.JSToNative (called on a JavaBridge thread, as the WebView does), or the user's
 * "click <id>", "text <id> <text>" or "back" on the screen on top (a click taps the nearest clickable
 * view that holds that view, as a finger does). Other apps and the phone: "camera" (the camera app
 * on top takes a picture), "pick" (the gallery on top returns one), "qr <text>" (the camera of the
 * screen on top sees a QR code), "gps <lat> <lon> [address]" (a location fix), "wechat ok <code>",
 * "wechat cancel", "wechat denied" (WeChat's answer to a sign-in), "camera frame" (a preview frame
 * for the screen waiting for one); what the holder of a seal does: "seal <MAC> <action> [arg]".
 * The phone's back camera also records video (PhoneVideo). Time runs on in step with the
 * real clock; after each line the host waits until the app has been quiet for half a second (at
 * most --settle ms); an empty line first waits for the app's next output. It prints the scripts
 * the app evaluates in the WebView, the activities it starts and finishes (and hands each result to
 * the activity that asked for it), the services it starts (and runs them), toasts and dialogs.
 * Each page load reaches the WebView's clients (started and finished; with the network off an http
 * load fails as a WebView's does); an activity started onto an instance of it on top that the
 * manifest's launch mode (or FLAG_ACTIVITY_SINGLE_TOP) keeps single gets the intent instead.
 * The phone's lines: "network off|on", "draw <id> <cells>" (a finger over a pattern view's cells
 * 1-9) and "push click <title>|<content>" (a tapped notification). Native graphics, so that the
 * app's bitmaps hold their pixels.
 * It plays Android starting a screen of the app from outside it ("open <Activity> [name=value ...]"),
 * the sealing cabinet (--cabinet, "cabinet open-door|take-out|put-in <rfid>|close-door") with its
 * two USB cameras, the pick-and-place seal (--seal PICKPLACE:MAC:CODE) and a face before the front
 * camera ("face"). A click names a view by its id, or else by its text or content description. The
 * phone has a back and a front camera, a 360x480 dp screen, and draws frames as its clock goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageWebView.class, Start.StartedBy.class, PhonePdfRenderer.class, PhoneGeocoder.class, JpegCamera.class,
        YuvJpeg.class, PhoneVideo.Recorder.class, PhoneVideo.Codec.class, ShadowUsbCamera.class, FaceInView.class},
        qualifiers = "w360dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String END = new String("");
    private static final long QUIET = 500;

    /** java ... com.fenmevo.wisdomseal.start.Start [options]: runs the session on standard input. */
    public static void main(String[] args) {
        System.setProperty("start.args", String.join(" ", args));
        Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PrintStream out = System.out;
        System.setOut(System.err); // what the app and the libraries print goes to standard error
        session(System.getProperty("start.args", "").trim().split("\\s+"), System.in, out);
    }

    /** Records which context started each activity, for the result (Robolectric keeps only the intent). */
    @Implements(Instrumentation.class)
    public static class StartedBy extends ShadowInstrumentation {
        static final Queue<Object[]> started = new ConcurrentLinkedQueue<>();

        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token,
                                                                   Activity target, Intent intent, int request, Bundle options) {
            started.add(new Object[]{who, intent, request});
            return super.execStartActivity(who, thread, token, target, intent, request, options);
        }

        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token,
                                                                   String target, Intent intent, int request, Bundle options) {
            started.add(new Object[]{who, intent, request});
            return super.execStartActivity(who, thread, token, target, intent, request, options);
        }
    }

    /** An activity on the stack; controller null for a screen outside the app (camera app, settings). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int request;
        final Activity from;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int request, Activity from) {
            this.controller = controller;
            this.intent = intent;
            this.request = request;
            this.from = from;
        }

        String name() {
            return controller != null ? controller.get().getClass().getSimpleName() : "outside the app " + describe(intent);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> screens = new ArrayList<>();
    private final Set<Dialog> showing = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, List<Looper>> serviceLoopers = new HashMap<>();
    private final List<Runnable> servers = new ArrayList<>();
    private PrintStream out;
    private Handler javaBridge;
    private int scripts;
    private int toasts;
    private final Map<WebView, Object> loads = new IdentityHashMap<>();
    private final Map<SurfaceHolder, String> surfaceSizes = new IdentityHashMap<>();
    private boolean scanning;
    private final List<Seal> held = new ArrayList<>();
    /** The phone's network while it is off (null: on); the app's connections then fail. */
    private NetworkInfo lostNetwork;
    private int pushes;
    private long settle = 5000;
    private long lastTick = System.currentTimeMillis();
    private final List<SealOnShadows> pickPlaces = new ArrayList<>();

    /** Runs a session: the options, then each line of in; what the app does goes to out. */
    public void session(String[] args, InputStream in, PrintStream out) throws Exception {
        this.out = out;
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> error("thread " + t.getName() + ": ", e));
        StartedBy.started.clear();
        SealAir.reset();
        SealAir.bluetooth(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00"); // what Android tells apps
        Phone.camera();
        PhoneVideo.camcorder();
        frontCamera();
        ShadowChoreographer.setPaused(true); // frames come as the clock goes on: an endless animation does not run it ahead
        String backend = null;
        String licence = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--seal") && args[i + 1].toUpperCase().startsWith("PICKPLACE:")) {
                pickPlace(args[i + 1]);
            } else if (args[i].equals("--cabinet")) {
                cabinet(args[i + 1]);
            } else if (args[i].equals("--seal")) {
                held.add(SealAir.present(seal(args[i + 1])));
                out.println("seal: " + held.get(held.size() - 1).getClass().getSimpleName() + " " + args[i + 1]);
            } else if (args[i].equals("--backend")) {
                backend = args[i + 1];
            } else if (args[i].equals("--licence")) {
                licence = args[i + 1];
            } else if (args[i].equals("--settle")) {
                settle = Long.parseLong(args[i + 1]);
            } else if (args[i].equals("--flavor")) {
                AppFlavor.type = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--platform")) {
                BaseSetting.widsomSeal_App_platform = Integer.parseInt(args[i + 1]);
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        PrintStream quiet = new PrintStream(OutputStream.nullOutputStream());
        if (backend == null) {
            Backend b = Backend.start(0, quiet);
            servers.add(b::stop);
            backend = b.baseUrl();
            out.println("backend: " + backend + " (in-process)");
        }
        if (licence == null) {
            LicenceServer l = LicenceServer.start(0, quiet);
            servers.add(l::stop);
            licence = l.url();
            out.println("licence: " + licence + " (in-process)");
        }
        // What the page stored in an earlier session (storage type 1): the back end, the home page, the licence server.
        WisdomSharedPreferencesTools.saveStorage(app, "baseUrl", backend);
        WisdomSharedPreferencesTools.saveStorage(app, "updateUrl", licence);
        out.println("prefs: baseUrl=" + backend + " ipConfig=" + backend + "/ updateUrl=" + licence);

        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new NoNetwork(proxies));
        HandlerThread bridgeThread = new HandlerThread("JavaBridge");
        bridgeThread.start();
        javaBridge = new Handler(bridgeThread.getLooper());
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                error("stdin: ", e);
            }
            lines.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        try {
            Page page = Page.start(backend + "/");
            screens.add(new Screen(page.controller, page.activity.getIntent(), -1, null));
            out.println("start: LoadAppActivity " + describe(page.activity.getIntent()));
            settle();
            while (!screens.isEmpty()) {
                String line = lines.poll(10, TimeUnit.MILLISECONDS);
                if (line == END) {
                    break;
                } else if (line == null) {
                    tick();
                    continue;
                }
                out.println("> " + line);
                try {
                    handle(line.trim());
                } catch (Throwable e) {
                    error("", e);
                }
                if (line.trim().isEmpty()) {
                    // an empty line lets time pass until the app does something
                    for (long end = System.currentTimeMillis() + settle; System.currentTimeMillis() < end && !tick(); ) {
                        sleep();
                    }
                }
                settle();
            }
        } finally {
            bridgeThread.quit();
            network(true);
            ProxySelector.setDefault(proxies);
            Thread.setDefaultUncaughtExceptionHandler(handler);
            servers.forEach(Runnable::run);
            out.flush();
        }
    }

    /** MAKE:MAC[:KEY] - KEY is the ZGJ app key, the Zhiyin key (32 hex digits) or the HLSD Bluetooth name. */
    private static Seal seal(String spec) {
        String[] p = spec.split(":", 8);
        if (p.length < 7) {
            throw new IllegalArgumentException("--seal MAKE:MAC[:KEY], not " + spec);
        }
        String mac = String.join(":", Arrays.copyOfRange(p, 1, 7));
        String key = p.length > 7 ? p[7] : null;
        switch (p[0].toUpperCase()) {
            case "ZGJ":
            case "ZGJ-MS":
            case "ZGJ-SJ2":
                return new ZgjSeal(mac, key != null ? key : "APPKEY", "合同章", 80);
            case "QUNJIE":
            case "QUNJIE-M3":
                return new QunjieSeal(mac, 80);
            case "ZHIYIN":
            case "BAIHE":
            case "BLE-ZYKJ":
                return new ZhiyinSeal(mac, key != null ? key : "0102030405060708090A0B0C0D0E0F10");
            case "HLSD":
                return new HlsdSeal(mac, key != null ? key : "HL0001");
            default:
                throw new IllegalArgumentException("seal makes: ZGJ, ZGJ-MS, ZGJ-SJ2, QUNJIE, QUNJIE-M3, ZHIYIN, HLSD");
        }
    }

    /** PICKPLACE:MAC:CODE - the pick-and-place seal named after its instrument code, advertised to each new scan. */
    private void pickPlace(String spec) {
        String[] p = spec.split(":", 8);
        if (p.length < 8) {
            throw new IllegalArgumentException("--seal PICKPLACE:MAC:CODE, not " + spec);
        }
        String mac = String.join(":", Arrays.copyOfRange(p, 1, 7));
        pickPlaces.add(new SealOnShadows(new PickPlaceSeal(p[7]), mac));
        out.println("seal: PickPlaceSeal " + spec);
    }

    /** CODE:RFID,RFID,... - the sealing cabinet on the serial ports (calibrated), its two cameras on USB. */
    private void cabinet(String spec) {
        String[] p = spec.split(":", 2);
        SealCabinet cabinet = new SealCabinet();
        cabinet.machineCode = p[0];
        String[] rfids = p.length > 1 && !p[1].isEmpty() ? p[1].split(",") : new String[0];
        for (int i = 0; i < rfids.length && i < cabinet.slots.length; i++) {
            cabinet.slots[i] = rfids[i];
        }
        // the stroke range and the two end points of the stamping line, set when the machine was calibrated
        cabinet.positions[0] = "7500,24000";
        cabinet.positions[1] = "1800,300";
        cabinet.positions[2] = "1500,1600";
        SerialportHelper.cabinet = cabinet;
        ShadowUsbCamera.plugIn();
        out.println("cabinet: " + cabinet.machineCode + " slots " + String.join(",", cabinet.slots) + ", two USB cameras");
    }

    /** The person at the cabinet: open-door, take-out, put-in <rfid>, close-door. */
    private void atCabinet(String action, String rfid) {
        SealCabinet cabinet = SerialportHelper.cabinet;
        if (action.equals("open-door")) {
            out.println("cabinet: " + (cabinet.openDoor() ? "the door is open" : "the door is locked"));
        } else if (action.equals("take-out")) {
            String taken = cabinet.takeOut();
            out.println("cabinet: " + (taken != null ? "took out " + taken : "no seal to take at the door"));
        } else if (action.equals("put-in") && rfid != null) {
            out.println("cabinet: " + (cabinet.putIn(rfid) ? "put in " + rfid : "no empty slot at the open door"));
        } else if (action.equals("close-door")) {
            cabinet.closeDoor();
            out.println("cabinet: the door is closed");
        } else {
            out.println("error: cabinet open-door, take-out, put-in <rfid> or close-door");
        }
    }

    /** Android starts a screen of the app for a starter outside it, over the top one; its result goes to no one. */
    private void open(String spec) throws Exception {
        String[] p = spec.split("\\s+(?=[\\w.]+=)");
        String name = p[0].startsWith(".") ? app.getPackageName() + p[0] : p[0];
        Intent intent = new Intent().setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (app.getPackageManager().resolveActivity(intent, 0) == null) {
            out.println("error: no screen " + name + " in the manifest");
            return;
        }
        for (int i = 1; i < p.length; i++) {
            String[] kv = p[i].split("=", 2);
            if (kv[1].matches("-?\\d{1,9}")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        started(app, intent, -1);
    }

    /** A face before the front camera: the preview surfaces of the screen on top exist, and two frames show the face. */
    private void face() throws Exception {
        Screen top = top();
        if (top == null || top.controller == null) {
            out.println("error: no screen of the app on top");
            return;
        }
        surfaces(top.controller.get().getWindow().getDecorView());
        FaceInView.face = true;
        try {
            for (int i = 0; i < 2 && !top.controller.get().isFinishing(); i++) {
                JpegCamera.show(null);
            }
        } finally {
            FaceInView.face = false;
        }
    }

    /** A front camera beside the back one (Phone.camera). */
    private static void frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(1, info);
    }

    private void handle(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        if (line.startsWith("{")) {
            toPage(line);
            return;
        }
        String[] w = line.split("\\s+", 3);
        if (line.equals("camera frame")) {
            previewFrame();
        } else if (w[0].equals("seal")) {
            holder(line.split("\\s+"));
        } else if (line.equals("back")) {
            back();
        } else if (line.equals("camera")) {
            camera();
        } else if (line.equals("pick")) {
            pick();
        } else if (w[0].equals("qr")) {
            qr(line.substring(2).trim());
        } else if (w[0].equals("gps")) {
            gps(line.split("\\s+", 4));
        } else if (w[0].equals("wechat")) {
            wechat(w);
        } else if (w[0].equals("network") && w.length == 2 && w[1].matches("on|off")) {
            network(w[1].equals("on"));
        } else if (w[0].equals("draw") && w.length == 3) {
            draw(w[1], w[2]);
        } else if (line.startsWith("push click ")) {
            push(line.substring("push click ".length()));
        } else if (w[0].equals("open") && w.length > 1) {
            open(line.substring(4).trim());
        } else if (w[0].equals("cabinet") && w.length > 1) {
            atCabinet(w[1], w.length > 2 ? w[2] : null);
        } else if (line.equals("face")) {
            face();
        } else if (w.length < 2 || !w[0].equals("click") && !w[0].equals("text")) {
            out.println("error: a line is a JSON message, click <id>, text <id> <text> or back");
        } else if (view(w[1]) == null) {
            return;
        } else if (w[0].equals("click")) {
            tap(w[1], view(w[1]));
        } else if (view(w[1]) instanceof TextView) {
            ((TextView) view(w[1])).setText(w.length > 2 ? w[2] : "");
        } else {
            out.println("error: " + w[1] + " takes no text");
        }
    }

    /** Whether the seal lets the holder stamp now (its light is on). */
    private static boolean unlocked(Seal seal) {
        return seal instanceof ZgjSeal ? ((ZgjSeal) seal).isUnlocked() : seal instanceof QunjieSeal ? ((QunjieSeal) seal).isUnlocked()
                : seal instanceof ZhiyinSeal && ((ZhiyinSeal) seal).isUnlocked();
    }

    /** seal MAC action [arg]: what the holder does to the seal presented at MAC, on the main thread as in the tests. */
    private void holder(String[] w) {
        Seal seal = null;
        for (Seal s : held) {
            if (w.length > 2 && s.mac.replace(":", "").equalsIgnoreCase(w[1].replace(":", ""))) {
                seal = s;
            }
        }
        if (seal == null) {
            out.println("error: seal <MAC> <action> [arg], with the MAC of a seal presented by --seal");
            return;
        }
        String action = w[2];
        Boolean printed = null;
        if (action.equals("stamp") || action.equals("press")) {
            // the holder waits for the seal to unlock (its light), at most --settle ms
            for (long end = System.currentTimeMillis() + settle; !unlocked(seal) && System.currentTimeMillis() < end; sleep()) {
                tick();
            }
        }
        if (action.equals("stamp") && seal instanceof ZgjSeal) {
            printed = ((ZgjSeal) seal).stamp();
        } else if (action.equals("stamp") && seal instanceof QunjieSeal) {
            printed = ((QunjieSeal) seal).stamp();
        } else if (action.equals("press") && seal instanceof ZhiyinSeal) {
            if (w.length < 4 || !w[3].matches("\\d+")) {
                out.println("error: seal <MAC> press <seconds>");
                return;
            }
            printed = ((ZhiyinSeal) seal).press(Integer.parseInt(w[3]));
        } else if ((action.equals("out") || action.equals("in")) && seal instanceof ZgjSeal) {
            ((ZgjSeal) seal).setInArea(action.equals("in"));
        } else if (action.equals("shake") && seal instanceof ZgjSeal) {
            ((ZgjSeal) seal).shake();
        } else if (action.equals("shake") && seal instanceof HlsdSeal) {
            ((HlsdSeal) seal).shake();
        } else if ((action.equals("move") || action.equals("still")) && seal instanceof ZgjSeal) {
            ((ZgjSeal) seal).move(action.equals("move"));
        } else if (action.equals("dismantle") && seal instanceof ZhiyinSeal) {
            ((ZhiyinSeal) seal).dismantle();
        } else if (action.equals("leave")) {
            seal.leave();
        } else if (action.equals("arrive")) {
            SealAir.present(seal);
        } else {
            out.println("error: a " + seal.getClass().getSimpleName() + " has no " + String.join(" ", Arrays.copyOfRange(w, 2, w.length))
                    + " (stamp, press <seconds>, out, in, shake, move, still, dismantle, leave, arrive, as each make has them)");
            return;
        }
        out.println("  the holder: " + action + (printed == null ? "" : printed ? ", the seal prints" : ", the seal does not print"));
    }

    /** camera frame: the back camera shows one preview frame to the screen waiting for it (at most --settle ms). */
    private void previewFrame() {
        for (long end = System.currentTimeMillis() + settle; !JpegCamera.frame(); sleep()) {
            if (System.currentTimeMillis() > end) {
                out.println("error: no screen waits for a preview frame");
                return;
            }
            tick();
        }
        out.println("  the camera shows a frame");
    }

    /** window.android.JSToNative(json), on the WebView's JavaBridge thread; the main looper runs meanwhile. */
    private void toPage(String json) throws Exception {
        if (page() == null) {
            out.println("error: no page (LoadAppActivity is not running)");
            return;
        }
        Object bridge = ((ShadowWebView) Shadow.extract(page())).getJavascriptInterface("android");
        Method m = bridge.getClass().getMethod("JSToNative", String.class);
        CountDownLatch done = new CountDownLatch(1);
        javaBridge.post(() -> {
            try {
                m.invoke(bridge, json);
            } catch (InvocationTargetException e) {
                error("JSToNative threw (the page gets a JavaScript error): ", e.getCause());
            } catch (Exception e) {
                error("JSToNative: ", e);
            } finally {
                done.countDown();
            }
        });
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            tick();
        }
    }

    /** The view with that id name on the screen on top: the dialog on top, else the top activity. */
    private View view(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        Dialog dialog = topDialog();
        Screen top = top();
        View root = dialog != null ? dialog.getWindow().getDecorView()
                : top != null && top.controller != null ? top.controller.get().getWindow().getDecorView() : null;
        View v = id == 0 || root == null ? null : root.findViewById(id);
        if (v == null && root != null) {
            v = labelled(root, name);
        }
        if (v == null || !v.isShown() || !v.isEnabled()) {
            out.println("error: no view " + name + " shown and enabled on the screen on top");
            return null;
        }
        return v;
    }

    /** The shown view with that text or content description (a button without an id, an icon). */
    private static View labelled(View v, String label) {
        if (!v.isShown()) {
            return null;
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (label.contentEquals(text != null && text.length() > 0 ? text : v.getContentDescription() != null ? v.getContentDescription() : "")) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = labelled(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void back() {
        Dialog dialog = topDialog();
        Screen top = top();
        if (dialog != null) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top.controller != null) {
            top.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            finished(top, Activity.RESULT_CANCELED, null);
        }
    }

    /** A finger on the view: the nearest clickable view that holds it takes the tap; in a list (AdapterView), its item. */
    private void tap(String name, View v) {
        for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
            if (t.isClickable() && !t.isEnabled()) {
                out.println("error: the view that holds " + name + " is not enabled");
                return;
            } else if (t.isClickable()) {
                t.performClick();
                return;
            } else if (t.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) t.getParent();
                int position = list.getPositionForView(t);
                list.performItemClick(t, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
    }

    /** The camera app on top takes the phone's picture into the intent's EXTRA_OUTPUT and returns RESULT_OK. */
    private void camera() throws Exception {
        Screen top = top();
        if (top == null || top.controller != null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(top.intent.getAction())) {
            out.println("error: no camera app on top");
            return;
        }
        Uri output = top.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (OutputStream o = app.getContentResolver().openOutputStream(output)) {
                o.write(JpegCamera.jpeg());
            }
        }
        out.println("  the camera app takes a picture" + (output != null ? " into " + output : ""));
        finished(top, Activity.RESULT_OK, null);
    }

    /** The gallery on top returns a picture that the phone keeps in its shared storage, by its media store uri. */
    private void pick() throws Exception {
        Screen top = top();
        String action = top == null ? null : top.intent.getAction();
        if (top == null || top.controller != null || !Intent.ACTION_GET_CONTENT.equals(action) && !Intent.ACTION_PICK.equals(action)
                || top.intent.getType() != null && !top.intent.getType().startsWith("image/")) {
            out.println("error: no gallery on top");
            return;
        }
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/IMG_" + System.currentTimeMillis() + ".jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), JpegCamera.jpeg());
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1000 + picture.getParentFile().list().length);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(picture);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        out.println("  the gallery returns " + uri + " (" + picture.getName() + ")");
        finished(top, Activity.RESULT_OK, new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /** The camera of the screen on top sees a QR code of the text, until the screen finishes (at most --settle ms). */
    private void qr(String text) throws Exception {
        Screen top = top();
        if (text.isEmpty() || top == null || top.controller == null) {
            out.println("error: qr <text>, with a scanning screen of the app on top");
            return;
        }
        Activity screen = top.controller.get();
        long shown = 0;
        for (long end = System.currentTimeMillis() + settle; System.currentTimeMillis() < end && !screen.isFinishing(); sleep()) {
            surfaces(screen.getWindow().getDecorView());
            Camera camera = JpegCamera.previewing;
            if (camera != null && shadowOf(camera).isPreviewing() && !shadowOf(camera).isReleased()
                    && System.currentTimeMillis() - shown > 200) {
                JpegCamera.show(text);
                shown = System.currentTimeMillis();
            }
            tick();
        }
        if (!screen.isFinishing()) {
            out.println("error: the camera of " + screen.getClass().getSimpleName() + " read no QR code");
        }
    }

    /** The phone's display gives each SurfaceView shown its surface, and tells the new size when the view's changes. */
    private void surfaces(View v) {
        if (v instanceof SurfaceView && v.isShown()) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            String size = v.getWidth() + "x" + v.getHeight();
            String was = surfaceSizes.put(holder, size);
            if (was == null) {
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
            }
            if (!size.equals(was)) {
                holder.emitSurfaceChanged(PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The phone gets a location fix there (from its GPS when on, else the network), and its geocoder knows the address. */
    private void gps(String[] w) {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(w[1]);
            longitude = Double.parseDouble(w[2]);
        } catch (RuntimeException e) {
            out.println("error: gps <lat> <lon> [address]");
            return;
        }
        LocationManager lm = app.getSystemService(LocationManager.class);
        Location fix = new Location(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        PhoneGeocoder.addressLine = w.length > 3 ? w[3] : null;
        shadowOf(lm).simulateLocation(fix);
    }

    /** WeChat answers the sign-in (ok with the auth code, cancel, denied) through its channel to the app's WXEntryActivity. */
    private void wechat(String[] w) {
        Integer code = w.length == 3 && w[1].equals("ok") ? Integer.valueOf(BaseResp.ErrCode.ERR_OK)
                : w.length == 2 && w[1].equals("cancel") ? Integer.valueOf(BaseResp.ErrCode.ERR_USER_CANCEL)
                : w.length == 2 && w[1].equals("denied") ? Integer.valueOf(BaseResp.ErrCode.ERR_AUTH_DENIED) : null;
        if (code == null) {
            out.println("error: wechat ok <code>, wechat cancel or wechat denied");
            return;
        }
        WeChatApp.answerSignIn(app, code, w.length == 3 ? w[2] : null);
    }

    /** The page: the WebView of the LoadAppActivity nearest the top. */
    private WebView page() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).controller != null ? screens.get(i).controller.get() : null;
            if (a instanceof LoadAppActivity) {
                return a.findViewById(IdRes.wb_load);
            }
        }
        return null;
    }

    private Screen top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    private Dialog topDialog() {
        Screen top = top();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (shown.get(i).isShowing() && top != null && top.controller != null && c == top.controller.get()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper until the app has been quiet for QUIET ms, at most settle ms. */
    private void settle() {
        long end = System.currentTimeMillis() + settle;
        long quietFrom = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietFrom < QUIET && !screens.isEmpty()) {
            sleep();
            if (tick()) {
                quietFrom = System.currentTimeMillis();
            }
        }
    }

    /** The phone's time up to now (the real time since the last tick), then what happened. */
    private boolean tick() {
        try {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastTick)));
            lastTick = now;
            return report();
        } catch (Throwable e) {
            error("", e);
            return true;
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean report() throws Exception {
        boolean any = false;
        for (List<String> s = PageWebView.scripts; scripts < s.size(); any = true) {
            out.println("js: " + s.get(scripts++));
        }
        for (List<Toast> t = shadowOf(app).getShownToasts(); toasts < t.size(); any = true) {
            Toast toast = t.get(toasts++);
            String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            out.println("toast: " + (text != null ? text : texts(toast.getView())));
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) {
                showing.remove(d);
            } else if (showing.add(d)) {
                out.println("dialog: " + d.getClass().getSimpleName() + " " + texts(d.getWindow().getDecorView()));
                any = true;
            }
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; any = true) {
            runService(i);
        }
        for (Object[] s; (s = StartedBy.started.poll()) != null; any = true) {
            started((Context) s[0], (Intent) s[1], (Integer) s[2]);
        }
        for (Screen s : new ArrayList<>(screens)) {
            if (s.controller != null && s.controller.get().isFinishing()) {
                finished(s, shadowOf(s.controller.get()).getResultCode(), shadowOf(s.controller.get()).getResultIntent());
                any = true;
            }
        }
        ShadowWebView web = page() == null ? null : Shadow.extract(page());
        Object load = web == null ? null : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL() : web.getLastLoadedUrl();
        if (load != null && load != loads.put(page(), load)) {
            out.println("page: " + (load instanceof String ? load : web.getLastLoadDataWithBaseURL().baseUrl + " (html"
                    + title(web.getLastLoadDataWithBaseURL().data) + ")"));
            loaded(page(), load instanceof String ? (String) load : web.getLastLoadDataWithBaseURL().baseUrl);
            any = true;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean scan = adapter.isDiscovering() || !shadowOf(adapter).getLeScanCallbacks().isEmpty();
        if (scan && !scanning) {
            SealAir.advertise();
            pickPlaces.forEach(SealOnShadows::advertise);
        }
        scanning = scan;
        return any;
    }

    private void runService(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null ? info.serviceInfo.name : null;
        out.println("service: " + name + extras(intent));
        if (name != null) {
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                Collection<Looper> before = new ArrayList<>(ShadowLooper.getAllLoopers());
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, c);
                serviceLoopers.put(name, new ArrayList<>(ShadowLooper.getAllLoopers()));
                serviceLoopers.get(name).removeAll(before);
            }
            c.withIntent(intent).startCommand(0, services.size());
            for (Looper own : serviceLoopers.get(name)) {
                shadowOf(own).idle(); // an IntentService works on its own thread: until it is done
            }
        }
    }

    /** An activity the app started: built on its intent over the top one, or a screen outside the app. */
    private void started(Context who, Intent intent, int request) throws Exception {
        Activity from = who instanceof Activity ? (Activity) who : null;
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null && app.getPackageName().equals(info.activityInfo.packageName) ? info.activityInfo.name : null;
        Class<? extends Activity> type = null;
        try {
            type = name == null ? null : Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // another app's screen
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (int i = screens.size() - 1; i >= 0; i--) {
                out.println("finish: " + screens.get(i).name() + " (task cleared)");
                Screen s = screens.remove(i);
                if (s.controller != null) {
                    s.controller.pause().stop().destroy();
                }
            }
        }
        out.println("start: " + (type != null ? type.getSimpleName() : "outside the app " + describe(intent))
                + (request >= 0 ? " for request " + request : "") + (from != null ? " from " + from.getClass().getSimpleName() : "")
                + extras(intent));
        if (type == null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
            out.println("  the user allows Bluetooth");
            SealAir.bluetooth(true);
            deliver(from, request, intent, Activity.RESULT_OK, null);
            return;
        }
        Screen top = top();
        if (type != null && top != null && top.controller != null && top.controller.get().getClass() == type && singleTop(type, intent)) {
            out.println("  the " + type.getSimpleName() + " on top gets the intent (launch mode)");
            top.controller.pause().newIntent(intent).resume();
            return;
        }
        if (top != null && top.controller != null) {
            top.controller.pause();
        }
        Screen screen = new Screen(type != null ? Robolectric.buildActivity(type, intent) : null, intent, request, from);
        screens.add(screen);
        try {
            String shows = type == null ? "" : texts(screen.controller.setup().get().getWindow().getDecorView());
            out.print(shows.isEmpty() ? "" : "  shows: " + shows + "\n");
        } catch (RuntimeException e) {
            error("", e);
            screens.remove(screen);
            if (top != null && top.controller != null) {
                top.controller.resume();
            }
            return;
        }
        if (top != null && top.controller != null) {
            top.controller.stop();
        }
    }

    /** A finished screen: the one below comes back and the result goes to the activity that asked. */
    private void finished(Screen s, int code, Intent data) {
        boolean wasTop = s == top();
        screens.remove(s);
        out.println("finish: " + s.name() + " result " + code + extras(data)
                + (s.from != null && s.request >= 0 ? " -> " + s.from.getClass().getSimpleName() + " request " + s.request : ""));
        Screen below = top();
        boolean back = wasTop && below != null && below.controller != null;
        if (wasTop && s.controller != null) {
            s.controller.pause();
        }
        if (back) {
            below.controller.restart();
        }
        deliver(s.from, s.request, s.intent, code, data);
        if (back) {
            below.controller.resume();
        }
        if (s.controller != null) {
            if (wasTop) {
                s.controller.stop();
            }
            s.controller.destroy();
        }
    }

    /** Whether a start onto an instance on top goes to it: the manifest's launch mode or FLAG_ACTIVITY_SINGLE_TOP. */
    private boolean singleTop(Class<? extends Activity> type, Intent intent) throws Exception {
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0);
        return info.launchMode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
    }

    /** The phone loses (or gets back) its network: ConnectivityManager says so, and the app's connections fail. */
    private void network(boolean on) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        if (!on && lostNetwork == null) {
            lostNetwork = manager.getActiveNetworkInfo();
            shadowOf(manager).setActiveNetworkInfo(null);
            shadowOf(manager).setDefaultNetworkActive(false);
            OkhttpUtils.getInstance().connectionPool().evictAll();
        } else if (on && lostNetwork != null) {
            shadowOf(manager).setActiveNetworkInfo(lostNetwork);
            shadowOf(manager).setDefaultNetworkActive(true);
            lostNetwork = null;
        }
    }

    /** Sends every connection of the app to a proxy that is not there while the phone has no network. */
    private final class NoNetwork extends ProxySelector {
        private final ProxySelector phone;

        NoNetwork(ProxySelector phone) {
            this.phone = phone;
        }

        @Override
        public List<Proxy> select(URI uri) {
            return lostNetwork == null && phone != null ? phone.select(uri)
                    : Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            if (lostNetwork == null && phone != null) {
                phone.connectFailed(uri, address, e);
            }
        }
    }

    /** The WebView's clients hear of a load as from a WebView: it started and finished, or with no network (http) failed. */
    private void loaded(WebView view, String url) {
        ShadowWebView web = Shadow.extract(view);
        WebViewClient client = web.getWebViewClient();
        WebChromeClient chrome = web.getWebChromeClient();
        if (client != null) {
            client.onPageStarted(view, url, null);
        }
        if (lostNetwork != null && url != null && url.startsWith("http")) {
            out.println("  the load fails: no network");
            if (client != null) {
                client.onReceivedError(view, mainFrame(url), new WebResourceError() {
                    @Override
                    public int getErrorCode() {
                        return WebViewClient.ERROR_HOST_LOOKUP;
                    }

                    @Override
                    public CharSequence getDescription() {
                        return "net::ERR_INTERNET_DISCONNECTED";
                    }
                });
            }
        }
        if (chrome != null) {
            chrome.onProgressChanged(view, 100);
        }
        if (client != null) {
            client.onPageFinished(view, url);
        }
    }

    private static String title(String html) {
        Matcher m = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(html == null ? "" : html);
        return m.find() ? ": " + m.group(1).trim() : "";
    }

    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** A finger draws over the cells (1-9, rows from the top) of the pattern view of that id: down, through each centre, up. */
    private void draw(String id, String cells) {
        View v = view(id);
        if (v == null) {
            return;
        }
        if (!cells.matches("[1-9]+") || v.getWidth() == 0 || v.getHeight() == 0) {
            out.println("error: draw <id> <cells 1-9> on a pattern view that is laid out");
            return;
        }
        float w = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f;
        float h = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
        long down = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < cells.length(); i++) {
            int cell = cells.charAt(i) - '1';
            float cx = v.getPaddingLeft() + (cell % 3 + 0.5f) * w;
            float cy = v.getPaddingTop() + (cell / 3 + 0.5f) * h;
            for (int step = i == 0 ? 4 : 1; step <= 4; step++) { // the finger slides from the last centre
                float px = x + (cx - x) * step / 4;
                float py = y + (cy - y) * step / 4;
                touch(v, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, px, py);
            }
            x = cx;
            y = cy;
        }
        touch(v, down, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View v, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The user taps a pushed notification (the Getui stand-in hands it to the app's push service). */
    private void push(String notice) {
        int bar = notice.indexOf('|');
        pushes++;
        if (!PushManager.getInstance().deliverNotificationClick(app, "task" + pushes, "message" + pushes,
                bar < 0 ? notice : notice.substring(0, bar), bar < 0 ? "" : notice.substring(bar + 1))) {
            out.println("error: no notification: the app has not started its push service");
        }
    }

    private void deliver(Activity from, int request, Intent intent, int code, Intent data) {
        if (from != null && request >= 0 && !from.isDestroyed()) {
            shadowOf(from).receiveResult(intent, code, data);
        }
    }

    /** An exception the app threw: one line on out, the whole trace on standard error. */
    private void error(String where, Throwable e) {
        e.printStackTrace();
        while (e.getCause() != null && e.getCause() != e) {
            e = e.getCause();
        }
        String at = "";
        for (StackTraceElement f : e.getStackTrace()) {
            if ((f.getClassName().startsWith("com.fenmevo.") || f.getClassName().startsWith("com.hl."))
                    && !f.getClassName().startsWith("com.fenmevo.wisdomseal.start.")) {
                at = " at " + f;
                break;
            }
        }
        out.println("error: " + where + e + at);
    }

    private static String describe(Intent i) {
        return (i.getAction() != null ? i.getAction() : "") + (i.getData() != null ? " " + i.getData() : "");
    }

    private static String extras(Intent i) {
        Bundle b = i == null ? null : i.getExtras();
        if (b == null || b.isEmpty()) {
            return "";
        }
        StringBuilder s = new StringBuilder();
        for (String k : new TreeSet<>(b.keySet())) {
            Object v = b.get(k);
            s.append(s.length() == 0 ? " {" : ", ").append(k).append('=')
                    .append(v instanceof Object[] ? Arrays.toString((Object[]) v) : String.valueOf(v));
        }
        return s.append('}').toString();
    }

    /** The texts and clickable views shown in a view tree, with their id names: what the user reads and can click. */
    private String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return "";
        }
        String s = "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String text = ((TextView) v).getText().toString().replace('\n', ' ');
            s = idName(v) + (text.length() > 100 ? text.substring(0, 100) + "…" : text);
        } else if (v.isClickable()) {
            s = idName(v).trim();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                s = s.isEmpty() ? t : t.isEmpty() ? s : s + " | " + t;
            }
        }
        return s;
    }

    private String idName(View v) {
        try {
            return v.getId() > 0 ? "[" + app.getResources().getResourceEntryName(v.getId()) + "] " : "";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
