// Stand-in for MNZXingCode's scan settings (com.google.zxing.client.android.model.MNScanConfig, not
// served): the settings a scan screen is started with, passed on as a Serializable extra.
package com.google.zxing.client.android.model;

import java.io.Serializable;

public class MNScanConfig implements Serializable {
    public enum LaserStyle {
        None, Line, Grid
    }

    private boolean showVibrate = true;
    private boolean showBeep = true;
    private boolean showPhotoAlbum = true;
    private boolean showLightController = true;
    private String scanHintText = "";
    private String scanHintTextColor;
    private String scanColor;
    private boolean supportZoom = true;
    private boolean showZoomController = true;
    private LaserStyle laserStyle = LaserStyle.Line;
    private String bgColor;
    private boolean fullScreenScan = false;
    private boolean supportMultiQRCode = false;

    private MNScanConfig() {
    }

    public static class Builder {
        private final MNScanConfig config = new MNScanConfig();

        public Builder isShowVibrate(boolean show) {
            config.showVibrate = show;
            return this;
        }

        public Builder isShowBeep(boolean show) {
            config.showBeep = show;
            return this;
        }

        public Builder isShowPhotoAlbum(boolean show) {
            config.showPhotoAlbum = show;
            return this;
        }

        public Builder isShowLightController(boolean show) {
            config.showLightController = show;
            return this;
        }

        public Builder setScanHintText(String text) {
            config.scanHintText = text;
            return this;
        }

        public Builder setScanHintTextColor(String color) {
            config.scanHintTextColor = color;
            return this;
        }

        public Builder setScanColor(String color) {
            config.scanColor = color;
            return this;
        }

        public Builder setSupportZoom(boolean support) {
            config.supportZoom = support;
            return this;
        }

        public Builder isShowZoomController(boolean show) {
            config.showZoomController = show;
            return this;
        }

        public Builder setLaserStyle(LaserStyle style) {
            config.laserStyle = style;
            return this;
        }

        public Builder setBgColor(String color) {
            config.bgColor = color;
            return this;
        }

        public Builder setFullScreenScan(boolean fullScreen) {
            config.fullScreenScan = fullScreen;
            return this;
        }

        public Builder setSupportMultiQRCode(boolean support) {
            config.supportMultiQRCode = support;
            return this;
        }

        public MNScanConfig builder() {
            return config;
        }
    }
}
