/*
 * Holds four public static int fields with consecutive values, 2131034292 to 2131034295, in a
 * class that cannot be instantiated.
 */
package scanres;

public final class ScanViewfinderRes {
    public static int mn_scan_viewfinder_laser = 2131034292;
    public static int mn_scan_viewfinder_laser_result_point = 2131034293;
    public static int mn_scan_viewfinder_laser_result_point_border = 2131034294;
    public static int mn_scan_viewfinder_mask = 2131034295;

    private ScanViewfinderRes() {}
}
