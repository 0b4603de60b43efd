/*
 * Holds drawable resource numbers as public static int fields, so other code can refer to a
 * drawable by field name instead of by a bare literal.
 */
package app;

public final class DrawableRes {
    public static int camera_change = 2131558403;
    public static int failed = 2131558408;
    public static int flash_close = 2131558412;
    public static int flash_open = 2131558413;
    public static int ic_launcher = 2131558419;
    public static int ic_return_white = 2131558420;
    public static int icon_left = 2131558422;
    public static int icon_right = 2131558424;
    public static int success = 2131558443;
    public static int take_button = 2131558445;

    private DrawableRes() {}
}
