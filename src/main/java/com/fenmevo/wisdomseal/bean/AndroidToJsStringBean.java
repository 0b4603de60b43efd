/*
 * Write-only H5 envelope like AndroidToJsBean, but with a plain string payload; fields never set
 * stay null.
 */
package com.fenmevo.wisdomseal.bean;

/**
 * 回传给H5的数据（data为字符串）
 */
public class AndroidToJsStringBean {
    private String code;
    private String message;
    private String deviceType;
    private String data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setData(String data) {
        this.data = data;
    }
}
