/*
 * Read-only reply; operateResult keeps the int default 0, not 1, when never filled.
 */
package com.fenmevo.wisdomseal.bean;

/**
 * 远程盖章确认的应答：operateResult 1为同意
 */
public class RemoteBean {
    private String code;
    private String msg;
    private int operateResult;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getOperateResult() {
        return operateResult;
    }
}
