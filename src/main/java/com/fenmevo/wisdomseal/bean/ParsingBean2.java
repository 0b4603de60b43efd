/*
 * Holds a response envelope made of a string code, a msg, an optional resId and a DataBean
 * payload. getMsg chooses between the stored msg and the text that WisdomApplication returns for
 * resId, based on the application's needLockCheck flag at the time of the call. DataBean carries
 * tokens, integer counters, an operation status and result, and a permissions list, all returned
 * as stored.
 */
package com.fenmevo.wisdomseal.bean;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.donkingliang.imageselector.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 解析实体类
 */
public class ParsingBean2 implements Serializable {
    private String code;
    private String msg;

    /**
     * May be null. getData returns it without a check, so callers must test it before reading the
     * token or counters.
     */
    private DataBean data;
    private String resId;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * WisdomApplication.getInstance() is read on every call, so the same object can return
     * different text if needLockCheck changes between calls. The stored msg is never overwritten
     * by the lookup.
     */
    public String getMsg() {
        // The resId lookup applies only while needLockCheck is true and resId is not empty.
        // Otherwise msg is returned as stored.
        if (WisdomApplication.getInstance().needLockCheck) {
            if (!StringUtils.isEmptyString(getResId()))
                return  WisdomApplication.getInstance().getStringByName(getResId());
        }
        return msg;
    }

    public String getResId() {
        return resId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    /**
     * Plain payload holder. Its int fields start at 0 and its String and List fields start null
     * until set.
     */
    public static class DataBean {
        /**
         * operateStatus : 1
         * operateResult : 签名成功
         * alreadySeal : 3
         */

        private String token;
        private String refreshToken;
        private int number;
        private int remainingDuration;
        private int operateStatus;
        private String operateResult;
        private int alreadySeal;
        private int surplusSecond;
        /**
         * The list is stored and returned as the same reference, so edits the caller makes to it
         * are seen through getPermissions.
         */
        private List<String> permissions;

        public int getAlreadySeal() {
            return alreadySeal;
        }

        public int getNumber() {
            return number;
        }

        public String getOperateResult() {
            return operateResult;
        }

        public int getOperateStatus() {
            return operateStatus;
        }

        public List<String> getPermissions() {
            return permissions;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public int getRemainingDuration() {
            return remainingDuration;
        }

        public int getSurplusSecond() {
            return surplusSecond;
        }

        public String getToken() {
            return token;
        }

        public void setAlreadySeal(int alreadySeal) {
            this.alreadySeal = alreadySeal;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setOperateResult(String operateResult) {
            this.operateResult = operateResult;
        }

        public void setOperateStatus(int operateStatus) {
            this.operateStatus = operateStatus;
        }

        public void setPermissions(List<String> permissions) {
            this.permissions = permissions;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public void setRemainingDuration(int remainingDuration) {
            this.remainingDuration = remainingDuration;
        }

        public void setSurplusSecond(int surplusSecond) {
            this.surplusSecond = surplusSecond;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
