/*
 * Result codes for serial commands, each with a display label. Codes are grouped by hundreds,
 * matching the constant name prefixes.
 */
package com.hl.staging.constants;

/**
 * 串口指令的结果码
 */
public enum ErrorConstant {
    SUCCESS(0, "成功"),
    ERROR(1, "失败"),
    SEND_MSG_ERRPR(2, "指令发送失败"),
    /**
     * Some labels repeat across groups, so a label alone does not identify a code.
     */
    DO_SEAL_ERROR1(101, "印章不存在"),
    DO_SEAL_ERROR2(102, "安全门未关闭"),
    DO_SEAL_ERROR3(103, "电机运行超时"),
    DO_SEAL_ERROR4(104, "盖章位置超出范围"),
    DO_SEAL_ERROR5(105, "请放纸张"),
    DO_SEAL_ERROR6(106, "盖章失败，错误码："),
    DO_SEAL_ERROR9(109, "盖章压力异常"),
    DIP_INKPAD_ERROR1(201, "印章不存在"),
    DIP_INKPAD_ERROR2(202, "安全门未关闭"),
    DIP_INKPAD_ERROR3(203, "印泥不足"),
    DIP_INKPAD_ERROR4(204, "电机运行超时"),
    DIP_INKPAD_ERROR5(205, "印台位置异常"),
    DIP_INKPAD_ERROR6(206, "转章失败"),
    RESET_SEAL_EMPTY(300, "印章不在设备内"),
    RESET_ERROR1(301, "安全门未关闭"),
    RESET_ERROR2(302, "电机复位超时"),
    RESET_ERROR3(303, "章盒复位失败"),
    RESET_ERROR4(304, "印台复位失败"),
    CHECK_PLUGGED_ERROR1(401, "未接电源");

    private final int value;
    private final String label;

    ErrorConstant(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Scans all constants in order; the codes are unique, so the first match is the only one. An
     * unknown code returns an empty string, never null.
     */
    public static String getLabelByValue(int value) {
        for (ErrorConstant constant : values()) {
            if (constant.value == value) {
                return constant.label;
            }
        }
        return "";
    }
}
