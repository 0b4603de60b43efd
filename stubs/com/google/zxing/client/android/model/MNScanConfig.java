// Stand-in for the MNZXingCode scan library's config (com.google.zxing.client.android.model, not
// served): the look a scan screen is given (sound, vibration, colours, full screen); passed in an
// intent, so Serializable. ScanSurfaceView keeps it and always scans the whole frame for one code.
package com.google.zxing.client.android.model;

import java.io.Serializable;

/**
 * Only stores the options and has no getters, so unlike the library these settings change no scan
 * screen.
 */
public class MNScanConfig implements Serializable {
    /**
     * Only None is defined here, while the library's LaserStyle also offers Line and Grid.
     */
    public enum LaserStyle {
        None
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
    private LaserStyle laserStyle = LaserStyle.None;
    private String bgColor;
    private boolean fullScreenScan;
    private boolean supportMultiQRCode;

    private MNScanConfig() {
    }

    public static class Builder {
        private final MNScanConfig config = new MNScanConfig();

        public Builder isShowVibrate(boolean b) {
            config.showVibrate = b;
            return this;
        }

        public Builder isShowBeep(boolean b) {
            config.showBeep = b;
            return this;
        }

        public Builder isShowPhotoAlbum(boolean b) {
            config.showPhotoAlbum = b;
            return this;
        }

        public Builder isShowLightController(boolean b) {
            config.showLightController = b;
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

        public Builder setSupportZoom(boolean b) {
            config.supportZoom = b;
            return this;
        }

        public Builder isShowZoomController(boolean b) {
            config.showZoomController = b;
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

        public Builder setFullScreenScan(boolean b) {
            config.fullScreenScan = b;
            return this;
        }

        public Builder setSupportMultiQRCode(boolean b) {
            config.supportMultiQRCode = b;
            return this;
        }

        public MNScanConfig builder() {
            return config;
        }
    }
}
