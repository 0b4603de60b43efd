/*
 * Handles the push SDK's callbacks and passes the results to the app as broadcasts. The client id
 * is kept in BaseData.cid and saved under preference key "ge". A transmitted message becomes a
 * text summary, broadcast on the Other_BroadcastReceiver action with type -1. A notification click
 * sends a blocking OkHttp GET to getRefreshToken on a background thread, using the stored account
 * and baseUrl. Response code "0" broadcasts the token and permissions as type 2 and also sends a
 * sign-page flag; an IOException broadcasts type 2 with other_flag false.
 */
package com.fenmevo.wisdomseal.push;

import com.fenmevo.wisdomseal.data.BaseData;
import com.fenmevo.wisdomseal.data.RequestConfiger;

import android.content.Context;
import android.content.Intent;

import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.ParsingBean2;
import com.fenmevo.wisdomseal.utils.GsonHelper;
import com.fenmevo.wisdomseal.utils.JsToUtils;
import com.fenmevo.wisdomseal.utils.WisdomSharedPreferencesTools;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.IOException;
import java.net.URLEncoder;

import logging.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetPushIntentService extends GTIntentService {
    @Override
    public void onReceiveServicePid(Context context, int i) {

    }

    @Override
    public void onReceiveClientId(Context context, String s) {
        // Stored in a static field so other code can read the client id, and also saved through
        // WisdomSharedPreferencesTools under "ge".
        BaseData.cid = s;
        Logger.log("=============================onReceiveClientId==================:" + BaseData.cid);
        WisdomSharedPreferencesTools.saveKey(context, "ge", BaseData.cid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        String appid = gtTransmitMessage.getAppid();
        String taskid = gtTransmitMessage.getTaskId();
        String messageid = gtTransmitMessage.getMessageId();
        byte[] payload = gtTransmitMessage.getPayload();
        gtTransmitMessage.getPkgName();
        String cid = gtTransmitMessage.getClientId();

        // The payload bytes are decoded with the platform default charset.
        String data = new String(payload);
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.Other_BroadcastReceiver);
        intent.putExtra("other_flag", true);
        intent.putExtra("other_flag_type",-1);
        // This path puts the text under "other_flag_message", while the click path uses
        // "other_message". Receivers therefore have to tell the two apart by the key and the type
        // (-1 versus 2).
        intent.putExtra("other_flag_message","appid-->" + appid + "\ntaskid-->" + taskid + "\nmessageid-->" + messageid + "\npayload-->" + data + "\ncid-->" + cid);

        sendBroadcast(intent);
    }


    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(final Context context, GTNotificationMessage gtNotificationMessage) {
        gtNotificationMessage.getAppid();
        gtNotificationMessage.getTaskId();
        gtNotificationMessage.getMessageId();
        gtNotificationMessage.getTitle();
        gtNotificationMessage.getContent();
        gtNotificationMessage.getPkgName();
        final String cid = gtNotificationMessage.getClientId();

        // Both values are read on the callback thread before the worker thread starts.
        // String.valueOf turns a missing account into the text "null" in the query.
        final String account = WisdomSharedPreferencesTools.getStorage(context, "account");
        final String url = WisdomSharedPreferencesTools.getStorage(context, "baseUrl");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url + "/user/admin/getRefreshToken?account=" + URLEncoder.encode(String.valueOf(account), "UTF-8")
                                    + "&cid=" + URLEncoder.encode(String.valueOf(cid), "UTF-8"))
                            .get()
                            .build();
                    // execute() blocks until the response arrives, which is why the request runs
                    // on its own thread.
                    Response response1 = client.newCall(request).execute();
                    if (response1.isSuccessful()) {
                        // string() reads and closes the body, so only the non-success branch
                        // closes the response explicitly.
                        ParsingBean2 parsingBean = GsonHelper.getInstance().json2Bean(response1.body().string(), ParsingBean2.class);
                        // Any other code, like any non-success HTTP status, produces no broadcast
                        // at all.
                        if (parsingBean.getCode().equals("0")) {
                            AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                            dataBean.setToken(parsingBean.getData().getRefreshToken());
                            dataBean.setPermissions(parsingBean.getData().getPermissions());
                            // JsToUtils wraps the result as code "0", message "success" and the
                            // token-and-permissions bean, then sends it as other_message with type
                            // 2.
                            String s = JsToUtils.androidToJs("0", "success", dataBean);
                            Intent intent = new Intent();
                            intent.setAction(RequestConfiger.Other_BroadcastReceiver);
                            intent.putExtra("other_flag", true);
                            intent.putExtra("other_flag_type", 2);
                            intent.putExtra("other_message", s);
                            GetPushIntentService.this.sendBroadcast(intent);

                            Intent intent2 = new Intent();
                            intent2.setAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
                            // A second broadcast on the sign action carries the fixed flag value
                            // "-100".
                            intent2.putExtra("ZGJ_function_sign_flag", "-100");
                            GetPushIntentService.this.sendBroadcast(intent2);
                        }
                    } else {
                        response1.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // The error envelope uses code "1", the exception text as message and no data;
                    // other_flag is false.
                    String s=JsToUtils.androidToJs("1", e.getMessage(),null);
                    Intent intent = new Intent();
                    intent.setAction(RequestConfiger.Other_BroadcastReceiver);
                    intent.putExtra("other_flag", false);
                    intent.putExtra("other_flag_type", 2);
                    intent.putExtra("other_message", s);
                    GetPushIntentService.this.sendBroadcast(intent);

                }
            }
        }).start();

    }
}
