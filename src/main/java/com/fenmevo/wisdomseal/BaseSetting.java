/*
 * Holds mutable static settings shared app-wide: a version name, a platform number and two flags.
 */
package com.fenmevo.wisdomseal;

/**
 *
 * 基本设置
 */

public class BaseSetting {
    /**版本名*/
    public static String versionName = "2.2.7";
    public static int widsomSeal_App_platform=1;
    /**是中页  */
    public static boolean isZhongYe = false;
    public static boolean qiju=false;
}
