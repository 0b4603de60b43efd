/*
 * Builds a three-button confirmation dialog in code. Each button closes the dialog, then calls one
 * method of onActionListener.
 */
package com.hl.staging.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 退出用印确认框：结束任务并退出、仅停止检测、取消
 */
public class BackDialog extends Dialog {
    /**
     * Read at click time, so it may be set before or after the dialog is shown; while it is null,
     * a click only dismisses.
     */
    private onActionListener listener;

    public BackDialog(Context context) {
        super(context);
    }

    public void setListener(onActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also stops the back key from closing the dialog, so one of the three buttons must be
        // pressed.
        setCancelable(false);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(40, 40, 40, 40);
        TextView message = new TextView(getContext());
        message.setText("确定结束本次用印吗");
        root.addView(message);
        // The first button calls onConfirm, the second onExit and the third onCancle.
        root.addView(button("结束用印", () -> listener.onConfirm()));
        root.addView(button("暂不结束", () -> listener.onExit()));
        root.addView(button("取消", () -> listener.onCancle()));
        setContentView(root);
    }

    private Button button(String text, Runnable action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            // Dismisses first, then runs the action only if a listener is set, so the lambdas
            // above never see a null listener.
            dismiss();
            if (listener != null) {
                action.run();
            }
        });
        return button;
    }

    public interface onActionListener {
        void onConfirm();

        void onExit();

        void onCancle();
    }
}
