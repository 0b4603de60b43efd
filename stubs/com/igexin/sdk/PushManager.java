// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk, not served): initialize() gives the
// app a client id (made once, kept in the stand-in's preferences) through the GTIntentService subclass
// declared in the manifest; deliverMessage/deliverNotificationClick hand it a pushed message as the
// push server would.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        clientId = cid;
        Intent intent = serviceIntent(context);
        if (intent != null) {
            intent.putExtra(GTIntentService.EXTRA_KIND, GTIntentService.KIND_CLIENT_ID);
            intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, cid);
            context.startService(intent);
        }
    }

    /** The client id, or null before initialize. */
    public String getClientid(Context context) {
        return clientId;
    }

    /** Delivers a pass-through message to the app; false before initialize or without a service. */
    public boolean deliverMessage(Context context, String taskId, String messageId, byte[] payload) {
        Intent intent = clientId == null ? null : serviceIntent(context);
        if (intent == null) {
            return false;
        }
        intent.putExtra(GTIntentService.EXTRA_KIND, GTIntentService.KIND_TRANSMIT);
        intent.putExtra(GTIntentService.EXTRA_MESSAGE, new GTTransmitMessage(appId(context), taskId, messageId,
                payload, context.getPackageName(), clientId));
        context.startService(intent);
        return true;
    }

    /** Tells the app the user clicked a pushed notification; false before initialize or without a service. */
    public boolean deliverNotificationClick(Context context, String taskId, String messageId, String title, String content) {
        Intent intent = clientId == null ? null : serviceIntent(context);
        if (intent == null) {
            return false;
        }
        intent.putExtra(GTIntentService.EXTRA_KIND, GTIntentService.KIND_NOTIFICATION_CLICKED);
        intent.putExtra(GTIntentService.EXTRA_MESSAGE, new GTNotificationMessage(appId(context), taskId, messageId,
                title, content, context.getPackageName(), clientId));
        context.startService(intent);
        return true;
    }

    /** An intent for the app's GTIntentService subclass declared in the manifest, or null. */
    private static Intent serviceIntent(Context context) {
        ServiceInfo[] services = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            services = info.services;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no package info", e);
        }
        if (services != null) {
            for (ServiceInfo service : services) {
                try {
                    if (GTIntentService.class.isAssignableFrom(Class.forName(service.name, false, context.getClassLoader()))) {
                        return new Intent().setClassName(context, service.name);
                    }
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "declared service missing: " + service.name);
                }
            }
        }
        Log.w(TAG, "no GTIntentService subclass declared in the manifest");
        return null;
    }

    private static String appId(Context context) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (app.metaData != null && app.metaData.getString("GETUI_APPID") != null) {
                return app.metaData.getString("GETUI_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no application info", e);
        }
        return "";
    }
}
