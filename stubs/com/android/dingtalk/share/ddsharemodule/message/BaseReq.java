// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule, not served): a request to DingTalk.
package com.android.dingtalk.share.ddsharemodule.message;

public abstract class BaseReq {
    public abstract int getType();

    /** The lowest DingTalk API level that handles this request. */
    public abstract int getSupportVersion();
}
