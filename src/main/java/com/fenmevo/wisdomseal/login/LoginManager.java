/*
 * Starts a third-party login requested from the web layer, chosen by the request's type: "1" sends
 * a WeChat authorization with the request's scope and state, "2" sends a DingTalk authorization,
 * and any other type does nothing. Both paths check that the target app is installed and show a
 * toast instead of sending when it is not.
 */
package com.fenmevo.wisdomseal.login;

import android.app.Activity;
import android.widget.Toast;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.wxapi.Constants;

public class LoginManager {

    /**
     * getParamObj() and its type must be non-null; the type is compared as a string.
     */
    public static void login(Activity activity, JsToBean jsToBean) {
        JsToBean.ParamObjBean paramObjBean = jsToBean.getParamObj();
        // "1": 微信登录, "2": 钉钉登录
        if (paramObjBean.getType().equals("1")) {
            new WeChatLoginUtils(activity).sendWeChatAuthRequest(paramObjBean.getScope(),paramObjBean.getState());
        } else if (paramObjBean.getType().equals("2")) {
            iddLogin(activity,paramObjBean);
        }
    }

    private static void iddLogin(Activity activity,JsToBean.ParamObjBean paramObjBean) {
        // 通过appId得到IDDShareApi这个对象
        IDDShareApi iddWxApi = DDShareApiFactory.createDDShareApi(activity, Constants.APP_ID_DD, true);
        if (!iddWxApi.isDDAppInstalled()) {
            Toast.makeText(activity, "请安装钉钉", Toast.LENGTH_SHORT).show();
            return;
        }
        // 发送授权请求
        final SendAuth.Req req = new SendAuth.Req();
        // Compares the version this request needs with the API level the installed DingTalk
        // reports.
        boolean dingDingSdkSupport = req.getSupportVersion() <= iddWxApi.getDDSupportAPI();
        if (!dingDingSdkSupport) {
            Toast.makeText(activity, "不支持登录授权", Toast.LENGTH_SHORT).show();
            return;
        }
        // The web request's scope and state are not used on this path; DingTalk always receives
        // "sns_login".
        req.scope = "sns_login";
        boolean isSupportSso = req.getSupportVersion() <= iddWxApi.getDDSupportAPI();
        if (isSupportSso) {
            // sendReq hands the request to the DingTalk app.
            iddWxApi.sendReq(req);
        } else {
            Toast.makeText(activity, "钉钉版本过低，不支持登录授权", Toast.LENGTH_SHORT).show();
        }
    }
}
