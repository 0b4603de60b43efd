// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule, not served): the
// sign-in (auth) request and its answer carrying the auth code.
package com.android.dingtalk.share.ddsharemodule.message;

public class SendAuth {
    public static final int TYPE = 100;
    public static final int SUPPORT_VERSION = 20160101;

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public int getSupportVersion() {
            return SUPPORT_VERSION;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
