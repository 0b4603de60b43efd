/*
 * Write-only payload for H5: setters fill code, message, deviceType and a single DataBean, and no
 * getters exist to read them back.
 */
package com.fenmevo.wisdomseal.bean;

/**
 * 回传给H5的数据（data为单个对象）
 */
public class AndroidToJsBean {
    private String code;
    private String message;
    private String deviceType;
    private AndroidToJsListBean.DataBean data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setData(AndroidToJsListBean.DataBean data) {
        this.data = data;
    }
}
