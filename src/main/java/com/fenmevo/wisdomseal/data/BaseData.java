package com.fenmevo.wisdomseal.data;

/**
 * 推送与提示框的设置
 */
public class BaseData {
    /** 个推的clientId，取到后才回传应用信息 */
    public static String cid;
    /** 远程确认等待、锁定倒计时(毫秒)，服务器返回剩余时间时改写 */
    public static long waiting_dialog_time = 5 * 60 * 1000;
    /** 发起远程确认时的默认倒计时(毫秒) */
    public static long waiting_dialog_time_default = 5 * 60 * 1000;
}
