/*
 * Holds two public static int fields; the private constructor blocks instantiation.
 */
package scanres;

public final class ScanAnimRes {
    public static int mn_scan_activity_bottom_in = 2130772000;
    public static int mn_scan_activity_bottom_out = 2130772001;

    private ScanAnimRes() {
    }
}
