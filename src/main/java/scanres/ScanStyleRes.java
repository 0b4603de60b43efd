/*
 * Three public static int fields with consecutive values; no instance can be created.
 */
package scanres;

public final class ScanStyleRes {
    public static int MNScanAnimation = 2131820788;
    public static int MNScanCaptureTheme = 2131820789;
    public static int MNScanProgressDialog = 2131820790;

    private ScanStyleRes() {}
}
