// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule, not served): what
// the app's DDShareActivity implements to hear DingTalk's requests and answers.
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

public interface IDDAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
