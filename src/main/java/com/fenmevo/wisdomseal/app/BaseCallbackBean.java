/*
 * Holder set once through the constructor; it has no getters or setters.
 */
package com.fenmevo.wisdomseal.app;

/**
 * 回传给H5的通用数据
 */
public class BaseCallbackBean<T> {
    private String code;
    private String message;
    private T data;

    public BaseCallbackBean(String code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
