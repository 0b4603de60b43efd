/*
 * Holds thirteen public static int fields in a class that cannot be instantiated. Their values
 * rise by one down the list, from 2131165399 to 2131165411, so no two fields share a value.
 */
package scanres;

public final class ScanDrawableRes {
    public static int mn_icon_scan_close = 2131165399;
    public static int mn_icon_scan_default_result_point_arrow = 2131165400;
    public static int mn_icon_scan_flash_light_off = 2131165401;
    public static int mn_icon_scan_flash_light_on = 2131165402;
    public static int mn_icon_scan_photo = 2131165403;
    public static int mn_scan_dialog_bg = 2131165404;
    public static int mn_scan_icon_thumb = 2131165405;
    public static int mn_scan_icon_zoom_in = 2131165406;
    public static int mn_scan_icon_zoom_out = 2131165407;
    public static int mn_scan_result_point_default = 2131165408;
    public static int mn_scan_seekbar_thumb = 2131165409;
    public static int mn_scan_seekbar_zoom = 2131165410;
    public static int mn_scan_zoom_bg = 2131165411;

    /**
     * The private constructor keeps this a holder of static fields only.
     */
    private ScanDrawableRes() {}
}
