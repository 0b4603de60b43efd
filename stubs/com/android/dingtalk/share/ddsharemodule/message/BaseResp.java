// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule, not served): DingTalk's answer.
package com.android.dingtalk.share.ddsharemodule.message;

public abstract class BaseResp {
    public static final int ERR_OK = 0;

    public int mErrCode;
    public String mErrStr;

    public abstract int getType();
}
