/*
 * Static helpers that run a remote seal-approval flow over HTTP and a WebSocket, and report
 * outcomes through the small callback interfaces at the end of the class. The HTTP calls, except
 * updateCount, build their request URL from the "baseUrl" value stored through
 * WisdomSharedPreferencesTools, not from their baseUrl argument. That argument is passed on to
 * OkhttpUtils together with the dialog. isNewServer picks the path prefix for the result poll and
 * the cancel call. toCheckRemoteAuth turns the server's status fields into short string codes and
 * may write BaseData.waiting_dialog_time. socketMobileNotice opens a socket, sends a JSON greeting
 * on open, and posts integer codes to the UI thread.
 */
package com.fenmevo.wisdomseal.utils;

import com.fenmevo.wisdomseal.data.BaseData;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.fenmevo.wisdomseal.app.BaseAPI;
import com.fenmevo.wisdomseal.bean.ParsingBean2;
import com.fenmevo.wisdomseal.bean.RemoteBean;
import com.fenmevo.wisdomseal.bean.SealBean;

import logging.Logger;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

//远程盖章工具类

public class RemoteConfirmUtils {
    /**
     * When true, toCheckRemoteAuth and cancelMobileNotice use the "/azt-seal-wisdom" prefix;
     * otherwise they use "/sealmgt". toMobileNotice ignores it, so it must be set before the first
     * two are called.
     */
    public static boolean isNewServer;

