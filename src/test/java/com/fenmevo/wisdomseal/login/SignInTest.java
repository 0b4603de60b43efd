/*
 * Checks the sign-in round trip for WeChat and DingTalk. Each answer starts the app's entry
 * activity. runAnswer builds that activity from the started intent and returns the one broadcast
 * it sent on the ZGJ action. setUp registers the receiver that collects these broadcasts, so
 * runAnswer relies on it. Starting a sign-in goes through LoginManager.login with a JsToBean
 * parsed from the page's JSON.
 */
package com.fenmevo.wisdomseal.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.TextUtils;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.ddshare.DDShareActivity;
import com.fenmevo.wisdomseal.testing.WeChatApp;
import com.fenmevo.wisdomseal.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in (authLoginApp): the answer of WeChat or DingTalk comes back to WXEntryActivity or
 * DDShareActivity and goes out on the action LoadAppActivity's ZGJBroadcastReceiver listens on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Application app;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<Intent> heard = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The receiver is on the application context, so a broadcast from any activity reaches it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(RequestConfiger.ZGJ_BroadcastReceiver));
    }

    private static JsToBean authLoginApp(String paramObj) {
        // Wraps paramObj in the message the page sends, with methods authLoginApp, and parses it
        // as the bridge would. For example, {"type":"2"} picks DingTalk.
        return new Gson().fromJson("{\"methods\":\"authLoginApp\",\"paramObj\":" + paramObj + "}", JsToBean.class);
    }

    /** Starts the activity that WeChat or DingTalk started, and returns what it broadcast. */
    private Intent runAnswer(Class<? extends Activity> entry) {
        // The answering app started the entry activity through the application, so the next
        // started activity is the one to check and build.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(entry.getName(), started.getComponent().getClassName());
        // Only create is run, because the entry activity handles the answer and finishes there.
        // Idling the main looper then delivers the broadcast it sent.
        ActivityController<? extends Activity> answer = Robolectric.buildActivity(entry, started).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer.get().isFinishing());
        // Exactly one broadcast per answer, so heard.get(0) is that answer's.
        assertEquals(1, heard.size());
        return heard.get(0);
    }

    @Test
    public void weChatAgreementSendsTheAuthCode() {
        WeChatApp.answerSignIn(app, BaseResp.ErrCode.ERR_OK, "wx-code-1");
        Intent sent = runAnswer(WXEntryActivity.class);

        // A WeChat success sets loginType and type to "1", with the code as data. The DingTalk
        // test expects "2" for both.
        assertEquals("1", sent.getStringExtra("loginType"));
        assertEquals("wx-code-1", sent.getStringExtra("data"));
        assertEquals("1", sent.getStringExtra("type"));
        // On success no LOGIN extra is sent; LOGIN carries only the failure reason.
        assertNull(sent.getStringExtra("LOGIN"));
    }

    @Test
    public void weChatRefusalSendsTheReasonUnderLOGIN() {
        WeChatApp.answerSignIn(app, BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        Intent sent = runAnswer(WXEntryActivity.class);

        // A denied sign-in sends only the reason under LOGIN, with no loginType.
        assertEquals("用户拒绝授权", sent.getStringExtra("LOGIN"));
        assertNull(sent.getStringExtra("loginType"));
    }

    @Test
    public void weChatSignInWithoutWeChatInstalledAsksToInstallIt() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Type "1" selects WeChat. With WeChat not installed, login shows a toast and starts
        // nothing.
        LoginManager.login(page, authLoginApp("{\"type\":\"1\",\"scope\":\"snsapi_userinfo\"}"));

        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dingTalkSignInGoesOutAndItsCodeComesBack() {
        // sentRequests is a static list, so it is cleared before the count of one is checked.
        DDShareApiFactory.sentRequests.clear();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.login(page, authLoginApp("{\"type\":\"2\"}"));

        assertEquals(1, DDShareApiFactory.sentRequests.size());
        assertEquals("sns_login", ((SendAuth.Req) DDShareApiFactory.sentRequests.get(0)).scope);
        Intent sent = runAnswer(DDShareActivity.class);
        assertEquals("2", sent.getStringExtra("loginType"));
        // The DingTalk code is only checked as non-empty, since its value is not fixed here.
        assertFalse(TextUtils.isEmpty(sent.getStringExtra("data")));
        assertEquals("2", sent.getStringExtra("type"));
    }
}
