// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule, not served). It
// plays DingTalk: sendReq records the auth request (sentRequests) and answers it the way DingTalk
// answers an app whose user agrees, by starting the app's <package>.ddshare.DDShareActivity with a
// fresh auth code; handleIntent reads that answer back and gives it to the handler.
package com.android.dingtalk.share.ddsharemodule;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DDShareApiFactory {
    /** Every request sent, oldest first. */
    public static final List<BaseReq> sentRequests = new ArrayList<>();

    private static final String EXTRA_TYPE = "dd_resp_type";
    private static final String EXTRA_ERR_CODE = "dd_resp_err_code";
    private static final String EXTRA_ERR_STR = "dd_resp_err_str";
    private static final String EXTRA_CODE = "dd_resp_code";
    private static final String EXTRA_STATE = "dd_resp_state";

    /**
     * This stub ignores appId and checkSignature, whereas the real SDK uses the appId to identify
     * the app to DingTalk.
     */
    public static IDDShareApi createDDShareApi(final Context context, final String appId, boolean checkSignature) {
        return new IDDShareApi() {
            @Override
            public boolean isDDAppInstalled() {
                // This stub always gives true, whereas the real SDK reports whether the DingTalk
                // app is actually installed on the device.
                return true;
            }

            @Override
            public int getDDSupportAPI() {
                // This stub gives a fixed level, whereas the real SDK reads the API level that the
                // installed DingTalk app supports.
                return SendAuth.SUPPORT_VERSION;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendAuth.Req)) {
                    return false;
                }
                synchronized (sentRequests) {
                    sentRequests.add(req);
                }
                Intent answer = new Intent();
                answer.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".ddshare.DDShareActivity"));
                answer.putExtra(EXTRA_TYPE, SendAuth.TYPE);
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
                answer.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
                answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                if (!(context instanceof Activity)) {
                    answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.mErrCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
                resp.mErrStr = intent.getStringExtra(EXTRA_ERR_STR);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
