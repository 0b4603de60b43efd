/*
 * Displays a PDF file whose path arrives in the "pdfPath" intent extra, titled with the file name
 * held by the static WisdomApplication.jsToBean. onCreate inflates the layout and calls initView,
 * which finds the views and starts loading the file. initTitle then wires the back view and sets
 * the title. If reading the path or setting up the viewer throws, a toast is shown and the screen
 * closes.
 */
package com.fenmevo.wisdomseal.activity;

import app.IdRes;
import app.LayoutRes;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.utils.FileSaveTools;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.ble.utils.ToastUtil;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import com.fenmevo.wisdomseal.data.Constants;

import java.io.File;

public class PDFViewActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private TextView titleView;
    private PDFView pdfView;
    private String pdfPath;

    private void initView() {
        pdfView = findViewById(IdRes.wb_load);
        backLayout = findViewById(IdRes.pdf_back);
        titleView = findViewById(IdRes.pdf_title);
        pdfView.setVisibility(View.VISIBLE);
        loadPdf();
    }

    private void prepareView() {
    }

    private void initTitle() {
        backLayout.setOnClickListener(this);
        // WisdomApplication.jsToBean must already hold its param object when this screen opens, or
        // this line cannot read the file name.
        titleView.setText(WisdomApplication.jsToBean.getParamObj().getFileName());
    }

    private void loadPdf() {
        // If the extra is missing, new File throws NullPointerException inside the try, so the
        // catch below handles it like a damaged file.
        pdfPath = getIntent().getStringExtra("pdfPath");
        try {
            // Sets defaultPage to 1, vertical swiping with the minimap off; the page-change, draw
            // and load listeners do nothing.
            pdfView.fromFile(new File(pdfPath))
                    .defaultPage(1)
                    .onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {
                        }
                    })
                    .onDraw(new OnDrawListener() {
                        @Override
                        public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                        }
                    })
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                        }
                    })
                    .showMinimap(false)
                    .swipeVertical(true)
                    .enableSwipe(true)
                    .load();
        } catch (Exception e) {
            // Any exception from the setup above shows the damaged-file toast and closes the
            // screen without showing a page.
            ToastUtil.show(this, "文件被损坏，预览异常");
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (IdRes.pdf_back == view.getId()) {
           // The back view deletes the PDF folder under the SD path before closing.
           FileSaveTools.deleteDir(new File(FileUtil.getSDPath()+"/"+ Constants.BASE_CACHE_PDF));
            finish();}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_pdf_view);
        // initView must run before initTitle, which uses backLayout and titleView found there.
        prepareView();
        initView();
        initTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
