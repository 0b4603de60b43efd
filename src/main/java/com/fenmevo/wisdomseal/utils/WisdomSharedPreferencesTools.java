/*
 * Wraps the private "WisdomSeal_message" preferences file: string reads and writes by key, plus
 * two boolean flags. getStorage is the read that RemoteConfirmUtils uses for "baseUrl". getStorage
 * and getValue perform the same read. saveStorage returns the commit result, while saveKey
 * discards it.
 */
package com.fenmevo.wisdomseal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class WisdomSharedPreferencesTools {

    //获取WisdomSeal_message里Key的getStorage
    public static String getStorage(Context mContext, String key) {
        String storage = "";
        SharedPreferences settings = mContext.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        // A missing key gives "", so a URL built from an unset "baseUrl" starts with just the
        // path.
        storage = settings.getString(key, "");
        return storage;
    }

    //SaveWisdomSeal_message里Key的Storage，commit不适合被频繁调用
    public static boolean saveStorage(Context mContext, String key, String uid) {

        SharedPreferences settings = mContext.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, uid);
        // commit writes synchronously and returns whether the write reached disk.
        return editor.commit();
    }

    public static String getValue(Context mContext, String mKey) {
        String uid = "";
        SharedPreferences settings = mContext.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        uid = settings.getString(mKey, "");
        return uid;
    }

    public static void saveKey(Context mContext, String mKey, String mValue) {
        SharedPreferences settings = mContext.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(mKey, mValue);
        editor.commit();
    }

    public static boolean getIsShowUpdate(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        // Defaults to true, so the update prompt shows until saveIsShowUpdate stores false.
        return preferences.getBoolean("WisdomSeal_update_show", true);

    }

    public static void saveIsShowUpdate(Context mContext, boolean mValue) {
        SharedPreferences settings = mContext.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("WisdomSeal_update_show", mValue);
        editor.commit();
    }

    public static Boolean getFirstMarkWithAgreement(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        // Defaults to true on first use. saveFirstMarkWithAgreement only ever stores false, and
        // nothing here sets it back.
        return preferences.getBoolean("FirstMarkWithAgreement", true);

    }

    public static void saveFirstMarkWithAgreement(Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("FirstMarkWithAgreement", false);
        editor.commit();
    }

}
