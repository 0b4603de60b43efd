/*
 * Holds a version-update response in public fields, with accessors and a toString for logging.
 * code starts as "-1" and version as "0", so an object whose fields were never set has these
 * values. getMsg returns the text WisdomApplication gives for resId while needLockCheck is on and
 * resId is non-empty, and msg otherwise.
 */
package com.fenmevo.wisdomseal.bean;

import com.fenmevo.wisdomseal.app.WisdomApplication;

/**
 * 版本更新实体类
 */
public class UpdateBean {
    /**
     * The public fields can be written directly or through setters. The setters only assign, so
     * both routes give the same state.
     */
    public String code = "-1";
    public String msg;
    public String versionUrl1; // 版本路径
    public String versionMessage; // 版本内容
    /**
     * A String, not a number, so any comparison between versions has to parse it first.
     */
    public String version = "0";
    public String newVersion; // 是否是最新版本
    private String resId;
    public String getCode() {
        return code;
    }

    public String getMsg() {
        // Returns the resId text while needLockCheck is true and resId is non-empty. Otherwise
        // returns msg.
        if (WisdomApplication.getInstance().needLockCheck) {
            if (getResId() != null && !getResId().isEmpty())
                return  WisdomApplication.getInstance().getStringByName(getResId());
        }
        return msg;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getResId() {
        return resId;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionMessage() {
        return versionMessage;
    }

    public String getVersionUrl1() {
        return versionUrl1;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionMessage(String versionMessage) {
        this.versionMessage = versionMessage;
    }

    public void setVersionUrl1(String versionUrl1) {
        this.versionUrl1 = versionUrl1;
    }

    /**
     * Prints the msg field directly instead of calling getMsg, so no resId text is looked up, and
     * resId itself is left out of the output.
     */
    @Override
    public String toString() {
        return "UpdateBean{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", versionUrl1='" + versionUrl1 + '\'' +
                ", versionMessage='" + versionMessage + '\'' +
                ", version='" + version + '\'' +
                ", newVersion='" + newVersion + '\'' +
                '}';
    }
}
