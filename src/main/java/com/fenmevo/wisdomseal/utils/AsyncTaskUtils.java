/*
 * Runs file, JSON, network and seal-device work off the UI thread with AsyncTask and reports each
 * result through a callback when the task finishes. Each public entry point stores its dialog and
 * callback in static fields and then starts one task. The task reads those fields, dismisses the
 * stored dialog and reports success or failure. Flags such as isAngle, toMirrorFile, isDeleteFile
 * and signTime have to be set before the task that reads them starts. Because the fields are
 * shared, overlapping calls of the same kind report to whichever callback was stored last.
 */
package com.fenmevo.wisdomseal.utils;

import app.ResultCallback;
import app.StringRes;
import callback.FileCallback;
import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.shjysoft.zgj.TTCBLEManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import logging.Logger;

//需要生成文件时异步
public class AsyncTaskUtils {


    /**
     * Callback for the base64 and JSON calls. Each of fileToJsString, toJsString, beanToJSON and
     * fileToBase overwrites it, and FileToBase64Asy reads it only when it finishes.
     */
    private static GetBase64String getBase64String;
    /**
     * Dialog dismissed when a task ends. beanToJSON, fileToBase, getSaveFile and the dialog form
     * of toZGJControl keep the previously stored dialog when passed null.
     */
    private static Dialog loadingView;
    /**
     * Each new ToJsStringAsy copies this flag. True wraps the object in the JS envelope, and false
     * serializes it plainly with Gson.
     */
    private static boolean isToJs = true;
    /**
     * zgjResult receives ZGJControl replies, and showQRResult receives ZGJControlWithShowQR
     * replies.
     */
    private static ResultCallback zgjResult, showQRResult;
    /**
     * Given in seconds and multiplied by 1000 for the timed device commands; for example,
     * setSignTime(5) sends 5000.
     */
    private static int signTime;
    /**
     * File or folder removed after the next successful base64 conversion, if isDeleteFile is true.
     */
    private static File deletFile;
    private static boolean isDeleteFile;
    /**
     * One-shot request to rotate the next image by 90 degrees before encoding; FileToBase64Asy
     * clears it after use.
     */
    public static boolean isAngle;
    /**
     * Shared by getPDFFileView, getUpdateMessage and getSaveFile, so each of these calls replaces
     * the others' callback.
     */
    private static FileCallback resultInterface;
    /**
     * One-shot mirror request for the next image, cleared once applied.
     */
    private static boolean toMirrorFile;
    /**
     * Set on the background thread by SaveFileAsyn and read in its onPostExecute, so the path is
     * reported on both success and failure.
     */
    private static String imagePath;
    /**
     * Chooses whether device commands and sign time go to EaseThreadManager or to the tasks in
     * this class.
     */
    private static boolean isNewTask;

    /**
     * When issuccess is false, s holds a localized error text; when it is true, s holds the
     * payload.
     */
    public interface GetBase64String {
        void getResult(boolean issuccess, String s);
    }

    public static void dismissDialog() {
        DialogUtil.dismissDialog(loadingView);
    }

