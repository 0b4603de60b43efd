/*
 * Holds thirty-four public static int fields in a class that cannot be instantiated. Their values
 * strictly increase down the list, so no two fields share a value, and a view id matches at most
 * one of them.
 */
package scanres;

public final class ScanViewIds {
    /**
     * These fields are not final, so they are not compile-time constants: callers must compare
     * against them with if checks rather than use them as switch case labels. Any added field
     * needs a value that differs from all the others.
     */
    public static int btnCmera = 2131230849;
    public static int btn_close = 2131230855;
    public static int btn_photo = 2131230865;
    public static int btn_scan_light = 2131230869;
    public static int decode = 2131230953;
    public static int decode_failed = 2131230954;
    public static int decode_succeeded = 2131230955;
    public static int fakeStatusBar = 2131231016;
    public static int fakeStatusBar2 = 2131231017;
    public static int fl_result_point_root = 2131231031;
    public static int iv_point_arrow = 2131231099;
    public static int iv_point_bg = 2131231100;
    public static int iv_scan_light = 2131231102;
    public static int iv_scan_zoom_in = 2131231103;
    public static int iv_scan_zoom_in_vertical = 2131231104;
    public static int iv_scan_zoom_out = 2131231105;
    public static int iv_scan_zoom_out_vertical = 2131231106;
    public static int iv_show_result = 2131231108;
    public static int ll_custom_view = 2131231143;
    public static int ll_room_controller = 2131231146;
    public static int ll_room_controller_vertical = 2131231147;
    public static int preview_view = 2131231285;
    public static int quit = 2131231289;
    public static int restart_preview = 2131231307;
    public static int rl_default_menu = 2131231318;
    public static int rl_result_root = 2131231320;
    public static int rl_root = 2131231321;
    public static int scan_surface_view = 2131231338;
    public static int seek_bar_zoom = 2131231369;
    public static int seek_bar_zoom_vertical = 2131231370;
    public static int tv_cancle = 2131231514;
    public static int tv_scan_light = 2131231540;
    public static int viewfinder_view = 2131231580;
    public static int zoom_controller_view = 2131231605;

    /**
     * The private constructor keeps this a holder of static fields only.
     */
    private ScanViewIds() {}
}
