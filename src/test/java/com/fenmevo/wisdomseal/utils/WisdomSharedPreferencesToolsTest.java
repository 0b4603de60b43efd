package com.fenmevo.wisdomseal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The one preferences file that the page's storage writes and the app reads (baseUrl, ipConfig, ...).
 */
@RunWith(RobolectricTestRunner.class)
public class WisdomSharedPreferencesToolsTest {
    @Test
    public void storedValuesAreReadBackAndTheAgreementMarkIsOneWay() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", WisdomSharedPreferencesTools.getValue(context, "baseUrl"));
        assertTrue(WisdomSharedPreferencesTools.saveStorage(context, "baseUrl", "http://127.0.0.1:8080"));
        assertEquals("http://127.0.0.1:8080", WisdomSharedPreferencesTools.getValue(context, "baseUrl"));

        assertTrue(WisdomSharedPreferencesTools.getFirstMarkWithAgreement(context));
        WisdomSharedPreferencesTools.saveFirstMarkWithAgreement(context);
        assertFalse(WisdomSharedPreferencesTools.getFirstMarkWithAgreement(context));
    }
}
