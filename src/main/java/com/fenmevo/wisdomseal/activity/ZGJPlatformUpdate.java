/*
 * Shows the installed version and asks a server whether a newer one exists, then switches the UI
 * between an "up to date" button and a download button. onCreate inflates the layout and calls
 * initView to find the views. initData sets the version text, wires the clicks, starts checkUpdate
 * and builds the waiting dialog. The update callback parses the reply into updateBean, and onClick
 * later reads that field to decide whether to start a download. Until a successful reply is
 * parsed, updateBean stays null and both buttons answer that the app is already current.
 */
package com.fenmevo.wisdomseal.activity;

import app.IdRes;
import app.LayoutRes;
import app.StyleRes;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.wisdomseal.bean.UpdateBean;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.VersionTool;
import com.fenmevo.wisdomseal.utils.update.UpdateUtil;
import com.fenmevo.wisdomseal.utils.update.UpdaterHelper;
import com.fenmevo.wisdomseal.view.waitingdialog.ContextActivityUtils;
import com.ble.utils.ToastUtil;

import callback.FileCallback;

public class ZGJPlatformUpdate extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton, updateButton,downloadButton;
    private TextView versionText,newVersionText;
    private LinearLayout updateInfoLayout;
    private Dialog waitingDialog;
    /**
     * Stays null until a successful check reply is parsed; onClick treats null as no update
     * available.
     */
    private UpdateBean updateBean = null;

    private void initView() {

        versionText= findViewById(IdRes.tv_about_version);
        updateButton= findViewById(IdRes.btn_about_update);
        downloadButton= findViewById(IdRes.btn_about_download);
        newVersionText= findViewById(IdRes.tv_about_version_update);
        updateInfoLayout= findViewById(IdRes.lin_update_info);
        backButton = findViewById(IdRes.img_platform_setting_back);
    }

    private void initData() {

        versionText.setText(VersionTool.getVersionName());
        updateButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        checkUpdate();
        waitingDialog = new Dialog(this, StyleRes.loading_dialog);
        ContextActivityUtils.initDialog(this,waitingDialog);
    }

    private void checkUpdate() {

        // The endpoint comes from the "updateUrl" key in the "WisdomSeal_message" preferences and
        // falls back to the built-in address when the key is absent.
        AsyncTaskUtils.getUpdateMessage(getSharedPreferences("WisdomSeal_message", MODE_PRIVATE).getString("updateUrl", "https://log.vendor.example/checkAuthAndCheckUpgrade"), UpdateUtil.getUpdateInfo(ZGJPlatformUpdate.this), new FileCallback() {
            @Override
            public void getResult(boolean result, String resultjson) {
                // A failed request leaves the views and updateBean as they were.
                if (result) {
                    updateBean = UpdateUtil.parsingUpdateData(resultjson);
                    if (updateBean.code.equals("0")) {//code:0 成功

                        if (updateBean.version.equals("1")) {//有更新

                            updateInfoLayout.setVisibility(View.VISIBLE);
                            updateButton.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.VISIBLE);
                            // Enabled again on each check that finds an update, because a download
                            // click disables it.
                            downloadButton.setClickable(true);
                            newVersionText.setText(updateBean.newVersion);
                        } else {//无需更新

                            updateInfoLayout.setVisibility(View.GONE);
                            updateButton.setVisibility(View.VISIBLE);
                            downloadButton.setVisibility(View.GONE);
                        }
                    } else {
                        // Any code other than "0" shows the server message, which
                        // parsingUpdateData has already decoded.
                        ToastUtil.show(ZGJPlatformUpdate.this, updateBean.msg);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == IdRes.btn_about_download) {
            // Null means no check has succeeded yet, so the tap gets the same answer as having no
            // update.
            if (updateBean == null){
                ToastUtil.show(ZGJPlatformUpdate.this, "当前已是最新版");
                return;
            }
            if (updateBean.version.equals("1")) {
                ToastUtil.show(ZGJPlatformUpdate.this, "正在下载最新版本");
                // Disabling the button keeps repeated taps from starting more downloads; within
                // this class only a later check that finds an update enables it again.
                downloadButton.setClickable(false);
                UpdaterHelper.upDownFile(this, updateBean.getVersionUrl1());// 可以下载一个升级包
            } else {
                ToastUtil.show(ZGJPlatformUpdate.this, "当前已是最新版");
            }
        } else if (id == IdRes.btn_about_update) {
                // The check shows this button when it finds no update; a tap only repeats that
                // message.
                ToastUtil.show(ZGJPlatformUpdate.this, "当前已是最新版");
        } else if (id == IdRes.img_platform_setting_back) {
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_platform_update);
        initView();
        initData();
    }
}
