/*
 * Holds the reply to a key check: the raw status code, a message chosen from it, the version as
 * two dot-joined numbers, a level byte and a validity flag set by a nonzero byte.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

public class VerifyResult {
    private Integer code;
    private String version;
    private Integer level;
    private Boolean valid;
    private String message;

    public Integer getCode() {
        return code;

    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