    //远程盖章接口---获取审核结果
    public static void toCheckRemoteAuth(Activity mActivity, String baseUrl, String applyCode, Dialog dialog, RemoteResult remoteResult, String sealId) {
        //监听远程盖章的结果
        //‘操作结果状态’= 0 是待审核； =1 是已审核；=2是不需审核；=3是已取消；
        StringBuffer socketUrl = new StringBuffer(WisdomSharedPreferencesTools.getStorage(mActivity, "baseUrl"));
        // Builds the poll URL from the stored "baseUrl" preference, not from the baseUrl argument;
        // the path prefix depends on isNewServer.
        if (isNewServer) {
            socketUrl.append("/azt-seal-wisdom/s1/usecount/listenerNoticeResult");
        } else {
            socketUrl.append("/sealmgt/s1/usecount/listenerNoticeResult");
        }
        // The poll always sends type=2. sealId is added only when it is non-empty, so a null or ""
        // sealId gives a URL with just type and applyCode.
        socketUrl.append("?type=2&applyCode=" + applyCode);
        if (!TextUtils.isEmpty(sealId)) {
            socketUrl.append("&sealId=" + sealId);
        }
        Logger.d("SocketUrl" + socketUrl.toString());

        // Despite its name, socketUrl is the target of a plain GET here, not a WebSocket address.
        OkhttpUtils.toHttpGet(mActivity, socketUrl.toString(), baseUrl, dialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onFailure(String e) {
                remoteResult.getResult(false, e);
            }

            @Override
            public void onResponse(String data) {
                Logger.d("toCheckRemoteAuth--->" + data);
                // An unparseable body makes json2Bean return null, and the raw body is then
                // reported as the failure message.
                ParsingBean2 bean = GsonHelper.getInstance().json2Bean(data, ParsingBean2.class);
                if (bean == null) {
                    remoteResult.getResult(false, data);
                    return;
                }
                // Code "0" is decoded further below. Code "10" is treated as a rejection and
                // reported as "1". Any other code yields false with the server's msg.
                if (bean.getCode().equals("0")) {
                    // Status 0 means pending. If operateResult is "2", no review is needed and "1"
                    // is reported. Otherwise remainingDuration is taken as seconds: 90 becomes
                    // 90000 ms in waiting_dialog_time, and "2" (still waiting) is reported.
                    if (bean.getData().getOperateStatus() == 0) {
                        if (bean.getData().getOperateResult().equals("2")) {
                            remoteResult.getResult(true, "1"); //不需要走正常审核流程
                        } else {
                            BaseData.waiting_dialog_time = bean.getData().getRemainingDuration()*1000;
                            remoteResult.getResult(true, "2"); //等待审核结果中
                        }
                    } else if (bean.getData().getOperateStatus() == 1) {
                        //审核结果状态1是同意 0是拒绝
                        if (bean.getData().getOperateResult().equals("1")) {
                            //alreadySeal是否已经盖章 1是
                            if (bean.getData().getAlreadySeal() == 0) {
                                // Approved and alreadySeal 0 gives "0", meaning go on to the seal
                                // library. alreadySeal 1 gives "1". Any other alreadySeal value,
                                // like any operateStatus outside 0–3, fires no callback.
                                remoteResult.getResult(true, "0"); //已同意,到章库
                            } else if (bean.getData().getAlreadySeal() == 1) {
                                remoteResult.getResult(true, "1"); //已同意,判断为已盖章，离开盖章展示界面
                            }
                        } else {
                            remoteResult.getResult(true, "1"); //已拒绝
                        }

                    } else if (bean.getData().getOperateStatus() == 2) {
                        // Status 2 means no review is required, so the caller takes the same "1"
                        // exit as a rejection.
                        remoteResult.getResult(true, "1"); //不需要走正常审核流程
                    }  else if(bean.getData().getOperateStatus() == 3){
                        // Status 3 means cancelled. surplusSecond is converted to milliseconds the
                        // same way, and "-1" is reported.
                        BaseData.waiting_dialog_time = bean.getData().getSurplusSecond()*1000;
                       remoteResult.getResult(true, "-1"); //被取消了
                    }
                } else if (bean.getCode().equals("10")) {
                    remoteResult.getResult(true, "1"); //已拒绝
                } else {
                    remoteResult.getResult(false, bean.getMsg());
                }
            }
        });
    }

    //远程盖章接口---根据连接参数建立WebSocket
    public static void socketMobileNotice(Activity mActivity, String baseUrl, String businessId, RemoteSocketResult socketResult) {
        // Here baseUrl is the full WebSocket URL, unlike the HTTP methods. An empty value reports
        // -2 with a null socket and never connects.
        String mSocketUrl = baseUrl;
        if (TextUtils.isEmpty(mSocketUrl)) {
            socketResult.getResult(-2, null, "WebSocket url 为空！");
            return;
        }
        // This greeting is sent once the handshake succeeds. It identifies the business to the
        // server.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", "Android");
            jsonObject.put("businessId", businessId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d("=========开始链接WebSocket==========:" + mSocketUrl);

        // OkHttp calls the listener off the main thread, so the callbacks that reach socketResult
        // hop to mActivity's UI thread first.
        OkhttpUtils.getInstance().newWebSocket(new Request.Builder().url(mSocketUrl).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 101 (Switching Protocols) marks a completed handshake. The greeting is
                        // sent before the caller gets code 0 and the socket, which it can keep or
                        // close.
                        if (response.code() == 101) {
                            Logger.d("连接成功:" + jsonObject.toString());
                            webSocket.send(jsonObject.toString());

                            socketResult.getResult(0, webSocket, "");
                        } else {
                            socketResult.getResult(-2, webSocket, "连接失败");
                        }

                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                Logger.d("onMessage--->" + text);
                // Parsing runs on the socket thread. A null bean fails inside run(), lands in the
                // catch below, and is reported as -3. A message whose code is not "0" produces no
                // callback.
                RemoteBean remoteBean = GsonHelper.getInstance().json2Bean(text, RemoteBean.class);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.d("remoteBean.getCode()--->" + remoteBean.getCode());
                            if (remoteBean.getCode() != null && remoteBean.getCode().equals("0")) {
                                //获取业务状态---“操作结果”= 1 时成功
                                if (remoteBean.getOperateResult() == 1) {
                                    // operateResult 1 means approval and passes the server msg.
                                    // Any other value reports -1 (rejected).
                                    socketResult.getResult(1, webSocket, remoteBean.getMsg());
                                } else {
                                    socketResult.getResult(-1, webSocket, "远程盖章请求被拒绝");
                                }
                            }
                        } catch (Exception e) {
                            Logger.d("socketMobileNotice:" + e);
                            // The Handler is created on the UI thread, so the -3 report arrives
                            // there after a 2-second delay.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    socketResult.getResult(-3, webSocket, "数据异常:" + String.valueOf(e));
                                }
                            }, 2000);
                        }
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames are only logged and never reach socketResult.
                Logger.d("onMessage--->" + webSocket.toString());
                super.onMessage(webSocket, bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Closing and closed events are only logged, so the caller learns nothing when the
                // server ends the socket.
                Logger.d("onClosing--->" + reason);
                super.onClosing(webSocket, code, reason);

            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                Logger.d("onClosed--->" + reason);
                super.onClosed(webSocket, code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // Transport failures are logged here and do not reach socketResult.
                Logger.d("onFailure--->" + t);
                super.onFailure(webSocket, t, response);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 2000);
                    }
                });

            }
        });

    }

    //    远程盖章接口---取消等待接口
    public static void cancelMobileNotice(Activity mActivity, String applyCode, String baseUrl, Dialog dialog, RemoteResult remoteResult, String sealId) {
        // The URL comes from the stored "baseUrl" preference, and its prefix follows
        // isNewServer.
        String cancelMobileNoticeUrl = null;//取消远程盖章接口
        if (isNewServer) {//走新版的接口
            cancelMobileNoticeUrl = WisdomSharedPreferencesTools.getStorage(mActivity, "baseUrl") + "/azt-seal-wisdom/s1/usecount/updBusinessStatus";
        } else {
            cancelMobileNoticeUrl = WisdomSharedPreferencesTools.getStorage(mActivity, "baseUrl") + "/sealmgt/s1/usecount/updBusinessStatus";
        }
        // The body reuses applyCode as businessId and sets operateResult 2, the cancelled state.
        // sealId is included only when non-empty.
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(sealId)) {
                jsonObject.put("sealId", sealId);
            }
            jsonObject.put("businessId", applyCode);
            jsonObject.put("operateResult", 2); //操作结果状态=2、是已取消
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.toHttpSend(mActivity, cancelMobileNoticeUrl, jsonObject.toString(), baseUrl, dialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onFailure(String e) {
                remoteResult.getResult(false, e);
            }

            @Override
            public void onResponse(String data) {
                Logger.d("cancelMobileNotice--->" + data);
                // Success is code "0" in a RemoteBean. The caller then gets the whole raw body
                // rather than a status code.
                RemoteBean remoteBean = GsonHelper.getInstance().json2Bean(data, RemoteBean.class);
                if (remoteBean == null) {
                    remoteResult.getResult(false, data);
                    return;
                }
                if (remoteBean.getCode().equals("0")) {
                    remoteResult.getResult(true, data);
                } else {
                    remoteResult.getResult(false, remoteBean.getMsg());
                }
            }
        });
    }

    //远程盖章接口---发起盖章接口
    public static void toMobileNotice(Activity mActivity, int type, String baseUrl, String applyCode, Dialog dialog, RemoteResult remoteResult, String sealId) {
        // The builder's name says cancel, but it holds the mobileNotice request URL. Its
        // "/sealmgt" prefix is fixed regardless of isNewServer.
        StringBuffer cancelMobileNoticeUrl = new StringBuffer(WisdomSharedPreferencesTools.getStorage(mActivity, "baseUrl"));
        // This path is fixed and does not change with isNewServer.
        cancelMobileNoticeUrl.append("/sealmgt/s1/usecount/mobileNotice");
        // Unlike the poll, type comes from the caller.
        cancelMobileNoticeUrl.append("?type=" + type + "&applyCode=" + applyCode);
        if (!TextUtils.isEmpty(sealId)) {
            cancelMobileNoticeUrl.append("&sealId=" + sealId);
        }
        OkhttpUtils.toHttpGet(mActivity, cancelMobileNoticeUrl.toString(), baseUrl, dialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onFailure(String e) {
                remoteResult.getResult(false, e);
            }

            @Override
            public void onResponse(String data) {
                Log.e(">>", "toMobileNotice--->" + data);
                ParsingBean2 bean = GsonHelper.getInstance().json2Bean(data, ParsingBean2.class);
                if (bean == null) {
                    remoteResult.getResult(false, data);
                    return;
                }
                if (bean.getCode().equals("0")) {
                    // Success carries an empty string, so callers rely on the boolean alone.
                    remoteResult.getResult(true, "");
                } else {
                    remoteResult.getResult(false, bean.getMsg());
                }
            }
        });
    }
    //更新章次数接口
    public static void updateCount(Activity mActivity, String cancelMobileNoticeUrl, String Json, String baseUrl, Dialog dialog, RemoteResult remoteResult) {

        // The caller supplies the full URL and JSON. Any response body counts as success without
        // parsing, so server error codes arrive with status true.
        OkhttpUtils.toHttpSend(mActivity, cancelMobileNoticeUrl, Json, baseUrl, dialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onFailure(String e) {
                remoteResult.getResult(false, e);
            }

            @Override
            public void onResponse(String data) {
                remoteResult.getResult(true, data);
            }
        });
    }


    //远程盖章接口---获取定制印章
    public static void getSealList(Activity mActivity, String baseUrl, String url, Dialog dialog, SealResult remoteResult) {
        // The full URL is the stored baseUrl, then BaseAPI.getMORESEAL(), then the caller's url
        // suffix.
        String suffix = WisdomSharedPreferencesTools.getStorage(mActivity, "baseUrl") + BaseAPI.getMORESEAL() + url;
        Logger.d("url:" + suffix);
        OkhttpUtils.toHttpGet(mActivity, suffix, baseUrl, dialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onFailure(String e) {
                Logger.d("getSealList onFailure:" + e);
                remoteResult.onFail(e);
            }

            @Override
            public void onResponse(String data) {
                Logger.e(data);
                SealBean bean = GsonHelper.getInstance().json2Bean(data, SealBean.class);
                // Success needs both a parsed bean and code "0". On failure the message falls back
                // to the raw body when parsing failed.
                if (bean != null && bean.getCode().equals("0")) {
                    remoteResult.onSuccess(bean);
                } else {
                    remoteResult.onFail(bean != null ? bean.getMsg() : data);
                }
            }
        });
    }

    /**
     * A false status carries an error message. A true status carries a code such as "0", "1", "2"
     * or "-1", or the raw body, depending on the method.
     */
    public interface RemoteResult {
        void getResult(boolean status, String data);
    }

    /**
     * Codes used above: 0 connected, 1 approved, -1 rejected, -2 empty URL or failed handshake, -3
     * bad message.
     */
    public interface RemoteSocketResult {
        void getResult(int operateResult, WebSocket webSocket, String data);
    }

    public interface SealResult {
        void onSuccess(SealBean bean);

        void onFail(String msg);
    }

}
