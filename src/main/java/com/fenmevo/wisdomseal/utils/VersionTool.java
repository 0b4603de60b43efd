/*
 * Reads the app's version name through PackageManager and the device model, brand and OS release
 * from Build. The no-argument version name uses WisdomApplication.getInstance() and turns any
 * exception, a missing package included, into an empty string.
 */
package com.fenmevo.wisdomseal.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenmevo.wisdomseal.app.WisdomApplication;

public class VersionTool {

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        // Flag 0 asks for basic package info only.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * 本应用的版本名，取不到时为空串
     */
    public static String getVersionName() {
        try {
            return getVersionName(WisdomApplication.getInstance());
        } catch (Exception e) {
            return "";
        }
    }

    /** 设备型号 */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /** 系统版本 */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 设备品牌 */
    public static String getModelName() {
        return Build.BRAND;
    }
}
