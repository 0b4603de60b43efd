/*
 * Hex command strings kept as static final constants for whatever code sends them. Most end in FF
 * and are complete as written, while SET_SEAL_NAME, BLE_USE_SEAL_LONG_SET, BLE_CHECK_QR_CODE,
 * SET_SEAL_POSITION and SET_DATE end without FF, so the rest of the string has to be appended
 * before use.
 */
package com.hl.staging.constant;

public class ApiConstant {

    public static final String SET_SEAL_NAME = "AA00040E";//设置印章名字

    public static final String BLE_USE_SEAL = "AA0005010001FF";// 印章打印
    public static final String BLE_USE_SEAL_LONG = "AA0005010015FF";// 印章打印（长时）
    /**
     * Matches the first ten characters of the two fixed print commands above, which then differ
     * only in the two hex digits before FF; those digits and the FF are not part of this string.
     */
    public static final String BLE_USE_SEAL_LONG_SET = "AA00050100";// 印章打印（长时,自定义时间）
    public static final String BLE_PUT_SEAL = "AA00040401FF";// 放入印章
    public static final String BLE_REPOSITION = "AA00040500FF";// 归位
    public static final String BLE_CHECK_HOME_PAGE = "AA00040800FF";// 检查压簧
    public static final String BLE_CHECK_ELECTRIC = "AA00040F01FF";// 检查电池
    public static final String BLE_USE_SEAL_LIMITLESS = "AA00060301FFFFFF";// 印章打印（无限制）
    public static final String BLE_SELF_CHECK = "AA00040600FF";// 自检
    public static final String BLE_CHECK_QR_CODE = "AA00040D";// 二维码
    public static final String BLE_USE_4_SEAL = "AA000603010004FF";
    public static final String BLE_GET_SENSOR_STATUS = "AA00040200FF";// 取传感器状态
    public static final String BLE_OPEN_VIBRATION_DETECTION = "AA00040C01FF"; //开启震动检测
    public static final String BLE_CLOSE_VIBRATION_DETECTION = "AA00040C00FF"; //关闭震动检测
    public static final String SET_SEAL_POSITION = "AA000511"; //设置印章位置

    // 设置日期
    public static final String SET_DATE = "AA00070B";

}
