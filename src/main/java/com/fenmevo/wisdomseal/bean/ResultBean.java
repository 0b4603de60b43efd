/*
 * Read-only code and msg pair; both are null until filled.
 */
package com.fenmevo.wisdomseal.bean;

/**
 * 后台接口的通用应答
 */
public class ResultBean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
