/*
 * Checks a device's gesture-password state against a server and reports the outcome through a
 * CheckLockPsResult callback; it also reads the system status bar height. Both check methods read
 * the "account" and "baseUrl" values from shared preferences, add the device ID as "facilityId",
 * and POST a JSON body to a path under baseUrl. checkHaveLock sends only account and device ID,
 * while checkLock first requests storage permissions and then also sends the gesture password.
 * Each server reply is parsed into a ParsingBean2, and a code of "0" counts as success.
 */
package com.fenmevo.wisdomseal.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.ParsingBean2;
import com.tbruyelle.rxpermissions.RxPermissions;

import logging.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class AppTool {

    /**
     * Only one callback is held at a time. Each call to checkHaveLock or checkLock overwrites it;
     * responses are delivered to the callback passed with their own request.
     */
    private static CheckLockPsResult psResult;

    /**
         * 获取状态栏高度
         */
        public static int getStatusBarHeight(Context mContext) {
            // getIdentifier returns 0 when no "status_bar_height" dimen exists, and
            // getDimensionPixelSize then throws Resources.NotFoundException instead of returning a
            // default height.
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return mContext.getResources().getDimensionPixelSize(resourceId);

    }


        /**
         * Any failure is reported as isOk=false. Empty stored data and network failures pass a
         * null bean, while a non-"0" server code passes the parsed bean along with the server's
         * message.
         */
        public static void checkHaveLock(Activity context, CheckLockPsResult psResult) {
            AppTool.psResult = psResult;
            String account = WisdomSharedPreferencesTools.getStorage(context, "account");
            String baseUrl = WisdomSharedPreferencesTools.getStorage(context, "baseUrl");
            // Stops before reading the device ID when either stored value is empty, so no request
            // is sent.
            if (InfoUtils.checkEmpty(new String[]{account, baseUrl})) {
                AppTool.psResult.getResult(false,"数据信息为空", null);
                return;
            }

            try {
                String deviceid = DeviceIdUtils.getDeviceID(context);
                // Only the device ID can be newly empty here, since account and baseUrl were
                // already checked above.
                if (InfoUtils.checkEmpty(new String[]{baseUrl, account, deviceid})) {
                    AppTool.psResult.getResult(false,"数据信息为空", null);
                    return;
                }
                Logger.log( "device id = " + deviceid);
                JSONObject object = new JSONObject();
                object.put("account", account);
                object.put("facilityId", deviceid);
                // The body has the form {"account": ..., "facilityId": ...}, and the URL is the
                // stored baseUrl with the endpoint path appended.
                OkhttpUtils.toHttpSend(context, baseUrl + "/user/admin/checkGesturePasswordRouse", object.toString(), "", null, new OkhttpUtils.GetResponse() {
                    @Override
                    public void onFailure(String msg) {
                        psResult.getResult(false, msg, null);
                    }

                    @Override
                    public void onResponse(String res) {
                        // The response is parsed twice: ParsingBean2 for code and message, and
                        // ParsingBean2, which is handed to the caller in both branches.
                        try {
                        ParsingBean2 bean = GsonHelper.getInstance().json2Bean(res, ParsingBean2.class);
                        // A missing code makes getCode() null, and the NullPointerException is
                        // caught below and reported as a failure.
                        if (bean.getCode().equals("0")) {
                            ParsingBean2 bean1 = GsonHelper.getInstance().json2Bean(res, ParsingBean2.class);
                            psResult.getResult(true, "", bean1);
                        } else {
                            ParsingBean2 bean1 = GsonHelper.getInstance().json2Bean(res, ParsingBean2.class);
                            psResult.getResult(false,bean.getMsg(), bean1);
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The exception text and the raw response are both put into msg, so
                            // the caller can see what failed to parse.
                            psResult.getResult(false, "checkGesturePasswordRouse返回异常：" + e + "\n" + res, null);
                        }
                    }
                });
            } catch (JSONException e) {
                // On this path no callback is invoked, so the caller receives no result.
                e.printStackTrace();
            }
        }

        /**
         * The result comes back asynchronously, after the permission dialog and the HTTP call. On
         * success, msg carries a serialized payload rather than readable text.
         */
        public static void checkLock(Activity context,final String gesturePassword, CheckLockPsResult psResult){
            AppTool.psResult = psResult;
            final String account = WisdomSharedPreferencesTools.getStorage(context, "account");
            final String url = WisdomSharedPreferencesTools.getStorage(context, "baseUrl");
            if (InfoUtils.checkEmpty(new String[]{account, url})) {
                AppTool.psResult.getResult(false,"数据信息为空", null);
                return;
            }
            // RxPermissions emits a single Boolean for both permissions, and it is true only when
            // all requested permissions are granted.
            RxPermissions.getInstance(context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        try {

                            final String deviceid = DeviceIdUtils.getDeviceID(context);
                            if (InfoUtils.checkEmpty(new String[]{deviceid})) {
                                psResult.getResult(false,"数据信息为空",null);
                                return;
                            }
                            JSONObject object = new JSONObject();
                            object.put("account", account);
                            object.put("facilityId", deviceid);
                            // Unlike checkHaveLock, the body also carries the plain
                            // gesturePassword.
                            object.put("gesturePassword", gesturePassword);
                            OkhttpUtils.toHttpSend(context, url + "/user/admin/checkGesturePasswordCorrect", object.toString(), "", null, new OkhttpUtils.GetResponse() {
                                @Override
                                public void onFailure(String msg) {
                                    psResult.getResult(false, msg, null);
                                }

                                @Override
                                public void onResponse(String res) {
                                    try {
                                        ParsingBean2 bean = GsonHelper.getInstance().json2Bean(res, ParsingBean2.class);
                                        // On code "0", the token and permission list from data are
                                        // copied, together with the device ID and password, into a
                                        // DataBean. A null data field throws, and that error is
                                        // caught and reported as a failure.
                                        if (bean.getCode().equals("0")) {
                                            String accessToken = bean.getData().getToken();
                                            List<String> permissions = bean.getData().getPermissions();
                                            AndroidToJsListBean.DataBean bean1 = new AndroidToJsListBean.DataBean();
                                            bean1.setFacilityId(deviceid);
                                            bean1.setGesturePassword(gesturePassword);
                                            bean1.setToken(accessToken);
                                            bean1.setPermissions(permissions);
                                            // The string built by androidToJs with code "0" is
                                            // passed as msg, so callers forward it rather than
                                            // show it.
                                            String s = JsToUtils.androidToJs("0", "手势密码校验成功", bean1);
                                            psResult.getResult(true, s, bean);
                                        } else {
                                            psResult.getResult(false,bean.getMsg(), bean);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        psResult.getResult(false, "checkGesturePasswordCorrect返回异常：" + e + "\n" + res,null);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A denied permission is reported with the device-ID message, and no
                        // request is sent.
                        psResult.getResult(false,"未获取到设备号",null);
                    }
                }
            });
        }

    /**
     * msg may be an error text, an empty string (checkHaveLock success) or the androidToJs payload
     * (checkLock success). parsingBean is null whenever no response was parsed.
     */
    public interface CheckLockPsResult{
        void getResult(boolean isOk, String msg, ParsingBean2 parsingBean);
    }




}
