package com.fenmevo.wisdomseal.hlsd.constant;

/**
 * 印章指令帧(十六进制文本):EE 00,长度,指令,数据,FF。
 * 印章回复 EE EE,长度,指令,数据,异或校验。
 */
public enum BleConstant {
    /** 伸出章模,回复 EEEE0504 01 xx */
    BLE_PUT_SEAL("EE00040401FF"),
    /** 印章归位,回复 EEEE0505 00 xx */
    BLE_REPOSITION("EE00040500FF"),
    /** 盖章,按压 01 秒,回复 EEEE0501 00 xx */
    BLE_USE_SEAL("EE0005010001FF"),
    /** 设置时间,后接年(2 字节)月日时分秒和 FF */
    SET_DATE("EE00070B"),
    /** 设置印章名称,"04" 换成长度,后接 GB2312 名称和 FF */
    SET_SEAL_NAME("EE00040E"),
    /** 让印章显示第 n 个二维码,后接序号和 FF */
    BLE_CHECK_QR_CODE("EE00040D");

    private final String value;

    BleConstant(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
