/*
 * The immutable outcome of a serial command, built only through the static factories.
 */
package com.hl.staging.entity;

import com.hl.staging.constants.ErrorConstant;

/**
 * 串口指令的结果：code 为 ErrorConstant 的值，data 为读到的数据
 */
public class Result {
    private final Integer code;
    private final String msg;
    private final Object data;

    private Result(Integer code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /**
     * Code 0 with the success label, carrying the data that was read.
     */
    public static Result success(Object data) {
        return new Result(ErrorConstant.SUCCESS.getValue(), ErrorConstant.SUCCESS.getLabel(), data);
    }

    public static Result error(ErrorConstant error) {
        return new Result(error.getValue(), error.getLabel(), null);
    }

    /**
     * Keeps the error's code but replaces its label with the given message. Both error forms leave
     * data null.
     */
    public static Result error(ErrorConstant error, String msg) {
        return new Result(error.getValue(), msg, null);
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
