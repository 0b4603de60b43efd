/*
 * Pairs an int array of ten values with ten index fields numbered 0 to 9. Each index field selects
 * one slot of the array; for example ScanProgressWheel_mn_rimColor = 7 picks 2130903730.
 */
package scanres;

public final class ScanProgressWheelStyleable {
    public static int ScanProgressWheel_mn_barColor = 0;
    public static int ScanProgressWheel_mn_barSpinCycleTime = 1;
    public static int ScanProgressWheel_mn_barWidth = 2;
    public static int ScanProgressWheel_mn_circleRadius = 3;
    public static int ScanProgressWheel_mn_fillRadius = 4;
    public static int ScanProgressWheel_mn_linearProgress = 5;
    public static int ScanProgressWheel_mn_progressIndeterminate = 6;
    public static int ScanProgressWheel_mn_rimColor = 7;
    public static int ScanProgressWheel_mn_rimWidth = 8;
    public static int ScanProgressWheel_mn_spinSpeed = 9;
    /**
     * Index fields and array entries must stay in step: adding, removing or reordering an entry
     * means renumbering the index fields to match.
     */
    public static int[] ScanProgressWheel = {
            2130903723,
            2130903724,
            2130903725,
            2130903726,
            2130903727,
            2130903728,
            2130903729,
            2130903730,
            2130903731,
            2130903732,
    };

    private ScanProgressWheelStyleable() {}
}
