/*
 * Holds app-wide mutable configuration: keys, Handler message ids, device-code strings and flags,
 * plus helpers for language and device selection. getLocale turns a language tag into a Locale,
 * which changeLunange then applies through LanguageUtils. getDeviceCode reads the jsToBean held by
 * WisdomApplication and picks one device code from its flags and method name.
 */
package com.fenmevo.wisdomseal.app;

import android.content.Context;

import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.utils.DeviceIdUtils;
import com.blankj.utilcode.util.LanguageUtils;

import java.util.Locale;

public class WisConfg {
    /** 印章的专属配置key */
    public static String PROJECT = "shuzixinren";
    /**图像返回的标识*/
    public static final String KEY_IMAGE_FLAG="result";

    /**Handler到main里面消息标识*/
    public static int HANDLER_QR = 111;
    public static int HANDLER_PHOTO = 1111;
    public static int HANDLER_TOAST = 222;
    /**设备DeviceCode*/
    public static String ZGJ = "ZGJ";
    public static String ZY = "ZY";
    public static String ZGJ_MS= "ZGJ-MS";
    public static String ZGJSJ2= "ZGJ-SJ2";
    public static String  DEV_HLSD ="HLSD";
    public static String  DEV_HLSD_MS ="HLSD-MS";
    public static String  DEV_QUNJIE ="QUNJIE";
    public static String  DEV_QUNJIE_M3 ="QUNJIE-M3";
    public static boolean isAuto = false;
    /**同意协议后置为true*/
    public static boolean agreementAccepted = false;

    /**
     * Applies the locale with relaunch, the same as calling the two-argument form with true.
     */
    public static void changeLunange(Locale locale ){
        LanguageUtils.applyLanguage(locale, true);
    }

    public  static void changeLunange(Locale locale ,boolean isRelaunch){
        LanguageUtils.applyLanguage(locale,isRelaunch);
    }
    /**
     * Compares case-insensitively, and any other tag falls back to simplified Chinese; for example
     * "ZH-EN-CN" gives ENGLISH but "en" gives SIMPLIFIED_CHINESE. A null language throws
     * NullPointerException.
     */
    public static Locale getLocale(String language){
        Locale locale =  Locale.SIMPLIFIED_CHINESE;

        if (language.equalsIgnoreCase(SharedKey.ZH_CN)){
            locale =  Locale.SIMPLIFIED_CHINESE;

        }else if (language.equalsIgnoreCase(SharedKey.ZH_CH_TW)){
            locale =  Locale.TRADITIONAL_CHINESE;

        }else if (language.equalsIgnoreCase(SharedKey.ZH_EN)){
            locale =  Locale.ENGLISH;

        }
        return locale;
    }

    /**
     * The checks run in a fixed order and the first match wins, so a bean that is both HLSD and
     * Qunjie yields DEV_HLSD. Returns null when no check matches or no bean is set.
     */
    public static String getDeviceCode(Context context) {
        JsToBean jsToBean = WisdomApplication.jsToBean;

        if (jsToBean != null) {
            if (jsToBean.isHLSD() ) {
                return WisConfg.DEV_HLSD;
            }
            if (jsToBean.isZGJAuto()) {
                return ZGJ_MS;
            }

            // getMethods() must not be null here, or equals throws; "stamp" maps to ZGJ and
            // "sealAndPhoto" to ZY.
            if (jsToBean.getMethods().equals("stamp")) {
                return ZGJ;
            }
            if (jsToBean.getMethods().equals("sealAndPhoto")) {
                return ZY;
            }
            if (jsToBean.isQunjie()){
                return DEV_QUNJIE;
            }
        }else {
            String blue  = DeviceIdUtils.getBlueDeviceID(context.getApplicationContext());
        }
        return null;
    }

}
