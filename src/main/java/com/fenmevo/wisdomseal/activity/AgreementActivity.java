/*
 * Shows one of two remote web pages in a WebView, chosen by the "url" intent extra, and sets a
 * matching title. onCreate inflates the layout and finds the WebView and title view. initWebView
 * then configures zoom and layout settings, installs a client that keeps every link inside this
 * WebView and cancels on SSL errors, and loads the page. onBack closes the screen.
 */
package com.fenmevo.wisdomseal.activity;

import app.IdRes;
import app.LayoutRes;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import logging.Logger;

public class AgreementActivity extends BaseActivity {
    private WebView webView;
    private TextView titleView;

    private void initWebView() {
        webView.setWebViewClient(new AgreementWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(2);
        String url = "https://app.vendor.example/app/#/pages/mine/agreement";
        // Only the exact value "privacy" selects the privacy page and its title; any other value
        // keeps the agreement URL set above.
        if (getIntent().getStringExtra("url").equals("privacy")) {
            titleView.setText("隐私政策");
            url = "https://app.vendor.example/app/#/pages/mine/privacy";
        } else {
            titleView.setText("用户协议");
        }
        webView.loadUrl(url);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_agreement_wb);
        webView = findViewById(IdRes.yqt_webview);
        titleView = findViewById(IdRes.app_title);
        // This must run after both findViewById calls, since it writes to titleView and configures
        // webView.
        initWebView();
    }

    private class AgreementWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the page load fail on any certificate error instead of going on.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("shouldOverrideUrlLoading:" + url);
            // Loading the URL into the same view and returning true keeps navigation inside this
            // WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
