/*
 * Sends JSON POSTs, GETs and multipart video uploads through one lazily built OkHttpClient. Each
 * call builds its request with newRequest, and execute shows the dialog, enqueues the call and
 * routes every outcome through finish, which dismisses the dialog and invokes one GetResponse
 * method on the main thread. A 401 becomes onFailure("401"); any other status, 500 included,
 * reaches onResponse with the raw body.
 */
package com.fenmevo.wisdomseal.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import logging.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 后台接口请求：令牌放在请求头"token"里，结果在主线程回调；请求期间显示传入的加载框
 */
public class OkhttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Posting to the main Looper moves dialog work and callbacks onto the UI thread, since OkHttp
     * reports results on its own threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;

    public interface GetResponse {
        void onFailure(String error);

        void onResponse(String data);
    }

    /**
     * Synchronized so racing first calls still build one client; connecting times out after 30 s,
     * reading and writing after 60 s.
     */
    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * POST JSON
     */
    public static void toHttpSend(Context context, String url, String json, String token, Dialog dialog, GetResponse response) {
        // A null json is sent as an empty body.
        RequestBody body = RequestBody.create(JSON, json == null ? "" : json);
        execute(newRequest(url, token).post(body), dialog, response);
    }

    public static void toHttpGet(Context context, String url, String token, Dialog dialog, GetResponse response) {
        execute(newRequest(url, token).get(), dialog, response);
    }

    /**
     * 上传视频：表单里文件字段为"file"，params逐项作为表单字段
     */
    public static void toHttpVideo(Context context, String token, String url, String filePath, Map params, Dialog dialog, GetResponse response) {
        File file = new File(filePath);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                // Keys and values go through String.valueOf, a null value becomes an empty field,
                // and all fields precede the file part.
                builder.addFormDataPart(String.valueOf(key), value == null ? "" : String.valueOf(value));
            }
        }
        // The file is read only when the request body is written, so a missing file arrives as
        // onFailure rather than as an exception here.
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("video/mp4"), file));
        execute(newRequest(url, token).post(builder.build()), dialog, response);
    }

    public static void toHttpVideo(Context context, String token, String url, String filePath, String applyCode, String replenishState, Dialog dialog, GetResponse response) {
        Map<String, String> params = new HashMap<>();
        params.put("applyCode", applyCode);
        params.put("replenishState", replenishState);
        toHttpVideo(context, token, url, filePath, params, dialog, response);
    }

    private static Request.Builder newRequest(String url, String token) {
        Request.Builder builder = new Request.Builder().url(url);
        // A null or empty token leaves the header out entirely.
        if (token != null && !token.isEmpty()) {
            builder.header("token", token);
        }
        return builder;
    }

    private static void execute(Request.Builder builder, final Dialog dialog, final GetResponse response) {
        final Request request;
        try {
            request = builder.build();
        } catch (IllegalArgumentException e) {
            Logger.e("request url error:" + e.getMessage());
            // Reported through finish and returned before the dialog is shown or any call is made.
            finish(dialog, response, false, e.getMessage());
            return;
        }
        // Posted first, this show runs before the dismiss that finish later posts to the same
        // handler, so the show always precedes the dismiss.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showDialog(dialog);
            }
        });
        getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(request.url() + " onFailure:" + e);
                finish(dialog, response, false, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response res) {
                String body;
                try {
                    // The finally closes the response both after a full read and after a read
                    // error.
                    body = res.body() == null ? "" : res.body().string();
                } catch (IOException e) {
                    finish(dialog, response, false, e.getMessage());
                    return;
                } finally {
                    res.close();
                }
                Logger.d(request.url() + " onResponse:" + body);
                // 401：未登录或已在别处登录，调用方按失败"401"处理
                if (res.code() == 401) {
                    finish(dialog, response, false, "401");
                    return;
                }
                finish(dialog, response, true, body);
            }
        });
    }

    /**
     * Dismiss and callback run in one posted task, so the callback sees the dialog already
     * dismissed; response must be non-null.
     */
    private static void finish(final Dialog dialog, final GetResponse response, final boolean ok, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(dialog);
                if (ok) {
                    response.onResponse(data);
                } else {
                    response.onFailure(data);
                }
            }
        });
    }
}
