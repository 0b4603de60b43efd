/*
 * Exercises the main web-page screen against a local back end that is started fresh for each test.
 * It covers the consent dialog, the bridge calls and their replies, platform starts, the offline
 * page, the back key and broadcasts relayed to the page. Each test opens the page through
 * Page.start at the back end's root address, calls bridge methods by name and reads the callbacks
 * the page receives. Several tests set static fields of RequestConfiger, BaseApplication or
 * WisdomApplication, which keep their values across tests unless they are reset.
 */
package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.data.BaseData;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.testing.Page;
import com.fenmevo.wisdomseal.testing.PageWebView;
import com.fenmevo.wisdomseal.testing.PhoneGeocoder;
import com.google.gson.JsonObject;
import com.hl.staging.BaseApplication;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.IdRes;
import backend.Backend;

/** The start: the launcher, the consent dialog, the page's first calls, the error page, the back key, relayed messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageWebView.class, PhoneGeocoder.class})
public class LoadAppActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The back end's log output goes to a null stream and is discarded. tearDown stops the
        // back end after every test.
        backend = Backend.start(0, new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Page start() throws Exception {
        return Page.start(backend.baseUrl() + "/");
    }

    @Test
    public void afterTheConsentThePageGetsTheAppInfoWithThePushClientId() throws Exception {
        Page page = start();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence text = ((TextView) consent.getWindow().findViewById(IdRes.tv_message)).getText();
        // The test takes the first coloured span in the consent message. It checks the two
        // characters the span starts with and the phrase the text ends with up to the span's end,
        // which pins down which part of the message is highlighted.
        ForegroundColorSpan span = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("包括", text.subSequence(((Spanned) text).getSpanStart(span), ((Spanned) text).getSpanStart(span) + 2).toString());
        assertTrue(text.subSequence(0, ((Spanned) text).getSpanEnd(span)).toString().endsWith("麦克风权限"));

        page.agree();
        // Agreeing must close the dialog before any bridge call is made. The appInitInfo reply is
        // then awaited rather than read at once.
        assertFalse(consent.isShowing());
        page.call("appInitInfo");
        JsonObject data = page.await("appInitInfoCallBack").getAsJsonObject("data");
        // cid must be the push client id kept in BaseData.cid.
        assertEquals(BaseData.cid, data.get("cid").getAsString());
        assertEquals("智慧印章", data.get("appName").getAsString());
        assertEquals("2.2.7", data.get("version_number").getAsString());
        assertEquals("1", data.get("deviceType").getAsString());
    }

    @Test
    public void aSecondLauncherStartOverARunningTaskClosesAtOnceAndIsDestroyedCleanly() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LoadAppActivity> second = Robolectric.buildActivity(LoadAppActivity.class, launcher);
        // setIsTaskRoot(false) must come before create(), because the decision to close is taken
        // during creation. destroy() then checks that teardown after an early finish completes.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        second.destroy();
        assertTrue(second.get().isDestroyed());
    }

    @Test
    public void aPlatformStartLoadsItsAddressOnlyOnTheHomePagesHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent platform = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("isPlatform", true);
        // start() loads the home page first, so the back end's host is the one a platform address
        // is compared with.
        start();
        String own = backend.baseUrl() + "/platform/#/";
        // An address on the same host as the home page is loaded exactly as given.
        LoadAppActivity ownStart = Robolectric.buildActivity(LoadAppActivity.class, new Intent(platform).putExtra("platformUrl", own)).setup().get();
        assertEquals(own, shadowOf((WebView) ownStart.findViewById(IdRes.wb_load)).getLastLoadedUrl());
        LoadAppActivity otherStart = Robolectric.buildActivity(LoadAppActivity.class,
                new Intent(platform).putExtra("platformUrl", "http://pages.example/app/")).setup().get();
        assertEquals(backend.baseUrl() + "/", shadowOf((WebView) otherStart.findViewById(IdRes.wb_load)).getLastLoadedUrl());
    }

    @Test
    public void refusingTheConsentOffersItOnceMoreThenExits() throws Exception {
        Page page = start();
        // The first refusal shows a second dialog instead of exiting. Its cancel button reads the
        // exit label checked below, and only a second tap finishes the activity.
        page.tap(IdRes.btn_cancel);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出应用", ((TextView) again.getWindow().findViewById(IdRes.btn_cancel)).getText().toString());
        page.tap(IdRes.btn_cancel);
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void withoutANetworkTheOfflinePageIsShown() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network is set before the page starts, so the offline page is chosen at
        // load time and the bridge reports code "2".
        shadowOf(cm).setActiveNetworkInfo(null);
        Page page = start();
        // Robolectric's locale is en-US: the English page
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("Network connection failed"));
        page.call("isNetworkConnected");
        assertEquals("2", page.reply("isNetworkConnectedCallback").get("data").getAsString());
    }

    @Test
    public void backGoesBackInThePageThenExitsOnASecondPressWithinTwoSeconds() throws Exception {
        Page page = start();
        // With history available, back goes back in the page once. Without history, the first
        // press only shows the toast, and the second press finishes the activity because no clock
        // time passes in between.
        shadowOf(page.webView).setCanGoBack(true);
        back(page);
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        shadowOf(page.webView).setCanGoBack(false);
        back(page);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(page.activity.isFinishing());
        back(page);
        assertTrue(page.activity.isFinishing());
    }

    private void back(Page page) {
        // Sends a full key press, down then up, then idles the page so the toast or the finish is
        // visible to the asserts.
        page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        page.idle();
    }

    @Test
    public void anUnknownMethodGetsTheToastAndNoReply() throws Exception {
        Page page = start();
        page.call("openTheDoor");
        assertEquals("The function is not yet open, please update the App and try again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, page.count("openTheDoorCallback"));
    }

    @Test
    public void aRequestWithoutParamObjServesTheMethodsThatNeedNoneAndForgetsTheSealMake() throws Exception {
        Page page = start();
        // Storing with deviceType QUNJIE sets the static RequestConfiger.isQunjie flag.
        page.call("storage", "type", "1", "key", "k", "value", "v", "deviceType", "QUNJIE");
        assertTrue(RequestConfiger.isQunjie);
        // detectionDevice is served without paramObj, replies "1" and clears the flag.
        page.send("{\"methods\":\"detectionDevice\",\"callback\":\"cb\"}");
        assertEquals("1", page.reply("detectionDeviceCallback").get("data").getAsString());
        assertFalse(RequestConfiger.isQunjie);
        // the page gets a JavaScript error from the bridge, and no reply
        AssertionError error = assertThrows(AssertionError.class, () -> page.send("{\"methods\":\"storage\",\"callback\":\"cb\"}"));
        assertTrue(error.getCause().getCause() instanceof NullPointerException);
        assertNull(page.reply("cb"));
    }

    @Test
    public void theStagingScreensMessagesAreRelayedToThePage() throws Exception {
        Page page = start();
        Map<String, Object> used = new HashMap<>();
        used.put("file", "a.jpg");
        used.put("usedCount", 1);
        // BaseApplication.imageList is static. A useSeal message sends its contents to the page as
        // JSON and empties the list.
        BaseApplication.imageList.add(used);
        page.app.sendBroadcast(new Intent("msgReceiver").putExtra("data", "{\"usedCount\":1,\"type\":\"useSeal\"}"));
        page.app.sendBroadcast(new Intent("msgReceiver").putExtra("data", "{\"type\":\"sealPickPlace\",\"isFinish\":true}"));
        page.app.sendBroadcast(new Intent("msgReceiver").putExtra("data", "{\"type\":\"openSealPickPlace\",\"isSuccess\":\"1\"}"));
        page.idle();
        // useSeal passes the list as a single-quoted JSON array, while sealPickPlace passes the
        // received message as an escaped, double-quoted string.
        assertEquals("javascript:handleUseSealMessage('[{\"file\":\"a.jpg\",\"usedCount\":1}]')", page.scripts("handleUseSealMessage").get(0));
        assertTrue(BaseApplication.imageList.isEmpty());
        assertEquals("javascript:handleSealPickPlaceMessage(\"{\\\"type\\\":\\\"sealPickPlace\\\",\\\"isFinish\\\":true}\")",
                page.scripts("handleSealPickPlaceMessage").get(0));
        assertEquals(1, page.count("handleOpenSealPickPlaceMessage"));
    }

    @Test
    public void aLostSealLinkATappedPushAnUploadedPhotoAndTheFacePhotoAreRelayedToThePage() throws Exception {
        // The back end learns of the login before the page starts. The page then stores the back
        // end's address and the account through storage before any broadcast is sent.
        backend.command("login zhangsan");
        Page page = start();
        page.agree();
        page.call("storage", "type", "1", "key", "baseUrl", "value", backend.baseUrl());
        page.call("storage", "type", "1", "key", "account", "value", "zhangsan");

        // An ACL disconnect broadcast reaches the page with code -1.
        page.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        page.idle();
        assertEquals("-1", page.reply("disconnectedCallback").get("code").getAsString());

        PushManager.getInstance().deliverNotificationClick(page.app, "T1", "M1", "待审批", "有一条用印申请");
        // Tapping the push notification starts a service; runStartedServices runs it before
        // NoticeCallBack is awaited.
        Page.runStartedServices();
        assertEquals("0", page.await("NoticeCallBack").get("code").getAsString());

        // photoOneMore holds the upload response that a ZGJ broadcast of type 5 relays as
        // thumbnailCallBack. It is static, so it is set back to null afterwards.
        RequestConfiger.photoOneMore = "{\"code\":\"0\",\"data\":{\"imgUrl\":\"upload/1.jpg\"}}";
        page.app.sendBroadcast(new Intent(RequestConfiger.ZGJ_BroadcastReceiver).putExtra("ZGJ_flag", true).putExtra("ZGJ_flag_type", 5));
        page.idle();
        assertEquals("upload/1.jpg", page.reply("thumbnailCallBack").getAsJsonObject("data").get("imgUrl").getAsString());
        RequestConfiger.photoOneMore = null;

        // appLabel holds the face photo response. A broadcast of type 66 relays it as
        // storageCallback and clears it, as the null check below shows.
        WisdomApplication.getInstance().appLabel = "{\"code\":\"0\",\"data\":{\"fileName\":\"face.jpg\"}}";
        page.app.sendBroadcast(new Intent(RequestConfiger.Other_BroadcastReceiver).putExtra("other_flag_type", 66));
        page.idle();
        assertEquals("face.jpg", page.reply("storageCallback").getAsJsonObject("data").get("fileName").getAsString());
        assertNull(WisdomApplication.getInstance().appLabel);
    }
}
