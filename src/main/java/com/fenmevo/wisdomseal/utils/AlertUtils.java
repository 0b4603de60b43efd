package com.fenmevo.wisdomseal.utils;

import android.content.Context;

import com.fenmevo.wisdomseal.view.alert.AlertViewLand;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

/**
 * Each method keeps the dialog it last built in a static field, so every call replaces the
 * previous reference.
 */
public class AlertUtils {

    private static AlertView msgAlert;
    private static AlertViewLand msgLandAlert;

    /**
     * @param context        上下文对象
     * @param alertTitle     提示标题
     * @param alertMsg       提示消息
     * @param cancelTxt      取消按钮txt
     * @param btnTxt         消息按钮txt
     * @param style          弹窗样式
     * @param alertResult    回调
     */
    public static void showAlertLandMsg(Context context,String alertTitle, String alertMsg, String cancelTxt, String btnTxt, AlertViewLand.Style style, final AlertResult alertResult){
        // The single action button goes in the "others" array and the destructive list is null.
        // The clicked position is passed to the callback unchanged.
        msgLandAlert = new AlertViewLand(alertTitle, alertMsg, cancelTxt, null,new String[]{btnTxt}, context, style, new OnItemClickListener(){
            @Override
            public void onItemClick(Object o, int position) {
                alertResult.getResult(position);
            }
        });
        msgLandAlert.show();
    }

    /**
     * @param context        上下文对象
     * @param alertTitle     提示标题
     * @param alertMsg       提示消息
     * @param cancelTxt      取消按钮txt
     * @param btnTxt         消息按钮txt
     * @param style          弹窗样式
     * @param alertResult    回调
     */
    public static void showAlertMsg(Context context,String alertTitle, String alertMsg, String cancelTxt, String btnTxt, AlertView.Style style, final AlertResult alertResult){
        // Same layout as the landscape variant: one cancel text, one action button, and the
        // position forwarded as is.
        msgAlert = new AlertView(alertTitle, alertMsg, cancelTxt, null,new String[]{btnTxt}, context, style, new OnItemClickListener(){
            @Override
            public void onItemClick(Object o, int position) {
                alertResult.getResult(position);
            }
        });
        msgAlert.show();
    }

    /**
     * Receives the position reported by the dialog's item listener; the caller decides which
     * position means the action button.
     */
    public interface AlertResult{
        void getResult(int position);
    }
}
