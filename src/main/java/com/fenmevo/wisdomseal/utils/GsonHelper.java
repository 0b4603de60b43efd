/*
 * Keeps one eagerly created Gson behind a singleton for converting JSON to objects and back; any
 * exception while parsing is logged via Logger.e rather than passed to the caller.
 */
package com.fenmevo.wisdomseal.utils;

import com.google.gson.Gson;

import logging.Logger;

/**
 * JSON与实体类互转
 */
public class GsonHelper {
    private static final GsonHelper INSTANCE = new GsonHelper();
    private final Gson gson = new Gson();

    public static GsonHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 解析失败时返回null
     */
    public <T> T json2Bean(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            Logger.e("json2Bean:" + e);
            return null;
        }
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