    /**
     * Reads the content named by fileByte through FileUtil.readFileByte and encodes it as Base64.
     * It then builds a JSON envelope with code "0", message "success" and the file name, suffix
     * and annex. The work runs through EaseThreadManager.runOnMainThread, not on a background
     * thread, and the dialog is stored but not dismissed here.
     */
    public static void fileToJsString(Dialog dialog, final String fileByte, final String fileName, final String suffixname, final String annex, GetBase64String getString) {
        loadingView = dialog;
        getBase64String = getString;

        EaseThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // Reads the whole file into memory and encodes it as one Base64 string with no
                // line breaks.
                String btye64 = Base64Utils.getFromBASE64StringEncode(FileUtil.readFileByte(fileByte));

                String json = JsToUtils.androidToJsBean("0",
                        "success", new AndroidToJsListBean.DataBean(fileName, suffixname, btye64, annex));
                // An empty envelope means it could not be built, so the caller gets the localized
                // data-error text.
                if (json.isEmpty()) {
                    getBase64String.getResult(false, getString(StringRes.lable_date_exception));
                } else {
                    getBase64String.getResult(true, json);
                }
            }
        });
    }

    /**
     * isToJs must be set before the task is constructed, because ToJsStringAsy copies the flag and
     * the callback in its field initializers.
     */
    public static void toJsString(Dialog dialog, Object objects, GetBase64String getString) {
        loadingView = dialog;
        getBase64String = getString;
        isToJs = true;
        new ToJsStringAsy().execute(objects);
    }

    //bean转为json字符串
    public static void beanToJSON(Dialog dialog, Object objects, GetBase64String getString) {
        if (dialog != null) {
            loadingView = dialog;
        }
        getBase64String = getString;
        isToJs = false;
        new ToJsStringAsy().execute(objects);
    }

    //读取文件保存为base64
    public static void fileToBase(Dialog dialog, File file, GetBase64String getString) {
        if (dialog != null) {
            loadingView = dialog;
        }
        getBase64String = getString;
        new FileToBase64Asy().execute(file);
    }

    /**
     * Sets isAngle first so that the task started by the other overload rotates the image.
     */
    public static void fileToBase(boolean angle, Dialog dialog, File file, GetBase64String getString) {
        isAngle = angle;
        fileToBase(dialog, file, getString);
    }


    //记录删除文件,包括文件夹
    public static void isDeleteFile(boolean celeteFile, File file) {
        isDeleteFile = celeteFile;
        deletFile = file;
    }

    public static void setIsAngle(boolean angle) {
        isAngle = angle;
    }

    public static void toMirrorRotation(boolean mirror) {
        toMirrorFile = mirror;
    }

    /**
     * Without a dialog argument, the previously stored dialog is kept and is dismissed when this
     * command finishes.
     */
    public static void toZGJControl(int sign, ResultCallback zgjResult) {
        if (isNewTask) {
            EaseThreadManager.getInstance().toZGJControl(null, sign, zgjResult);
        } else {
            AsyncTaskUtils.zgjResult = zgjResult;
            new ZGJControl().execute(sign);
        }
    }

    public static void toZGJControl(Dialog dialog, int sign, ResultCallback zgjResult) {
        if (isNewTask) {
            EaseThreadManager.getInstance().toZGJControl(dialog, sign, zgjResult);
        } else {
            if (dialog != null) {
                loadingView = dialog;
            }
            AsyncTaskUtils.zgjResult = zgjResult;
            new ZGJControl().execute(sign);
        }
    }

    /**
     * Always uses the AsyncTask path, whatever isNewTask says, and never touches the dialog.
     */
    public static void toZGJControlWithShowQR(int sign, ResultCallback qrResult) {
        showQRResult = qrResult;
        new ZGJControlWithShowQR().execute(sign);
    }

    public static void setSignTime(int time) {
        if (isNewTask) {
            EaseThreadManager.getInstance().setSignTime(time);
        } else {
            signTime = time;
        }
    }

    /**
     * Copies the mode and callback when it is created, so later calls cannot change this task's
     * branch or target. It still reads loadingView when it finishes.
     */
    static class ToJsStringAsy extends AsyncTask<Object, Void, String> {
        private final boolean toJs = isToJs;
        private final GetBase64String callback = getBase64String;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(Object... jsEntityData) {
            if (toJs) {
                return JsToUtils.androidToJs("0", "success", jsEntityData[0]);
            } else {
                return GsonHelper.getInstance().toJson(jsEntityData[0]);
            }

        }

        @Override
        protected void onPostExecute(String s) {
            if (loadingView != null) {
                loadingView.dismiss();
            }
            if (s.isEmpty()) {
                callback.getResult(false, getString(StringRes.lable_date_exception));
            } else {
                callback.getResult(true, s);
            }
            super.onPostExecute(s);
        }
    }

    static class FileToBase64Asy extends AsyncTask<File, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Applies the mirror step first and then the 90-degree rotation. Each step runs once and
         * its flag is cleared so that the next conversion is unaffected.
         */
        @Override
        protected String doInBackground(File... file) {
            boolean hasAngle = true;
            if (toMirrorFile) {
                hasAngle = BitmapUtils.fileMirrorRotation(file[0]);
                toMirrorFile = false;
            }
            if (isAngle) {
                isAngle = false;
                hasAngle = BitmapUtils.rotaingImageView(90, file[0]);
            }
            String btye;
            if (hasAngle) {
                // compressImage returns the path of a compressed copy, and that copy is what gets
                // Base64-encoded.
                String compress = ImageCompress.INSTANCE.compressImage(file[0].getPath());
                btye = BitmapUtils.fileToBase64(new File(compress));
            } else {
                String compress = ImageCompress.INSTANCE.compressImage(file[0].getPath());
                btye = BitmapUtils.fileToBase64(new File(compress));
            }


            // Deletes the recorded file or folder only when encoding produced text, so a failed
            // conversion keeps the source.
            if (!btye.isEmpty()) {
                if (isDeleteFile && deletFile != null) {
                    FileSaveTools.deleteDir(deletFile);
                }
            }
            return btye;
        }

        @Override
        protected void onPostExecute(String s) {
            if (loadingView != null) {
                loadingView.dismiss();
            }
            if (s.isEmpty()) {
                getBase64String.getResult(false, getString(StringRes.lable_date_exception));
            } else {
                getBase64String.getResult(true, s);
            }
            super.onPostExecute(s);
        }
    }




    /**
     * Sends one device command chosen by its integer code and parses the JSON reply into a
     * ZGJBean. An unknown code leaves json null, and Gson returns null for null input, so the
     * callback gets the failure bean.
     */
    static class ZGJControl extends AsyncTask<Integer, Void, ZGJBean> {

        @Override
        protected ZGJBean doInBackground(Integer... zgjCommandCodes) {
            String json = null;
            int code = zgjCommandCodes[0];
            Logger.log("[AsyncTaskUtils] ZGJControl doInBackground: " + code);
            // 按指令码调用印章设备操作,未知指令码时json为null
            switch (code) {
                // Connects using the stored MAC address and app key. Any exception is printed and
                // leaves json null, which ends in failure.
                case 0:
                    try {
                        Logger.log("connectDevice----macAddress:" + RequestConfiger.macAddress);
                        // RequestConfiger.lefty is dereferenced here. If it is missing, the
                        // exception is caught and the call ends as a failure.
                        json = TTCBLEManage.getInstance().connectDevice(RequestConfiger.macAddress, RequestConfiger.lefty.getAppKey());
                        Logger.log("ZGJControl conn json:" + json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // With no stored MAC address the task returns null, so disconnecting reports
                // failure without calling the device.
                case -1:
                    //判断是否为空?
                    if (com.donkingliang.imageselector.utils.StringUtils.isEmptyString(RequestConfiger.macAddress)) return null;

                    json = TTCBLEManage.getInstance().disConnectDevice();
                    break;
                case 1:
                    json = TTCBLEManage.getInstance().outStretchSeal();
                    break;

                case 2:
                    json = TTCBLEManage.getInstance().openLid();
                    break;
                // Codes 3 and 4 send the same common stamp command.
                case 3:
                case 4:
                    json = TTCBLEManage.getInstance().commonStamp();
                    break;
                case 11:
                    json = TTCBLEManage.getInstance().infraredDetection();
                    break;
                case 12:
                    json = TTCBLEManage.getInstance().infraredStamp();
                    break;
                case 13:
                    // Timed commands get milliseconds; with signTime 3, this passes 3000. Code 24
                    // sends the same command.
                    json = TTCBLEManage.getInstance().infraredStampWithTime(signTime * 1000);
                    break;
                case 14:
                    json = TTCBLEManage.getInstance().continuedStamp();
                    break;
                case 15:
                    json = TTCBLEManage.getInstance().closeExitSeal(100);
                    break;
                case 16:
                    json = TTCBLEManage.getInstance().openShockDetect();
                    break;
                case 17:
                    json = TTCBLEManage.getInstance().closeShockDetect();
                    break;
                case 5:
                    // Takes the seal name from WisdomApplication.jsToBean, which must be populated
                    // before code 5 is sent.
                    json = TTCBLEManage.getInstance().updateSealName(WisdomApplication.jsToBean.getParamObj().getSealName());
                    break;
                case 6:
                    json = TTCBLEManage.getInstance().stampWithTime(signTime * 1000);
                    break;
                case 7:
                    json = TTCBLEManage.getInstance().stampWithshockDetection();
                    break;
                case 19://录章时屏幕操作锁定
                    json = TTCBLEManage.getInstance().handlerLock(1);
                    break;
                case 20://录章时解锁屏幕
                    json = TTCBLEManage.getInstance().handlerLock(0);
                    break;
                case 21://桥接模式取消录章完成自动合章
                    json = TTCBLEManage.getInstance().autoLock(1);
                    break;
                case 22:
                    json = TTCBLEManage.getInstance().autoLock(0);
                    break;
                case 23://章完成
                    json = TTCBLEManage.getInstance().useLockComplete();
                    break;
                case 24:
                    json = TTCBLEManage.getInstance().infraredStampWithTime(signTime * 1000);
                    break;
                case 25:
                    json = TTCBLEManage.getInstance().longPressOutTime(1);
                    break;
                case 26:
                    json = TTCBLEManage.getInstance().setLongPressTime(signTime * 1000);
                    break;

                case 30:
                    json = TTCBLEManage.getInstance().showQrCodeWithString(9527);
                    break;
            }

            return new Gson().fromJson(json, ZGJBean.class);
        }

        @Override
        protected void onPostExecute(ZGJBean s) {
            if (s != null) {
                Logger.log("zgjResult--->" + s.getContent());
                Logger.log("zgjResult getErrorCode--->" + s.getErrorCode());
                if (zgjResult != null) {
                    // Success requires status exactly "1". Any other status, including null,
                    // reports failure but still passes the bean so the caller can read its content
                    // and error code.
                    if (TextUtils.equals(s.getStatus(), "1")) {

                        zgjResult.getResult(true, s);
                    } else {
                        zgjResult.getResult(false, s);
                    }
                }
            } else {
                // A null reply comes from an unknown code, an empty MAC address on disconnect or a
                // failed connect. It reports failure with the localized lose text.
                ZGJBean zgjbean = new ZGJBean();
                zgjbean.setContent(getString(StringRes.lable_lose));
                zgjResult.getResult(false, zgjbean);
            }
            super.onPostExecute(s);
        }
    }


    /**
     * Code 0 is replaced by 100, and any other code is passed unchanged to showQrCodeWithString.
     * Parse errors are caught and turned into the same failure bean as a null reply.
     */
    static class ZGJControlWithShowQR extends AsyncTask<Integer, Void, ZGJBean> {

        @Override
        protected ZGJBean doInBackground(Integer... zgjCommandCode) {
            Log.e("zgjlog", "[AsyncTaskUtils] ZGJControlWithShowQR");
            String json;
            if (zgjCommandCode[0] == 0) {
                json = TTCBLEManage.getInstance().showQrCodeWithString(100);
            } else {
                json = TTCBLEManage.getInstance().showQrCodeWithString(zgjCommandCode[0]);
            }

            try {
                return new Gson().fromJson(json, ZGJBean.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ZGJBean s) {
            // With no callback registered, the reply is dropped and nothing is reported.
            if (showQRResult != null) {
                if (s == null) {
                    s = new ZGJBean();
                    s.setContent(getString(StringRes.lable_lose));
                }
                Log.i("zgjlog", "zgjResult--->" + s.getContent());
                if (TextUtils.equals(s.getStatus(), "1")) {
                    showQRResult.getResult(true, s);
                } else {
                    showQRResult.getResult(false, s);
                }
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Resolves resource text through the application instance, which must already exist when a
     * task finishes.
     */
    private static String getString(int mstring) {
        return WisdomApplication.getInstance().getString(mstring);
    }

    /**
     * filePath is decoded as Base64 file content, not opened as a path. filetype becomes the file
     * name under FileUtil.getSDPath() and Constants.BASE_CACHE_PDF.
     */
    public static void getPDFFileView(String filePath, String filetype, FileCallback fileInterface) {
        resultInterface = fileInterface;
        new WritePDFAsyn().execute(filePath, filetype);
    }

    /**
     * Builds the target path from the SD path, BASE_CACHE_PDF and the given name. It returns that
     * path only when the decoded bytes are written, and null otherwise.
     */
    static class WritePDFAsyn extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {
            String s = FileUtil.getSDPath() + "/" + Constants.BASE_CACHE_PDF + "/" + strings[1];
            byte[] fromBASE64Byte = Base64Utils.getFromBASE64Byte(strings[0]);

            if (FileUtil.writeFile(s, fromBASE64Byte)) {
                return s;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // TextUtils.isEmpty covers the null returned on a failed write.
            if (TextUtils.isEmpty(s)) {
                resultInterface.getResult(false, "文件写入失败");
            } else {
                resultInterface.getResult(true, s);
            }


            super.onPostExecute(s);
        }
    }

    /**
     * Sends the URL and argument through HttpHelper.request on a background thread. A null or
     * empty reply is reported as a transfer-error failure.
     */
    public static void getUpdateMessage(String httpUrl, String httpArg, FileCallback fileInterface) {
        resultInterface = fileInterface;
        new UpdateAppAsyn().execute(httpUrl, httpArg);
    }

    static class UpdateAppAsyn extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {


            return HttpHelper.request(strings[0],
                    strings[1]);
        }

        @Override
        protected void onPostExecute(String postBack) {

            if (TextUtils.isEmpty(postBack)) {
                resultInterface.getResult(false, "数据传输异常");
            } else {
                resultInterface.getResult(true, postBack);
            }

            super.onPostExecute(postBack);
        }
    }


    /**
     * Passing a null dialog keeps the previously stored one.
     */
    public static void getSaveFile(Dialog dialog, byte[] picByte, FileCallback callback) {
        if (dialog != null) {
            loadingView = dialog;
        }
        resultInterface = callback;
        new SaveFileAsyn().execute(picByte);
    }

    /**
     * 异步保存图片
     */
    static class SaveFileAsyn extends AsyncTask<byte[], Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(byte[]... bytes) {

            // Creates the images folder under Constants.cameraPath when it is missing, then names
            // the file IMG_ followed by TimeUtils.getCurrentTime() and .jpg.
            File fileDir = new File(Constants.cameraPath, "images");
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            imagePath = fileDir.getAbsolutePath() + File.separator + "IMG_" + TimeUtils.getCurrentTime() + ".jpg";
            File file = new File(imagePath);
            FileOutputStream fos = null;
            boolean written = false;
            // written becomes true only after the full write. The method returns true only when
            // the stream then closes without error. A failed open leaves fos null and returns
            // false.
            try {
                fos = new FileOutputStream(file);
                fos.write(bytes[0]);
                written = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                        return written;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Dismisses only a dialog that is currently showing.
            if (loadingView != null && loadingView.isShowing()) {
                loadingView.dismiss();
            }
            resultInterface.getResult(aBoolean, imagePath);
            super.onPostExecute(aBoolean);
        }
    }

}
