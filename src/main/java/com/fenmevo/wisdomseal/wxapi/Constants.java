/*
 * Holds the WeChat and DingTalk application IDs as shared string constants.
 */
package com.fenmevo.wisdomseal.wxapi;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; //对应申请到的ID
    public static final String APP_ID_DD = "YOUR_DINGTALK_APP_ID"; //对应申请到的ID
}
