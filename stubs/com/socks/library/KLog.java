// Stand-in for KLog (com.socks.library, not served): logs a JSON text, indented when it parses.
package com.socks.library;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KLog {
    public static void json(String tag, String json) {
        String text = json == null ? "null" : json;
        String trimmed = text.trim();
        try {
            if (trimmed.startsWith("{")) {
                text = new JSONObject(trimmed).toString(4);
            } else if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(4);
            }
        } catch (JSONException e) {
            // not JSON: logged as it is
        }
        Log.d(tag, text);
    }
}
