/*
 * Covers viewing a PDF sent by the page. AsyncTaskUtils.getPDFFileView decodes the Base64 file and
 * writes it, and PDFViewActivity then opens it by path, uses the file name as its title, and
 * removes the cache folder on back. A file that is not a PDF closes the screen with a toast.
 * WisdomApplication.jsToBean is static and holds the page request, so each test sets it and
 * tearDown clears it.
 */
package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.testing.Phone;
import com.fenmevo.wisdomseal.testing.PhonePdfRenderer;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.GsonHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import app.IdRes;

/**
 * The page's "viewFile": its Base64 PDF is written to the PDF folder and shown; back deletes the folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhonePdfRenderer.class)
public class PDFViewActivityTest {
    /**
     * A minimal one-page PDF of 200 by 200 points, with a catalog, a page tree and a trailer.
     */
    private static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n";

    @After
    public void tearDown() {
        WisdomApplication.jsToBean = null;
    }

    @Test
    public void thePagesPdfIsWrittenShownAndDeletedOnBack() {
        // ISO-8859-1 maps each character to one byte, and NO_WRAP keeps the Base64 free of line
        // breaks so it can sit inside the JSON string.
        String b64 = Base64.encodeToString(PDF.getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP);
        WisdomApplication.jsToBean = GsonHelper.getInstance().json2Bean("{\"callback\":\"cb\",\"methods\":\"viewFile\","
                + "\"paramObj\":{\"fileName\":\"用印合同.pdf\",\"file\":\"" + b64 + "\"}}", JsToBean.class);
        final String[] written = new String[1];
        AsyncTaskUtils.getPDFFileView(WisdomApplication.jsToBean.getParamObj().getFile(),
                WisdomApplication.jsToBean.getParamObj().getFileName(), (ok, data) -> written[0] = ok ? data : "failed: " + data);
        Phone.until(() -> written[0] != null);
        File folder = new File(FileUtil.getSDPath() + "/" + Constants.BASE_CACHE_PDF);
        assertEquals(new File(folder, "用印合同.pdf").getPath(), written[0]);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewActivity.class);
        intent.putExtra("pdfPath", written[0]);
        PDFViewActivity activity = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        // The latest toast is used as the assertion message, so a screen that closed early shows
        // why it closed.
        assertFalse(ShadowToast.getTextOfLatestToast(), activity.isFinishing());
        assertEquals("用印合同.pdf", ((TextView) activity.findViewById(IdRes.pdf_title)).getText().toString());

        activity.findViewById(IdRes.pdf_back).performClick();
        assertTrue(activity.isFinishing());
        // Back must delete the whole PDF folder, not just the file.
        assertFalse(folder.exists());
    }

    @Test
    public void aFileThatIsNoPdfIsReportedAndTheScreenCloses() {
        String path = FileUtil.getSDPath() + "/" + Constants.BASE_CACHE_PDF + "/坏文件.pdf";
        FileUtil.writeFile(path, "不是PDF".getBytes(StandardCharsets.UTF_8));
        WisdomApplication.jsToBean = GsonHelper.getInstance().json2Bean(
                "{\"methods\":\"viewFile\",\"paramObj\":{\"fileName\":\"坏文件.pdf\"}}", JsToBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewActivity.class).putExtra("pdfPath", path);
        // Only create() is run: the screen finishes and shows the corrupt-file toast while it is
        // being created.
        PDFViewActivity activity = Robolectric.buildActivity(PDFViewActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("文件被损坏，预览异常", ShadowToast.getTextOfLatestToast());
    }
}
