/*
 * Builds a horizontal title bar in code: a left button followed by a vertical pair of red text
 * views. All three start hidden. Callers fetch them through the getters to set text and
 * visibility, and give the button a click handler.
 */
package com.hl.staging.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧返回按钮，右侧两行提示标题（默认隐藏）
 */
public class MyCustomTitleBar extends LinearLayout {
    private final Button btnLeft;
    private final TextView title;
    private final TextView title1;

    public MyCustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        btnLeft = new Button(context);
        // GONE rather than invisible, so a hidden button takes no space and the titles move to the
        // left edge.
        btnLeft.setVisibility(GONE);
        addView(btnLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextColor(Color.RED);
        title.setVisibility(GONE);
        title1 = new TextView(context);
        title1.setTextColor(Color.RED);
        title1.setVisibility(GONE);
        titles.addView(title);
        titles.addView(title1);
        // Zero width with weight 1 lets the titles take all the space left after the button.
        addView(titles, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public Button mGetBtnLeft() {
        return btnLeft;
    }

    public TextView mGetTitle() {
        return title;
    }

    public TextView mGetTitle1() {
        return title1;
    }

    public void mSetOnLeftButtonClickListener(View.OnClickListener listener) {
        btnLeft.setOnClickListener(listener);
    }
}
