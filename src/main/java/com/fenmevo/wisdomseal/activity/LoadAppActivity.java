/*
 * Hosts the app's main web page in a WebView and links that page to native features: scanning,
 * photos, files, Bluetooth seal devices and gesture locks. The page calls native code through the
 * JSBean bridge registered as "android". Results come back through onActivityResult and several
 * broadcast receivers, and each is pushed to the page by calling a named JS callback through
 * JsToUtils. onCreate fixes the setup order: views, then the WebView and bridge, then Bluetooth,
 * then the agreement check, which needs jsBean to exist. onDestroy unregisters the receivers and
 * clears web data.
 */
package com.fenmevo.wisdomseal.activity;

import app.ColorResources;
import app.DeviceUtils;
import app.DrawableResources;
import app.IdRes;
import app.LayoutRes;
import app.ServerUrls;
import app.StringRes;

import com.fenmevo.wisdomseal.data.BaseData;
import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;

import statusbar.StatusBarUtils;
import util.StringUtils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevo.wisdomseal.activity.lock.LockActivity;
import com.fenmevo.wisdomseal.app.WisConfg;
import com.fenmevo.wisdomseal.app.WebViewConfigurator;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.JSBean;
import com.fenmevo.wisdomseal.bean.JSBeanPermissionHelper;
import com.fenmevo.wisdomseal.bean.ParsingBean2;
import com.fenmevo.wisdomseal.doc.bean.FileInfo;
import com.fenmevo.wisdomseal.other.NetBroadcastReceiver;
import com.fenmevo.wisdomseal.utils.AppTool;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.DeviceIdUtils;
import com.fenmevo.wisdomseal.utils.FileSaveTools;
import com.fenmevo.wisdomseal.utils.InfoUtils;
import com.fenmevo.wisdomseal.utils.JsToUtils;
import com.fenmevo.wisdomseal.utils.NetUtils;
import com.fenmevo.wisdomseal.utils.Utils;
import com.fenmevo.wisdomseal.utils.WisdomSharedPreferencesTools;
import com.aztinterface.AZTScanningInterface;
import com.blankj.utilcode.util.LanguageUtils;
import com.chiclam.android.receiver.ApkInstallReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hl.staging.BaseApplication;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.BleStateListen;
import com.tencent.mmkv.MMKV;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import logging.Logger;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 主界面，WebView
 */
public class LoadAppActivity extends BaseActivity implements JSBean.QrCodeCallback {

    private WebView webView;
    private ImageView welcomeImage;  //加载欢迎背景
    private JSBean jsBean;
    private ProgressBar webProgressBar;  //网页加载进度条
    private ProgressBar progressBar;   //等待界面


    private AZTScanningInterface.AztScanBroadcastReceiver scanReceiver = null; //扫码
    private ZGJBroadcastReceiver zgjReceiver = null;                         // 电子公章模块回调广播
    private OtherBroadcastReceiver otherReceiver = null;                    // 手势密码等其它回调广播
    private NetBroadcastReceiver netReceiver = null;
    private BluetoothDisconnectReceiver bluetoothDisconnectReceiver = null; // 蓝牙断开广播
    /**
     * Created when the activity is built but only registered in initWebView. onDestroy uses a
     * non-null jsBean as the sign that this registration took place.
     */
    private JsMessageReceiver jsMessageReceiver = new JsMessageReceiver();
    private BLEBroadcastReceiver bleReceiver = null;
    private ApkInstallReceiver apkInstallReceiver = null;
    private AlertDialog alertDialog;
    private AlertDialog otherAlertDialog;
    private ProgressDialog progressDialog;
    /**
     * Cleared on the first onPageFinished, so the lock check and status-bar colouring in that
     * callback run once per activity instance.
     */
    private boolean firstPageLoad = true; // 首次页面加载完成标志
    private boolean isPlatform;
    /**
     * Time of the last back press with no WebView history, in milliseconds. It starts at 0, so the
     * first such press always shows the toast instead of exiting.
     */
    private Long lastBackTime = 0L;
    /**
     * Used as both the preference key and its stored value. A non-empty value means the
     * camera-permission hint was already acknowledged.
     */
    private String permissionKey = "permisss";
    /**
     * JS callback name saved by onQrCode and read when request code 99 returns. Each new scan
     * request overwrites it.
     */
    String scanCallback;


    /**
     * 加载网页和 加载框的控件初始化
     */
    private void initView() {
        // Fills the view fields that initWebView and the WebChromeClient use, so onCreate must
        // call this first. The welcome image stays visible until page progress reaches 100.
        webView = findViewById(IdRes.wb_load);
        welcomeImage = findViewById(IdRes.img_welcome);
        webProgressBar = findViewById(IdRes.web_bar);
        progressBar = findViewById(IdRes.mProgressBar);
        welcomeImage.setBackgroundResource(DrawableResources.welcome_img);
    }

