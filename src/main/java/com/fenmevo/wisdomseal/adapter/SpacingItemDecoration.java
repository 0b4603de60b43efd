/*
 * Item decoration that adds space only when type equals right_decoration; any other type string,
 * including null, adds no offsets.
 */
package com.fenmevo.wisdomseal.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项间距：right_decoration 在每项右侧留出 space 像素
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private String type;
    private int space;

    public SpacingItemDecoration(String type, int space) {
        this.type = type;
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if ("right_decoration".equals(type)) {
            // Applied to every item, the last one included.
            outRect.right = space;
        }
    }
}
