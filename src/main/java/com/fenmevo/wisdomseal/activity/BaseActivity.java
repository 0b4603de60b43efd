/*
 * Shared base screen for the seal-use flow: onCreate locks portrait, prepares a waiting dialog and
 * copies the request parameters held in WisdomApplication.jsToBean into public fields that the
 * other methods read. A photo travels from saveAndCompressImage through saving, rewriting, Luban
 * compression, base64 and JSON to uploadFileToServer, and the server's answer reaches the page
 * through sendBroadcastToJs. A video travels from startVideoCountdown through compressVideo and
 * uploadVideo to sendVideoResult, which also ends in sendBroadcastToJs. A seal picker pages
 * through the server's seal list with a ViewPager and a radio group kept in step, and verifies the
 * chosen seal before telling the caller. One countDownTimer field is shared by both timer methods,
 * and resources are pinned to a font scale of 1.
 */
package com.fenmevo.wisdomseal.activity;

import app.AppFlavor;
import app.DeviceUtils;
import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.StyleRes;
import callback.FileCallback;
import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import logging.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenmevo.wisdomseal.app.WisConfg;
import com.fenmevo.wisdomseal.app.BaseAPI;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.bean.ResultBean;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.camera.BitmapSaver;
import com.fenmevo.wisdomseal.camera.CameraVideoPreviewlands;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.DialogUtil;
import com.fenmevo.wisdomseal.utils.EaseThreadManager;
import com.fenmevo.wisdomseal.utils.FileSaveTools;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.GlideUtils;
import com.fenmevo.wisdomseal.utils.GsonHelper;
import com.fenmevo.wisdomseal.utils.JsToUtils;
import com.fenmevo.wisdomseal.utils.OkhttpUtils;
import com.fenmevo.wisdomseal.utils.RemoteConfirmUtils;
import com.fenmevo.wisdomseal.utils.TimeUtils;
import com.fenmevo.wisdomseal.utils.WisdomSharedPreferencesTools;
import com.fenmevo.wisdomseal.view.waitingdialog.ContextActivityUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.ble.utils.ToastUtil;
import com.huawei.hms.framework.common.StringUtils;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Subclasses must call super.onCreate before reading the public parameter fields, since
 * loadSealParams fills them there.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Built in showWaitingDialog only while loading is false, then handed to the AsyncTaskUtils,
     * OkhttpUtils and RemoteConfirmUtils calls that run during requests.
     */
    public Dialog loadingDialog;
    /** 印章数量 */
    public int sealCount = 1;
    
    /**
     * Shared by startCountDownTimer and startVideoCountdown. Once created it is reused, so the
     * duration and callbacks given at creation stay in force until onDestroy clears it.
     */
    private CountDownTimer countDownTimer;
    public boolean uploadFinished = false;
    public int maxUploadCount = 3;
    /**
     * Compared against maxUploadCount in isUploadLimitReached and reset to 0 in onDestroy.
     */
    public int uploadedCount = 0;
    /**
     * Chooses what showWaitingDialog prepares: the ProgressDialog when true, the plain
     * loadingDialog when false.
     */
    private boolean loading = false;
    private AlertDialog sealDialog;
    /**
     * Index of the seal page in the picker, reset to 0 each time showSealPicker opens.
     */
    private int currentPosition = 0;
    /**
     * Pre-built page views, one per seal, that SealPagerAdapter serves. showSealPicker clears and
     * refills the list on each open.
     */
    private List<View> pagerViews = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Copied into every DataBean sent to the page, for photos and videos alike.
     */
    public boolean fileNameType = true;

    /**
     * Saves the raw bytes to a file, decodes it, passes it through BitmapSaver.rotateBitmap and
     * writes it back to the same path, then compresses it with Luban. The compressed file becomes
     * base64, is wrapped with the seal and apply codes into a one-item list, is turned into JSON
     * and is uploaded. WisdomApplication.jsToBean is read once at the start, so the replenish code
     * comes from the value present at call time.
     */
    public synchronized void saveAndCompressImage(byte[] bytes) {
        JsToBean jsToBean = WisdomApplication.jsToBean;
        AsyncTaskUtils.getSaveFile(null, bytes, new FileCallback() {
            @Override
            public void getResult(boolean success, String path) {
                if (success) {
                    Bitmap signedBitmap = BitmapFactory.decodeFile(path);
                    signedBitmap = BitmapSaver.rotateBitmap(0, signedBitmap);
                    BitmapSaver.saveBitmap(signedBitmap, path);
                    // With Luban, ignoreBy(2048) leaves files under 2048 KB uncompressed. Output
                    // goes to an images folder under Constants.cameraPath.
                    Luban.with(BaseActivity.this).load(path)
                            .ignoreBy(2048)
                            .setTargetDir(Constants.cameraPath + File.separator + "images")
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String s) {
                                    // Paths are lower-cased before the check, so "a.GIF" is
                                    // skipped just like "a.gif". Empty paths are skipped too.
                                    return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                                }
                            }).setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                                    AsyncTaskUtils.fileToBase(null, file, new AsyncTaskUtils.GetBase64String() {
                                        @Override
                                        public void getResult(boolean success, String base64OfBytes) {
                                            if (success) {
                                                List<AndroidToJsListBean.DataBean> dataDtos = new ArrayList<>();
                                                // The suffix is everything after the first dot:
                                                // "123.jpg" gives "jpg" and "a.b.jpg" gives "b.jpg".
                                                // A name with no dot gives the whole name, because
                                                // indexOf returns -1 and the substring starts at 0.
                                                AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean(fileNameType,
                                                        file.getName().substring
                                                                (file.getName().indexOf(".") + 1),
                                                        file.getName()
                                                        , base64OfBytes);

                                                dataBean.setApplyCode(applyCode);
                                                dataBean.setReplenishState(replenishState);
                                                // The replenish code is set only when the whole
                                                // chain is present; otherwise the bean keeps its
                                                // default.
                                                if (jsToBean != null && jsToBean.getParamObj() != null && jsToBean.getParamObj().getReplenishCode() != null) {
                                                    dataBean.setReplenishCode(jsToBean.getParamObj().getReplenishCode());
                                                }
                                                dataBean.setSealCode(sealCode);
                                                dataBean.setSealName(sealName);
                                                dataDtos.add(dataBean);
                                                // Turns the one-item list into the JSON body that
                                                // uploadFileToServer posts. Nothing is uploaded if
                                                // conversion fails.
                                                AsyncTaskUtils.beanToJSON(loadingDialog, dataDtos, new AsyncTaskUtils.GetBase64String() {
                                                    @Override
                                                    public void getResult(boolean success, String json) {
                                                        if (success) {
                                                            //压缩后的图片上传
                                                            uploadFileToServer(json);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A compression failure only shows a toast, so no upload
                                    // happens and the page is not told.
                                    ToastUtil.show(getApplication(), StringRes.lab_photo_exception);
                                }
                            }).launch();

                }
            }
        });
    }

    /**
     * A separate field from WisdomApplication.jsToBean, which is the object the rest of this class
     * reads.
     */
    public JsToBean jsToBean;

    /**
     * When loading is false it creates a new loadingDialog each time and hands it to
     * ContextActivityUtils.initDialog. When loading is true it only ensures the ProgressDialog
     * exists.
     */
    private void showWaitingDialog() {
        if (loading) {
            initProgressDialog();
        }else {
            loadingDialog = new Dialog(this, StyleRes.loading_dialog);
            ContextActivityUtils.initDialog(this, loadingDialog);
        }
    }

    /**
     * The dialog is prepared before the null check, so it exists even when no parameters arrived.
     * On early return the string fields stay null and sealCount keeps its default of 1.
     */
    private void loadSealParams() {
        showWaitingDialog();
        if (null == WisdomApplication.jsToBean || WisdomApplication.jsToBean.getParamObj() == null) {
            return;
        }
        // getDeviceCode ignores its argument, so the value always comes from WisConfg for this
        // context.
        deviceCode = getDeviceCode(WisdomApplication.jsToBean);
        replenishState = WisdomApplication.jsToBean.getParamObj().getReplenishState();
        url = WisdomApplication.jsToBean.getParamObj().getUrl();
        sealId = WisdomApplication.jsToBean.getParamObj().getSealId();
        sealCode = WisdomApplication.jsToBean.getParamObj().getSealCode();
        sealName = WisdomApplication.jsToBean.getParamObj().getSealName();
        applyCode = WisdomApplication.jsToBean.getParamObj().getApplyCode();
        token = WisdomApplication.jsToBean.getParamObj().getToken();
        sealCount = WisdomApplication.jsToBean.getParamObj().getSealCount();
        useSealType = WisdomApplication.jsToBean.getParamObj().getUseSealType();
        oneSeal = WisdomApplication.jsToBean.getParamObj().isOneSeal();
        uploadUrl = WisdomApplication.jsToBean.getParamObj().getUploadUrl();
        uploadVideoUrl = WisdomApplication.jsToBean.getParamObj().getUploadVideo();
        Logger.debug("sealName:" + sealName + " sealId:" + sealId + " sealCount:" + sealCount);
    }


    public String url;

    /**
     * 设备编号：子设备的唯一标识
     */
    public String deviceCode;

    /**
     * 用印类型
     */
    public String useSealType;
    public String sealId;
    public String sealCode;
    public String sealName;
    public String applyCode;
    public String token;
    public String replenishState;
    public boolean oneSeal;
    public boolean sealFlag;
    public int signingType;
    public String uploadUrl, uploadVideoUrl;

    /**
     * 返回当前页面对象的引用
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * 设备编号：子设备的唯一标识
     */
    public String getDeviceCode(JsToBean jsToBean) {
        return WisConfg.getDeviceCode(this);
    }

    /**
     * Builds the form fields sent with a video upload. Flavor type 0 sends applyCode and any other
     * type sends sealCode; replenishState is sent in every case.
     */
    public Map buildParamMap() {
        Map mapParam = new HashMap();
        if (AppFlavor.type == 0) {
            mapParam.put("applyCode", applyCode);
        } else {
            mapParam.put("sealCode", sealCode);
        }
        mapParam.put("replenishState", replenishState);
        return mapParam;
    }

    /**
     * 弹出印章列表 供调用
     */
    public void loadSealList(SealSelectListener sealSelectListener) {
        RemoteConfirmUtils.getSealList(this, token, applyCode, loadingDialog,
                new RemoteConfirmUtils.SealResult() {
                    @Override
                    public void onFail(String error) {
                        ToastUtil.show(getApplication(), error);
                    }

                    @Override
                    public void onSuccess(SealBean result) {
                        if (result.getCode().equals("0")) {
                            if ((result.getData() == null) || (result.getData().size() < 1)) {
                                ToastUtil.show(getApplication(), result.getMsg());
                            } else {
                                showSealPicker(result, sealSelectListener);
                            }
                        } else {
                            ToastUtil.show(getApplication(), result.getMsg());
                        }
                    }
                });
    }

    /**
     * Returns the application's needLockCheck flag.
     */
    public boolean isDebugMode() {
        return WisdomApplication.getInstance().needLockCheck;
    }

    /**
     * Returns true when a parameter is bad, so callers stop on true. Checks run in order and the
     * first failure shows a toast and returns: the video URL must pass both Patterns.WEB_URL and
     * URLUtil.isValidUrl, then applyCode and token must be non-empty.
     */
    public boolean checkUploadParams() {
        if (!Patterns.WEB_URL.matcher(uploadVideoUrl).matches() || !URLUtil.isValidUrl(uploadVideoUrl)) {
            ToastUtil.show(this, "uploadVideoUrl返回不合法：" + uploadVideoUrl);
            return true;
        } else if (com.donkingliang.imageselector.utils.StringUtils.isEmptyString(applyCode)) {
            ToastUtil.show(this, "applyCode返回有误，上传失败：" + applyCode);
            return true;
        } else if (com.donkingliang.imageselector.utils.StringUtils.isEmptyString(token)) {
            ToastUtil.show(this, "token返回有误，上传失败：" + token);
            return true;
        }
        return false;
    }

    /**
     * With the default maxUploadCount of 3, an uploadedCount of 3 or more gives true.
     */
    public boolean isUploadLimitReached() {
        return uploadedCount >= maxUploadCount;
    }

    public boolean hasMultipleSeals() {
        return sealCount > 1;
    }

    public boolean hasSealId() {
        return !com.donkingliang.imageselector.utils.StringUtils.isEmptyString(sealId);
    }

    /**
     * Posts the JSON body to uploadUrl with the token and no dialog. On code "0" the "data" field
     * is read as the stored file path and becomes the image URL.
     */
    private synchronized void uploadFileToServer(String base64String) {
        OkhttpUtils.toHttpSend(this, uploadUrl, base64String, token, null, new OkhttpUtils.GetResponse() {
            @Override
            public void onFailure(String error) {
                ToastUtil.show(getApplication(), error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Only code "0" produces a result for the page. Other codes are dropped
                    // silently, and parse errors are only printed.
                    if (resultCode.equals("0")) {
                        //1.1 上传后返回
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        String imgPath = jsonObject.getString("data");
                        dataBean.setImgUrl(imgPath);
                        // The suffix is taken from the server path, not from the local file, so it
                        // reflects what the server stored.
                        String suffixName = FileUtil.getFileSuffixFromFileName(imgPath);
                        dataBean.setSuffixName(suffixName);
                        dataBean.setSealCode(sealCode);
                        dataBean.setSealName(sealName);
                        dataBean.setFileNameType(fileNameType);
                        sendBroadcastToJs(dataBean);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void sendBroadcastToJs(AndroidToJsListBean.DataBean dataBean) {
        // The result is stored in RequestConfiger before the broadcast is sent, so the receiver can read
        // it when the intent arrives. Type 5 marks it as an upload result.
        RequestConfiger.photoOneMore = JsToUtils.androidToJs("0", "", dataBean);
        // A receiver must listen for this action and check the flag extras to pick up
        // RequestConfiger.photoOneMore.
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent.putExtra("ZGJ_flag", true);
        intent.putExtra("ZGJ_flag_type", 5);
        this.sendBroadcast(intent);
    }

    /**
     * Runs the task on EaseThreadManager's IO thread and returns at once.
     */
    public void runOnIoThread(Runnable runnable) {
        EaseThreadManager.getInstance().runOnIOThread(runnable);
    }

    /**
     * Posts to the UI thread, so it can be called from network callbacks on other threads.
     */
    public void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showDialog(loadingDialog);
            }
        });
    }

    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(loadingDialog);
            }
        });
    }

    /**
     * Posts to the UI thread and dismisses only a dialog that exists and is showing, so repeated
     * calls do nothing.
     */
    public void dismissWaitingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Null-safe helper; it does not check whether the dialog is showing.
     */
    public void dismissAlertDialog(AlertDialog mUserReplanDialog) {
        if (mUserReplanDialog != null) {
            mUserReplanDialog.dismiss();
        }
    }

    public AlertDialog pendingDialog;

    /**
     * 选择印章
     */
    public void showSealPicker(SealBean selectResult, SealSelectListener sealSelectListener) {
        Logger.debug("sealId:" + sealId);
        List<SealBean.SealData> mData = selectResult.getData();
        if (sealDialog != null)
            sealDialog.dismiss();
        this.currentPosition = 0;
        pagerViews.clear();

        //设置对话框
        sealDialog = new AlertDialog.Builder(this,
                StyleRes.dialog).create();
        sealDialog.setCancelable(false);
        sealDialog.show();
        // Content is set after show() because AlertDialog installs its own layout when it is first
        // shown, which would replace an earlier setContentView.
        sealDialog.getWindow().setContentView(LayoutRes.dialog_layout);
        ViewPager mViewPager = sealDialog.getWindow().findViewById
                (IdRes.viewPager);
        RadioGroup mRadioGroup = sealDialog.getWindow().findViewById
                (IdRes.mRadioGroup);
        // Stored base URL used to build each seal image URL.
        String baseUrl = WisdomSharedPreferencesTools.getStorage(this, "baseUrl");
        //设置按钮
        final Button btn = (Button) sealDialog.getWindow().findViewById(IdRes.btn_submit);
        final TextView tv = (TextView) sealDialog.getWindow().findViewById(IdRes.mTextView);
        //设置PagerAdapter
        for (int i = 0; i <= mData.size() - 1; i++) {
            final SealBean.SealData s = mData.get(i);

            View seal_view = LayoutInflater.from(this).inflate(LayoutRes.item_seal,
                    null);
            TextView tv_total = (TextView) seal_view.findViewById
                    (IdRes.tv_plat_remain_number);
            TextView tv_time = (TextView) seal_view.findViewById
                    (IdRes.tv_yi_remain_number);
            ImageView iv_image = (ImageView) seal_view.findViewById
                    (IdRes.iv_image);
            TextView iv_text = (TextView) seal_view.findViewById
                    (IdRes.tv_name);
            View radio = LayoutInflater.from(this).inflate(LayoutRes.radio,
                    null);
            RadioButton rb = (RadioButton) radio;
            mRadioGroup.addView(rb);
            iv_text.setText(s.getSealName());
            // If several seals share the id, the last match sets currentPosition. The check
            // listener is attached only after this loop, so preselecting here does not fire it.
            if (StringUtils.strEquals(s.getSealId(), sealId)) {
                currentPosition = i;
                rb.setChecked(true);
            }

            tv_total.setText("" + s.getSurplusTimes());
            tv_time.setText("" + s.getUsedTimes());
            //设置印章图片地址
            final String imageUrl = baseUrl + "/user/api/console/base/downloadFile" +
                    "?filePath=" + s.getImgPath();
            Logger.debug("imageUrl:" + imageUrl);
            // Loads the image with the token so the download request can be authorised.
            GlideUtils.loadImage(this, imageUrl, token, iv_image);
            pagerViews.add(seal_view);
        }
        // loadSealList only opens the picker with at least one seal, so this index has an element.
        // When no seal matched, page 0 decides which of button and text shows.
        if (StringUtils.strEquals(selectResult.getData().get(currentPosition).getSealId(), sealId)) {
            btn.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
        }
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the checked button's view id into a page index, assuming the ids count up
                // from 1 in insertion order. For three seals, ids 1, 2 and 3 give pages 0, 1 and
                // 2, and an id of 4 would wrap to 0. Unlike onPageSelected, currentPosition
                // changes here only when the page is the current seal.
                int posi = (checkedId - 1) % pagerViews.size();
                mViewPager.setCurrentItem(posi);
                SealBean.SealData data = selectResult.getData().get(posi);
                Logger.debug("posi:" + posi + "data.getSealId()：" + data.getSealId());
                if (StringUtils.strEquals(data.getSealId(), sealId)) {
                    currentPosition = posi;
                    btn.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.GONE);
                }

            }
        });
        // The adapter serves the views in pagerViews, so it must be set after the loop has filled
        // them.
        final PagerAdapter mPagerAdapter = new SealPagerAdapter();
        sealDialog.getWindow().findViewById(IdRes.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sealDialog.dismiss();
            }
        });

        mViewPager.setAdapter(mPagerAdapter);
        //设置点击事件
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("getCurrentItem:" + mViewPager.getCurrentItem());
                sealDialog.dismiss();
                // Uses the pager's current item rather than currentPosition, because the radio
                // listener does not always update the field.
                verifySeal(sealSelectListener, mData.get(mViewPager.getCurrentItem()));
            }
        });
        //设置ViewPager的滚动事件
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                Logger.debug(">>onPageSelected:" + currentPosition);
                // Checking the radio fires onCheckedChanged, which sets the same page again, so
                // the pager and the radio group settle on one index.
                if (mRadioGroup.getChildAt(position) != null)
                    ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int
                                               positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The page count is captured once for the arrow handlers; the pages do not change while
        // the dialog is open.
        int totalcount = pagerViews.size();
        Logger.verbose(">>mposition:" + currentPosition);
        mViewPager.setCurrentItem(currentPosition);
        //设置按钮
        sealDialog.getWindow().findViewById(IdRes.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 0 the index becomes -1 and nothing moves, so the left arrow does not
                // wrap. The pager never reports an item equal to the count, so the reset to 0 only
                // matters on the right arrow.
                int index = mViewPager.getCurrentItem() - 1;
                if (index == totalcount)
                    index = 0;
                if (index > -1)
                    mViewPager.setCurrentItem(index, true);
            }
        });
        sealDialog.getWindow().findViewById(IdRes.iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps from the last page to the first: with 3 pages, item 2 gives 3, which
                // equals totalcount and becomes 0.
                int index = mViewPager.getCurrentItem() + 1;
                if (index == totalcount)
                    index = 0;

                mViewPager.setCurrentItem(index, true);
            }
        });
    }

    /**
     * Called only after verifySeal gets code "0" from the server for the chosen seal.
     */
    public interface SealSelectListener {
        void onItemSelected(SealBean.SealData sealData);
    }

    /**
     * 印章选择
     */
    private void verifySeal(SealSelectListener sealSelectListener, SealBean.SealData sealData) {
        if (sealData == null) {
            ToastUtil.show(getApplication(), "Data null");
            return;
        }
        String baseUrl = WisdomSharedPreferencesTools.getStorage(this, "baseUrl");
        String urlrequest = baseUrl + BaseAPI.getInternetPermission();
        JSONObject mRequestJson = new JSONObject();
        try {
            mRequestJson.put("sealId", sealData.getSealId());
            mRequestJson.put("type", "2");
            mRequestJson.put("applyCode", sealData.getApplyCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.toHttpSend(this, urlrequest, mRequestJson.toString(), token, loadingDialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onFailure(String error) {
                ToastUtil.show(getApplication(), error);
            }

            @Override
            public void onResponse(String result) {
                Logger.e(result);
                ResultBean mSealResultBean = GsonHelper.getInstance().json2Bean(result, ResultBean.class);
                if (mSealResultBean != null) {
                    if (mSealResultBean.getCode().equals("0"))
                        sealSelectListener.onItemSelected(sealData);
                    else {
                        ToastUtil.show(getApplication(), mSealResultBean.getMsg());
                    }
                } else {
                    ToastUtil.show(getApplication(), "Data exception");
                }
            }
        });
    }


    /**
     * Creates the non-cancellable ProgressDialog once and reuses it after that; showing it is left
     * to showProgressDialog.
     */
    private void initProgressDialog() {
        //对话框具体的属性的配置
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(StringRes.lable_device_connected));
        }
    }

    /**
     * A timer that already exists is cancelled and restarted from its original full duration; the
     * new time and callback are then ignored. A new timer runs for time seconds with one-second
     * ticks, so time 10 gives 10000 ms.
     */
    public void startCountDownTimer(int time, CountDownCallback countDownCallback) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
            Logger.debug("重新开始startCountDownTimer");
        }
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(time * 1000, 1000) {
                @Override
                public void onFinish() {
                    Logger.debug("倒计时结束");
                    if (countDownCallback != null) {
                        countDownCallback.onFinish();
                    }
                }

                @Override
                public void onTick(long l) {
                    // The callback ticks only while at least 2000 ms remain: 5000 gives 2 and
                    // ticks, while 1999 gives 0 and is skipped.
                    if (l / 2000 > 0) {
                        Logger.debug("剩余->" + l / 1000);
                        if (countDownCallback != null) {
                            countDownCallback.onTick();
                        }
                    }


                }
            }.start();
        }
    }

    /**
     * Cancels but keeps the object, so a later startCountDownTimer restarts this same timer.
     */
    public void stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            Logger.debug("结束stopCountDownTimer");
        }
    }

    public interface CountDownCallback {
        void onFinish();

        void onTick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before loadSealParams, so the dialog and parameters are set up for
        // the fixed orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        loadSealParams();
    }

    /**
     * 通用方法
     *
     * @param isVideo   是否Video
     * @param sealCount 已使用次数
     * @param count     单批次次数
     */
    public void updateCount(final int isVideo, int sealCount, int count,
                            final boolean close, UpdateCountListener listener) {
        // The empty device code makes requestUpdateCount fall back to the deviceCode field.
        requestUpdateCount(isVideo, sealCount, count, close, "", listener);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with LanguageUtils so that the app's chosen language applies to this
        // screen's resources.
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase));
    }

    /**
     * Builds the update body and posts it to url with the token. The type is isVideo as a string;
     * applyCode and sealId are added only when non-empty, and an empty deviceCode argument falls
     * back to the field. Only signingType 2 sends the total and batch counts; other types only log
     * them. The listener must not be null, because the result is always passed to it.
     */
    public void requestUpdateCount(final int isVideo, int sealCount, int count,
                                   final boolean close,
                                   String deviceCode, UpdateCountListener listener) {
        JSONObject mJson = new JSONObject();
        try {
            mJson.put("type", "" + isVideo);
            if (!com.donkingliang.imageselector.utils.StringUtils.isEmptyString(applyCode))
                mJson.put("applyCode", applyCode);
            // For example, an argument of "" sends this.deviceCode, while any non-empty argument
            // is sent as given.
            mJson.put("deviceCode", com.donkingliang.imageselector.utils.StringUtils.isEmptyString(deviceCode) ? this.deviceCode : deviceCode);
            mJson.put("useSealType", useSealType);
            if (hasSealId()) mJson.put("sealId", sealId);
            Logger.debug("toRequestUpdate for signingType:" + signingType);
            if (signingType == 2) {
                //服务器印章用印方式 1.单个批次 2.多个批次
                mJson.put("allUsedTimes", sealCount);
                mJson.put("batchUsedTimes", count);
                Logger.debug("toRequestUpdate for allUsedTimes:" + sealCount + " batchTime:"
                        + count);
            } else {
                Logger.debug("toRequestUpdate for allUsedTimes:" + sealCount + " batchTime:"
                        + count);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RemoteConfirmUtils.updateCount(this, url, mJson.toString(), token, loadingDialog, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean success, String errMsg) {
                listener.updateCountResult(success, errMsg);
            }
        });

    }

    public interface UpdateCountListener {
        void updateCountResult(boolean success, String errMsg);
    }

    @Override
    protected void onDestroy() {
        // Cancelling and clearing the timer here stops pending callbacks into a destroyed screen;
        // the upload counter starts again from 0.
        super.onDestroy();
        if (countDownTimer != null) {
            stopCountDownTimer();
            countDownTimer = null;
        }
        uploadedCount = 0;
    }

    /**
     * Writes the compressed copy into the video cache folder under a timestamped name. Only
     * success leads to an upload; failure and progress are ignored. The lock covers only the start
     * of compression, not its completion.
     */
    public void compressVideo(String inputFile) {

        synchronized (this) {
            final String outputFile = FileUtil.getSDPath() + "/" +
                    Constants.LOCAL_VIDEOCACHE_PATH + "/" + TimeUtils.getCurrentTime() + "_videoCompress.mp4";
            VideoCompress.compressVideoMedium(inputFile, outputFile, new VideoCompress.CompressListener() {
                @Override
                public void onStart() {
                }
                @Override
                public void onSuccess() {
                    uploadVideo(outputFile);
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onProgress(float v) {
                }
            });
        }


    }

    /**
     * Uploads the compressed file on the IO thread with the token and the buildParamMap fields.
     * Only code "0" reaches sendVideoResult; failures are only logged.
     */
    private void uploadVideo(String outputFile) {
        Logger.info("===========视频开始开始上传============：" + uploadVideoUrl);
        runOnIoThread(new Runnable() {
            @Override
            public void run() {
                OkhttpUtils.toHttpVideo(BaseActivity.this, token, uploadVideoUrl, outputFile, buildParamMap(), null, new OkhttpUtils.GetResponse() {
                    @Override
                    public void onFailure(String error) {
                        Logger.debug("uploadVideo onFailure:" + error);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String resultCode = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (resultCode.equals("0")) {
                                sendVideoResult(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes the local video folder before telling the page. The URL is read from data.filePath,
     * and a missing field throws JSONException, which uploadVideo catches.
     */
    public void sendVideoResult(JSONObject jsonObject) throws JSONException {
        FileSaveTools.deleteDir(new File(Constants.videoPath));
        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
        dataBean.setImgUrl(jsonObject.getJSONObject("data").getString("filePath"));//server path
        dataBean.setFileNameType(fileNameType);
        // The "1" marks the result as a video for the page, with the server path in the same image
        // URL field that photos use.
        dataBean.setIsVideo("1");
        sendBroadcastToJs(dataBean);
    }


    /**
     * Converts a camera preview frame to JPEG bytes through DeviceUtils; it is suitable input for
     * saveAndCompressImage.
     */
    public byte[] processPreviewFrame(Camera camera, byte[] data) {
        return DeviceUtils.cameraFrameToJpeg(camera, data);
    }

    /**
     * Because the field is shared, the 3-second recording timer with 200 ms ticks is created only
     * when no timer exists. If one does, that existing timer is restarted with its own duration
     * and callback. On finish, the preview's record state is set to 2 and the saved video path
     * goes to compressVideo.
     */
    public void startVideoCountdown(CameraVideoPreviewlands cameraVideoPreview) {
        synchronized (this) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.start();
                Logger.debug("开始startCountDownTimer");
            }
            if (countDownTimer == null) {
                countDownTimer = new CountDownTimer(1000 * 3, 200) {
                    @Override
                    public void onFinish() {
                        Logger.info("倒计时结束");
                        cameraVideoPreview.setRecordState(2);
                        String videoSavePath = cameraVideoPreview.getVideoSavePath();
                        compressVideo(videoSavePath);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                }.start();
            }
        }
    }

    /**
     * Creates the dialog if needed and shows it only when it is not already showing and the screen
     * is not finishing, so repeated calls are harmless.
     */
    public void showProgressDialog() {
        initProgressDialog();
        if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Skips dismissal while the screen is finishing, leaving the dialog to close with the window.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 去除文字的缩放
     */
    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        // Any scale other than 1 is reset to 1, keeping the rest of the configuration. This keeps
        // text size independent of the system setting.
        Resources res = super.getResources();
        android.content.res.Configuration config = res.getConfiguration();
        if (config.fontScale != 1) {//非默认值
            // A copy is changed so that the Configuration returned by getConfiguration is not
            // edited in place.
            android.content.res.Configuration newConfig = new android.content.res.Configuration(config);
            newConfig.fontScale = 1;//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Reapplies the fixed scale before the base class handles the new configuration.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Each page is a view that is already built, and instantiateItem returns that view itself, so
     * isViewFromObject can compare by identity.
     */
    public class SealPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pagerViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adding at index 0 is fine because ViewPager positions pages itself and finds them by
            // the returned object.
            container.addView(pagerViews.get(position), 0);
            return pagerViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Only detaches the view; it stays in pagerViews so it can be added back when the page
            // returns.
            container.removeView(pagerViews.get(position));
        }
    }


}
