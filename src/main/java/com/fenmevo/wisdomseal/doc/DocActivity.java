/*
 * Hosts the document picker screen with a back button that closes it. It also holds selectedFiles,
 * which DocFragment reaches by casting its host activity to this class.
 */
package com.fenmevo.wisdomseal.doc;

import app.IdRes;
import app.LayoutRes;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenmevo.wisdomseal.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DocActivity extends BaseActivity {

    private LinearLayout backButton;

    /**
     * This is a raw list shared with DocAdapter through DocFragment.initViews, so the adapter and
     * this activity work on the same instance.
     */
    public List selectedFiles = new ArrayList();

    private void initView() {
        backButton = findViewById(IdRes.doc_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_doc_file);
        initView();
    }
}
