/*
 * Builds a request with UpdateUtil.getUpdateInfo, strips its markers and decrypts it with the
 * fixed key to find the version and randCode. It then encrypts a reply DETAIL with that randCode,
 * and checks that parsingUpdateData yields every field.
 */
package com.fenmevo.wisdomseal.utils.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenmevo.wisdomseal.bean.UpdateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The update check: the request carries a random key, the reply's DETAIL is encrypted with it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {

    @Test
    public void aWellFormedReplyIsReadWithTheKeyTheRequestCarried() {
        String request = UpdateUtil.getUpdateInfo(RuntimeEnvironment.getApplication());
        String body = request.replace("<EasysignBegin>", "").replace("<EasysignEnd>", "");
        String clear = AES.updateJiemi(body, "AES_KEY_16_CHARS");
        assertTrue(clear, clear.contains("<versionNo>2.2.7</versionNo>"));
        // randCode is KEYPREFIX followed by seven word characters, and group 1 captures all of it
        // as the reply's key.
        Matcher m = Pattern.compile("<randCode>(KEYPREFIX\\w{7})</randCode>").matcher(clear);
        assertTrue(clear, m.find());

        // versionMessage travels as Base64 of UTF-8 text ending in \r\n. The bean must hold the
        // decoded text without the trailing line break.
        String notice = Base64.getEncoder().encodeToString("修复问题\r\n".getBytes(StandardCharsets.UTF_8));
        String detail = AES.updateJiami("<version>1</version><versionMessage>" + notice + "</versionMessage>"
                + "<versionUrl1>http://127.0.0.1/app.apk</versionUrl1><newVersion>2.3.0</newVersion>", m.group(1));
        UpdateBean bean = UpdateUtil.parsingUpdateData("<CODE>0</CODE><DETAIL>" + detail + "</DETAIL>");

        assertEquals("0", bean.code);
        assertEquals("1", bean.version);
        assertEquals("修复问题", bean.versionMessage);
        assertEquals("http://127.0.0.1/app.apk", bean.versionUrl1);
        assertEquals("2.3.0", bean.newVersion);
    }
}
