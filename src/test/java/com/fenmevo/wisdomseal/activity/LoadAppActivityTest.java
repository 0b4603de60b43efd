package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertEquals;

import com.fenmevo.wisdomseal.testing.Page;
import com.fenmevo.wisdomseal.testing.PageWebView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;

/** The start: the launcher, the consent dialog, the page's first calls, the error page, the back key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class LoadAppActivityTest {
    private Backend backend;
    private Page page;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0, new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
        page = Page.start(backend.baseUrl() + "/");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void thePageStoresTheBackEndAddressAndReadsItBack() {
        page.call("storage", "type", "1", "key", "baseUrl", "value", backend.baseUrl());
        page.call("storage", "type", "2", "key", "baseUrl");
        JsonObject reply = page.reply("storageCallback");
        assertEquals("0", reply.get("code").getAsString());
        assertEquals(backend.baseUrl(), reply.getAsJsonObject("data").get("value").getAsString());
    }
}
