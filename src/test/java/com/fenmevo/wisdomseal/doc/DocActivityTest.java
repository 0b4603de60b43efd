/*
 * Drives the PDF picker in Robolectric. start writes files under the storage root and has a plain
 * activity launch DocActivity for a result. rows lays out the list and reads each row back as its
 * shown texts, and also collects the row views so a tap can follow a read. rows reads the doc
 * field, so it can only run after start.
 */
package com.fenmevo.wisdomseal.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.doc.bean.FileInfo;
import com.fenmevo.wisdomseal.testing.Phone;
import com.fenmevo.wisdomseal.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.IdRes;

/**
 * The page's "getFile": the file picker lists the PDFs on storage under one "PDF" folder, filters them
 * by the search box and returns the one tapped under "fileInfo".
 */
@RunWith(RobolectricTestRunner.class)
public class DocActivityTest {
    private DocActivity doc;

    private void start(String... files) {
        for (String path : files) {
            // Each file holds the 8 bytes of the PDF header, which is why a file row shows "8B" as
            // its size.
            FileUtil.writeFile(FileUtil.getSDPath() + "/" + path, "%PDF-1.4".getBytes());
        }
        // JSBean.gotoDocActivity
        Activity page = Robolectric.setupActivity(Activity.class);
        Intent intent = new Intent();
        intent.setClass(page, DocActivity.class);
        page.startActivityForResult(intent, RequestConfiger.Choose_File_REQUEST_CODE);
        // The picker is built from the intent Robolectric recorded for the request, so it runs as
        // a screen started for a result, and setup takes it to resumed.
        doc = Robolectric.buildActivity(DocActivity.class, shadowOf(page).getNextStartedActivityForResult().intent)
                .setup().get();
    }

    /** The rows on screen, each as the texts it shows. */
    private List<String> rows(List<View> views) {
        // Idling first lets the adapter updates posted to the main thread land before the list is
        // laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = doc.findViewById(IdRes.rlv_doc);
        // A RecyclerView only makes its child rows during layout, so the fixed 480x800 measure and
        // layout are what make getChildCount count rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)).trim());
            // views gets the rows in screen order, so index 1 is the first file row under the
            // header.
            views.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Walks the tree depth first and puts a space after each TextView's text, so a row reads like
     * "name size".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void thePdfsOnStorageAreListedSearchedAndTheOneTappedReturned() {
        start("Download/用印合同.pdf", "Documents/2024/年度报告.pdf", "Documents/说明.txt", ".cache/隐藏.pdf");
        // Three rows are the header and the two listed PDFs: the .txt and the PDF under .cache are
        // not listed.
        Phone.until(() -> rows(new ArrayList<>()).size() == 3);
        List<String> rows = rows(new ArrayList<>());
        assertEquals("▼ PDF（2）", rows.get(0));
        // The order of the two files is not fixed, so either file row may hold it.
        assertTrue(rows.toString(), rows.get(1).startsWith("用印合同.pdf 8B") || rows.get(2).startsWith("用印合同.pdf 8B"));

        ((SearchView) doc.findViewById(IdRes.search_doc)).setQuery("报告", true);
        List<View> views = new ArrayList<>();
        rows = rows(views);
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).equals("▼ PDF（1）") && rows.get(1).startsWith("年度报告.pdf"));

        views.get(1).performClick();
        assertTrue(doc.isFinishing());
        // The picker finishes with result code 0 and puts the chosen FileInfo under "fileInfo".
        assertEquals(0, shadowOf(doc).getResultCode());
        FileInfo picked = (FileInfo) shadowOf(doc).getResultIntent().getSerializableExtra("fileInfo");
        assertEquals(new File(FileUtil.getSDPath(), "Documents/2024/年度报告.pdf").getPath(), picked.getFileLocalPath());
    }

    @Test
    public void withNoPdfOnStorageTheEmptyViewIsShown() {
        start("Documents/说明.txt");
        // With no PDF, the list's only child is the one that shows the empty text.
        Phone.until(() -> rows(new ArrayList<>()).toString().equals("[未找到PDF文件]"));
    }
}
