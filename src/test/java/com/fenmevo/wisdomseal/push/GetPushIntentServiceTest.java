/*
 * Exercises the push service with an in-process back end. setUp starts the back end on a free port
 * and registers one receiver for both broadcast actions the service sends. The service only runs
 * when Page.runStartedServices runs it after initialize or a notification click. tearDown stops
 * the back end.
 */
package com.fenmevo.wisdomseal.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenmevo.wisdomseal.data.BaseData;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.testing.Page;
import com.fenmevo.wisdomseal.testing.Phone;
import com.fenmevo.wisdomseal.utils.WisdomSharedPreferencesTools;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * Push (Getui): the client id reaches BaseData.cid, the field appInitInfo reads; a tapped
 * notification fetches a refreshed token from the back end and sends it on the action
 * LoadAppActivity's OtherBroadcastReceiver turns into NoticeCallBack.
 */
@RunWith(RobolectricTestRunner.class)
public class GetPushIntentServiceTest {
    private Application app;
    private Backend backend;
    /**
     * Both actions share this list, so it also keeps the order between them.
     */
    private final List<Intent> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the back end pick a free port, and its log goes nowhere.
        backend = Backend.start(0, new PrintStream(OutputStream.nullOutputStream()));
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        };
        app.registerReceiver(receiver, new IntentFilter(RequestConfiger.Other_BroadcastReceiver));
        app.registerReceiver(receiver, new IntentFilter(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theClientIdReachesBaseDataCid() {
        // Cleared first, so a match afterwards shows that the started service wrote the client id.
        BaseData.cid = null;
        PushManager.getInstance().initialize(app);
        // initialize starts exactly one service, which runs here.
        assertEquals(1, Page.runStartedServices());

        String cid = PushManager.getInstance().getClientid(app);
        assertEquals(cid, BaseData.cid);
        // The same client id is also stored under "ge".
        assertEquals(cid, WisdomSharedPreferencesTools.getValue(app, "ge"));
    }

    @Test
    public void aTappedNotificationSendsTheRefreshedToken() throws Exception {
        // Creates a login on the back end for this account, with seal:use as its permission; the
        // refreshed token's permissions echo it.
        backend.command("login zhangsan seal:use");
        // The refresh reads the back end's address and the account from these preferences.
        WisdomSharedPreferencesTools.saveStorage(app, "baseUrl", backend.baseUrl());
        WisdomSharedPreferencesTools.saveStorage(app, "account", "zhangsan");
        PushManager.getInstance().initialize(app);
        assertEquals(1, Page.runStartedServices());

        // deliverNotificationClick returns true when the app's push service took the click, and
        // that starts one more service.
        assertTrue(PushManager.getInstance().deliverNotificationClick(app, "T1", "M1", "待审批", "有一条用印申请"));
        assertEquals(1, Page.runStartedServices());
        // The refresh needs a round trip to the back end, so the test polls until both broadcasts
        // have arrived.
        Phone.until(() -> heard.size() >= 2);

        Intent notice = heard.get(0);
        assertEquals(RequestConfiger.Other_BroadcastReceiver, notice.getAction());
        // The notice arrives first, with type 2, other_flag true, and the back end's JSON reply as
        // other_message.
        assertEquals(2, notice.getIntExtra("other_flag_type", 0));
        assertTrue(notice.getBooleanExtra("other_flag", false));
        JsonObject message = JsonParser.parseString(notice.getStringExtra("other_message")).getAsJsonObject();
        assertEquals("0", message.get("code").getAsString());
        JsonObject data = message.getAsJsonObject("data");
        assertFalse(data.get("token").getAsString().isEmpty());
        assertEquals("seal:use", data.getAsJsonArray("permissions").get(0).getAsString());
        // The second broadcast, on the sign action, carries "-100" under ZGJ_function_sign_flag.
        assertEquals("-100", heard.get(1).getStringExtra("ZGJ_function_sign_flag"));
    }
}
