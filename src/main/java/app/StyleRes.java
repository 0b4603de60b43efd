/*
 * Holds style and theme resource numbers as public static int fields, each a literal that callers
 * pass on by field name.
 */
package app;

public final class StyleRes {
    public static int AVLoadingIndicatorView = 2131820544;
    public static int AppTheme = 2131820556;
    public static int StyleProgressBar = 2131820865;
    public static int customdialog_parent = 2131821303;
    public static int dialog = 2131821304;
    public static int fullscreen_Theme = 2131821308;
    public static int loading_dialog = 2131821310;

    private StyleRes() {}
}
