package com.fenmevo.wisdomseal.testing;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Plays WeChat answering the app's sign-in request (SendAuth): the answer is sent to the app's
 * <package>.wxapi.WXEntryActivity through the served SDK's own channel (MMessageActV2), with the
 * token and checksum that IWXAPI.handleIntent checks. Under Robolectric the start is only
 * recorded: take it with shadowOf(app).getNextStartedActivity() and build the activity on it.
 */
public final class WeChatApp {
    private WeChatApp() {
    }

    /** errCode: BaseResp.ErrCode.ERR_OK with the auth code, ERR_USER_CANCEL, ERR_AUTH_DENIED, ... */
    public static void answerSignIn(Context context, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.bundle = bundle;
        args.launchMode = 0;
        MMessageActV2.send(context, args);
    }
}
