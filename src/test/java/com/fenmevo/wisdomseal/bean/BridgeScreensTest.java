/*
 * Checks the screens the bridge starts for the page and what their results send back to it. In
 * each test a bridge method is called, opens() takes the next started screen and checks its class
 * and request code, page.finish hands a result back to the app, and the callback the page receives
 * is read. setUp starts a Backend for the page URL and calls page.agree(). tearDown stops the
 * server, resets the SealAir simulation and clears RequestConfiger.isStopBatch, which the platform
 * test sets to true.
 */
package com.fenmevo.wisdomseal.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import com.fenmevo.wisdomseal.activity.CustomScanActivity;
import com.fenmevo.wisdomseal.activity.PDFViewActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraAddPhotoActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraAutoBaiheActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraAutoQunActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraHlsdActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraZgjActivity;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.doc.DocActivity;
import com.fenmevo.wisdomseal.doc.bean.FileInfo;
import com.fenmevo.wisdomseal.testing.Page;
import com.fenmevo.wisdomseal.testing.PageWebView;
import com.fenmevo.wisdomseal.testing.Phone;
import com.fenmevo.wisdomseal.testing.PhoneGeocoder;
import com.fenmevo.wisdomseal.testing.SealAir;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.IdRes;
import backend.Backend;

