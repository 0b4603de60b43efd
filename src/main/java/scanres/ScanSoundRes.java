/*
 * Holds one public static int field in a class that cannot be instantiated.
 */
package scanres;

public final class ScanSoundRes {
    public static int mn_scan_beep = 2131689473;

    private ScanSoundRes() {}
}
