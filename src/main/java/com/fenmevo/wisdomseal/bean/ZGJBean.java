/*
 * Plain holder for a three-field JSON reply; every field is a String, so a success test compares
 * status with "1" as text.
 */
package com.fenmevo.wisdomseal.bean;

/**
 * ZGJ印章SDK指令的JSON应答：status "1"为成功，content为说明，errorCode为错误码
 */
public class ZGJBean {
    private String status;
    private String content;
    /**
     * Kept as text even when the code is numeric.
     */
    private String errorCode;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
