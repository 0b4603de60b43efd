/*
 * Holds integer identifiers for named colours as public static fields that are not final, so each
 * is one shared value any class can read or overwrite; the private constructor keeps the class
 * from being instantiated.
 */
package app;

/**
 * 颜色资源索引
 */
public final class ColorResources {

    /**
     * Private and empty, so the class only holds its static values.
     */
    private ColorResources() {

    }

    public static int c_333333 = 0x7f050045;
    public static int colorAccent = 0x7f05004e;
    public static int colorPrimary = 0x7f05004f;
    public static int colorPrimaryDark = 0x7f050050;
    public static int color_orange = 0x7f050051;
    public static int normal_divider_line = 0x7f0500ec;
    public static int normal_minor_text = 0x7f0500ed;
    public static int status_bar_color = 0x7f050111;
    public static int stress_clickable = 0x7f050112;
    public static int stress_text = 0x7f050113;
    public static int weaken_divider_block_with_text = 0x7f05012e;
    public static int white = 0x7f05012f;

}
