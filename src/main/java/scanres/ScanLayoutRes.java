/*
 * Holds seven public static int fields with consecutive values, 2131427471 to 2131427477, in a
 * class that cannot be instantiated.
 */
package scanres;

public final class ScanLayoutRes {
    public static int mn_scan_action_menu = 2131427471;
    public static int mn_scan_capture = 2131427472;
    public static int mn_scan_progress_dialog = 2131427473;
    public static int mn_scan_result_point_item_view = 2131427474;
    public static int mn_scan_result_point_view = 2131427475;
    public static int mn_scan_surface_view = 2131427476;
    public static int mn_scan_zoom_controller = 2131427477;

    private ScanLayoutRes() {}
}
