/*
 * Checks two static lookups in WisConfg: turning a page language key into a Locale, and turning
 * the deviceType of the request held in WisdomApplication.jsToBean into a device code. Requests
 * are built as JSON and parsed by GsonHelper into JsToBean. They must be stored in that shared
 * static field before getDeviceCode is called, which is the order deviceCode keeps.
 */
package com.fenmevo.wisdomseal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.utils.GsonHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The language the page picks, and the device the page's deviceType selects.
 */
@RunWith(RobolectricTestRunner.class)
public class WisConfgTest {

    /**
     * jsToBean is static, so clearing it after each test keeps a request set here out of later
     * tests.
     */
    @After
    public void tearDown() {
        WisdomApplication.jsToBean = null;
    }

    @Test
    public void languageKeysMapToLocalesAndUnknownOnesToSimplifiedChinese() {
        // The match ignores case: "ZH-HANT-CN" still gives traditional Chinese. "zh-en-CN" gives
        // English, and an unknown key such as "fr" falls back to simplified Chinese.
        assertEquals(Locale.SIMPLIFIED_CHINESE, WisConfg.getLocale("zh-Hans-CN"));
        assertEquals(Locale.TRADITIONAL_CHINESE, WisConfg.getLocale("ZH-HANT-CN"));
        assertEquals(Locale.ENGLISH, WisConfg.getLocale("zh-en-CN"));
        assertEquals(Locale.SIMPLIFIED_CHINESE, WisConfg.getLocale("fr"));
    }

    @Test
    public void theRequestsDeviceTypeChoosesTheDeviceCode() {
        Context context = RuntimeEnvironment.getApplication();
        WisdomApplication.jsToBean = null; // the bridge of another test class may have left its last request
        // With no stored request there is no deviceType to read, so the code is null.
        assertNull(WisConfg.getDeviceCode(context));

        // The code is derived from deviceType, not from methods. "ZGJ-SJ2" shortens to "ZGJ",
        // "BLE-ZYKJ" becomes "ZY" and "QUNJIE-M3" becomes "QUNJIE", while "HLSD-MS" has no code
        // and gives null.
        assertEquals("HLSD", deviceCode(context, "stamp", "HLSD"));
        assertEquals("ZGJ-MS", deviceCode(context, "stamp", "ZGJ-MS"));
        assertEquals("ZGJ", deviceCode(context, "stamp", "ZGJ-SJ2"));
        assertEquals("ZY", deviceCode(context, "sealAndPhoto", "BLE-ZYKJ"));
        assertEquals("QUNJIE", deviceCode(context, "connectBLE", "QUNJIE-M3"));
        assertNull(deviceCode(context, "connectBLE", "HLSD-MS"));

        // The last deviceCode call left the "HLSD-MS" request in the shared field, so it counts as
        // HLSD-MS but not as plain HLSD.
        assertTrue(WisdomApplication.jsToBean.isHLSDMS());
        assertFalse(WisdomApplication.jsToBean.isHLSD());
        assertTrue(bean("x", "ZGJ-SJ2").isZGJ());
        assertTrue(bean("x", "ZY").isZY());
    }

    /**
     * Builds the JSON text by concatenation without escaping, so both arguments must be free of
     * quotes and backslashes.
     */
    private static JsToBean bean(String methods, String deviceType) {
        return GsonHelper.getInstance().json2Bean("{\"methods\":\"" + methods + "\",\"paramObj\":{\"deviceType\":\""
                + deviceType + "\"}}", JsToBean.class);
    }

    /**
     * Overwrites the shared request before asking, so each call sees only its own deviceType.
     */
    private static String deviceCode(Context context, String methods, String deviceType) {
        WisdomApplication.jsToBean = bean(methods, deviceType);
        return WisConfg.getDeviceCode(context);
    }
}
