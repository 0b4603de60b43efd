/*
 * Passes every constructor argument unchanged to the library's AlertView and overrides nothing, so
 * it behaves exactly like its parent.
 */
package com.fenmevo.wisdomseal.view.alert;

import android.content.Context;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

/**
 * 横屏页面用的AlertView：取消按钮为-1，其余按钮从0起
 */
public class AlertViewLand extends AlertView {

    public AlertViewLand(String title, String msg, String cancel, String[] destructive, String[] others,
                         Context context, Style style, OnItemClickListener onItemClickListener) {
        super(title, msg, cancel, destructive, others, context, style, onItemClickListener);
    }
}
