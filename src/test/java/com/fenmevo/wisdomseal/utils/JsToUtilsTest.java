/*
 * Checks the envelopes JsToUtils builds and the script it evaluates in a WebView. The first test
 * sets the static RequestConfiger.deviceCode and parses three reply shapes (plain string, single
 * bean, list) with Gson. The second reads back what the WebView shadow last evaluated. tearDown
 * clears the static so no later test sees it.
 */
package com.fenmevo.wisdomseal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.webkit.WebView;

import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;

/**
 * The replies the page gets: one JSON envelope, evaluated as a quoted argument of its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class JsToUtilsTest {

    @After
    public void tearDown() {
        // deviceCode is static and outlives the test, so it is reset to null here rather than left
        // as "HLSD".
        RequestConfiger.deviceCode = null;
    }

    @Test
    public void everyReplyShapeCarriesTheDeviceCodeTheBridgeSet() {
        RequestConfiger.deviceCode = "HLSD";

        // With a string payload, all four fields (code, message, deviceType, data) come back as
        // plain JSON strings.
        JsonObject text = JsonParser.parseString(JsToUtils.androidToJs("1", "失败", "x")).getAsJsonObject();
        assertEquals("1", text.get("code").getAsString());
        assertEquals("失败", text.get("message").getAsString());
        assertEquals("HLSD", text.get("deviceType").getAsString());
        assertEquals("x", text.get("data").getAsString());

        // A single DataBean is nested as an object under data.
        JsonObject one = JsonParser.parseString(JsToUtils.androidToJs("0", "success",
                new AndroidToJsListBean.DataBean(3, "2", "baseUrl", "http://127.0.0.1"))).getAsJsonObject();
        assertEquals("HLSD", one.get("deviceType").getAsString());
        JsonObject data = one.getAsJsonObject("data");
        assertEquals("2", data.get("type").getAsString());
        assertEquals("baseUrl", data.get("key").getAsString());
        assertEquals("http://127.0.0.1", data.get("value").getAsString());
        // The four-argument bean sets no fileName, and the key must be absent from the JSON, not
        // present with a null value.
        assertFalse(data.has("fileName"));

        // A list payload becomes a JSON array under data, and deviceType is still added at the top
        // level.
        JsonObject list = JsonParser.parseString(JsToUtils.androidToJs("0", "success",
                Collections.singletonList(new AndroidToJsListBean.DataBean("BLE-ZYKJ", "AA:BB", "")))).getAsJsonObject();
        assertEquals("HLSD", list.get("deviceType").getAsString());
        assertEquals("AA:BB", list.getAsJsonArray("data").get(0).getAsJsonObject().get("mac").getAsString());
    }

    @Test
    public void callbackArgumentsAreEscapedForSingleQuotes() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // The Java literal "it's a\\b" is the text it's a\b. The expected script shows a quote
        // becoming \', a backslash becoming \\, newline and carriage return becoming \n and \r,
        // and each parameter single-quoted and joined by commas.
        JsToUtils.loadJSWithParam(webView, "cb", "it's a\\b", "line1\nline2\r");
        assertEquals("javascript:cb('it\\'s a\\\\b','line1\\nline2\\r')",
                Shadows.shadowOf(webView).getLastEvaluatedJavascript());

        // With no parameters, the callback still gets one empty quoted argument.
        JsToUtils.loadJSWithParam(webView, "empty");
        assertEquals("javascript:empty('')", Shadows.shadowOf(webView).getLastEvaluatedJavascript());
    }
}
