// Stand-in for bigkoo AlertView (com.bigkoo:alertview, not served): shows the title, the message and
// the buttons in a dialog and reports the one chosen (cancel = CANCELPOSITION, then the destructive
// and the other items from 0).
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This stub shows the choice in a platform AlertDialog, whereas the library's AlertView draws its
 * own view over the activity's content.
 */
public class AlertView {
    public static final int CANCELPOSITION = -1;

    /**
     * Only Alert is defined in this stub; the library also offers an ActionSheet style.
     */
    public enum Style {
        Alert
    }

    private final String title;
    private final String msg;
    private final String cancel;
    private final List<String> items = new ArrayList<>();
    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        if (destructive != null) items.addAll(Arrays.asList(destructive));
        if (others != null) items.addAll(Arrays.asList(others));
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    public void show() {
        if (dialog == null) {
            dialog = build();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private AlertDialog build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        if (cancel != null) builder.setNegativeButton(cancel, report(CANCELPOSITION));
        if (items.size() <= 2) {
            if (title != null) builder.setTitle(title);
            if (msg != null) builder.setMessage(msg);
            if (items.size() > 0) builder.setPositiveButton(items.get(0), report(0));
            if (items.size() > 1) builder.setNeutralButton(items.get(1), report(1));
        } else {
            // more items than buttons: a list, the message goes under the title
            builder.setTitle(title == null ? msg : msg == null ? title : title + "\n" + msg);
            builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    report(which).onClick(d, which);
                }
            });
        }
        return builder.create();
    }

    private DialogInterface.OnClickListener report(final int position) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
                d.dismiss();
            }
        };
    }
}
