/*
 * Bridges calls from the web page in a WebView to native Android features, and sends each result
 * back by running a JavaScript function in the same WebView. The page calls JSToNative with a JSON
 * string. That string is parsed into a JsToBean, stored in WisdomApplication.jsToBean, and
 * dispatched by its method name to handlers for login, language, key-value storage, camera and
 * album, file picking, GPS, PDF viewing, update checks and several families of Bluetooth seal
 * devices. Most handlers first request runtime permissions through RxPermissions, then act and
 * reply through sendCallback, sendCallbackMethods or toUISend, which run the JavaScript on the UI
 * thread. State is shared across calls in three places: the latest parsed request in
 * WisdomApplication.jsToBean, whose callback name most replies read only when they are sent;
 * static flags in RequestConfiger; and instance fields for the scan timeout, scan results and
 * click throttling.
 */
package com.fenmevo.wisdomseal.bean;

import app.ResultCallback;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenmevo.wisdomseal.BaseSetting;
import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.LoadAppActivity;
import com.fenmevo.wisdomseal.activity.PDFViewActivity;
import com.fenmevo.wisdomseal.activity.lock.LockSetupActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraAddPhotoActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraAutoBaiheActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformAddActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraHlsdActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraZgjActivity;
import com.fenmevo.wisdomseal.app.SendManager;
import com.fenmevo.wisdomseal.app.SharedKey;
import com.fenmevo.wisdomseal.app.WisConfg;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.data.BaseData;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.doc.DocActivity;
import com.fenmevo.wisdomseal.hlsd.constant.SealBleManager;
import callback.FileCallback;
import com.fenmevo.wisdomseal.login.LoginManager;
import com.fenmevo.wisdomseal.qunjie.ObserverManager;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.Base64Utils;
import com.fenmevo.wisdomseal.utils.DeviceIdUtils;
import com.fenmevo.wisdomseal.utils.GsonHelper;
import com.fenmevo.wisdomseal.utils.InfoUtils;
import com.fenmevo.wisdomseal.utils.JsToUtils;
import com.fenmevo.wisdomseal.utils.MyLocationUtils;
import logging.Logger;
import com.fenmevo.wisdomseal.utils.NetUtils;
import com.fenmevo.wisdomseal.utils.TimeUtils;
import com.fenmevo.wisdomseal.utils.Utils;
import com.fenmevo.wisdomseal.utils.VersionTool;
import com.fenmevo.wisdomseal.utils.WisdomSharedPreferencesTools;
import com.fenmevo.wisdomseal.utils.update.UpdateUtil;
import com.fenmevo.wisdomseal.utils.update.UpdaterHelper;
import com.fenmevo.wisdomseal.zhiyin.SealDeviceManager;
import com.fenmevo.wisdomseal.zhiyin.api.AlarmRecord;
import com.fenmevo.wisdomseal.zhiyin.api.VerifyResult;
import com.fenmevo.wisdomseal.zhiyin.api.SealStatus;
import com.fenmevo.wisdomseal.zhiyin.api.ScannedDevice;
import callback.SecretCallback;
import callback.ConnectionCallback;
import callback.LocalTimeCallback;
import callback.ScanResultCallback;
import callback.SealCallback;
import com.aztinterface.ScanUIData;
import com.ble.utils.ToastUtil;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.callback.call.BleNotifyDataCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.donkingliang.imageselector.utils.StringUtils;
import com.socks.library.KLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

/**
 * One instance serves one WebView. Its public methods are also entry points for the hosting
 * activity, which can push results such as login, battery level, app info or a reconnect back into
 * the page.
 */
public class JSBean {
    /**
     * Host activity, used to request permissions, start activities for results, read resources and
     * send broadcasts.
     */
    private LoadAppActivity ac;
    /**
     * Every JavaScript reply is evaluated in this WebView, so callers must keep it alive for as
     * long as asynchronous device callbacks can still fire.
     */
    private WebView wv;

    /**
     * Ten-second fallback timer for GPS lookups. It is null whenever no timer is armed, which lets
     * cancelTimer be called at any time.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set once searchBlue has applied the BleManager options, so later scans skip setting the
     * options and the scan rule again.
     */
    private boolean isSearch;


    /**
     * Bluetooth action code chosen by getBlue and read later by openBle after the permission
     * result arrives: -1 stop, 0 search, 1 direct connect, 2 take out, 3 seal with photo.
     */
    private int type;

    /**
     * Gate for initUpdate, which does nothing until the page has sent a checkVersion request.
     */
    private boolean checkVersion = false;

    /**
     * Use this constructor when the page may request QR scanning; the callback receives the
     * JavaScript function name that the scan result should go to.
     */
    public JSBean(LoadAppActivity ac, WebView wv, QrCodeCallback qrCodeCallback) {
        super();
        this.ac = ac;
        this.wv = wv;
        mQrCodeCallback = qrCodeCallback;
    }

    /**
     * Without a QrCodeCallback, a scan request still asks for the camera permission but then does
     * nothing.
     */
    public JSBean(LoadAppActivity ac, WebView wv) {
        super();
        this.ac = ac;
        this.wv = wv;
    }

    /**
     * Copies the device code and the device-family flags of the newest request into static
     * RequestConfiger fields. Later branches such as openBle and disConnect read
     * RequestConfiger.isQunjie rather than the request itself, so this has to run before dispatch.
     */
    private void initTypeAll() {

        RequestConfiger.deviceCode = WisConfg.getDeviceCode(ac);
        if (WisdomApplication.jsToBean != null) {
            RequestConfiger.isQunjie = WisdomApplication.jsToBean.isQunjie();
        }
        if (WisdomApplication.jsToBean != null) {
            RequestConfiger.IS_SHU = WisdomApplication.jsToBean.isShuZi();
        }

    }

    /**
     * Resolves a string resource through the activity, so messages sent to the page follow the
     * app's current locale.
     */
    public String getString(int resId) {
        return ac.getString(resId);
    }

    /**
     * Set only by an appInitInfo request. sendAppInitInfo is public and returns early until this
     * is true, so nothing is pushed to the page before it asks.
     */
    private boolean isAppInfo = false;

