/*
 * Holds the fixed addresses of the web login page and the authorization and upgrade check.
 */
package com.fenmevo.wisdomseal;

public class BaseURL {
    public static final String widsomSeal_url = "https://seal.vendor.example/app/#/pages/login/login";
    /**授权校验与升级检查地址*/
    public static final String update_url = "https://elog.vendor.example/checkAuthAndCheckUpgrade";
}
