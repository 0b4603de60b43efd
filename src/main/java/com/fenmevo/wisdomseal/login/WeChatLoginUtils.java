/*
 * Sends a WeChat OAuth authorization request. The constructor creates the API client with the app
 * ID from Constants and registers the app with WeChat. sendWeChatAuthRequest then forwards the
 * caller's scope and state when WeChat is installed, or shows a toast asking the user to install
 * it.
 */
package com.fenmevo.wisdomseal.login;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenmevo.wisdomseal.wxapi.Constants;

public class WeChatLoginUtils {

    private static final String APP_ID = Constants.APP_ID; // 微信分配给该App的ID

    private IWXAPI wxApi; // 通过WXAPIFactory工厂，获取IWXAPI的实例
    private Context context;

    public WeChatLoginUtils(Context context) {
        this.context = context;

        // 通过appId得到IWXAPI这个对象
        wxApi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        // 将该app注册到微信
        wxApi.registerApp(APP_ID);
    }

    // 获取授权
    public void sendWeChatAuthRequest(String scope, String state) {
        // 判断是否安装了微信
        if (wxApi.isWXAppInstalled()) {
            // 发送授权请求
            SendAuth.Req req = new SendAuth.Req();
            req.scope = scope;
            // WeChat returns state unchanged with its response, so the caller can match the reply
            // to this request.
            req.state = state;
            wxApi.sendReq(req);
        } else {
            Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }
}
