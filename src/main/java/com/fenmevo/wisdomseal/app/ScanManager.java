/*
 * Builds the MNScan QR scanner configuration with vibration, beep, photo album, flashlight and
 * zoom controls off, an empty hint, no laser line and full-screen single-code scanning. Both
 * builders read the same private static colour fields, so changing the text, line or background
 * value restyles both.
 */
package com.fenmevo.wisdomseal.app;

import android.app.Activity;

import com.google.zxing.client.android.model.MNScanConfig;
import com.google.zxing.client.android.other.MNScanCallback;

public class ScanManager {
    private static String colorText = "#22CE6B";
    private static String colorLine = "#22CE6B";
    /**
     * The eight-digit form puts alpha first, so the 0x22 of 0xFF alpha gives a faint red tint
     * outside the scan frame.
     */
    private static String colorBackground = "#22FF0000";
    private static String colorStatusBar = "#00000000";
    /**
     * Builds a new config on each call, so every caller gets its own instance.
     */
    public static MNScanConfig getMNScanConfig(){
            MNScanConfig    requestMode  = new MNScanConfig.Builder()
                    .isShowVibrate(false)                     //是否需要振动
                    .isShowBeep(false)  //是否需要扫描声
                    .isShowPhotoAlbum(false)                 //是否显示相册按钮
                    .isShowLightController(false)            //是否显示闪关灯按钮
                    .setScanHintText("")//设置扫码框下方文字
                    .setScanHintTextColor(colorText)//设置扫码框下方文字的颜色
                    .setScanColor( colorLine)  // 设置扫描线的颜色
                    .setSupportZoom(false)//支持双指缩放功能
                    .isShowZoomController(false)//是否显示缩放控制器
                    .setLaserStyle(MNScanConfig.LaserStyle.None)//设置扫光的样式
                    .setBgColor( colorBackground)//设置扫描框外面背景色
                    .setFullScreenScan(true)//设置为全屏扫码
                    .setSupportMultiQRCode(false)//设置是否支持一个屏幕中多个二维码同时识别
                    .builder();
            return  requestMode;
    }

    /**
     * Repeats the settings of getMNScanConfig inline; when changing a scanner option, keep both
     * builders in step.
     */
    public static void startScan(Activity attachedActivity, MNScanCallback callback) {
        MNScanConfig    requestMode  = new MNScanConfig.Builder()
                .isShowVibrate(false)                     //是否需要振动
                .isShowBeep(false)  //是否需要扫描声
                .isShowPhotoAlbum(false)                 //是否显示相册按钮
                .isShowLightController(false)            //是否显示闪关灯按钮
                .setScanHintText("")//设置扫码框下方文字
                .setScanHintTextColor(colorText)//设置扫码框下方文字的颜色
                .setScanColor( colorLine)  // 设置扫描线的颜色
                .setSupportZoom(false)//支持双指缩放功能
                .isShowZoomController(false)//是否显示缩放控制器
                .setLaserStyle(MNScanConfig.LaserStyle.None)//设置扫光的样式
                .setBgColor( colorBackground)//设置扫描框外面背景色
                .setFullScreenScan(true)//设置为全屏扫码
                .setSupportMultiQRCode(false)//设置是否支持一个屏幕中多个二维码同时识别
                .builder();
    }
}
