/*
 * Drives the page-to-app bridge through the Page helper. Each test calls a bridge method by name
 * with key/value arguments, then checks either the named callback the app sent back to the page or
 * the activity the app started. A Backend server is started for each test and its base URL is
 * loaded as the page; it is stopped afterwards. The location helper singleton is also torn down
 * after each test, so a lookup left pending does not carry into the next test.
 */
package com.fenmevo.wisdomseal.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.fenmevo.wisdomseal.activity.lock.LockActivity;
import com.fenmevo.wisdomseal.activity.lock.LockSetupActivity;
import com.fenmevo.wisdomseal.ddshare.DDShareActivity;
import com.fenmevo.wisdomseal.testing.Page;
import com.fenmevo.wisdomseal.testing.PageWebView;
import com.fenmevo.wisdomseal.testing.PhoneGeocoder;
import com.fenmevo.wisdomseal.testing.SealAir;
import com.fenmevo.wisdomseal.utils.DeviceIdUtils;
import com.fenmevo.wisdomseal.utils.MyLocationUtils;
import com.fenmevo.wisdomseal.utils.WisdomSharedPreferencesTools;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import backend.Backend;
import backend.LicenceServer;

/** The page's calls about the app, the phone and the user: info, language, version, gesture lock, sign-in, location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageWebView.class, PhoneGeocoder.class})
public class BridgeInfoTest {
    private Backend backend;
    private Page page;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the server's log output goes to a stream
        // that discards it.
        backend = Backend.start(0, new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
        page = Page.start(backend.baseUrl() + "/");
    }

    @After
    public void tearDown() {
        backend.stop();
        // The method name is spelled as declared in MyLocationUtils.
        MyLocationUtils.getInstance().destoryLocation();
    }

    @Test
    public void thePhoneDescribesItselfAndGrantsWhatThePageAsks() {
        page.agree();
        SealAir.bluetooth(true);
        // A known adapter address lets the serial number in the reply be checked exactly.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("AC:DE:48:00:11:22");
        page.call("getDeviceInformation");
        // The next activity the call starts is the system request to enable Bluetooth.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, page.next().intent.getAction());
        JsonObject data = page.reply("getDeviceInformationCallback").getAsJsonObject("data");
        assertEquals("AC:DE:48:00:11:22", data.get("device_serialNumber").getAsString());
        page.call("checkPermissions");
        assertEquals("成功授权", page.reply("checkPermissionsCallback").get("message").getAsString());
        // Storage type "3" reads back app details, including the version number.
        page.call("storage", "type", "3");
        assertEquals("2.2.7", page.reply("storageCallback").getAsJsonObject("data").get("version_number").getAsString());
    }

    @Test
    public void theLanguageIsStoredAppliedAndReadBack() {
        page.call("multilingualSetup", "language", "zh-en-CN");
        assertEquals("1", page.reply("multilingualSetupCallback").get("data").getAsString());
        page.call("queryMultilingualSettings");
        assertEquals("zh-en-CN", page.reply("queryMultilingualSettingsCallback").getAsJsonObject("data").get("language").getAsString());
    }

    @Test
    public void theLicenceServerRefusesTheVersionCheckAndUpdatesCanBeDeclined() throws Exception {
        // The licence server takes a free port. Its URL is written under the key updateUrl with
        // storage type "1", so checkVersion asks it.
        LicenceServer licence = LicenceServer.start(0);
        try {
            page.call("storage", "type", "1", "key", "updateUrl", "value", licence.url());
            page.call("checkVersion");
            page.agree();
            JsonObject reply = page.await("checkVersionCallback");
            // The refused check is reported with code "-1".
            assertEquals("-1", reply.get("code").getAsString());
        } finally {
            licence.stop();
        }
        // Declining the update clears the show-update flag kept in shared preferences.
        page.call("updateVersion", "isUpdate", false);
        assertFalse(WisdomSharedPreferencesTools.getIsShowUpdate(page.app));
    }

    @Test
    public void aGestureIsSetOnTheSetupScreenAndTheLockScreenClosesOnSuccessLogin() {
        page.agree();
        page.call("setGesture");
        ShadowActivity.IntentForResult setup = page.next();
        assertEquals(LockSetupActivity.class.getName(), setup.intent.getComponent().getClassName());
        // The setup screen's result carries Flag true and the drawn pattern in "data", and both
        // are forwarded to setGestureCallBack.
        page.finish(setup, Activity.RESULT_OK, new Intent().putExtra("Flag", true).putExtra("data", "pattern"));
        JsonObject data = page.reply("setGestureCallBack").getAsJsonObject("data");
        assertEquals("pattern", data.get("gesturePassword").getAsString());
        // The facilityId sent to the page is this phone's ID from DeviceIdUtils.
        String facilityId = DeviceIdUtils.getDeviceID(page.app);
        assertEquals(facilityId, data.get("facilityId").getAsString());

        // Registers the pattern on the backend for this user and device, then stores the server
        // URL and account so the app can check the gesture there.
        backend.command("gesture zhangsan " + facilityId + " pattern");
        page.call("storage", "type", "1", "key", "baseUrl", "value", backend.baseUrl());
        page.call("storage", "type", "1", "key", "account", "value", "zhangsan");
        // Ending the page load leads the app to start LockActivity, whose intent page.started
        // returns so the real screen can be built.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, backend.baseUrl() + "/");
        LockActivity screen = Robolectric.buildActivity(LockActivity.class, page.started(LockActivity.class)).setup().get();
        // successLogin closes the lock screen that was opened.
        page.call("successLogin");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDingTalkSignInRepliesItsAuthCode() {
        // Type "2" starts DDShareActivity. Creating it and idling the looper lets the sign-in
        // reply reach the page.
        page.call("authLoginApp", "type", "2");
        Robolectric.buildActivity(DDShareActivity.class, page.started(DDShareActivity.class)).create();
        page.idle();
        JsonObject data = page.reply("authLoginAppCallback").getAsJsonObject("data");
        // The member field echoes the requested type "2", and the token must be non-empty.
        assertEquals("2", data.get("member").getAsString());
        assertFalse(data.get("token").getAsString().isEmpty());
    }

    @Test
    public void theLocationOfTheFirstFixIsSentAndASecondAskWithinTwoSecondsIsRefused() {
        page.agree();
        LocationManager lm = page.app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The geocoder shadow returns this address line for any location.
        PhoneGeocoder.addressLine = "湖南省长沙市岳麓区麓谷街道";
        page.call("getGPS");
        // The second call comes before the first has a location, so it is refused at once; the
        // first call's reply arrives only after the location below.
        page.call("getGPS");
        assertEquals("Do not click more than once", page.reply("getGPSCallback").get("message").getAsString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.2);
        fix.setLongitude(112.9);
        // The simulated location's latitude 28.2 and longitude 112.9 come back to the page as the
        // strings "28.2" and "112.9".
        shadowOf(lm).simulateLocation(fix);
        page.idle();
        JsonObject data = page.reply("getGPSCallback").getAsJsonObject("data");
        assertEquals("湖南省长沙市岳麓区麓谷街道", data.get("address").getAsString());
        assertEquals("112.9", data.get("longitude").getAsString());
        assertEquals("28.2", data.get("latitude").getAsString());
        // the lookup ends: no more updates
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutAFixBeforeTheTimeoutTheDefaultAddressIsSent() {
        page.agree();
        page.call("getGPS");
        // No reply yet, because no location has arrived.
        assertEquals(0, page.count("getGPSCallback"));
        // Advancing the main looper by 10 s passes the lookup timeout. The app then sends its
        // default address, whose longitude is asserted as 112.897255.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        JsonObject data = page.reply("getGPSCallback").getAsJsonObject("data");
        assertEquals("湖南省长沙市岳麓区麓谷街道", data.get("address").getAsString());
        assertEquals("112.897255", data.get("longitude").getAsString());
    }
}
