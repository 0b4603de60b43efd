/*
 * Singleton holding no state; the debugging switch is static and applies to every WebView in the
 * process.
 */
package com.fenmevo.wisdomseal.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

/**
 * WebView的补充设置
 */
public class WebViewConfigurator {
    /**
     * Created eagerly when the class loads.
     */
    private static final WebViewConfigurator instance = new WebViewConfigurator();

    public static WebViewConfigurator getInstance() {
        return instance;
    }

    public void configure(WebView webView, Context context) {
        // 调试包允许用chrome://inspect调试网页
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
