/*
 * Holds state shared across screens: broadcast receiver names, request codes for activity results
 * and permissions, and static fields for the current device, mode flags and seal parameters. Every
 * field is static and, apart from REQUEST_CODE_PDF, not final, so any code can reassign it and
 * every reader sees the new value.
 */
package com.fenmevo.wisdomseal.data;

import com.fenmevo.wisdomseal.bean.JsToBean;

public class RequestConfiger {
    public static boolean isStopBatch = false;
    public static boolean isBatval = false;
    //********************** Broadcast Receiver name ***************************//

    public static String BaiHe_BroadcastReceiver = "WisdomSeal_BH_BroadcastReceiver";
    public static String ZGJ_BroadcastReceiver = "WisdomSeal_ZGJ_BroadcastReceiver";
    public static String Other_BroadcastReceiver = "WisdomSeal_Other_BroadcastReceiver";
    public static String BLE_BroadcastReceiver = "BLE_BroadcastReceiver";
    public static String main_TO_other_BroadcastReceiver = "WisdomSeal_Other_to_main_BroadcastReceiver";
    public static String BaiHe_TO_Sign_BroadcastReceiver = "WisdomSeal_BH_to_sign_BroadcastReceiver";
    public static String ZGJ_TO_Sign_BroadcastReceiver = "WisdomSeal_ZGJ_to_sign_BroadcastReceiver";

    //********************** Activit resultCode and requestCode *****************//
    public static int Open_Blue_REQUEST_CODE = 3;
    public static int Choose_photo_REQUEST_CODE = 2;
    public static int Take_photo_REQUEST_CODE = 1;
    public static int Choose_File_REQUEST_CODE = 4;
    public static int Lock_Setting_REQUEST_CODE = 5;
    public static int REQUEST_PERMISSION_ACCESS_LOCATION = 1121;
    public static int Take_Photo_more_REQUEST_CODE = 9;
    public static int Take_Photo_more_REQUEST_CODE_ZGJ = 10;
    public static int Take_Photo_more_REQUEST_CODE_BaiHe = 11;
    public static int Take_Photo_more_REQUEST_CODE_ZGJ_ADD = 82;
    public static int Take_Photo_more_REQUEST_CODE_HLSD = 100;
    public static int Take_Photo_more_REQUEST_CODE_ZGJ_platfrom = 81;
    /**
     * photoMore, photoOneMore, deviceCode and macAddress start as null and stay null until
     * assigned.
     */
    public static String photoMore;
    public static int Open_Local_REQUEST_CODE = 11;
    public static int Take_Photo_Front_REQUEST_CODE = 12;
    public static int Take_Photo_more_REQUEST_CODE_2 = 13;
    public static String deviceCode ;
    /**
     * As the only final field, this is a compile-time constant that can serve as a switch case
     * label; the other request codes are mutable ints and cannot.
     */
    public static final int REQUEST_CODE_PDF = 2222;
    public static boolean IS_SHU = false;
    public static boolean GZ_PT = false;
    public static boolean GZ_QF = false;
    public static boolean GZ_PL = false;
    public static String photoOneMore;
    public static boolean isQunjie = false;
    public static boolean isAuto = false;
    /**
     * These hold parameter objects of the nested JsToBean.ParamObjBean types and start null, so
     * readers must check for null before use.
     */
    public static JsToBean.ParamObjBean.Zhiyin zhiyin;
    public static JsToBean.ParamObjBean.Lefty lefty;
    public static JsToBean.ParamObjBean.WhiteCrane whiteCrane;
    public static String macAddress;

    public static boolean linkBlueConnection = false;
    /**true -使用fallback*/
    public static boolean setFallback = true;
    /**是否跳过锁校验*/
    public static boolean noCheckLock = false;
}
