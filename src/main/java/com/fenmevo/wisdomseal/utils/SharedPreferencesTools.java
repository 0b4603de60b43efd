/*
 * Reads and writes a device identifier and an init flag in the private "AZTWisdomSeal" preferences
 * file.
 */
package com.fenmevo.wisdomseal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesTools {

    //获取唯一终端号码
    public static String getDeviceID(Context mContext) {
        String DeviceId = "";
        SharedPreferences settings = mContext.getSharedPreferences("AZTWisdomSeal", Context.MODE_PRIVATE);
        // Returns "" when no identifier was ever saved.
        DeviceId = settings.getString("AZTWisdomSeal_OnlyId", "");
        return DeviceId;
    }

    //设置唯一终端号码
    public static boolean saveDeviceID(Context mContext,String uid) {

        SharedPreferences settings = mContext.getSharedPreferences("AZTWisdomSeal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("AZTWisdomSeal_OnlyId",uid);
        editor.commit();
        // The commit result is discarded, so the return value reflects only the FileSaveTools
        // backup of the same key.
        return FileSaveTools.saveKeyBackUp("AZTWisdomSeal_OnlyId",uid);
    }
    public static void setUmeng(Context mContext){
        SharedPreferences preferences = mContext.getSharedPreferences("AZTWisdomSeal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Nothing in this class reads "uminit".
        editor.putBoolean("uminit", true);
        editor.commit();
    }

}
