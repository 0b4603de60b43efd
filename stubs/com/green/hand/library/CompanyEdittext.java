// Stand-in for CompanyEdittext (com.github.OneGreenHand:CompanyEdittext, not served): an EditText whose text
// always ends with a unit (attribute ce_text), e.g. "3秒"; the code drops that last character before parsing.
package com.green.hand.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CompanyEdittext extends AppCompatEditText {
    private String unit = "";

    public CompanyEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("ce_text", "attr", context.getPackageName());
        if (attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            String text = a.getString(0);
            a.recycle();
            if (text != null) {
                unit = text;
            }
        }
        keepUnit(getText());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keepUnit(s);
            }
        });
    }

    private void keepUnit(Editable s) {
        if (s != null && !unit.isEmpty() && !s.toString().endsWith(unit)) {
            s.append(unit);
        }
    }
}