    /**
     * Exposed to page JavaScript through the WebView bridge. Such methods run on a WebView
     * background thread, not the UI thread, which is why every reply helper posts its JavaScript
     * onto the UI thread first.
     */
    @JavascriptInterface
    public void JSToNative(String content) {
        KLog.json(">>", "JSToNative:" + content);

        // A malformed payload yields null, and the call ends silently with no reply to the page.
        JsToBean jsToBean = GsonHelper.getInstance().json2Bean(content, JsToBean.class);

        if (jsToBean == null) {
            return;
        }

        // Stored globally before dispatch, because handlers, permission callbacks and device
        // callbacks read the request back from WisdomApplication.jsToBean. A newer call replaces
        // it, so later replies go to the newer request's callback name.
        WisdomApplication.jsToBean = jsToBean;

        initTypeAll();

        // Dispatch is a chain of string comparisons on the method name; the first match wins. If
        // getMethods() returns null, the first equals call throws a NullPointerException.
        if (jsToBean.getMethods().equals("authLoginApp")) {//登录
            LoginManager.login(ac, jsToBean);
        } else if (jsToBean.getMethods().equals("multilingualSetup")) {//设置语言
            // Saves the chosen language so it survives restarts, switches the locale at once, then
            // confirms with content "1".
            String language = jsToBean.getParamObj().getLanguage();
            //保存语言偏好
            WisdomSharedPreferencesTools.saveStorage(ac, SharedKey.Language, language);
            //切换语言
            WisConfg.changeLunange(WisConfg.getLocale(language));
            sendCallback("0", "success", "1");
        } else if (jsToBean.getMethods().equals("queryMultilingualSettings")) {//获取语言
            // Falls back to the simplified-Chinese key when no language has been saved yet, so the
            // page always receives a value.
            String storage = WisdomSharedPreferencesTools.getStorage(ac, SharedKey.Language);
            if (StringUtils.isEmptyString(storage)) {
                storage = SharedKey.ZH_CN;
            }
            sendCallback("0", "success", new LanguageBean(storage));
        } else if (jsToBean.getMethods().equals("detectionDevice")) {//检测接入设备
            // Answers with the build's platform number as a string, sent to the fixed function
            // detectionDeviceCallback rather than to the request's callback.
            sendCallbackMethods("0", "success", BaseSetting.widsomSeal_App_platform + "", "detectionDeviceCallback");
        } else if (jsToBean.getMethods().equals("getDeviceInformation")) {//设备信息
            // After the Bluetooth permissions are granted, it shows the system prompt to turn
            // Bluetooth on and reads the Bluetooth device ID right away, without waiting for the
            // prompt's result. An empty ID is reported with code 1 and the "please open Bluetooth"
            // message.
            RxPermissions.getInstance(ac).request(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                // UI Code
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                ac.startActivityForResult(enableBtIntent, RequestConfiger.Open_Blue_REQUEST_CODE);
                                try {
                                    String blueDeviceID = DeviceIdUtils.getBlueDeviceID(ac);
                                    if (TextUtils.isEmpty(blueDeviceID)) {
                                        sendCallback("1", getString(R.string.lable_please_open_bluetooth), "");
                                    } else {
                                        AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean();
                                        bean.setVersion_number(VersionTool.getVersionName(ac));
                                        bean.setDevice_serialNumber(blueDeviceID);
                                        sendCallback("0", "success", bean);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Oups permission denied
                                sendCallback("1", getString(R.string.lable_please_open_bluetooth), "");
                            }
                        }
                    });
        } else if (jsToBean.getMethods().equals("getElectricity")) {//查询印模电量
            // Only sends the battery query. The answer arrives later through notifyFilter and is
            // delivered as a broadcast, not as a direct JavaScript reply.
            getBLEbatval();
        } else if (jsToBean.getMethods().equals("uninstallSeal")) {//取章
            takeDervice();
        } else if (jsToBean.getMethods().equals("lockSeal")) {//复位
            lockDervice();
        } else if (jsToBean.getMethods().equals("appInitInfo")) {//App基础信息
            // Sets the flag before the call so that sendAppInitInfo is allowed to proceed once the
            // storage permissions are granted.
            isAppInfo = true;
            getAppInitInfo();
        } else if (jsToBean.getMethods().equals("SDKLicense")) {//设置链接
            // Stores three configuration values from the request into static fields and logs
            // connectivity; no reply is sent.
            boolean wifiConnected = NetUtils.isWifiConnected(ac);
            boolean intenetConnected = NetUtils.isIntenetConnected(ac);
            Logger.e("===========isWifi：" + wifiConnected);
            Logger.e("===========isIntenet：" + intenetConnected);
            RequestConfiger.whiteCrane = jsToBean.getParamObj().getWhiteCrane();
            RequestConfiger.lefty = jsToBean.getParamObj().getLefty();
            RequestConfiger.zhiyin = jsToBean.getParamObj().getZhiyin();
        } else if (jsToBean.getMethods().equals("checkPermissions")) {//主动权限申请
            // The success path builds its reply here and sends it to the callback of the current
            // global request; denial goes through sendCallback.
            RxPermissions.getInstance(ac).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                String content = JsToUtils.androidToJs("0", "成功授权", "");
                                JsToUtils.loadJSWithParam(wv, WisdomApplication.jsToBean.getCallback(), content);
                            } else {
                                sendCallback("1", "用户未授权相关权限", "");
                            }
                        }
                    });
        } else if (jsToBean.getMethods().equals("getCamera")) {//拍照
            // Whatever the type parameter holds, getPhoto is called with mode 0, which means
            // camera only.
            if (!InfoUtils.checkEmpty(WisdomApplication.jsToBean.getParamObj().getType())) {
                if (jsToBean.getParamObj().getType().equals("2") || jsToBean.getParamObj().getType().equals("1")) {
                    getPhoto(jsToBean, 0);
                } else {
                    getPhoto(jsToBean, 0);
                }
            } else {
                getPhoto(jsToBean, 0);
            }
        } else if (jsToBean.getMethods().equals("documentPhoto")) {//证件拍摄
            // Mode 3 opens the camera without cropping and with preview.
            getPhoto(jsToBean, 3);
        } else if (jsToBean.getMethods().equals("getAlbum")) {//相册
            // Mode 1 opens the album for one cropped image.
            getPhoto(jsToBean, 1);
        } else if (jsToBean.getMethods().equals("disconnectBluetooth")) {//断开蓝牙
            // Disconnects directly, without a permission request or the prompt to turn Bluetooth
            // on.
            closeBLES(jsToBean);
        } else if (jsToBean.getMethods().equals("bluetoothStopSearch")) {//停止搜索
            // Each of these Bluetooth requests goes through getBlue, which stores the action code
            // in the type field and runs openBle after the permissions are granted.
            getBlue(jsToBean, -1);
        } else if (jsToBean.getMethods().equals("bluetoothSearch")) {//搜索
            getBlue(jsToBean, 0);
        } else if (jsToBean.getMethods().equals("bluetoothLink")) {//直连蓝牙
            getBlue(jsToBean, 1);
        } else if (jsToBean.getMethods().equals("unlockPrint")) {//取章
            getBlue(jsToBean, 2);
        } else if (jsToBean.getMethods().equals("sealAndPhoto")) {//打开签章盖章
            getBlue(jsToBean, 3);
        } else if (jsToBean.getMethods().equals("getFile")) {
            getFile(jsToBean);
        } else if (jsToBean.getMethods().equals("userVideo")) {
        } else if (jsToBean.getMethods().equals("scan")) {//扫码
            // The actual scanning is left to the QrCodeCallback supplied by the host.
            scanManager(jsToBean);
        } else if (jsToBean.getMethods().equals("platform") || jsToBean.getMethods().equals("autoPlatform")) {//平台照片
            // Both platform method names lead to action 6, which opens the platform photo screen.
            zgjControl(jsToBean, 6);
        } else if (jsToBean.getMethods().equals("platform_cctc")) {
        } else if (jsToBean.getMethods().equals("linkLefty")) {//连接左翼
            // Actions for the devices driven by AsyncTaskUtils.toZGJControl; zgjControl maps each
            // action number to a control command or a screen.
            zgjControl(jsToBean, 0);
        } else if (jsToBean.getMethods().equals("stretchSealMode")) {//展开
            zgjControl(jsToBean, 1);
        } else if (jsToBean.getMethods().equals("anastoleSealMode")) {//复位印模
            zgjControl(jsToBean, 2);
        } else if (jsToBean.getMethods().equals("testStamp")) {//测试盖印
            zgjControl(jsToBean, 3);
        } else if (jsToBean.getMethods().equals("stamp")) {//盖印
            zgjControl(jsToBean, 4);
        } else if (jsToBean.getMethods().equals("disconnectLefty")) {//断开蓝牙
            zgjControl(jsToBean, -1);
        } else if (jsToBean.getMethods().equals("modifySealName")) {//修改签章新名称
            zgjControl(jsToBean, 5);
        } else if (jsToBean.getMethods().equals("unlockPrint")) {//取章
            zgjControl(jsToBean, 9);
        } else if (jsToBean.getMethods().equals("lockSeal")) {//复位
            zgjControl(jsToBean, 10);
        } else if (jsToBean.getMethods().equals("updateSealCount")) {//UI改变更新章的次数
            // Passes the page's success value to the signing screen through a broadcast on
            // ZGJ_TO_Sign_BroadcastReceiver under the extra ZGJ_function_sign_flag.
            Intent intent = new Intent();
            intent.setAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
            intent.putExtra("ZGJ_function_sign_flag", jsToBean.getParamObj().getSuccess());
            ac.sendBroadcast(intent);
        } else if (jsToBean.getMethods().equals("remoteResult")) {//远程结果
            Intent intent = new Intent();
            intent.setAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
            // Uses the same broadcast extra as updateSealCount but puts "1" in front of the value,
            // so a result of "0" is sent as "10".
            intent.putExtra("ZGJ_function_sign_flag", "1" + jsToBean.getParamObj().getResult());
            ac.sendBroadcast(intent);
        } else if (jsToBean.getMethods().equals("getGPS")) {//定位
            // Allows at most one lookup per 2000 ms. With gpsTime 0, a call at 10000 ms passes and
            // stores 10000. A call at 11500 ms is rejected because the gap is 1500. A rejected
            // call does not move gpsTime, so a call at 12000 ms passes.
            long sladTime = System.currentTimeMillis();
            if ((sladTime - gpsTime) >= 2000) {
                gpsTime = sladTime;
                getLocation(jsToBean);
            } else {
                //短时间内快速的点击
                sendCallback("1", "Do not click more than once", "");
            }
        } else if (jsToBean.getMethods().equals("getMutilCamera")) {//多页拍照
            getMutilCamera();
        } else if (jsToBean.getMethods().equals("viewFile")) {//打开pdf
            viewPDFFile(jsToBean);
        } else if (jsToBean.getMethods().equals("storage")) {//数据回传
            // Type "1" saves the key and value, "2" reads the key and "3" returns the app version;
            // each replies to storageCallback. Any other type gets no reply, and a null type
            // throws.
            if (jsToBean.getParamObj().getType().equals("1")) {
                // "1":置数据 "2":取数据 "3":查版本
                //保存数据
                WisdomSharedPreferencesTools.saveStorage(ac, jsToBean.getParamObj().getKey(), jsToBean.getParamObj().getValue());
                // The saved pair is echoed back so the page can confirm what was written.
                sendCallbackMethods("0", "success", new AndroidToJsListBean.DataBean(3, jsToBean.getParamObj().getType(), jsToBean.getParamObj().getKey(), jsToBean.getParamObj().getValue()), "storageCallback");
            } else if (jsToBean.getParamObj().getType().equals("2")) {
                //获取数据
                String val = WisdomSharedPreferencesTools.getStorage(ac, jsToBean.getParamObj().getKey());
                // A key that was never saved comes back as whatever getStorage returns for a
                // missing key.
                sendCallbackMethods("0", "success", new AndroidToJsListBean.DataBean(3, jsToBean.getParamObj().getType(), jsToBean.getParamObj().getKey(), val), "storageCallback");
            } else if (jsToBean.getParamObj().getType().equals("3")) {
                //获取app当前版本
                try {
                    String version_number = VersionTool.getVersionName(ac);
                    AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                    dataBean.setType("3");
                    dataBean.setVersion_number(version_number);
                    sendCallbackMethods("0", "success", dataBean, "storageCallback");
                } catch (Exception e) {
                    // On failure the exception message becomes the reply content.
                    sendCallbackMethods("1", "fails", e.getMessage(), "storageCallback");
                }
            }
        } else if (jsToBean.getMethods().equals("setFallback")) {  //是否显示关闭按钮
            // Stores a static flag that other screens can read; no reply is sent.
            RequestConfiger.setFallback = jsToBean.getParamObj().isFallback();
        } else if (jsToBean.getMethods().equals("goBackSetting")) {
            ac.finish();
        } else if (jsToBean.getMethods().equals("isNetworkConnected")) {
            // Connectivity is always reported with code 0: content "1" means connected and "2"
            // means not connected.
            if (NetUtils.isNetworkConnected(ac)) {
                sendCallback("0", "success", "1");
            } else {
                sendCallback("0", "success", "2");
            }
        } else if (jsToBean.getMethods().equals("checkVersion")) {
            // The flag lets initUpdate run. The check starts here only when WisConfg.isAuto is
            // set; otherwise it waits for an outside call to the public initUpdate.
            checkVersion = true;
            if (WisConfg.isAuto) {
                initUpdate();
            }
        } else if (jsToBean.getMethods().equals("updateVersion")) {
            // Downloading needs an earlier successful update check that stored a non-empty
            // versionUrl1 in up. The preference records whether the user accepted, whether or not
            // a download started.
            if (jsToBean.getParamObj().isUpdate()) {
                if (up != null && !InfoUtils.checkEmpty(up.versionUrl1)) {
                    UpdaterHelper.upDownFile(ac, up.versionUrl1);
                }
                WisdomSharedPreferencesTools.saveIsShowUpdate(ac, true);
            } else {
                WisdomSharedPreferencesTools.saveIsShowUpdate(ac, false);
            }
        } else if (jsToBean.getMethods().equals("stopBatchSigning")) {//停止
            // Stores the stop flag in a static field, where the batch signing loop can read it; no
            // reply is sent.
            RequestConfiger.isStopBatch = jsToBean.getParamObj().isStopBatch;
        } else if (jsToBean.getMethods().equals("setGesture")) {//设置手势密码
            // Sends no reply on success; the result comes back to the activity under
            // Lock_Setting_REQUEST_CODE.
            RxPermissions.getInstance(ac).request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                // UI Code
                                Intent intent = new Intent();
                                intent.setClass(ac, LockSetupActivity.class);
                                ac.startActivityForResult(intent, RequestConfiger.Lock_Setting_REQUEST_CODE);
                            } else {
                                // Oups permission denied
                                sendCallback("1", getString(R.string.lable_permissions_not), "");
                            }
                        }
                    });
        } else if (jsToBean.getMethods().equals("successLogin")) {// 手势密码登陆
            // Tells other screens through a broadcast that the gesture login succeeded (other_type
            // 0, flag true).
            Intent intent = new Intent();
            intent.setAction(RequestConfiger.main_TO_other_BroadcastReceiver);
            intent.putExtra("other_type", 0);
            intent.putExtra("flag", true);
            ac.sendBroadcast(intent);
        } else if (jsToBean.getMethods().equals("pickupPhotography")) {
            // Only platforms 1 and 2 have an add-photo screen; on other platforms the request does
            // nothing.
            if (BaseSetting.widsomSeal_App_platform == 1) {
                CameraAddPhotoActivity.start(ac, RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ_ADD);
            } else if (BaseSetting.widsomSeal_App_platform == 2) {
                CameraAutoPlatformAddActivity.start(ac, RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ_ADD);
            }
        } else {
            // Method names that no branch matches show a toast and send no JavaScript reply.
            ToastUtil.show(ac, "The function is not yet open, please update the App and try again");
        }
    }

    //查询电量返回
    public void EbatvalCallback(String electricity) {
        JsToUtils.loadJSWithParam(wv, "getElectricityCallback", electricity);
    }

    //登录回调
    public void loginCallback(String token, String member) {
        sendCallback("0", "success", new LoginBean(token, member), "authLoginAppCallback");
    }

    //取章
    public void uninDeivice() {
        String content = JsToUtils.androidToJs("0", getString(R.string.lable_win_the_seal), "");
        toUISend(wv, WisdomApplication.jsToBean.getCallback(), content);
    }

    //取章
    private void takeDervice() {
        String TakToSeal = "#C1GOS$";
        BleManager.getInstance().send(TakToSeal, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                Logger.e("发送成功:" + Utils.Decode(justWrite));
                // getDeviceType() is read from the current global request, so this assumes the
                // page sent a device type.
                if (WisdomApplication.jsToBean.getParamObj().getDeviceType().equals(WisConfg.DEV_QUNJIE_M3)) {
                    String json = JsToUtils.androidToJs("0", getString(R.string.lable_win_the_seal), "");
                    toUISend(wv, WisdomApplication.jsToBean.getCallback(), json);
                }
            }

            @Override
            public void onWriteFailure(final BleException exception) {
                Log.e(">>", exception.toString());
                String Json = JsToUtils.androidToJs("1", getString(R.string.lable_samp_failure), "");
                toUISend(wv, WisdomApplication.jsToBean.getCallback(), Json);
            }
        });
    }

    /**
     * Picks the reset path by device family, checked in this order: auto left-wing device, then
     * Qunjie, then HLSD. A request that matches none of them gets no reply.
     */
    private void lockDervice() {
        //是否 存在左翼
        if (WisdomApplication.jsToBean.isZGJAuto()) {
            lockZGJ();
        } else if (WisdomApplication.jsToBean.isQunjie()) {
            lockQJIE();
        } else if (WisdomApplication.jsToBean.isHLSD()) {
            // The HLSD path blocks the calling thread for 3 s and then calls repositionSeal
            // synchronously, reporting -1 with the "lose" message when it returns false.
            try {
                Thread.sleep(3000);
                if (SealBleManager.getInstance().repositionSeal()) {
                    sendCallback("0", "success", "");
                } else {
                    sendCallback("-1", getString(R.string.lable_lose), "");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //复位
    private void lockQJIE() {
        String TakToSeal = "#BACKWARD$";
        BleManager.getInstance().send(TakToSeal, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                if (WisdomApplication.jsToBean.getParamObj().getDeviceType().equals(WisConfg.DEV_QUNJIE_M3)) {
                    String json = JsToUtils.androidToJs("0", getString(R.string.lable_lock_success), "");
                    toUISend(wv, WisdomApplication.jsToBean.getCallback(), json);
                    return;
                }
                Logger.e("发送成功:" + Utils.Decode(justWrite));
                String json = JsToUtils.androidToJs("0", getString(R.string.lable_lock_success), "");
                toUISend(wv, WisdomApplication.jsToBean.getCallback(), json);
            }

            @Override
            public void onWriteFailure(final BleException exception) {
                Log.e(">>", exception.toString());
                String Json = JsToUtils.androidToJs("1", getString(R.string.lable_lock_failure), "");
                toUISend(wv, WisdomApplication.jsToBean.getCallback(), Json);
            }
        });
    }

    //左翼复位
    private void lockZGJ() {
        AsyncTaskUtils.toZGJControl(22, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean bean) {
                String code = flag ? "0" : "1";
                String message = flag ? getString(R.string.lable_lock_success) : getString(R.string.lable_lock_failure);
                String json = JsToUtils.androidToJs(code, message, "");
                toUISend(wv, WisdomApplication.jsToBean.getCallback(), json);
            }
        });
    }

    /**
     * 检测app更新
     */
    public void initUpdate() {
        if (!checkVersion) {
            return;
        }
        Logger.e("============initUpdate===============");
        AsyncTaskUtils.getUpdateMessage(ac.getSharedPreferences("WisdomSeal_message", android.content.Context.MODE_PRIVATE).getString("updateUrl", "https://update.example/checkAuthAndCheckUpgrade")
                , UpdateUtil.getUpdateInfo(ac), new FileCallback() {
                    @Override
                    public void getResult(boolean flag, String data) {
                        if (flag) {
                            // Keeps the parsed response in up so that a later updateVersion
                            // request can download versionUrl1.
                            up = UpdateUtil.parsingUpdateData(data);
                            // Response code "0" plus version "1" means an update exists. Code "0"
                            // with any other version means the app is current. Any other code
                            // sends the server's msg with code -1.
                            if (up.code.equals("0")) {
                                if (up.version.equals("1")) {//需要更新
                                    // Posted to the WebView because this callback need not arrive
                                    // on the UI thread, and the pop-up data has to be evaluated
                                    // there.
                                    wv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean();
                                            bean.setVersionMessage(up.versionMessage);
                                            bean.setVersionUrl1(up.versionUrl1);
                                            String content = JsToUtils.androidToJsBean("0", "success", bean);
                                            JsToUtils.loadJSWithParam(wv, "checkVersionPopCallback", content);
                                        }
                                    });
                                } else {//最新版本
                                    sendCallbackMethods("0", getString(R.string.lable_app_latest_version), "", "checkVersionPopCallback");
                                }
                            } else {
                                sendCallback("-1", up.msg, "");
                            }
                        }
                    }
                });
    }

    /**
     * Last parsed update response; it stays null until an update check succeeds.
     */
    private UpdateBean up = null;

    /**
     * 打开pdf预览
     */
    private void viewPDFFile(final JsToBean toBean) {
        RxPermissions.getInstance(ac).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            AsyncTaskUtils.getPDFFileView(toBean.getParamObj().getFile(), toBean.getParamObj().getFileName(), new FileCallback() {
                                @Override
                                public void getResult(boolean flag, String data) {
                                    if (flag) {
                                        sendCallbackMethods("0", "success", "", "viewFileCallback");
                                        Intent intent = new Intent();
                                        intent.setClass(ac, PDFViewActivity.class);
                                        intent.putExtra("pdfPath", data);
                                        ac.startActivity(intent);
                                    } else {
                                        // On failure the helper's data string is sent as the
                                        // message.
                                        sendCallbackMethods("1", data, "", "viewFileCallback");
                                    }
                                }
                            });
                        } else {
                            sendCallbackMethods("1", "The user is not authorized, please manually enable the read and write permissions", "", "viewFileCallback");
                        }
                    }
                });

    }

    /**
     * Sends a fixed fallback address and coordinates as a type-2 location bean to getGPSCallback.
     */
    private void setDefAds1() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("示例市示例区示例街道示例路1号附近");
        sendCallbackMethods("0", "success", new AndroidToJsListBean.DataBean(2, buffer.toString(), "116.41338", "39.91092"), "getGPSCallback");
    }

    /**
     * Opens the camera with the ID-card front overlay. The images come back to the activity under
     * Take_Photo_more_REQUEST_CODE.
     */
    private void getMutilCamera() { //实现拍照功能
        RxPermissions.getInstance(ac).request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            //拍摄身份证正面
                            CameraActivity.startMe(ac, RequestConfiger.Take_Photo_more_REQUEST_CODE, CameraActivity.MongolianLayerType.IDCARD_POSITIVE);
                        } else {
                            // Oups permission denied
                            sendCallback("1", "The user is not authorized", "");
                        }
                    }
                });
    }

    /**
     * 设置定位数据
     */
    private void setDefAds() {
        if (BaseSetting.isZhongYe) {
            setDefAds1();
            return;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("湖南省")
                .append("长沙市")
                .append("岳麓区")
                .append("麓谷街道");
        sendCallbackMethods("0", "success", new AndroidToJsListBean.DataBean(2, buffer.toString(), "112.897255", "28.216263"), "getGPSCallback");
    }

    /**
     * Single entry point for the fallback, shared by the offline case, the timer expiry and
     * location errors.
     */
    private void returDefAddress() {
        setDefAds();
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and nothing happens.
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            Logger.e("CountDownTimer cancel");
        }
    }

    /**
     * Time of the last accepted seal-with-photo request in getBlue, in milliseconds; used to
     * reject repeats within 2000 ms.
     */
    long startTime = 0L;

    /**
     * Time of the last accepted getGPS request; starts at 0, so the first request always passes.
     */
    private long gpsTime = 0L;

    /**
     * Arms a one-shot 10-second countdown. Cancelling first means two quick lookups never leave
     * two timers running. If no location result cancels it within 10000 ms, onFinish sends the
     * fallback address. The 1000 ms ticks are ignored.
     */
    public void startTimer() {
        cancelTimer();
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(10000, 1000) {
                //时间到了回调
                @Override
                public void onFinish() {
                    Logger.e("onFinish 倒计时结束");
                    returDefAddress();
                    cancelTimer();
                }

                @Override
                public void onTick(long l) {
                }
            };
        }
        countDownTimer.start();
        Logger.e("CountDownTimer start");
    }

    /**
     * On platform 2 without internet, the fallback address is sent at once and no permission is
     * requested.
     */
    private void getLocation(JsToBean jsToBean) {
        if (BaseSetting.widsomSeal_App_platform == 2) {
            if (!NetUtils.isIntenetConnected(ac)) {
                returDefAddress();
                return;
            }
        }
        RxPermissions.getInstance(ac).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            //判断一下是否有GPS数据
                            if (MyLocationUtils.getInstance().isLocation()) {
                                sendCallbackMethods("0", "success", MyLocationUtils.getInstance().getLocationBean(), "getGPSCallback");
                                return;
                            }

                            // The timer is armed before the listener is registered and the service
                            // is started, so every lookup either gets a result or hits the
                            // fallback after 10 s.
                            startTimer();
                            WisdomApplication.locationService.registerListener(MyLocationUtils.getInstance().getListener());

                            // Both result variants cancel the timer first, so a result and the
                            // fallback cannot both be sent. Error code "1" is replaced by the
                            // fallback address.
                            MyLocationUtils.getInstance().setLocationResult(new MyLocationUtils.LocationResult() {
                                @Override
                                public void getLocation(String code, String message, String content, String methods) {
                                    cancelTimer();
                                    if (code == "1") {
                                        returDefAddress();
                                        return;
                                    }
                                    Logger.e(code);
                                    Logger.e(message);
                                    Logger.e(content);

                                    Logger.e(methods);
                                    sendCallbackMethods(code, message, content, methods);
                                }

                                @Override
                                public void getLocation(String code, String message, AndroidToJsListBean.DataBean bean, String methods) {
                                    cancelTimer();
                                    if (code == "1") {
                                        returDefAddress();
                                        return;
                                    }

                                    sendCallbackMethods(code, message, bean, methods);
                                }
                            });
                            // The service starts only after the listener and the result callback
                            // are in place, so an early fix is not lost.
                            WisdomApplication.locationService.start();
                        } else {
                            // Oups permission denied
                            sendCallback("1", "The user has not authorized the relevant rights, please manually enable GPS positioning", "");
                        }
                    }
                });
    }

    /*
     *实现JS响应后的回调
     */
    private <T> void sendCallback(String code, String message, T content, String funName) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String resultData = JsToUtils.JSONCallback("0", "success", content);
                JsToUtils.loadJSWithParam(wv, funName, resultData);
            }
        });
    }

    /**
     * Overloads are chosen by static type: a String content goes to the public String version, a
     * DataBean to the bean version, and any other object, such as a LanguageBean, to this generic
     * one. Here the callback name is read from the global request only when the Runnable runs.
     */
    private <T> void sendCallback(String code, String message, T content) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String resultData = JsToUtils.JSONCallback("0", "success", content);
                JsToUtils.loadJSWithParam(wv, WisdomApplication.jsToBean.getCallback(), resultData);
            }
        });
    }

    /**
     * Builds the reply with androidToJs from the given code, message and string content, and
     * targets the current global request's callback.
     */
    public void sendCallback(String code, String message, String content) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String resultData = JsToUtils.androidToJs(code, message, content);
                JsToUtils.loadJSWithParam(wv, WisdomApplication.jsToBean.getCallback(), resultData);
            }
        });
    }

    /**
     * Variant with an explicit function name, used for replies to fixed functions such as
     * storageCallback, viewFileCallback and appInitInfoCallBack.
     */
    public void sendCallbackMethods(String code, String message, String data, String funName) {
        dismissDialog();
        wv.post(new Runnable() {
            @Override
            public void run() {
                String resultData = JsToUtils.androidToJs(code, message, data);
                JsToUtils.loadJSWithParam(wv, funName, resultData);
            }
        });
    }

    /**
     * Bean variant; androidToJsBean serializes the DataBean into the reply's data.
     */
    private void sendCallback(String code, String message, AndroidToJsListBean.DataBean bean) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String resultData = JsToUtils.androidToJsBean(code, message, bean);
                JsToUtils.loadJSWithParam(wv, WisdomApplication.jsToBean.getCallback(), resultData);
            }
        });
    }

    /**
     * Bean variant with an explicit function name; location and storage results use this one.
     */
    private void sendCallbackMethods(String code, String message, AndroidToJsListBean.DataBean bean, String methods) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String resultData = JsToUtils.androidToJsBean(code, message, bean);
                JsToUtils.loadJSWithParam(wv, methods, resultData);
            }
        });
    }


    /**
     * 左翼关闭
     */
    private void closeZGJBle(final JsToBean jsToBean) {
        // Command -1 is started on the UI thread. Success replies to the callback of the request
        // that was passed in, while failure uses sendCallback, which reads the global request's
        // callback.
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AsyncTaskUtils.toZGJControl(-1, new ResultCallback() {
                    @Override
                    public void getResult(boolean flag, ZGJBean bean) {
                        if (flag) {
                            String oneJson = JsToUtils.androidToJs("0", "success", "");
                            JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), oneJson);
                        } else {
                            sendCallback(bean.getErrorCode(), bean.getContent(), "");
                        }
                    }
                });
            }
        });

    }

    /**
     * 左翼弹出
     */
    private void outSeal(final JsToBean jsToBean) {
        // Command 1 extends the seal. A failure forwards the device's error code and content to
        // the page.
        AsyncTaskUtils.toZGJControl(1, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean bean) {
                if (flag) {
                    JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), JsToUtils.androidToJs("0", "success", ""));
                } else {
                    sendCallback(bean.getErrorCode(), bean.getContent(), "");
                }
            }
        });
    }

    /**
     * 左翼 复位
     */
    private void resetSeal(final JsToBean jsToBean) {
        // Command 2 resets the seal; success and failure are reported like outSeal.
        AsyncTaskUtils.toZGJControl(2, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean bean) {
                if (flag) {
                    String oneJson = JsToUtils.androidToJs("0", "success", "");
                    JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), oneJson);
                } else {
                    sendCallback(bean.getErrorCode(), bean.getContent(), "");
                }

            }
        });

    }

    /**
     * 左翼 控制
     *
     * @param jsToBean
     * @param action   -1：断开 0：连接 1：展开 2：复位 3：测试 4：盖章 5：修改印模名称 6：平台照片 9：取章 10：复位
     */
    private void zgjControl(final JsToBean jsToBean, final int action) {
        //蓝牙打开，然后返回下一步
        Logger.e("===============zgjControl================：" + action);
        // The RxPermissions request emits a single true only when all five permissions are
        // granted. A single denial sends the combined "disabled" message and runs no action.
        RxPermissions.getInstance(ac).request(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // The system prompt to turn Bluetooth on is launched for every action,
                            // including disconnect, before the action runs.
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            ac.startActivityForResult(enableBtIntent, RequestConfiger.Open_Blue_REQUEST_CODE);
                            switch (action) {
                                case -1: //断开蓝牙
                                    // For HLSD, success is reported right after close() is called,
                                    // without waiting for a disconnect event.
                                    if (jsToBean.isHLSD()) {
                                        closeHLSD();
                                        String oneJson = JsToUtils.androidToJs("0", "success", "");
                                        JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), oneJson);
                                    } else {
                                        closeZGJBle(jsToBean);
                                    }
                                    break;
                                case 0://连接左翼
                                    // The target MAC is stored in the static
                                    // RequestConfiger.macAddress before command 0 is sent.
                                    RequestConfiger.macAddress = jsToBean.getParamObj().getMacAddress();
                                    AsyncTaskUtils.toZGJControl(0, new ResultCallback() {
                                        @Override
                                        public void getResult(boolean flag, ZGJBean bean) {
                                            if (flag) {
                                                String oneJson = JsToUtils.androidToJs("0", "success", "");
                                                JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), oneJson);
                                            } else {
                                                sendCallback(bean.getErrorCode(), bean.getContent(), "");
                                            }
                                        }
                                    });
                                    break;
                                case 1://展开
                                    outSeal(jsToBean);
                                    break;
                                case 2://复位
                                    resetSeal(jsToBean);
                                    break;
                                case 3://测试盖印
                                    // useSeal returns its result synchronously, so it runs on a
                                    // new thread. The return skips the left-wing path below.
                                    if (jsToBean.isHLSD()) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (SealBleManager.getInstance().useSeal()) {
                                                    sendCallback("0", "Success", "");
                                                } else {
                                                    sendCallback("-1", "Lose", "");
                                                }
                                            }
                                        }).start();
                                        return;
                                    }
                                    // Test stamping uses command 23 for the auto model and 3 for
                                    // the other one.
                                    int method = jsToBean.isZGJAuto() ? 23 : 3;
                                    AsyncTaskUtils.toZGJControl(method, new ResultCallback() {
                                        @Override
                                        public void getResult(boolean flag, ZGJBean bean) {
                                            if (flag) {

                                                String oneJson = JsToUtils.androidToJs("0", "success", "");
                                                JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), oneJson);
                                            } else {
                                                sendCallback(bean.getErrorCode(), bean.getContent(), "");
                                            }
                                        }
                                    });
                                    break;
                                case 4://盖印
                                    boolean isAuto = jsToBean.isZGJAuto();
                                    // Opens the stamping camera screen; this method sends no
                                    // reply, and the outcome comes back to the activity under
                                    // Take_Photo_more_REQUEST_CODE_ZGJ.
                                    CameraZgjActivity.startMe(ac, isAuto, RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ);
                                    break;
                                case 5://修改印模名称
                                    if (jsToBean.isHLSD()) {

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The new name is read from the global request when
                                                // the thread runs, not from the jsToBean argument.
                                                if (SealBleManager.getInstance().setSealName(WisdomApplication.jsToBean.getParamObj().getSealName())) {
                                                    sendCallback("0", "success", "");
                                                } else {
                                                    sendCallback("-1", "Lose", "");
                                                }
                                            }
                                        }).start();

                                        return;
                                    }
                                    AsyncTaskUtils.toZGJControl(5, new ResultCallback() {
                                        @Override
                                        public void getResult(boolean flag, ZGJBean bean) {
                                            if (flag) {
                                                String oneJson = JsToUtils.androidToJs("0", "success", "");
                                                JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), oneJson);
                                            } else {
                                                sendCallback(bean.getErrorCode(), bean.getContent(), "");
                                            }
                                        }
                                    });
                                    break;
                                case 6://平台照片
                                    Logger.e(jsToBean.getParamObj().getDevice_serialNumber());
                                    // Opens the platform photo screen; the result returns to the
                                    // activity under Take_Photo_more_REQUEST_CODE_ZGJ_platfrom.
                                    CameraAutoPlatformActivity.startSign(ac, jsToBean.isZGJAuto(), RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ_platfrom);
                                    break;
                                case 8:
                                    break;
                                case 9://取章
                                case 10://复位
                                    // Actions 9 and 10 share one handler: 9 maps to command 19
                                    // (take out) and 10 to command 20 (reset).
                                    AsyncTaskUtils.toZGJControl(action == 9 ? 19 : 20, new ResultCallback() {
                                        @Override
                                        public void getResult(boolean flag, ZGJBean bean) {
                                            if (flag) {
                                                String oneJson = JsToUtils.androidToJs("0", "success", "");
                                                JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), oneJson);
                                            } else {
                                                sendCallback(bean.getErrorCode(), bean.getContent(), "");
                                            }
                                        }
                                    });
                                    break;
                                case 11:
                                    break;
                                case 12:
                                    break;
                                default:
                                    sendCallback("1", "The user is not authorized", "");
                                    break;
                            }
                        } else {
                            sendCallback("1", "Bluetooth or audio and video related permissions are disabled", "");
                        }
                    }
                });

    }

    //扫码
    private void scanManager(final JsToBean jsToBean) {
        // The scan screen's extra text depends on the key: 0 when it is "change", 1 for anything
        // else, including a missing paramObj or key.
        RxPermissions.getInstance(ac).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    // UI Code
                    if (jsToBean.getParamObj() != null && jsToBean.getParamObj().getKey() != null && jsToBean.getParamObj().getKey().equals("change")) {
                        ScanUIData.showOtherString = 0;
                    } else {
                        ScanUIData.showOtherString = 1;
                    }
                    if (mQrCodeCallback != null) {
                        mQrCodeCallback.onQrCode(jsToBean.getCallback());
                    }

                } else {
                    // Oups permission denied
                    sendCallback("1", "Please enable camera permissions", "");
                }
            }
        });

    }

    //选择文件跳转
    private void getFile(JsToBean jsToBean) {
        RxPermissions.getInstance(ac).request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (!Environment.isExternalStorageManager()) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                    Uri uri = Uri.parse("package:" + ac.getPackageName());
                                    intent.setData(uri);
                                    ac.startActivityForResult(intent, RequestConfiger.REQUEST_CODE_PDF);
                                } else {
                                    gotoDocActivity();
                                }
                            } else {
                                gotoDocActivity();
                            }
                        } else {
                            // Oups permission denied
                            sendCallback("1", "用户未授权相关权限", "");
                        }
                    }
                });
    }

    /**
     * Opens the document picker; the chosen file returns to the activity under
     * Choose_File_REQUEST_CODE.
     */
    public void gotoDocActivity() {
        Intent intent = new Intent();
        intent.setClass(ac, DocActivity.class);
        ac.startActivityForResult(intent, RequestConfiger.Choose_File_REQUEST_CODE);
    }

    //授予所有文件访问权限后，打开文档（PDF）选择
    public void gotoPDF() {
        gotoDocActivity();
    }

    //获取照片
    private void getPhoto(final JsToBean jsToBean, final int type) {
        ac.showPermisssToast();

        RxPermissions.getInstance(ac).request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            ac.savePermissionKey();
                            if (type == 0) { //拍摄照片
                                RequestConfiger.noCheckLock = true;
                                ImageSelector.builder()
                                        .onlyTakePhoto(true)
                                        .start(ac, RequestConfiger.Take_photo_REQUEST_CODE);
                            } else if (type == 3) {
                                RequestConfiger.noCheckLock = true;
                                ImageSelector.builder()
                                        .onlyTakePhoto(true)
                                        .setCrop(false)
                                        .canPreview(true)
                                        .start(ac, RequestConfiger.Take_photo_REQUEST_CODE);
                            } else if (type == 1) { //相册
                                RequestConfiger.noCheckLock = true;
                                ImageSelector.builder()
                                        .setCrop(true)
                                        .useCamera(false)
                                        .setSingle(true)
                                        .canPreview(true)
                                        .start(ac, RequestConfiger.Choose_photo_REQUEST_CODE);
                            }
                        } else {
                            // Oups permission denied
                            sendCallback("1", "The user is not authorized", "");
                        }
                    }
                });
    }

    /**
     * 自动连接蓝牙
     */
    public void connectBLE() {
        searchBlue(WisdomApplication.jsToBean, true);
    }

    /**
     * With isOne false, found devices are collected into a list for the page. With isOne true, the
     * scan looks for the request's MAC and connects to it. A remembered device that is still
     * connected short-circuits with an immediate success.
     */
    private void searchBlue(final JsToBean jsToBean, final boolean isOne) {
        if (BleManager.getInstance().getBleDevice() != null) {
            // init is called before isConnected so the manager has the application context even
            // when this runs before any scan.
            BleManager.getInstance().init(ac.getApplication());
            boolean isConnect = BleManager.getInstance().isConnected(BleManager.getInstance().getBleDevice());
            //判断是否连接
            if (isConnect) {
                String content = JsToUtils.androidToJs("0", getString(R.string.lable_conn_success), "");
                Logger.e("蓝牙已经连接");
                toUISend(wv, jsToBean.getCallback(), content);
                return;
            }
        }

        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.e("searchBlue");
                // Resets the shared scan state before scanning: the timeout thread restarts at 60
                // s, the result list is emptied, and the first-result and matched flags are
                // cleared.
                stopTime = false;
                isScanning = true;
                startTime();
                dataBeans.clear();
                isScanOk = false;
                if (!isSearch) {
                    isSearch = true;
                    BleManager.getInstance().init(ac.getApplication());

                    // These options are applied only on the first search: one reconnect retry
                    // after 5000 ms, a 10000 ms connect timeout and a 5000 ms operation timeout.
                    BleManager.getInstance().enableLog(true)
                            .setReConnectCount(1, 5000)
                            .setConnectOverTime(10000)
                            .setOperateTimeout(5000);

                    BleManager.getInstance().setScanRule();

                }
                BleManager.getInstance().scan(new BleScanCallback() {
                    @Override
                    public void onScanStarted(boolean success) {
                    }

                    @Override
                    public void onScanning(final BleDevice bleDevice) {
                        // Colons are stripped, so 12:34:56 becomes 123456. The page's MAC has to
                        // use the same colon-free form for the connect-mode match below.
                        String mac = bleDevice.getMac().replaceAll(":", "");
                        Logger.e("【找到设备】：" + mac + " mac:" + bleDevice.getMac());
                        if (!isOne) {
                            // Finding any device stops the 60-second timeout.
                            stopTime = true;
                            dataBeans.add(new AndroidToJsListBean.DataBean(mac, mac, ""));
                            // Only the first device schedules the reply, 3200 ms later. Because
                            // the Runnable serializes the shared list when it runs, every device
                            // found within that window is included. Devices found afterwards are
                            // added to the list but not sent.
                            if (isScanning) {
                                isScanning = false;
                                ac.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                String content = JsToUtils.androidToJsBean("0", "success", dataBeans);
                                                JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), content);
                                            }
                                        }, 3200);
                                    }
                                });
                            }
                            return;
                        }

                        // isScanOk ensures that only one connect attempt starts, even if the
                        // target device is reported several times.
                        if (!isScanOk) {
                            String newMac = bleDevice.getMac().replaceAll(":", "");
                            if (newMac.equals(jsToBean.getParamObj().getMacAddress())) {
                                BleManager.getInstance().cancelScan();
                                if (!BleManager.getInstance().isConnected(bleDevice)) {
                                    //扫描停止
                                    BleManager.getInstance().cancelScan();
                                    isScanOk = true;
                                    connQunjie(jsToBean, bleDevice);
                                }

                            }
                        }
                    }

                    @Override
                    public void onScanFinished(List<BleDevice> scanResultList) {
                    }
                });
            }
        });
    }


    /**
     * Connects to the matched device. On success it remembers the device, stops the timeout, sets
     * the static connection flag and subscribes to notifications before replying.
     */
    private void connQunjie(final JsToBean jsToBean, BleDevice bleDevice) {
        Logger.e("connQunjie");
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {

            @Override
            public void onStartConnect() {
                Logger.e("====开始连接onStartConnect====");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Logger.e("====连接失败onConnectFail====：" + exception.toString());
                String content = JsToUtils.androidToJs("1", "Connection failed;" + exception.toString(), "");
                toUISend(wv, jsToBean.getCallback(), content);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Logger.e("====连接成功onConnectSuccess====");
                BleManager.getInstance().setBleDevice(bleDevice);
                stopTime = true;
                RequestConfiger.linkBlueConnection = true;
                notifyFilter();
                String content = JsToUtils.androidToJs("0", "Connection is successful", "");
                toUISend(wv, jsToBean.getCallback(), content);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Logger.e("====连接关闭onDisConnected====：" + isActiveDisConnected);
                // A disconnect that this app did not start is passed on to observers on the UI
                // thread; a disconnect the app started itself is only logged.
                if (!isActiveDisConnected) {
                    //通知 UI处理
                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ObserverManager.getInstance().notifyObservers(bleDevice);
                        }
                    });
                }
            }
        });
    }

    /**
     * Collects the pieces of a battery response that arrive as several notifications, until one
     * ends with the closing "$".
     */
    public String batper = "";

    /**
     * Notifications are read as battery data only while RequestConfiger.isBatval is set by
     * getBLEbatval. For example, the pieces "xx=7" and "5$" build "xx=75$". The text between the
     * last "=" and the last "$" is "75", which is sent as electricity 75 in a broadcast with
     * flag_type 2. Text that is not a number makes Integer.valueOf throw.
     */
    public void notifyFilter() {
        BleManager.getInstance().notifyindicate(new BleNotifyDataCallback() {
            @Override
            public void onIndicateSuccess() {
                Logger.e("onNotifySuccess");
            }

            @Override
            public void onIndicateFailure(BleException exception) {
                Logger.e("-----onIndicateFailure");
            }

            @Override
            public void onDataResult(String result) {
                Logger.e("------onDataResult：" + result);
                //解析电量
                if (RequestConfiger.isBatval) {

                    // Status frames containing "sysstatu" are skipped, and a piece equal to the
                    // whole buffer so far is not appended again.
                    if (!result.contains("sysstatu")) {
                        if (batper == "" || !batper.equals(result)) {
                            batper = batper + result;
                            if (batper.endsWith("$")) {
                                int startIndex = batper.lastIndexOf("$");
                                int endIndex = batper.lastIndexOf("=");
                                String bat = batper.substring(endIndex + 1, startIndex);
                                int val = Integer.valueOf(bat);
                                Logger.e("----剩余电量：" + val);
                                // The buffer and the flag are reset before broadcasting, so the
                                // next query starts clean and later notifications are not treated
                                // as battery data.
                                batper = "";
                                RequestConfiger.isBatval = false;
                                AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean();
                                bean.setElectricity(val + "");

                                String content = JsToUtils.androidToJsBean("0", "success", bean);
                                Intent intent = new Intent();
                                intent.putExtra("flag_type", 2);
                                intent.putExtra("data", content);
                                intent.setAction(RequestConfiger.BLE_BroadcastReceiver);
                                ac.sendBroadcast(intent);
                            }
                        }
                        return;
                    }
                    return;
                } else {
                    // Outside battery mode, frames containing "SEALEND=" are dropped and other
                    // frames are not acted on here.
                    if (result.contains("SEALEND=")) {
                        return;
                    }

                    if (result.equals("#sealoutsuccess$")) {//取章成功
                    }
                }
            }
        });
    }

    /**
     * The flag must be set before the command is sent, so the reply is already parsed as battery
     * data when it arrives.
     */
    private void getBLEbatval() {
        RequestConfiger.isBatval = true;
        BleManager.getInstance().send("#batval$");
    }


    /**
     * Error code 1103 from the connect command starts a reset through lockDervice, whose own reply
     * takes the place of the error. Other errors are forwarded to the page.
     */
    private void connZGJ(final JsToBean jsToBean) {
        RequestConfiger.macAddress = jsToBean.getParamObj().getMacAddress();
        AsyncTaskUtils.toZGJControl(0, new ResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean bean) {
                if (flag) {
                    JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), getReturnJs(true, "success"));
                } else if ("1103".equals(bean.getErrorCode())) {
                    lockDervice();
                } else {
                    sendCallback(bean.getErrorCode(), bean.getContent(), "");
                }
            }
        });
    }

    /**
     * 连接汇量设备
     */
    private void connHLSD(final JsToBean jsToBean) {
        Logger.e("====================connHLSD===============:" + RequestConfiger.linkBlueConnection);
        if (RequestConfiger.linkBlueConnection) {
            String content = JsToUtils.androidToJs("0", "Connection is successful", "");
            toUISend(wv, jsToBean.getCallback(), content);
            return;
        }
        RequestConfiger.macAddress = jsToBean.getParamObj().getMacAddress();
        SealBleManager.getInstance().init(wv.getContext(), new SealBleManager.ConnectListener() {
            @Override
            public void onConnect(boolean isConnect) {
                // The flag is set to true whatever value isConnect carries.
                RequestConfiger.linkBlueConnection = true;
                Logger.e("===================连接成功===============:" + RequestConfiger.linkBlueConnection);
                String content = JsToUtils.androidToJs("0", "Connection is successful", "");
                //建立连接并同步时间
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SealBleManager.getInstance().setDate();
                    }
                }).start();

                toUISend(wv, jsToBean.getCallback(), content);
            }

            @Override
            public void onDisConnect(boolean isDisConnect) {
                //蓝牙连接已断开
                Logger.e(" 蓝牙连接已断开");
                RequestConfiger.linkBlueConnection = false;
                String content = JsToUtils.androidToJs("1", "蓝牙连接已断开", "");
                toUISend(wv, jsToBean.getCallback(), content);
            }

            @Override
            public void onVibration(boolean isVibration) {
                if (isVibration) {
                    Logger.e("检测到震动");
                }
            }

            @Override
            public void onDeviceClosed(boolean isClosed) {
                //设备未开机
                Logger.e("设备未开机");
                RequestConfiger.linkBlueConnection = false;
                String content = JsToUtils.androidToJs("1", "设备未开机!", "");
                toUISend(wv, jsToBean.getCallback(), content);
            }

            @Override
            public void onNotFoundDevice(boolean isNotFoundDevice) {
                //未找到设备
                Logger.e("未找到设备");
                RequestConfiger.linkBlueConnection = false;
                String content = JsToUtils.androidToJs("1", "未找到设备!", "");
                toUISend(wv, jsToBean.getCallback(), content);
            }
        });
    }

    /**
     * Wraps an empty DataBean with code 0 or 1 and uses the data text as the message.
     */
    private String getReturnJs(boolean flag, String data) {
        return JsToUtils.androidToJsBean(flag ? "0" : "1", data, new AndroidToJsListBean.DataBean());

    }

    /**
     * Type 3 requests within 2000 ms of the last accepted one are dropped without a reply. For
     * example, with startTime 5000, a request at 6500 is ignored and one at 7000 is accepted.
     * Other types are not throttled.
     */
    private void getBlue(JsToBean jsToBean, int type) {
        this.type = type;
        long sladTime = System.currentTimeMillis();
        if (type == 3) {
            if ((sladTime - startTime) >= 2000) {
                startTime = sladTime;
            } else {
                return;
            }
        }
        Logger.e("getBlue type:" + type);
        RxPermissions.getInstance(ac).request(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // UI Code
                            openBle();
                        } else {
                            // Oups permission denied
                            sendCallback("1", "The Bluetooth permission is disabled", "");
                        }
                    }
                });
    }

    /**
     * Shared list of found devices. It is cleared at the start of each BLE search and rebuilt by
     * the HLSD reporters, so concurrent searches overwrite each other's results.
     */
    List<AndroidToJsListBean.DataBean> dataBeans = new ArrayList<>();

    /**
     * True until the first device of a search appears; it makes sure the delayed list reply is
     * scheduled only once per search.
     */
    private boolean isScanning = true;

    /**
     * Set when a connect-mode scan has matched its target, so that later reports of the same
     * device are ignored.
     */
    boolean isScanOk = false;

    /**
     * Sends a one-item list naming the HLSD device and the reason, with code 1, to the callback of
     * the request that was passed in.
     */
    private void HLSDH5Failure(final JsToBean jsToBean, final String tips) {

        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataBeans.clear();
                dataBeans.add(new AndroidToJsListBean.DataBean(WisConfg.DEV_HLSD, tips));

                String content = JsToUtils.androidToJsBean("1", "success", dataBeans);
                JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), content);
            }
        });
    }

    private void HLSDH5Success(final JsToBean jsToBean, final String ads) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataBeans.clear();
                dataBeans.add(new AndroidToJsListBean.DataBean(WisConfg.DEV_HLSD, ads, "成功"));

                String content = JsToUtils.androidToJsBean("0", "success", dataBeans);
                JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), content);
            }
        });
    }

    // type: -2:断开蓝牙 -1:停止搜索 0:搜索 1:直连 2:取章 3:盖印
    public void openBle() {
        // Reads the current global request and the type field, so it acts on whatever request and
        // action were stored last.
        final JsToBean jsToBean = WisdomApplication.jsToBean;
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        ac.startActivityForResult(enableBtIntent, RequestConfiger.Open_Blue_REQUEST_CODE);
        switch (type) {
            case 0://搜索
                // Qunjie scans list devices. The auto left-wing model has no search step and gets
                // no reply. The HLSD listener only reports failures, because its onConnect is
                // empty.
                if (RequestConfiger.isQunjie) {
                    searchBlue(jsToBean, false);
                } else if (jsToBean.isZGJAuto()) {
                    return;
                } else if (jsToBean.isHLSD()) {
                    SealBleManager.getInstance().init(ac, new SealBleManager.ConnectListener() {
                        @Override
                        public void onConnect(boolean linkBlueConnection) {

                        }

                        @Override
                        public void onDisConnect(boolean isDisConnect) {
                            HLSDH5Failure(jsToBean, "已断开连接");
                        }

                        @Override
                        public void onVibration(boolean isVibration) {

                        }

                        @Override
                        public void onDeviceClosed(boolean isClosed) {
                            HLSDH5Failure(jsToBean, "设备未开机");
                        }

                        @Override
                        public void onNotFoundDevice(boolean isNotFoundDevice) {
                            HLSDH5Failure(jsToBean, "未找到设备");
                        }
                    });
                } else {
                    // Other devices use SealDeviceManager. Each reported device is sent at once as
                    // a one-item list with the fixed name BLE-ZYKJ and its MAC, and the first one
                    // stops the timeout.
                    SealDeviceManager.stopSealing();
                    stopTime = false;
                    startTime();
                    SealDeviceManager.scanDevices(ac, new ScanResultCallback() {
                        @Override
                        public void bluetoothConnection(ScannedDevice device) {
                            stopTime = true;
                            List<AndroidToJsListBean.DataBean> listBeans = new ArrayList<>();
                            listBeans.add(new AndroidToJsListBean.DataBean("BLE-ZYKJ", device.getMac(), ""));
                            String content = JsToUtils.androidToJsBean("0", "success", listBeans);
                            JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), content);
                        }

                        @Override
                        public void connectionError(String message) {
                            String content = JsToUtils.androidToJs("1", message, "");
                            JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), content);
                        }
                    });
                }
                break;
            case 1://直连
                // Direct connect: Qunjie reuses the BLE scan in connect mode, and the other
                // families use their own managers.
                if (RequestConfiger.isQunjie) {
                    searchBlue(jsToBean, true);
                } else if (jsToBean.isZGJAuto()) {
                    connZGJ(jsToBean);
                } else if (jsToBean.isHLSD()) {
                    connHLSD(jsToBean);
                } else {
                    zhiyinConnect(jsToBean);
                }
                break;
            case 2://取章
                if (jsToBean.isHLSD()) {
                    // Only the HLSD take-out waits, 3 s, before it extends the seal.
                    try {
                        Thread.sleep(3000);
                        if (SealBleManager.getInstance().extendSeal()) {
                            sendCallback("0", "success", "");
                        } else {
                            sendCallback("-1", "Lose", "");
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // For Qunjie, the unlock command is written over BLE, and a completed write is
                // reported with the lock-success message.
                if (RequestConfiger.isQunjie) {
                    String Open = SendManager.C0ULK;
                    BleManager.getInstance().send(Open, new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                            Logger.e("发送成功:" + Utils.Decode(justWrite));
                            String json = JsToUtils.androidToJs("0", getString(R.string.lable_lock_success), "");
                            toUISend(wv, jsToBean.getCallback(), json);
                        }

                        @Override
                        public void onWriteFailure(final BleException exception) {
                            Log.e(">>", exception.toString());
                            String Json = JsToUtils.androidToJs("1", getString(R.string.lable_lock_failure), "");
                            toUISend(wv, jsToBean.getCallback(), Json);
                        }
                    });
                } else if (jsToBean.isZGJAuto()) {
                    AsyncTaskUtils.toZGJControl(19, new ResultCallback() {
                        @Override
                        public void getResult(boolean flag, ZGJBean bean) {

                            String code = flag ? "0" : "1";
                            String message = flag ? getString(R.string.lable_lock_success) : getString(R.string.lable_lock_failure);
                            String json = JsToUtils.androidToJs(code, message, "");
                            toUISend(wv, jsToBean.getCallback(), json);
                        }
                    });
                } else {
                    // The device's local time is synced first (mode 1, from the request's
                    // startTime); sealing starts only when the sync succeeds. startSealing
                    // receives the allowed use count and the expiry time from the request.
                    SealDeviceManager.syncLocalTime(1, TimeUtils.getDate(jsToBean.getParamObj().startTime), new LocalTimeCallback() {
                        @Override
                        public void getLocalTime(boolean flag, Date date) {
                            if (flag) {
                                SealDeviceManager.startSealing(jsToBean.getParamObj().getUseTimes(), TimeUtils.getDate(jsToBean.getParamObj().getValidTime()), new SealCallback() {
                                    @Override
                                    public void startSealCallback(boolean flag) {
                                        String code = flag ? "0" : "1";
                                        String message = flag ? getString(R.string.lable_lock_success) : getString(R.string.lable_lock_failure);
                                        String json = JsToUtils.androidToJs(code, message, "");
                                        toUISend(wv, jsToBean.getCallback(), json);
                                    }

                                    // Runs for each stamp made during the session, so the page's
                                    // getUseSealResCallback can be called many times per request,
                                    // with the count and a formatted time.
                                    @Override
                                    public void stampCallback(SealStatus data) {
                                        //用章成功
                                        AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean();
                                        bean.setCountNum(data.getCount() + "");
                                        bean.setUseTime(TimeUtils.format(data.getTime(), "yyyy-MM-dd HH:mm:ss"));//这里直接格式化了
                                        String oneJson = JsToUtils.androidToJs("0", getString(R.string.lable_seal_success), bean);
                                        toUISend(wv, "getUseSealResCallback", oneJson);
                                    }

                                    @Override
                                    public void stampWarningCallback(AlarmRecord data) {
                                        // Warnings are sent to the same function with code 600 and
                                        // no data.
                                        String json = JsToUtils.androidToJs("600", getString(R.string.lable_seal_failure), "");
                                        toUISend(wv, "getUseSealResCallback", json);
                                    }
                                });
                            } else {
                                String json = JsToUtils.androidToJs("1", getString(R.string.lable_lock_failure), "");
                                toUISend(wv, jsToBean.getCallback(), json);
                            }
                        }
                    });
                }
                break;
            case 3://盖印
                // Chooses the stamping camera by device family: the auto model with the HLSD
                // request code, HLSD with its own screen, and all others with the BaiHe screen. No
                // reply is sent here.
                boolean isAuto = jsToBean.isZGJAuto();
                if (jsToBean.isZGJAuto()) {
                    CameraZgjActivity.startMe(ac, isAuto, RequestConfiger.Take_Photo_more_REQUEST_CODE_HLSD);
                } else {
                    if (jsToBean.isHLSD()) {
                        CameraHlsdActivity.start(ac, RequestConfiger.Take_Photo_more_REQUEST_CODE_HLSD);
                    } else {
                        CameraAutoBaiheActivity.start(ac, RequestConfiger.Take_Photo_more_REQUEST_CODE_BaiHe);
                    }
                }
                break;

            case -1: //结束
                // Stopping sets stopTime, which ends the timeout thread within about a second.
                // Scanning is then stopped through the manager of the active family; no reply is
                // sent.
                stopTime = true;
                if (RequestConfiger.isQunjie) {
                    BleManager.getInstance().cancelScan();
                } else {
                    SealDeviceManager.stopSealing();
                }
                break;
            case -2://断开蓝牙
                closeBLES(jsToBean);
                break;
        }
    }

    /**
     * 关闭蓝牙
     */
    private void closeBLES(final JsToBean jsToBean) {
        RequestConfiger.linkBlueConnection = false;
        if (RequestConfiger.isQunjie) {
            MyLocationUtils.getInstance().destoryLocation();//销毁GPS定位
            BleManager.getInstance().onDestroy();
        } else if (jsToBean.isZGJ()) {
            closeZGJBle(jsToBean);
        } else if (jsToBean.isHLSD()) {
            closeHLSD();
        } else {
            SealDeviceManager.disconnect();
        }
    }

    private void closeHLSD() {
        SealBleManager.getInstance().close();
    }


    /**
     * Unlike searchBlue, the MAC from the scan is compared as is, colons included. Nothing is sent
     * when connection reports false, so the 60-second timeout stays running and later reports that
     * no device was found.
     */
    private void zhiyinConnect(final JsToBean jsToBean) {
        Logger.e("开始连接。。。");
        SealDeviceManager.stopSealing();
        stopTime = false;
        startTime();
        isScanOk = false;
        SealDeviceManager.scanDevices(ac, new ScanResultCallback() {
            @Override
            public void bluetoothConnection(final ScannedDevice device) {
                // isScanOk is checked inside the MAC match, so only the first matching report
                // connects.
                if (device.getMac().equals(jsToBean.getParamObj().getMacAddress())) {//界面上的
                    if (isScanOk) {
                        return;
                    }
                    SealDeviceManager.stopSealing();
                    isScanOk = true;
                    SealDeviceManager.connectDevice(ac, jsToBean.getParamObj().getMacAddress(), new ConnectionCallback() {
                        @Override
                        public void connection(boolean flag) {
                            RequestConfiger.linkBlueConnection = flag;
                            if (flag) {
                                //校验印章secret
                                SealDeviceManager.verifySecret(new SecretCallback() {
                                    @Override
                                    public void checkSecret(boolean flag, VerifyResult data) {
                                        stopTime = true;
                                        if (flag) {
                                            String json = JsToUtils.androidToJs("0", getString(R.string.lable_conn_success), "");
                                            toUISend(wv, jsToBean.getCallback(), json);
                                        } else {
                                            String json = JsToUtils.androidToJs("1", getString(R.string.lable_conn_failure), "");
                                            toUISend(wv, jsToBean.getCallback(), json);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void connectionError(String message) {
                // A scan error stops the timeout and is passed to the page with code 1.
                stopTime = true;
                String json = JsToUtils.androidToJs("1", message, "");
                JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), json);
            }
        });
    }

    /**
     * Runs the JavaScript on the UI thread through the activity. The content strings become the
     * function's arguments.
     */
    private void toUISend(WebView view, final String JsName, final String... content) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsToUtils.loadJSWithParam(wv, JsName, content);
            }
        });
    }

    /**
     * Starts a timeout thread for a scan. Each call increments timeGeneration, and a thread exits
     * once a newer one has started, so only the latest timer can fire. The thread checks stopTime
     * every second; after 60 sleeps of 1000 ms, about 60 s, it sends SCAN_fail to mHandler.
     */
    public void startTime() {
        final int gen = ++timeGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int time = 0;
                while (time <= 60) {
                    try {
                        if (stopTime || gen != timeGeneration) {
                            break;
                        }
                        if (time != 60) {
                            Thread.sleep(1000);
                            time++;
                        } else {
                            //超时
                            Message message = new Message();
                            message.what = SCAN_fail;
                            mHandler.sendMessage(message);
                            break;
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Cleared by each new search and set by the first result, a connection, a stop request or a
     * timeout; the timer thread polls it every second.
     */
    private boolean stopTime = false;
    /**
     * volatile so the timer threads see each new generation number right away.
     */
    private volatile int timeGeneration = 0;
    private int SCAN_fail = 1001;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs JSBean. Messages run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On timeout, scanning and connections are torn down before "No related device is
            // found" goes to the current global request's callback.
            if (msg.what == SCAN_fail) {
                stopTime = true;
                disConnect();
                String json = JsToUtils.androidToJs("1", "No related device is found", "");//未找到相关设备
                JsToUtils.loadJSWithParam(wv, WisdomApplication.jsToBean.getCallback(), json);
            } else if (msg.what == 1000) {
                Logger.e("mHandler...");
                String[] param = (String[]) msg.obj;
                JsToUtils.loadJSWithParam(wv, param[0], param[1]);
            }
        }
    };

    /**
     * Chooses the teardown by the static Qunjie flag: the BLE manager is destroyed, or the seal
     * manager stops sealing and disconnects.
     */
    private void disConnect() {
        if (RequestConfiger.isQunjie) {
            BleManager.getInstance().onDestroy();
        } else {
            SealDeviceManager.stopSealing();
            SealDeviceManager.disconnect();
        }
    }

    //获取App的初始化信息
    public void getAppInitInfo() {
        RxPermissions.getInstance(ac).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            sendAppInitInfo();
                        } else {
                            sendCallbackMethods("1", getString(R.string.lable_devid_failure), "", "appInitInfoCallBack");
                        }
                    }
                });
    }

    /**
     * Public so the host can call it again once an identifier is ready. It does nothing unless the
     * page has sent appInitInfo, and it returns without a reply when the version lookup fails or
     * BaseData.cid is empty.
     */
    public void sendAppInitInfo() {
        if (!isAppInfo) {
            return;
        }
        Logger.e("============getAppInitInfo===============");
        AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean();
        try {
            bean.setVersion_number(VersionTool.getVersionName(ac));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        bean.setDeviceName(VersionTool.getDeviceName());//设置设备名
        bean.setOsVersion(VersionTool.getSystemVersion());//操作系统版本
        bean.setDetectionDevice(BaseSetting.widsomSeal_App_platform + "");//检测接入设备
        bean.setAppName(ac.getString(R.string.app_name));//App名称
        bean.setDeviceModelName(VersionTool.getModelName());//设备品牌
        bean.setAppBundId(ac.getApplicationInfo().packageName);
        Logger.e("====================BaseData.cid===============：" + BaseData.cid);
        if (InfoUtils.checkEmpty(BaseData.cid)) {
            return;
        } else {
            bean.setCid(BaseData.cid);
        }

        // Platform 1 reports device type "1" and the general device ID. Platform 2 reports type
        // "3" and the Bluetooth ID. Other platforms get no reply.
        if (BaseSetting.widsomSeal_App_platform == 1) {
            bean.setDeviceType(1 + "");//设备型号
            bean.setDevice_serialNumber(DeviceIdUtils.getDeviceID(ac));
            sendCallbackMethods("0", "success", bean, "appInitInfoCallBack");
        } else if (BaseSetting.widsomSeal_App_platform == 2) {
            bean.setDeviceType(3 + "");//设备型号
            String deviceid = DeviceIdUtils.getBlueDeviceID(ac);
            // When the Bluetooth ID is empty, the Bluetooth permissions are requested, the prompt
            // to turn Bluetooth on is shown and the ID is read once more right away. If it is
            // still empty, the failure message is sent.
            if (InfoUtils.checkEmpty(deviceid)) {
                RxPermissions.getInstance(ac).request(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    // UI Code
                                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    ac.startActivityForResult(enableBtIntent, RequestConfiger.Open_Blue_REQUEST_CODE);
                                    String id = DeviceIdUtils.getBlueDeviceID(ac);
                                    if (TextUtils.isEmpty(id)) {
                                        sendCallbackMethods("1", getString(R.string.lable_devid_failure), "", "appInitInfoCallBack");
                                    } else {
                                        bean.setDevice_serialNumber(id);
                                        sendCallbackMethods("0", "success", bean, "appInitInfoCallBack");
                                    }
                                } else {
                                    sendCallbackMethods("1", getString(R.string.lable_devid_failure), "", "appInitInfoCallBack");
                                }
                            }
                        });

            } else {
                bean.setDevice_serialNumber(deviceid);
                sendCallbackMethods("0", "success", bean, "appInitInfoCallBack");
            }
        }
    }

    private void dismissDialog() {
    }

    private void showLoading() {
    }

    /**
     * Implemented by the host to run a QR scan; it receives the name of the JavaScript function
     * that should get the scan result.
     */
    public interface QrCodeCallback {
        public void onQrCode(String callback);
    }

    /**
     * Set only by the three-argument constructor; when it is null, scan requests end after the
     * permission check.
     */
    private QrCodeCallback mQrCodeCallback;
}