    //用于扫码界面的跳转
    private Intent createScanIntent() {
        // Targets the in-app CustomScanActivity directly. The action and SCAN_FORMATS extra are
        // read by that screen; they do not route the intent to another app.
        Intent intent = new Intent(LoadAppActivity.this, CustomScanActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_FORMATS", "QR_CODE_MODE");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    /**
     * 检查手势密码，已设置时打开解锁页面
     */
    private void checkLock() {
        // The result arrives asynchronously through the callback. Only a positive haveCheckLock
        // opens LockActivity; the message and parsed bean are ignored here. The method runs from
        // onCreate and again on the first finished page load.
        AppTool.checkHaveLock(this, new AppTool.CheckLockPsResult() {
            @Override
            public void getResult(boolean haveCheckLock, String message, ParsingBean2 parsingBean) {
                if (haveCheckLock) {//有手势密，需解锁
                    Intent intentl = new Intent(LoadAppActivity.this, LockActivity.class);
                    startActivity(intentl);
                }
            }
        });
    }

    /**
     * 同意协议后调用
     */
    private void initAfterAgreement() {
        // Order matters: the MMKV init flag and the agreement mark are saved before app-wide
        // initialisation. The update check and init-info request go through jsBean, so initWebView
        // must already have run.
        MMKV.defaultMMKV().putBoolean("app_init", true);

        //初始化推送
        JSBeanPermissionHelper.INSTANCE.initPush(this);
        //第一次使用标记已经同意
        WisdomSharedPreferencesTools.saveFirstMarkWithAgreement(this);
        //初始化应用
        WisdomApplication.instance.initAll();
        //检查更新
        jsBean.initUpdate();
        //获取应用初始化信息
        jsBean.getAppInitInfo();
    }

    private String buildStampResult(boolean success, String message) {
        // Maps success to code "0" and failure to "1", with an empty DataBean as the payload. For
        // example, buildStampResult(false, "x") yields a code-"1" result carrying "x".
        return JsToUtils.androidToJsBean(success ? "0" : "1", message, new AndroidToJsListBean.DataBean());
    }


    /**
     * 扫码回调，保存JS回调名后打开扫码页面，结果在onActivityResult中返回
     */
    @Override
    public void onQrCode(String callback) {
        //保存扫码回调的key，用于之后的回调
        scanCallback = callback;
        // The request code 99 is matched literally in onActivityResult, which answers through
        // scanCallback.
        startActivityForResult(createScanIntent(), 99);
    }

    /**
     * 电子公章模块广播注册
     */
    private void registerBleReceivers() {
        // 初始化蓝牙广播接收器
        bleReceiver = new BLEBroadcastReceiver();
        // Each of the three receivers gets its own filter with a single RequestConfiger action, so
        // a broadcast reaches only the receiver for that action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(RequestConfiger.BLE_BroadcastReceiver);
        registerReceiver(bleReceiver, filter);
        // 注册电子公章模块广播
        zgjReceiver = new ZGJBroadcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(RequestConfiger.ZGJ_BroadcastReceiver);
        registerReceiver(zgjReceiver, mIntentFilter);
        // 注册其它广播
        otherReceiver = new OtherBroadcastReceiver();
        IntentFilter otherIntentFilter = new IntentFilter();
        otherIntentFilter.addAction(RequestConfiger.Other_BroadcastReceiver);
        registerReceiver(otherReceiver, otherIntentFilter);
    }

    //WebView加载,JS回调Android 接口，和Android Call JS
    private void initWebView() {
        // Read once here and used by loadHomePage to decide whether the platformUrl extra may
        // replace the configured home page.
        isPlatform = getIntent().getBooleanExtra("isPlatform", false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不支持缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        // Enable JavaScript window.open
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Appends a fixed suffix to the platform's default agent string instead of replacing it,
        // so the default identification is kept.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + ";appPlatform");
        // 允许混合内容（HTTP 和 HTTPS）
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Runs after the settings above. Anything it sets on the same WebView replaces those
        // values.
        WebViewConfigurator.getInstance().configure(webView, getApplicationContext());

        // 设置自定义的 WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.info("============onJsAlert===========");
                // Confirms at once without showing any UI, so page alerts never block. JS
                // confirm() likewise always resolves as accepted.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Logger.info("============onJsConfirm===========");
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a value of exactly 100 hides the bars. Every other value, including a new
                // navigation starting, shows the page progress bar again.
                if (newProgress == 100) {
                    welcomeImage.setVisibility(View.GONE);
                    webProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    webProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onPermissionRequest(PermissionRequest permissionRequest) {
                com.orhanobut.logger.Logger.d("js request permission " + permissionRequest.getResources().toString());
                // Grants exactly the resources the page asked for, with no prompt to the user.
                permissionRequest.grant(permissionRequest.getResources());
            }
        });
        // 设置自定义的 WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Deferring to the default client keeps every navigation inside this WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The block below runs only for the first completed page. Later navigations skip
                // the lock check and status-bar update.
                super.onPageFinished(view, url);
                // 页面加载完成时的回调
                if (firstPageLoad) {
                    firstPageLoad = false; // 确保只执行一次

                    boolean updatePopUpStatus = WisdomSharedPreferencesTools.getIsShowUpdate(LoadAppActivity.this);
                    checkLock(); // 首页进行解锁
                    int statusColor = getResources().getColor(ColorResources.status_bar_color);
                    StatusBarUtils.setStatusBarColor(LoadAppActivity.this, statusColor, 0);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // 检查是否为主框架加载失败
                if (request.isForMainFrame()) {
                    // Only a failed main document replaces the page. Failed sub-resources such as
                    // images or scripts leave the current page as it is.
                    showErrorPage();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.e(">>", "onReceivedHttpError: " + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                // Among HTTP errors, only status 502 swaps in the local error page; other codes
                // are only logged.
                if (errorResponse.getStatusCode() == 502) {
                    showErrorPage();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error, so the onReceivedError path
                // may follow.
                Logger.info("===onReceivedSslError===");
                // 证书校验失败时取消加载
                handler.cancel();
            }

        });

        webView.requestFocus();
        //实现JS调用JAVA
        jsBean = new JSBean(this, webView, this);
        // Registered before loadHomePage because an added JavaScript interface becomes visible to
        // pages from the next load onward.
        webView.addJavascriptInterface(jsBean, "android");
        // Listens for the "msgReceiver" action whose "data" JSON JsMessageReceiver forwards to the
        // page.
        IntentFilter iFilter = new IntentFilter("msgReceiver");
        registerReceiver(jsMessageReceiver, iFilter);
        //注册扫码广播
        if (scanReceiver == null) {
            // The null check avoids registering a second scan receiver. onDestroy unregisters this
            // one through AZTScanningInterface.
            scanReceiver = AZTScanningInterface.registerScanReceiver(this);
        }
        //加载页面
        loadHomePage();
    }

    /**
     * 初始化蓝牙管理并注册相关广播
     */
    private void initBle() {
        // 初始化蓝牙管理器
        TTCBLEManage.getInstance()
                .withContext(this)
                .create();
        // 监听蓝牙状态
        TTCBLEManage.getInstance().setBleStateListen(new BleStateListen() {
            // Only updates the shared connection flag. Page notification of disconnects comes from
            // BluetoothDisconnectReceiver.
            @Override
            public void bluetoothDisconnect(String msg) {
                // 蓝牙断开
                RequestConfiger.linkBlueConnection = false;
            }
        });
        // The receivers are registered after the manager and its listener are set up, so
        // broadcasts that arrive can reach a configured manager.
        registerBleReceivers();
    }

    //首次使用时弹出协议提示框，否则直接初始化
    private void checkAgreement() {
        // A true mark shows the dialog. initAfterAgreement saves the mark through
        // saveFirstMarkWithAgreement once the user agrees.
        boolean mark = WisdomSharedPreferencesTools.getFirstMarkWithAgreement(this);
        if (mark) {
            final SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(Utils.getString(LoadAppActivity.this, StringRes.lable_wecl));
            stringBuilder.append(Utils.getString(LoadAppActivity.this, StringRes.lable_xy));
            // The highlight runs from the first "包括" to the end of the first "麦克风权限"; the +5 is
            // that marker's length in characters. For example, markers at 12 and 40 colour the
            // range 12 to 45. Both markers must appear in the joined strings, in that order.
            stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#2778FF")), stringBuilder.toString().indexOf("包括"),
                    stringBuilder.toString().indexOf("麦克风权限") + 5,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            final AlertDialog dialog = new AlertDialog.Builder(LoadAppActivity.this).create();
            // show() comes before setContentView on the window because AlertDialog installs its
            // own layout when first shown, which would replace a view set earlier.
            dialog.show();
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setContentView(LayoutRes.agreement_hint_dialog);
            final TextView tvTitle = dialog.getWindow().findViewById(IdRes.tv_title);
            final TextView tvMsg = (TextView) dialog.getWindow().findViewById(IdRes.tv_message);
            tvTitle.setText(getString(StringRes.lable_tips));
            tvMsg.setMovementMethod(LinkMovementMethod.getInstance()); //超链接
            tvMsg.setText(stringBuilder);
            dialog.getWindow().findViewById(IdRes.tvagreement).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAgreementPage("agreement");
                }
            });
            dialog.getWindow().findViewById(IdRes.tvpilicy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAgreementPage("privacy");
                }
            });
            // Agreeing dismisses the dialog and runs the full post-agreement initialisation.
            // Nothing here sets WisConfg.agreementAccepted.
            dialog.getWindow().findViewById(IdRes.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    //调用初始化方法
                    initAfterAgreement();
                }
            });
            // Refusing does not exit at once; it opens a second chance dialog from
            // showRefuseDialog.
            dialog.getWindow().findViewById(IdRes.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    showRefuseDialog();
                }
            });
        } else {
            // The path for users who have already agreed: sets the accepted flag, then initialises
            // at once.
            WisConfg.agreementAccepted = true;
            initAfterAgreement();
        }

    }

    /**
     * 以照片数据调用指定的JS回调
     *
     * @param jsReturns JS回调方法名
     */
    private void loadJsCallback(String jsReturns) {
        // The payload is always the shared RequestConfiger.photoOneMore value, whatever callback
        // name is given.
        JsToUtils.loadJSWithParam(webView, jsReturns, RequestConfiger.photoOneMore);
    }

    private void showWaitProgress() {
        // Creates the dialog lazily and reuses it, so repeated calls never stack dialogs. The
        // isShowing check also keeps show() from running twice.
        initProgressDialog();
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                Logger.info("progressDialogShow...");
            }
        }
    }

    private void initProgressDialog() {
        if (progressDialog == null) {
            // Non-cancelable both by back and by outside touch, so only dismissWaitProgress closes
            // it.
            ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            this.progressDialog = progressDialog;
            progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);

            this.progressDialog.setMessage("请稍后...");
        }
    }
    private void showErrorPage() {
        // Picks the asset page by language: "en" in any case gives requestENError.html; any other
        // or empty language gives requestError.html, both under main/.
        StringBuffer sb = new StringBuffer("main/");
        //加载错误页面
        String language = LanguageUtils.getContextLanguage(this).getLanguage();
        sb.append(!com.donkingliang.imageselector.utils.StringUtils.isEmptyString(language) && language.equalsIgnoreCase("en") ? "requestENError.html" : "requestError.html");
        String htmlFilePath = sb.toString();
        Logger.info(htmlFilePath);
        // The file is read line by line and rejoined with "\n". It is loaded with the asset folder
        // as base URL, so relative links in the page resolve against main/.
        try (InputStream inputStream = getAssets().open(htmlFilePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder htmlContent = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                htmlContent.append(line).append("\n");
            }
            // Load the HTML content into the WebView
            webView.loadDataWithBaseURL("file:///android_asset/main/", htmlContent.toString(), "text/html", "UTF-8", null);
        } catch (Exception e) {
            // If the asset cannot be read, the exception is only printed and the WebView keeps
            // whatever it was showing.
            e.printStackTrace();
        }

    }

    private void openAgreementPage(String url) {
        Intent intent = new Intent();
        intent.setClass(this, AgreementActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_loading);
        // The stored push client id is copied into the shared BaseData.cid before any other setup.
        String clientId = WisdomSharedPreferencesTools.getValue(this, "ge");
        BaseData.cid=clientId;
        Logger.info("=============================sp onReceiveClientId==================:" + BaseData.cid);

        // Only a launcher (MAIN plus LAUNCHER) start that is not the task root finishes here. In
        // that case no views, receivers or bridge are set up, and onDestroy finds them all null.
        if (!isTaskRoot()) {
            // 从桌面图标重复启动时，若已有任务在运行则直接关闭
            final Intent intent = getIntent();
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                finish();
                return;
            }
        }
        // The call order below is required: initView fills the fields initWebView uses, and
        // initWebView creates the jsBean that checkAgreement's initialisation calls.
        StatusBarUtils.applyStatusBarPadding(this,findViewById(IdRes.constraintLayout));
        initView();
        initWebView();
        initBle();
        checkAgreement();
        checkLock();
         /*蓝牙断开连接广播*/
        bluetoothDisconnectReceiver = new BluetoothDisconnectReceiver();
        // Reports any ACL disconnect of a Bluetooth device to the page through the
        // "disconnectedCallback" JS method.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothDisconnectReceiver, mFilter);

        apkInstallReceiver = new ApkInstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        //Android 14 起注册广播需明确标记导出属性
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(apkInstallReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(apkInstallReceiver, filter);
        }

    }

    /**
     * Reuses the agreement layout with the buttons relabelled as agree and exit. The link handlers
     * behave as in checkAgreement.
     */
    private void showRefuseDialog() {
        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(getString(StringRes.lable_information));
        final AlertDialog dialog = new AlertDialog.Builder(LoadAppActivity.this).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setContentView(LayoutRes.agreement_hint_dialog);

        final TextView tvTitle = dialog.getWindow().findViewById(IdRes.tv_title);
        tvTitle.setText(getString(StringRes.lable_wecl));
        final TextView tvMsg = (TextView) dialog.getWindow().findViewById(IdRes.tv_message);
        tvMsg.setMovementMethod(LinkMovementMethod.getInstance()); //超链接
        tvMsg.setText(stringBuilder);
        ((TextView)dialog.getWindow().findViewById(IdRes.btn_ok)).setText(getString(StringRes.lable_agree));
        ((TextView)dialog.getWindow().findViewById(IdRes.btn_cancel)).setText(getString(StringRes.lable_exitapp));
        dialog.getWindow().findViewById(IdRes.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                initAfterAgreement();
            }
        });

        dialog.getWindow().findViewById(IdRes.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Ends the process directly. Agreeing instead runs the same initAfterAgreement as
                // the first dialog.
                killApp();
                finish();
            }
        });
        dialog.getWindow().findViewById(IdRes.tvagreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAgreementPage("agreement");
            }
        });
        dialog.getWindow().findViewById(IdRes.tvpilicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAgreementPage("privacy");
            }
        });
    }

    //网页加载方法
    private void loadHomePage() {
        // Without a network the local error page loads instead of any remote URL.
        Boolean isNetwork = NetUtils.isNetworkConnected(LoadAppActivity.this);
        if (isNetwork) {
            // The stored custom server address. An empty value means the built-in login URL is the
            // home page. This must be a non-null string because isEmpty is called on it directly.
            String ipConfig = WisdomSharedPreferencesTools.getStorage(LoadAppActivity.this, "ipConfig");
            // Example: with ipConfig empty, a platformUrl whose host matches the host of
            // ServerUrls.getLoginUrl() is loaded. One on any other host falls through to the login
            // URL. A missing extra or a false isPlatform also falls through.
            String platformUrl = getIntent().getStringExtra("platformUrl");
            // The launcher is exported: a platform address is loaded only on the host of the app's
            // own home page, since the page gets the bridge.
            if (isPlatform && platformUrl != null && TextUtils.equals(Uri.parse(platformUrl).getHost(),
                    Uri.parse(ipConfig.isEmpty() ? ServerUrls.getLoginUrl() : ipConfig).getHost())) {
                Logger.info("platformUrl：" + platformUrl);
                webView.loadUrl(platformUrl);
            } else {
                if (ipConfig.isEmpty()) {
                    Logger.info("platformUrl：" + ServerUrls.getLoginUrl());
                    webView.loadUrl(ServerUrls.getLoginUrl());
                } else {
                    Logger.info("platformUrl：" + ipConfig);
                    webView.loadUrl(ipConfig);
                }
            }
        } else {
            showErrorPage();
        }
    }

    /**
     * 压缩图片并转为Base64字符串回传给JS
     */
    private void compressAndUpload(String photoFile, boolean isDeleteFile) {
        // Makes sure the images folder under the camera path exists, since Luban writes compressed
        // output there.
        File mFile = new File(Constants.cameraPath, "images");
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        // Luban measures ignoreBy in kilobytes, so 2 * 1024 means images at or under about 2048 KB
        // are passed through uncompressed. Compression runs asynchronously and reports through the
        // listener.
        Luban.with(LoadAppActivity.this)
                .load(photoFile)
                .ignoreBy(2 * 1024).
                setTargetDir(Constants.cameraPath + File.separator + "images").
                filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and GIFs (checked without regard to case) are excluded from
                        // compression and handed on unchanged.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // The loading dialog is provided by the base activity. Later steps pass
                        // loadingDialog on to AsyncTaskUtils and dismiss it directly on error.
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(File file) {
                        // A pending JS request whose param type is "1" turns on mirror rotation
                        // before the Base64 conversion. A missing paramObj or empty type leaves it
                        // unset.
                        if (WisdomApplication.jsToBean.getParamObj() != null && !InfoUtils.checkEmpty(WisdomApplication.jsToBean.getParamObj().getType()) && WisdomApplication.jsToBean.getParamObj().getType().equals("1")) {
                            AsyncTaskUtils.toMirrorRotation(true);
                        }
                        // Deletes the source photo only for camera captures. Gallery picks pass
                        // false so the user's original file is kept.
                        if (isDeleteFile) {
                            AsyncTaskUtils.isDeleteFile(true, new File(photoFile));
                        } else {
                            AsyncTaskUtils.isDeleteFile(false, null);
                        }
                        // Two chained async steps: first the file becomes Base64, then it is
                        // wrapped into the JS result string. Each failure reports code "1" with
                        // its message to the pending callback.
                        AsyncTaskUtils.fileToBase(false, loadingDialog, file, new AsyncTaskUtils.GetBase64String() {
                            @Override
                            public void getResult(boolean result, String message) {
                                if (result) {
                                    // The type is the text after the first dot of the file name.
                                    // For example, "IMG_1.jpg" gives "jpg", while "a.b.jpg" gives
                                    // "b.jpg".
                                    AsyncTaskUtils.toJsString(loadingDialog, new AndroidToJsListBean.DataBean(1, file.getName().substring(file.getName().indexOf(".") + 1), file.getName(), message), new AsyncTaskUtils.GetBase64String() {
                                        @Override
                                        public void getResult(boolean result, String message) {
                                            if (result) { // 清除缓存的压缩图片
                                                // Only output inside the images working folder is
                                                // deleted, so an uncompressed original outside it is
                                                // not removed here.
                                                if (file.getAbsolutePath().contains("images")) {
                                                    FileSaveTools.deleteDir(file);
                                                }
                                                JsToUtils.loadJSWithParam(webView, WisdomApplication.jsToBean.getCallback(), message);
                                            } else {
                                                String[] messages = {JsToUtils.androidToJs("1", message, "")};
                                                JsToUtils.loadJSWithParam(webView, WisdomApplication.jsToBean.getCallback(), messages);
                                            }
                                        }
                                    });
                                } else {
                                    String[] messages = {JsToUtils.androidToJs("1", message, "")};
                                    Log.i("hexy", messages[0]);
                                    JsToUtils.loadJSWithParam(webView, WisdomApplication.jsToBean.getCallback(), messages);
                                }
                            }

                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Compression failure closes the dialog itself, since no later step runs,
                        // and passes the exception message to the pending callback with code "1".
                        loadingDialog.dismiss();
                        String[] messages = {JsToUtils.androidToJs("1", e.getMessage(), "")};
                        Log.i("hexy", messages[0]);
                        JsToUtils.loadJSWithParam(webView, WisdomApplication.jsToBean.getCallback(), messages);
                    }
                }).launch();

    }

    // 拦截返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled. Every key, back included, returns false here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        return false;
    }

    // 返回按钮，重复点击两次在两秒内可退出
    public void handleBack() {
        // Page history takes priority: the exit logic runs only when the WebView cannot go back.
        if (webView != null && webView.canGoBack()) { // 退回网页的上一级
            webView.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            // Exits when the previous press was under 2000 ms ago. Example: a press at t=10000
            // shows the toast; a second at 11500 finishes, since 12000 > 11500; a second at 12500
            // only shows the toast again.
            if (lastBackTime + 2000 > System.currentTimeMillis()) {
                finish();
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
            lastBackTime = System.currentTimeMillis();
        }
    }

    /**
     * Skipped while the activity is finishing, and a no-op if the dialog was never created or is
     * already hidden.
     */
    public void dismissWaitProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                if (!isFinishing()) {
                    progressDialog.dismiss();
                    Logger.info("progressDialogDismiss...");
                }
            }
        }
    }

    //首次申请拍照权限前提示用途，授权后由savePermissionKey记下
    public void showPermisssToast() {
        // The hint shows only while no value is stored under permissionKey. Posting with
        // runOnUiThread keeps the toast on the main thread whichever thread calls this.
        if (InfoUtils.checkEmpty(WisdomSharedPreferencesTools.getValue(this, permissionKey))) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoadAppActivity.this, "拍照需要相机和存储权限，用于拍摄和上传照片", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void savePermissionKey() {
        // Storing any non-empty value stops showPermisssToast from showing the hint again.
        WisdomSharedPreferencesTools.saveKey(this, permissionKey, permissionKey);
    }

    public void dismissAlertDialogs() {
        // Both dialogs are closed on the main thread, and either may be null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                if (otherAlertDialog != null) {
                    otherAlertDialog.dismiss();
                }
            }
        });
    }

    private void killApp() {
        // Kills the current process at once, with no further lifecycle callbacks.
        int currentpid = android.os.Process.myPid();
        android.os.Process.killProcess(currentpid);
    }

    // 注销广播接收器
    private void unregisterReceivers() {
        // Each receiver is unregistered and its field nulled, so a second call skips it. Once an
        // unregister throws, the later ones in this sequence are not tried during this call.
        try {
            // 注销蓝牙接收器
            if (bleReceiver != null) {
                unregisterReceiver(bleReceiver);
                bleReceiver = null;
            }

            // 注销电子公章接收器
            if (zgjReceiver != null) {
                unregisterReceiver(zgjReceiver);
                zgjReceiver = null;
            }

            // 注销其它广播接收器
            if (otherReceiver != null) {
                unregisterReceiver(otherReceiver);
                otherReceiver = null;
            }


            // 注销扫描广播接收器
            if (scanReceiver != null) {
                AZTScanningInterface.unregisterScanReceiver(this, scanReceiver);
                scanReceiver = null;
            }

            // 注销网络广播接收器
            if (netReceiver != null) {
                unregisterReceiver(netReceiver);
                netReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            // 检查异常信息是否包含“Receiver not registered”
            if (e.getMessage().contains("Receiver not registered")) {
                // For a "Receiver not registered" error, the scan, seal and other references are
                // cleared and the exception is swallowed. Any other IllegalArgumentException is
                // rethrown.
                scanReceiver = null; // 确保引用被清空

                zgjReceiver = null;
                otherReceiver = null;
            } else {
                // 其他情况重新抛出异常
                throw e;
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Receivers are removed after super.onDestroy. Each one is guarded by its own field, which
        // stays null when onCreate returned early.
        super.onDestroy();
        unregisterReceivers();
        if (bluetoothDisconnectReceiver != null) {
            unregisterReceiver(bluetoothDisconnectReceiver);
            bluetoothDisconnectReceiver = null;
        }
        // jsBean is assigned right before jsMessageReceiver is registered, so a null jsBean means
        // the receiver was never registered.
        if (jsMessageReceiver!= null && jsBean != null) {
            unregisterReceiver(jsMessageReceiver);
        }

        if (webView != null) {
            // Clears the WebView's stored data when the activity is destroyed.
            DeviceUtils.clearWebData(webView);
        }
        if (apkInstallReceiver != null) {
            unregisterReceiver(apkInstallReceiver);
        }
        Logger.info("==============onDestroy==============");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the loading dialog that image compression may have opened, so it does not outlive
        // the visible screen.
        dismissLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("===========onNewIntent===============");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("================requestCode=================:" + requestCode);
        /** 所有文件访问权限申请的回调 */
        if (requestCode == RequestConfiger.REQUEST_CODE_PDF) {
            // Below Android R this always reports the error. On R and later, all-files access
            // decides the branch, and a non-empty "pdf" extra chooses gotoPDF over
            // gotoDocActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                if (data != null && !com.donkingliang.imageselector.utils.StringUtils.isEmptyString(data.getStringExtra("pdf"))) {
                    jsBean.gotoPDF();
                } else {
                    jsBean.gotoDocActivity();
                }
            } else {
                jsBean.sendCallback("1", "用户未授权相关权限", "");
            }
            return;
        }
        if (requestCode == RequestConfiger.Take_Photo_more_REQUEST_CODE) {
            // A missing result intent or an empty path both report that the camera was exited.
            String filePath = data != null ? data.getStringExtra("filePath") : null;
            Logger.info("====filePath:" + filePath);
            if (!com.donkingliang.imageselector.utils.StringUtils.isEmptyString(filePath)) {
                compressAndUpload(filePath, true);
            } else {
                String[] messages = {JsToUtils.androidToJs("1", getString(StringRes.lable_exit_camera), "")};
                JsToUtils.loadJSWithParam(webView, WisdomApplication.jsToBean.getCallback(), messages);
            }
        } else if (requestCode == 99) {
            // Replies go to the callback saved by onQrCode. A missing intent and a missing
            // SCAN_RESULT both send code "1" with the scan error text.
            if (data != null) {
                com.orhanobut.logger.Logger.d("get Scan Result = " + data.getStringExtra("SCAN_RESULT"));
                String scanResult = data.getStringExtra("SCAN_RESULT");
                if (scanResult != null) {
                    // 回传JS回调
                    String resultString = JsToUtils.androidToJsBean("0", "success", new AndroidToJsListBean.DataBean("", scanResult.trim(), ""));
                    // On success the trimmed scan text travels as the second DataBean field under
                    // code "0".
                    String[] callResults = {resultString};
                    JsToUtils.loadJSWithParam(webView, scanCallback, callResults);
                } else {
                    // 回传JS回调
                    String[] callResults = {JsToUtils.androidToJs("1", getString(StringRes.lab_scan_error), "")};
                    JsToUtils.loadJSWithParam(webView, scanCallback, callResults);
                }
            } else {
                // 回传JS回调
                String[] callResults = {JsToUtils.androidToJs("1", getString(StringRes.lab_scan_error), "")};
                JsToUtils.loadJSWithParam(webView, scanCallback, callResults);
            }
        } else if (requestCode == RequestConfiger.Take_photo_REQUEST_CODE || requestCode == RequestConfiger.Choose_photo_REQUEST_CODE) {
            Logger.info("================onActivityResult Take_photo_REQUEST_CODE=================");
            if (data != null) {
                // Only the first selected image is used. A missing list is only logged, and the
                // page gets no callback in that case.
                ArrayList<String> images = data.getStringArrayListExtra("select_result");
                if (images != null) {
                    boolean isCameraImage = data.getBooleanExtra("is_camera_image", false);
                    // Camera shots are deleted after upload; chosen photos are kept.
                    if (requestCode == RequestConfiger.Take_photo_REQUEST_CODE) {
                        compressAndUpload(images.get(0), true);
                    } else {
                        compressAndUpload(images.get(0), false);
                    }
                } else {
                    Logger.info("================images null=================");
                }

            } else {
                //回传JS回调
                String[] messages = {JsToUtils.androidToJs("1", getString(StringRes.lable_exit_camera), "")};
                try {
                    JsToUtils.loadJSWithParam(webView, WisdomApplication.jsToBean.getCallback(), messages);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == RequestConfiger.Take_Photo_Front_REQUEST_CODE) {
            // The front camera screen returns its file under "frontPhotoFile", which is compressed
            // and uploaded with the source deleted.
            if (data != null) {
                String reult = data.getStringExtra("frontPhotoFile");
                compressAndUpload(reult, true);
            } else {
                String[] messages = {JsToUtils.androidToJs("1", getString(StringRes.lable_exit_camera), "")};
                JsToUtils.loadJSWithParam(webView, WisdomApplication.jsToBean.getCallback(), messages);
            }
        } else if (requestCode == RequestConfiger.Choose_File_REQUEST_CODE) {
            // Cancelling the file picker reports an exit error at once and returns.
            if (data == null) {
                String[] messages = {JsToUtils.androidToJs("1", getString(StringRes.lable_exit_file), "")};
                JsToUtils.loadJSWithParam(webView, WisdomApplication.jsToBean.getCallback(), messages);
                return;
            }
            // The picker must return a FileInfo with a local path. When no JS request parameters
            // are pending, no callback is sent.
            FileInfo fileInfo = (FileInfo) data.getSerializableExtra("fileInfo");
            String fiePath = fileInfo.getFileLocalPath();
            File file = new File(fiePath);
            if (WisdomApplication.jsToBean.getParamObj() != null) {
                AsyncTaskUtils.fileToJsString(null, fiePath, file.getName(), JsToUtils.getFileType(file.getName()), WisdomApplication.jsToBean.getParamObj().getAnnex(), new AsyncTaskUtils.GetBase64String() {
                    @Override
                    public void getResult(boolean result, String message) {
                        if (result) {
                            JsToUtils.loadJSWithParam(webView, WisdomApplication.jsToBean.getCallback(), message);
                        } else {
                            String[] messages = {JsToUtils.androidToJs("1", message, "")};
                            JsToUtils.loadJSWithParam(webView, WisdomApplication.jsToBean.getCallback(), messages);
                        }
                    }
                });
            }
        } else if (requestCode == RequestConfiger.Take_Photo_more_REQUEST_CODE_BaiHe || requestCode == RequestConfiger.Take_Photo_more_REQUEST_CODE_HLSD) {
            // On success, isStopBack chooses "pauseCallBack" over "getStampPhotoCallback". Failure
            // always reports to the latter. The shared photoMore buffer is cleared in both cases.
            if (data != null) {
                boolean result = data.getBooleanExtra("result", false);
                boolean isStopBack = data.getBooleanExtra("isStopBack", false);
                if (result) {
                    if (isStopBack) {
                        String[] callResults = {JsToUtils.androidToJs("0", "success", "")};
                        JsToUtils.loadJSWithParam(webView, "pauseCallBack", callResults);
                    } else {
                        String[] callResults = {JsToUtils.androidToJs("0", "success", "")};
                        JsToUtils.loadJSWithParam(webView, "getStampPhotoCallback", callResults);
                    }
                    RequestConfiger.photoMore = "";
                } else {
                    String[] callResults = {JsToUtils.androidToJs("1", "照片获取异常", "")};
                    JsToUtils.loadJSWithParam(webView, "getStampPhotoCallback", callResults);
                    RequestConfiger.photoMore = "";
                }
            }

        } else if (requestCode == RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ_ADD) {
            // A false or missing result is reported as code "100" with the cancel text, not as the
            // usual error code "1".
            if (data != null) {
                String callData = data.getBooleanExtra("result", false) ? JsToUtils.androidToJs("0", "success", "")
                        : JsToUtils.androidToJs("100", getString(StringRes.lable_cancel_makeup), "");
                JsToUtils.loadJSWithParam(webView, "pickupPhotographyCallback", callData);
            }
        } else if (requestCode == RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ_platfrom) {
            if (data != null) {
                boolean result = data.getBooleanExtra("result", false);
                boolean isStopBack = data.getBooleanExtra("isStopBack", false);
                Logger.info("======getStampPlatformPhotoCallback=====:" + isStopBack);
                if (result) {
                    String[] callResults = {JsToUtils.androidToJs("0", "success", "")};
                    // Unlike the other stamp photo branches, a paused success (isStopBack) leaves
                    // RequestConfiger.photoMore in place. Only the completed or failed outcomes
                    // clear it.
                    if (isStopBack) {
                        JsToUtils.loadJSWithParam(webView, "pauseCallBack", callResults);
                    } else {
                        JsToUtils.loadJSWithParam(webView, "getStampPlatformPhotoCallback", callResults);
                        RequestConfiger.photoMore = "";
                    }
                } else {
                    String[] callResults = {JsToUtils.androidToJs("1", getString(StringRes.lable_photo_error), "")};
                    JsToUtils.loadJSWithParam(webView, "getStampPlatformPhotoCallback", callResults);
                    RequestConfiger.photoMore = "";
                }
            }
        } else if (requestCode == RequestConfiger.Take_Photo_more_REQUEST_CODE_2) {
            if (data != null) {
                boolean result = data.getBooleanExtra("result", false);
                if (result) {
                    // On success the accumulated RequestConfiger.photoMore value itself is the
                    // payload, and it is then reset to empty.
                    JsToUtils.loadJSWithParam(webView, WisdomApplication.jsToBean.getCallback(), RequestConfiger.photoMore);
                    RequestConfiger.photoMore = "";
                } else {
                    String[] callResults = {JsToUtils.androidToJs("1", getString(StringRes.lable_photo_error), "")};
                    JsToUtils.loadJSWithParam(webView, WisdomApplication.jsToBean.getCallback(), callResults);
                    RequestConfiger.photoMore = "";
                }
            } else {
                String[] messages = {JsToUtils.androidToJs("1", getString(StringRes.lable_exit_camera), "")};
                JsToUtils.loadJSWithParam(webView, WisdomApplication.jsToBean.getCallback(), messages);
            }
        } else if (requestCode == RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ) {
            // Same pattern as the BaiHe/HLSD branch, except the failure text comes from a string
            // resource.
            if (data != null) {
                boolean result = data.getBooleanExtra("result", false);
                boolean isStopBack = data.getBooleanExtra("isStopBack", false);

                if (result) {
                    if (isStopBack) {
                        String[] callResults = {JsToUtils.androidToJs("0", "success", "")};
                        JsToUtils.loadJSWithParam(webView, "pauseCallBack", callResults);
                    } else {
                        String[] callResults = {JsToUtils.androidToJs("0", "success", "")};
                        JsToUtils.loadJSWithParam(webView, "getStampPhotoCallback", callResults);
                    }
                    RequestConfiger.photoMore = "";
                } else {
                    String[] callResults = {JsToUtils.androidToJs("1", getString(StringRes.lable_photo_error), "")};
                    JsToUtils.loadJSWithParam(webView, "getStampPhotoCallback", callResults);
                    RequestConfiger.photoMore = "";
                }
            }
        } else if (requestCode == RequestConfiger.Lock_Setting_REQUEST_CODE) {
            if (data != null) {
                // 获取返回的手势密码数据
                boolean Flag = data.getBooleanExtra("Flag", false);
                String facilityId = DeviceIdUtils.getDeviceID(this);
                // Success needs both the Flag extra and a non-empty device id. The gesture
                // password and device id are then returned together to "setGestureCallBack".
                if (Flag && !InfoUtils.checkEmpty(facilityId)) {
                    String gesturePassword = data.getStringExtra("data");
                    AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                    dataBean.setGesturePassword(gesturePassword);
                    dataBean.setFacilityId(facilityId);
                    String[] callResults = {JsToUtils.androidToJs("0", "success", dataBean)};
                    JsToUtils.loadJSWithParam(webView, "setGestureCallBack", callResults);
                } else {
                    String[] callResults = {JsToUtils.androidToJs("1", getString(StringRes.lable_lockpattern_set_error), "")};
                    JsToUtils.loadJSWithParam(webView, "setGestureCallBack", callResults);
                }
            } else {
                String[] callResults = {JsToUtils.androidToJs("1", getString(StringRes.lable_lockpattern_exit), "")};
                JsToUtils.loadJSWithParam(webView, "setGestureCallBack", callResults);
            }
        }
    }

    // 蓝牙断开的广播
    class BluetoothDisconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The action check guards against any other action reaching this receiver; the
            // disconnect is reported with code "-1".
            if (action != null && action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                jsBean.sendCallbackMethods("-1", "error", "bluetooth disconnected", "disconnectedCallback");
            }
        }
    }


    // 接收msgReceiver消息并转发给网页
    class JsMessageReceiver extends BroadcastReceiver {
        /**
         * Logs three fields of one entry from BaseApplication.imageList before the list is sent
         * and cleared.
         */
        public static void logUsageInfo(Map obj) {
            com.orhanobut.logger.Logger.d("count = " + obj.get("usedCount"));
            com.orhanobut.logger.Logger.d("type = " + obj.get("enclosureType"));
            com.orhanobut.logger.Logger.d("enclosureTypeDesc = " + obj.get("enclosureTypeDesc"));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a "data" extra are ignored. The data must parse as a JSON object
            // with a string "type", or the parsing below throws.
            String jsonString = intent.getStringExtra("data");
            if (jsonString != null) {
                if (intent.getAction().equals("msgReceiver")) {
                    Gson gson = new Gson();
                    JsonElement jsonElement = gson.fromJson(jsonString, JsonElement.class);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    if (jsonObject.get("type").getAsString().equals("useSeal")) {
                        JsonElement isFinishPage = jsonObject.get("isFinishPage");
                        // An absent, JSON-null or false isFinishPage sends the accumulated
                        // BaseApplication.imageList, then clears it so entries are not sent twice.
                        // True sends the received message instead.
                        if (isFinishPage == null || isFinishPage.isJsonNull() || !isFinishPage.getAsBoolean()) {
                            // The JSON is placed directly inside single quotes in the script, so
                            // the serialized text becomes the string argument of
                            // handleUseSealMessage.
                            String jsonString2 = gson.toJson(BaseApplication.imageList);
                            BaseApplication.imageList.forEach(JsMessageReceiver::logUsageInfo);
                            webView.evaluateJavascript("javascript:handleUseSealMessage('" + jsonString2 + "')", null);
                            BaseApplication.imageList.clear();
                        } else {
                            String jsonString2 = gson.toJson(jsonObject);
                            webView.evaluateJavascript("javascript:handleUseSealMessage('" + jsonString2 + "')", null);
                        }
                    } else if (jsonObject.get("type").getAsString().equals("sealPickPlace")) {
                        // gson.toJson on the raw string yields a quoted and escaped JS string
                        // literal, so the handler receives the original JSON text as one string
                        // argument.
                        webView.evaluateJavascript("javascript:handleSealPickPlaceMessage(" + gson.toJson(jsonString) + ")", null);
                    } else if (jsonObject.get("type").getAsString().equals("openSealPickPlace")) {
                        webView.evaluateJavascript("javascript:handleOpenSealPickPlaceMessage(" + gson.toJson(jsonString) + ")", null);
                    } else {
                        // Any other type goes to the same handler as "sealPickPlace".
                        webView.evaluateJavascript("javascript:handleSealPickPlaceMessage(" + gson.toJson(jsonString) + ")", null);
                    }
                }
            }
        }
    }

    // 电子公章模块广播接收器
    public class ZGJBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras are checked in priority order: a non-empty LOGIN reports an error, a present
            // loginType goes to loginCallback, and only otherwise are the dialog and stamp extras
            // read.
            if (!StringUtils.isEmpty(intent.getStringExtra("LOGIN"))) {
                String callBackData = intent.getStringExtra("LOGIN");
                jsBean.sendCallback("1", "error", callBackData);
            } else if (intent.getStringExtra("loginType") != null) {
                jsBean.loginCallback(intent.getStringExtra("data"), intent.getStringExtra("type"));
            } else {
                // A non-empty "dialog" extra only controls the waiting dialog ("1" hides it, any
                // other value shows it) and ends handling here.
                String dialog = intent.getStringExtra("dialog");
                if (!com.donkingliang.imageselector.utils.StringUtils.isEmptyString(dialog)) {
                    if (dialog.equals("1")) {
                        dismissWaitProgress();
                    } else {
                        showWaitProgress();
                    }
                    return;
                }
                // A missing ZGJ_flag_type defaults to 0, so such intents are treated as stamp
                // results.
                int ZGJ_flag_type = intent.getIntExtra("ZGJ_flag_type", 0);
                boolean ZGJ_flag = intent.getBooleanExtra("ZGJ_flag", false);
                // Types 0 and 2 report both outcomes to "stampCallback". Types 1, 11, 3, 4 and 5
                // call the page only when ZGJ_flag is true, and failures for them are dropped.
                if (ZGJ_flag_type == 0 || ZGJ_flag_type == 2) { // 2：平台盖章界面的盖章结果
                    String ZGJ_flag_mesaage = intent.getStringExtra("ZGJ_flag_mesaage");
                    String callData = buildStampResult(ZGJ_flag, ZGJ_flag_mesaage);
                    Logger.info("====盖章:" + callData);
                    String[] callResults = {callData};
                    JsToUtils.loadJSWithParam(webView, "stampCallback", callResults);
                } else if (ZGJ_flag_type == 1) {
                    if (ZGJ_flag) {
                        String[] callResults = {JsToUtils.androidToJs("0", "success", intent.getStringExtra("ZGJ_Data"))};
                        JsToUtils.loadJSWithParam(webView, "stampBeforeCallback", callResults);
                    }
                } else if (ZGJ_flag_type == 11) {//用印次数回调
                    if (ZGJ_flag) {
                        // Missing counts default to 0. The DataBean is tagged with type "2" and
                        // carries the total and batch usage counts.
                        int allUsedTimes = intent.getIntExtra("allUsedTimes", 0);
                        int batchTime = intent.getIntExtra("batchTime", 0);
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        dataBean.setType("2");
                        dataBean.setAllUsedTimes(allUsedTimes);
                        dataBean.setBatchUsedTimes(batchTime);
                        String[] callResults = {JsToUtils.androidToJs("0", "success", dataBean)};
                        JsToUtils.loadJSWithParam(webView, "longRangeCallback", callResults);
                    }
                } else if (ZGJ_flag_type == 3) {
                    // Types 3, 4 and 5 differ only in the callback name. All three send the shared
                    // RequestConfiger.photoOneMore payload.
                    if (ZGJ_flag) {
                        loadJsCallback("photoCallBack");
                    }
                } else if (ZGJ_flag_type == 4) {
                    if (ZGJ_flag) {
                        loadJsCallback("mobilePhotoCallBack");
                    }
                } else if (ZGJ_flag_type == 5) {
                    if (ZGJ_flag) {
                        Logger.info("====手机，印控台已上传后台后传照片数据:" + RequestConfiger.photoOneMore);
                        loadJsCallback("thumbnailCallBack");
                    }
                }
            }
        }
    }

    // 其它回调广播接收器
    public class OtherBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing other_flag_type defaults to 0, the gesture check. Type -1 is received and
            // ignored, and unlisted values also do nothing.
            int other_flag_type = intent.getIntExtra("other_flag_type", 0);
            boolean other_flag = intent.getBooleanExtra("other_flag", false);
            if (other_flag_type == 0) { // 手势密码校验
                String data;
                // On success the message extra is passed through as it is, so the sender must
                // already have formatted it as the JS result string.
                if (other_flag) {
                    data = intent.getStringExtra("other_flag_message");
                } else {
                    data = JsToUtils.androidToJs("1", getString(StringRes.lab_gesture_pwd_check_error), "");
                }
                JsToUtils.loadJSWithParam(webView, "checkGesturePasswordCallBack", data);
            } else if (other_flag_type == 1) {
                String[] resultString = {JsToUtils.androidToJs("0", "", "")};
                JsToUtils.loadJSWithParam(webView, "userNameLoginCallBack", resultString);
            } else if (other_flag_type == -1) {
            } else if (other_flag_type == 2) {
                String[] callResults = {intent.getStringExtra("other_message")};
                JsToUtils.loadJSWithParam(webView, "NoticeCallBack", callResults);

            } else if (other_flag_type == 66) {
                // Sends the application label to the pending JS callback, then clears it so a
                // later type-66 broadcast gets no stale value.
                String[] callResults = {WisdomApplication.getInstance().appLabel};
                JsToUtils.loadJSWithParam(webView, WisdomApplication.jsToBean.getCallback(), callResults);
                WisdomApplication.getInstance().appLabel = null;
            }

        }
    }

    /**
     * 接收蓝牙通信时发过来的广播
     */
    public class BLEBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // flag_type defaults to 0, so a broadcast without it triggers a BLE connection.
                // Values outside 0 to 3 are ignored.
                if (intent.getAction().equals(RequestConfiger.BLE_BroadcastReceiver)) {
                    int flag_type = intent.getIntExtra("flag_type", 0);
                    if (flag_type == 0) {
                        jsBean.connectBLE();
                    } else if (flag_type == 1) {
                        jsBean.sendCallbackMethods("0", getString(StringRes.lable_lock_success), "", "lockSealCallback");
                    } else if (flag_type == 2) {
                        jsBean.EbatvalCallback(intent.getStringExtra("data"));
                    }else if (flag_type==3){
                        //解绑设备
                        jsBean.uninDeivice();
                    }
                }
            }
        }
    }

}
