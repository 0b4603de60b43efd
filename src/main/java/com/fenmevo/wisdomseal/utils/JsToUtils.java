/*
 * Builds the JSON envelopes the app passes to JavaScript in a WebView, and calls page callbacks
 * with them. Each androidToJs or androidToJsBean overload fills a bean with code, message, data
 * and the device type from RequestConfiger.deviceCode, then serializes it with GsonHelper. The
 * Object overload picks one of them by the runtime type of data. loadJSWithParam joins escaped
 * string arguments into a JavaScript call and runs it on the main thread. getFileType derives an
 * extension from a file name.
 */
package com.fenmevo.wisdomseal.utils;

import com.fenmevo.wisdomseal.data.RequestConfiger;

import android.webkit.WebView;

import com.fenmevo.wisdomseal.app.BaseCallbackBean;
import com.fenmevo.wisdomseal.bean.AndroidToJsBean;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.AndroidToJsStringBean;

import logging.Logger;

import java.util.List;

public class JsToUtils {

    /**
     * Wraps code, message and payload in a BaseCallbackBean and serializes it; no device type is
     * set here.
     */
    public static <T> String JSONCallback(String code, String Msg, T t) {
        BaseCallbackBean<T> baseCallbackBean = new BaseCallbackBean<>(code, Msg, t);
        return GsonHelper.getInstance().toJson(baseCallbackBean);
    }

    /**
     * 统一封装--Android调用JS方法 一
     */
    public static String androidToJs(String code, String msg, String data) {
        AndroidToJsStringBean androidToJsBean = new AndroidToJsStringBean();
        androidToJsBean.setCode(code);
        androidToJsBean.setDeviceType(RequestConfiger.deviceCode);
        androidToJsBean.setMessage(msg);
        androidToJsBean.setData(data);
        return GsonHelper.getInstance().toJson(androidToJsBean);
    }

    /**
     * 统一封装--Android调用Js方法 二
     */
    public static String androidToJsBean(String code, String msg, List<AndroidToJsListBean.DataBean> data) {
        AndroidToJsListBean androidToJsListBean = new AndroidToJsListBean();
        androidToJsListBean.setCode(code);
        androidToJsListBean.setDeviceType(RequestConfiger.deviceCode);
        androidToJsListBean.setMessage(msg);
        androidToJsListBean.setData(data);
        return GsonHelper.getInstance().toJson(androidToJsListBean);
    }

    /**
     * android调用js数据类型统一处理
     */
    public static String androidToJs(String code, String msg, Object data) {
        // A DataBean or a String goes to its own overload; anything else goes to the list
        // overload, including null, because instanceof is false for null, so null is passed on as
        // a null list.
        if (data instanceof AndroidToJsListBean.DataBean) {
            return androidToJsBean(code, msg, (AndroidToJsListBean.DataBean) data);

        } else if (data instanceof String) {
            return androidToJs(code, msg, (String) data);

        } else {
            return androidToJsBean(code, msg, (List<AndroidToJsListBean.DataBean>) data);
        }
    }

    /**
     * 统一封装--Android调用JS方法（data单个数据） 三
     */
    public static String androidToJsBean(String code, String msg, AndroidToJsListBean.DataBean data) {
        AndroidToJsBean androidToJsBean = new AndroidToJsBean();
        androidToJsBean.setCode(code);
        androidToJsBean.setMessage(msg);
        androidToJsBean.setDeviceType(RequestConfiger.deviceCode);
        androidToJsBean.setData(data);
        return GsonHelper.getInstance().toJson(androidToJsBean);
    }

    public static String getFileType(final String fileName) {
        // "pdf" is kept when there is no dot or the dot is the last character, so "report" and
        // "report." both give "pdf", while "scan.JPG" gives "JPG" with its case kept.
        String result = "pdf";
        try {
            int index = fileName.lastIndexOf(".");
            if (index > -1 && index < (fileName.length() - 1)) {
                result = fileName.substring(index + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The last matching check wins, so a name containing both "png" and "jpeg" yields
            // "jpeg".
            if (fileName.contains("pdf")) {
                result = "pdf";
            }
            if (fileName.contains("jpg")) {
                result = "jpg";
            }
            if (fileName.contains("png")) {
                result = "png";
            }
            if (fileName.contains("jpeg")) {
                result = "jpeg";
            }
            return result;
        }
        Logger.debug("文件后缀为：" + result);

        return result;

    }

    /**
     * 统一封装--Android调用JS方法根据参数名加载 四
     */
    public static void loadJSWithParam(final WebView webView, final String callBackName, final String... codes) {
        Logger.debug("=====================CallBack:" + callBackName);
        int length = codes.length;
        String param = "";
        // Arguments are joined with "','" and wrapped in ('...') below, so codes "a" and "b" give
        // cb('a','b'), no codes give cb(''), and a null code becomes the text null.
        for (int i = 0; i < length; i++) {
            if (i == (length - 1)) {
                param = param + escapeJs(codes[i]);
            } else {
                param = param + escapeJs(codes[i]) + "','";
            }
        }

        Logger.debug("loadJSWithParam:" + callBackName);
        Logger.error(param);
        final String finalParam = param;
        // WebView calls must run on the UI thread, so evaluation is posted through
        // EaseThreadManager; the result callback only logs what the script returned.
        EaseThreadManager.getInstance().runOnMainThread(() ->
                webView.evaluateJavascript("javascript:" + callBackName + "('" + finalParam + "')", response -> Logger.debug("onReceiveValue:" + callBackName + " response:" + response)));
    }

    // escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and newlines are not
        // doubled again; for example it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 统一封装--Android调用JS方法 五
     */
    public void loadJS(final WebView webView, final String callBackName) {
        // Unlike the other helpers, this is an instance method; it calls the callback with no
        // arguments through a javascript: URL and does not switch threads.
        webView.loadUrl("javascript:" + callBackName + "()");
    }
}