/** The screens the page opens through the bridge, and what their results send back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageWebView.class, PhoneGeocoder.class})
public class BridgeScreensTest {
    private Backend backend;
    private Page page;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the server's log output is discarded.
        backend = Backend.start(0, new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
        page = Page.start(backend.baseUrl() + "/");
        page.agree();
    }

    @After
    public void tearDown() {
        backend.stop();
        SealAir.reset();
        // isStopBatch is static and is set by stopBatchSigning, so it must be reset or it leaks
        // into later tests.
        RequestConfiger.isStopBatch = false;
    }

    /** A JPEG where the camera app would leave it. */
    private static String photo() throws Exception {
        // Every call writes the same path, so each call overwrites the previous picture. mkdirs
        // creates DCIM if it is missing.
        File file = new File(FileUtil.getSDPath(), "DCIM/IMG_1.jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Try-with-resources closes the stream, so the 64x48 JPEG at quality 90 is complete on
        // disk before its path is returned.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    // Returns the started record so the caller can finish that screen with a result.
    private ShadowActivity.IntentForResult opens(Class<? extends Activity> screen, int requestCode) {
        ShadowActivity.IntentForResult started = page.nextScreen();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void aCameraPhotoIsCompressedAndSentAsBase64AndTheOriginalDeleted() throws Exception {
        page.call("getCamera");
        // The permission notice is shown as a toast before the picker opens.
        assertEquals("拍照需要相机和存储权限，用于拍摄和上传照片", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult camera = opens(ImageSelectorActivity.class, RequestConfiger.Take_photo_REQUEST_CODE);
        String path = photo();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        // The picker returns its chosen paths in the "select_result" list extra; one path is sent
        // here.
        page.finish(camera, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        JsonObject data = page.await("getCameraCallback").getAsJsonObject("data");
        assertEquals("jpg", data.get("suffixName").getAsString());
        // The first decoded byte is the JPEG start marker 0xFF, so the compressed data is still a
        // JPEG.
        assertEquals((byte) 0xFF, Base64.decode(data.get("file").getAsString(), Base64.DEFAULT)[0]);
        // After the camera photo is sent, its original file is deleted; an album photo below is
        // left in place.
        assertFalse(new File(path).exists());
    }

    @Test
    public void anAlbumPhotoIsSentAndKept() throws Exception {
        page.call("getAlbum");
        ShadowActivity.IntentForResult album = opens(ImageSelectorActivity.class, RequestConfiger.Choose_photo_REQUEST_CODE);
        String path = photo();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        page.finish(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        assertEquals("0", page.await("getAlbumCallback").get("code").getAsString());
        assertTrue(new File(path).exists());

        page.call("documentPhoto");
        // documentPhoto opens the same picker with the take-photo request code. Cancelling with no
        // intent gives the exit message.
        page.finish(opens(ImageSelectorActivity.class, RequestConfiger.Take_photo_REQUEST_CODE), Activity.RESULT_CANCELED, null);
        assertEquals("已退出拍照", page.reply("documentPhotoCallback").get("message").getAsString());
    }

    @Test
    public void theIdCardCamerasPhotoIsSent() throws Exception {
        page.call("getMutilCamera");
        ShadowActivity.IntentForResult camera = opens(CameraActivity.class, RequestConfiger.Take_Photo_more_REQUEST_CODE);
        // The ID card camera returns the picture's path in the "filePath" extra.
        page.finish(camera, Activity.RESULT_OK, new Intent().putExtra("filePath", photo()));
        assertEquals("jpg", page.await("getMutilCameraCallback").getAsJsonObject("data").get("suffixName").getAsString());
    }

    @Test
    public void aPdfPickedAfterAllFilesAccessIsSentWithItsAnnex() throws Exception {
        AppOpsManager appOps = page.app.getSystemService(AppOpsManager.class);
        int uid = page.app.getApplicationInfo().uid;
        // With the all-files access op set to ignored, getFile first sends the user to the
        // settings screen, under REQUEST_CODE_PDF.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, page.app.getPackageName(), AppOpsManager.MODE_IGNORED);
        page.call("getFile", "annex", "1");
        ShadowActivity.IntentForResult settings = page.next();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        assertEquals(RequestConfiger.REQUEST_CODE_PDF, settings.requestCode);
        // the user allows it on the settings screen
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, page.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The op is allowed before returning, and the return from settings, even though cancelled,
        // leads on to DocActivity.
        page.finish(settings, Activity.RESULT_CANCELED, null);

        ShadowActivity.IntentForResult picker = opens(DocActivity.class, RequestConfiger.Choose_File_REQUEST_CODE);
        FileUtil.writeFile(FileUtil.getSDPath() + "/PDF/contract.pdf", "%PDF-1.4".getBytes());
        FileInfo file = new FileInfo();
        file.fileName = "contract.pdf";
        file.filePath = FileUtil.getSDPath() + "/PDF/contract.pdf";
        // Result code 0 is accepted; the app reads the picked file from the FileInfo extra.
        page.finish(picker, 0, new Intent().putExtra("fileInfo", file));
        JsonObject data = page.await("getFileCallback").getAsJsonObject("data");
        assertEquals("pdf", data.get("suffixName").getAsString());
        // The annex value given in the call is passed through to the reply.
        assertEquals("1", data.get("annex").getAsString());
        // The file field is the Base64 of the bytes written above, so decoding gives "%PDF-1.4"
        // back.
        assertEquals("%PDF-1.4", new String(Base64.decode(data.get("file").getAsString(), Base64.DEFAULT)));
    }

    @Test
    public void aPdfFromThePageIsWrittenAndShown() {
        // The page sends the PDF as Base64 without line breaks. The app writes it to a file and
        // opens PDFViewActivity with that file in "pdfPath".
        page.call("viewFile", "fileName", "a.pdf", "file", Base64.encodeToString("%PDF-1.4".getBytes(), Base64.NO_WRAP));
        assertEquals("0", page.await("viewFileCallback").get("code").getAsString());
        Intent viewer = page.started(PDFViewActivity.class);
        assertTrue(new File(viewer.getStringExtra("pdfPath")).exists());
    }

    @Test
    public void aScannedCodeIsSentToTheScanCallback() {
        page.call("scan", "key", "change");
        // The scanner is started with request code 99 and the zxing SCAN action.
        ShadowActivity.IntentForResult scanner = opens(CustomScanActivity.class, 99);
        assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
        // Surrounding spaces are trimmed from the scanned text before it is sent as mac.
        page.finish(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", " SEAL-001 "));
        assertEquals("SEAL-001", page.reply("scanCallback").getAsJsonObject("data").get("mac").getAsString());
    }

    @Test
    public void sealAndPhotoOpensTheStampingScreenOfEachMakeAndItsResultReachesThePage() {
        // Each deviceType maps to a screen and a request code. "ZGJ-MS" and "HLSD" use the HLSD
        // code with their own screens, while "QUNJIE" and "BLE-ZYKJ" use the BaiHe code.
        sealAndPhoto("ZGJ-MS", CameraZgjActivity.class, RequestConfiger.Take_Photo_more_REQUEST_CODE_HLSD);
        sealAndPhoto("HLSD", CameraHlsdActivity.class, RequestConfiger.Take_Photo_more_REQUEST_CODE_HLSD);
        sealAndPhoto("QUNJIE", CameraAutoQunActivity.class, RequestConfiger.Take_Photo_more_REQUEST_CODE_BaiHe);
        ShadowActivity.IntentForResult screen = sealAndPhoto("BLE-ZYKJ", CameraAutoBaiheActivity.class,
                RequestConfiger.Take_Photo_more_REQUEST_CODE_BaiHe);
        // Only the last screen is finished. A true result gives code "0" on getStampPhotoCallback.
        page.finish(screen, Activity.RESULT_OK, new Intent().putExtra("result", true));
        assertEquals("0", page.reply("getStampPhotoCallback").get("code").getAsString());

        // stamp with "ZGJ" opens the ZGJ screen under its own ZGJ request code.
        page.call("stamp", "deviceType", "ZGJ");
        screen = opens(CameraZgjActivity.class, RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ);
        // With isStopBack set, the result is reported to pauseCallBack instead of the photo
        // callback.
        page.finish(screen, Activity.RESULT_OK, new Intent().putExtra("result", true).putExtra("isStopBack", true));
        assertEquals("0", page.reply("pauseCallBack").get("code").getAsString());
    }

    // Calls sealAndPhoto, checks the screen it opens, then shifts the bridge's last start time
    // back so the next call is not refused.
    private ShadowActivity.IntentForResult sealAndPhoto(String deviceType, Class<? extends Activity> screen, int requestCode) {
        page.call("sealAndPhoto", "deviceType", deviceType);
        ShadowActivity.IntentForResult started = opens(screen, requestCode);
        // the bridge takes one sealAndPhoto each 2 s (of the wall clock): the user waits
        ((JSBean) shadowOf(page.webView).getJavascriptInterface("android")).startTime -= 2000;
        return started;
    }

    @Test
    public void thePlatformScreenHearsThePageAndItsRefusalAndResultReachThePage() {
        Phone.camera();
        SealAir.reset();
        // The backend's reply to "login zhangsan" is split on spaces, and its third word is the
        // token passed to platform.
        page.call("platform", "deviceType", "ZGJ-MS", "token", backend.command("login zhangsan").split(" ")[2]);
        ShadowActivity.IntentForResult started = opens(CameraAutoPlatformActivity.class, RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ_platfrom);
        // The started intent is used to build the real screen, so its views and finishing state
        // can be inspected.
        CameraAutoPlatformActivity screen = Robolectric.buildActivity(CameraAutoPlatformActivity.class, started.intent).setup().get();

        page.call("stopBatchSigning", "isStopBatch", true);
        assertTrue(RequestConfiger.isStopBatch);
        // A success value of "0" makes the open screen show its network failure tip.
        page.call("updateSealCount", "success", "0");
        assertEquals("请求失败，请检查网络", ((TextView) screen.findViewById(IdRes.camera_tip_tv)).getText().toString());
        // Result "2" is a refusal, reported to stampCallback with code "1" and the refusal
        // message.
        page.call("remoteResult", "result", "2");
        JsonObject refused = page.reply("stampCallback");
        assertEquals("1", refused.get("code").getAsString());
        assertEquals("用印被拒绝", refused.get("message").getAsString());
        Phone.until(screen::isFinishing); // after the seal's disconnect, an AsyncTask

        // the screen closes without a result: the page has its answer from stampCallback
        page.finish(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // No photo callback is sent for the closed screen.
        assertEquals(0, page.count("getStampPlatformPhotoCallback"));

        // autoPlatform opens the same screen under the same request code. A true result gives code
        // "0" on getStampPlatformPhotoCallback.
        page.call("autoPlatform", "deviceType", "ZGJ-MS");
        started = opens(CameraAutoPlatformActivity.class, RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ_platfrom);
        page.finish(started, Activity.RESULT_OK, new Intent().putExtra("result", true));
        assertEquals("0", page.reply("getStampPlatformPhotoCallback").get("code").getAsString());
    }

    @Test
    public void pickupPhotographyOpensThePhotoScreenAndAnEmptyShootIsACancel() {
        page.call("pickupPhotography");
        ShadowActivity.IntentForResult screen = opens(CameraAddPhotoActivity.class, RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ_ADD);
        // A result of false means nothing was shot, which is answered with code "100" and the
        // cancel message.
        page.finish(screen, Activity.RESULT_OK, new Intent().putExtra("result", false));
        JsonObject reply = page.reply("pickupPhotographyCallback");
        assertEquals("100", reply.get("code").getAsString());
        assertEquals("已取消补拍", reply.get("message").getAsString());
    }
}
