/*
 * A text view made clickable at construction, so it takes presses and clicks without extra setup.
 */
package com.hl.staging.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 图标按钮：以文字显示图标
 */
public class FontIconView extends AppCompatTextView {

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
