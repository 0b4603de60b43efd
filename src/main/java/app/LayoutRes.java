/*
 * Maps layout names to integer resource numbers through public static fields, sorted by name with
 * values rising from 2131427374 to 2131427555. Callers read a field and pass the number on;
 * nothing here checks that a number still matches a layout.
 */
package app;

public final class LayoutRes {
    public static int activity_agreement_wb = 2131427374;
    public static int activity_camre_add_photo_layout = 2131427375;
    public static int activity_camre_layout = 2131427376;
    public static int activity_camrea_layout = 2131427377;
    public static int activity_camrea_zgj_layout = 2131427378;
    public static int activity_custom_barcodescanner = 2131427380;
    public static int activity_doc_file = 2131427381;
    public static int activity_loading = 2131427385;
    public static int activity_pdf_view = 2131427387;
    public static int activity_platform_camre_add_photo_layout = 2131427388;
    /**
     * Names are kept exactly as written, and near-identical ones are distinct:
     * activity_camre_layout and activity_camrea_layout are separate fields with separate numbers,
     * 2131427376 and 2131427377.
     */
    public static int activity_platform_camre_auto_layout1 = 2131427389;
    public static int activity_platform_desktop = 2131427390;
    public static int activity_platform_setting = 2131427391;
    public static int activity_platform_update = 2131427392;
    public static int agreement_hint_dialog = 2131427399;
    /**
     * Shares its name with IdRes.app_title but holds 2131427400 rather than 2131230811, so the
     * class a caller names decides which number it gets.
     */
    public static int app_title = 2131427400;
    public static int dialog_layout = 2131427425;
    public static int dialog_lock_sign = 2131427426;
    public static int dialog_progress_circlebar = 2131427428;
    public static int dialog_view = 2131427429;
    public static int dialog_waiting_sign = 2131427430;
    public static int empty_view_file = 2131427431;
    public static int file_longpress_menu_pop_down_file = 2131427433;
    public static int file_longpress_menu_pop_up_file = 2131427434;
    public static int fragment_doc_file = 2131427435;
    public static int item_file = 2131427440;
    public static int item_file_longpress_menu_file = 2131427441;
    public static int item_head_file = 2131427442;
    public static int item_seal = 2131427444;
    public static int loading_view_file = 2131427454;
    public static int lock_signature_activity = 2131427455;
    public static int lock_signature_set_activity = 2131427456;
    public static int platform_setting_rc_item = 2131427525;
    public static int radio = 2131427526;
    public static int zxing_custom_scanner = 2131427555;

    private LayoutRes() {}
}
