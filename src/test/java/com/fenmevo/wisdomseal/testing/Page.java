package com.fenmevo.wisdomseal.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenmevo.wisdomseal.activity.LoadAppActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.IdRes;

/**
 * Plays the web page and the phone around LoadAppActivity: the app started from the launcher intent
 * with the manifest's permissions granted, the page's JSON handed to the object registered as
 * "android", the replies read from the scripts evaluated in the WebView (use with PageWebView).
 */
public final class Page {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ActivityController<LoadAppActivity> controller;
    public final LoadAppActivity activity;
    public final WebView webView;
    private final Object bridge;
    /** How many scripts there were when the page last called the app. */
    private int sent;

    private Page(ActivityController<LoadAppActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        webView = activity.findViewById(IdRes.wb_load);
        bridge = shadowOf(webView).getJavascriptInterface("android");
    }

    /** Grants what the manifest asks (the user taps Allow) and starts the launcher; the home page is homeUrl. */
    public static Page start(String homeUrl) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        app.getSharedPreferences("WisdomSeal_message", 0).edit().putString("ipConfig", homeUrl).commit();
        // the phone's shared storage (Environment.isExternalStorageManager looks at its first volume)
        ShadowEnvironment.addExternalDir("emulated");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PageWebView.scripts.clear();
        Page page = new Page(Robolectric.buildActivity(LoadAppActivity.class, launcher).setup());
        page.idle();
        return page;
    }

    /** Taps a view of the dialog on top (the consent dialog: IdRes.btn_ok, btn_cancel, tvagreement, tvpilicy). */
    public void tap(int id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().findViewById(id).performClick();
        idle();
    }

    /** The user agrees to the first-run consent dialog, and the push service the app then starts runs. */
    public void agree() {
        tap(IdRes.btn_ok);
        runStartedServices();
    }

    /** Runs each service the app started (Robolectric only records a start); returns how many. */
    public static int runStartedServices() {
        int started = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
                started++;
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // an IntentService works on its own looper: wait until it is done
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** The next activity the app started for a result (checked: a started activity without one fails). */
    public ShadowActivity.IntentForResult next() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError("no activity started for a result; started: " + shadowOf(activity).peekNextStartedActivity());
        }
        return started;
    }

    /** The activity the app started for a result besides the Bluetooth enabling request (all are taken). */
    public ShadowActivity.IntentForResult nextScreen() {
        ShadowActivity.IntentForResult screen = null;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (!BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.intent.getAction())) {
                screen = started;
            }
        }
        if (screen == null) {
            throw new AssertionError("no screen started for a result");
        }
        return screen;
    }

    /** Runs the main looper until the app starts an activity of that class (for a result or not), and returns its intent. */
    public Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        Phone.until(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The started activity finishes with resultCode and data, and LoadAppActivity gets the result. */
    public void finish(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }

    /** The page's window.android.JSToNative(json). */
    public void send(String json) {
        sent = PageWebView.scripts.size();
        try {
            Method m = bridge.getClass().getMethod("JSToNative", String.class);
            if (!m.isAnnotationPresent(JavascriptInterface.class)) {
                throw new AssertionError("JSToNative is not exposed to the page");
            }
            m.invoke(bridge, json);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** {"methods":method,"callback":method+"Callback","paramObj":{k:v,...}} sent to the app. */
    public void call(String method, Object... params) {
        JsonObject p = new JsonObject();
        for (int i = 0; i < params.length; i += 2) {
            Object v = params[i + 1];
            if (v instanceof JsonElement) {
                p.add((String) params[i], (JsonElement) v);
            } else if (v instanceof Number) {
                p.addProperty((String) params[i], (Number) v);
            } else if (v instanceof Boolean) {
                p.addProperty((String) params[i], (Boolean) v);
            } else {
                p.addProperty((String) params[i], String.valueOf(v));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("methods", method);
        o.addProperty("callback", method + "Callback");
        o.add("paramObj", p);
        send(o.toString());
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The argument of the last script that called fn, as JSON, or null if none did. */
    public JsonObject reply(String fn) {
        String prefix = "javascript:" + fn + "('";
        for (int i = PageWebView.scripts.size() - 1; i >= 0; i--) {
            String s = PageWebView.scripts.get(i);
            if (s.startsWith(prefix)) {
                String arg = s.substring(prefix.length(), s.length() - 2).replace("\\'", "'").replace("\\\\", "\\");
                return JsonParser.parseString(arg).getAsJsonObject();
            }
        }
        return null;
    }

    /** The scripts that called fn, in order. */
    public List<String> scripts(String fn) {
        List<String> out = new ArrayList<>();
        for (String s : PageWebView.scripts) {
            if (s.startsWith("javascript:" + fn + "(")) {
                out.add(s);
            }
        }
        return out;
    }

    /** The number of scripts that called fn. */
    public int count(String fn) {
        return scripts(fn).size();
    }

    /** Runs the main looper (Phone.until) until a script calls fn after the page's last call, and returns its argument. */
    public JsonObject await(String fn) {
        Phone.until(() -> {
            for (int i = sent; i < PageWebView.scripts.size(); i++) {
                if (PageWebView.scripts.get(i).startsWith("javascript:" + fn + "(")) {
                    return true;
                }
            }
            return false;
        });
        return reply(fn);
    }
}
