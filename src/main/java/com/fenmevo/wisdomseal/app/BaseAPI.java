package com.fenmevo.wisdomseal.app;

/**
 * 接口路径，拼在 baseUrl 之后
 */
public class BaseAPI {

    /**印章用印权限校验 POST {sealId, type, applyCode}*/
    public static String getInternetPermission() {
        return "/seal/permission";
    }

    /**可切换的印章列表 GET，后接 applyCode*/
    public static String getMORESEAL() {
        return "/seal/list?applyCode=";
    }
}
