/*
 * Hands an APK download to the system DownloadManager, which keeps a notification through and
 * after completion and stores the file as WisdomSeal.apk in the app's external Downloads folder.
 */
package com.fenmevo.wisdomseal.utils.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 用系统下载管理器下载安装包，下载完成后由ApkInstallReceiver安装
 */
public class UpdaterHelper {

    public static void upDownFile(Context context, String url) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "WisdomSeal.apk");
        // enqueue returns at once; the download runs in the system service after this method ends.
        manager.enqueue(request);
    }
}
