/*
 * Holds a language key name and three language tags that WisConfg.getLocale maps to locales.
 */
package com.fenmevo.wisdomseal.app;

public class SharedKey {

    /**语言文字key*/
    public static  String Language = "Language";
    public static  String ZH_CN = "zh-Hans-CN";
    public static  String ZH_CH_TW = "zh-Hant-CN";
    public static  String ZH_EN = "zh-en-CN";

}
