/*
 * Keeps resource id numbers as public static int fields, one per name, sorted by name with values
 * rising strictly from 2131230800 to 2131231618. Nothing here computes anything: callers read a
 * field and pass its number on. Because no field is final, an assignment anywhere in the program
 * changes the value that every later reader sees.
 */
package app;

/**
 * 资源索引id
 */
public final class IdRes {
    /**
     * Each number is written into the source as a literal, so if the resources behind these names
     * change, these fields do not change with them and must be edited by hand to stay in step.
     */
    public static int add_photo_number = 2131230800;
    /**
     * LayoutRes also has a field named app_title, with the different value 2131427400; the two
     * live in separate classes, so a caller must name the class to get the right number.
     */
    public static int app_title = 2131230811;
    public static int auto_can_qifeng_sign = 2131230821;
    public static int auto_remain_number = 2131230823;
    public static int auto_used_number = 2131230824;
    /**
     * These fields are not compile-time constants, so Java does not allow them as case labels in a
     * switch; code that branches on one of these ids has to compare with if/else tests instead.
     */
    public static int avi = 2131230825;
    public static int bar_view = 2131230832;
    public static int btn_about_download = 2131230850;
    public static int btn_about_update = 2131230851;
    public static int btn_cancel = 2131230854;
    public static int btn_desktop_setting = 2131230857;
    public static int btn_desktop_start = 2131230858;
    public static int btn_download = 2131230859;
    public static int btn_downloading = 2131230860;
    public static int btn_left = 2131230862;
    public static int btn_look = 2131230863;
    public static int btn_ok = 2131230864;
    public static int btn_ready_download = 2131230867;
    public static int btn_right = 2131230868;
    public static int btn_sign_back = 2131230870;
    public static int btn_submit = 2131230871;
    public static int btn_take_photo_cancel = 2131230872;
    public static int btn_take_photo_ok = 2131230873;
    public static int btn_unvailible = 2131230874;
    public static int btn_waiting = 2131230875;
    public static int camera_preview_layout = 2131230885;
    public static int camera_tip = 2131230886;
    public static int camera_tip_tv = 2131230887;
    public static int cancle_button = 2131230893;
    public static int cancle_save_button = 2131230894;
    public static int cb_file = 2131230897;
    public static int change_button = 2131230907;
    public static int complete_button = 2131230927;
    /**
     * Names keep exactly the form they have, as in constraintLayout here or mProgressBar below;
     * callers read a field by that exact name, so renaming one breaks every reference to it.
     */
    public static int constraintLayout = 2131230933;
    public static int dialog_view_lin = 2131230969;
    public static int doc_back = 2131230980;
    public static int edit_desktop_service = 2131230997;
    public static int fillRipple = 2131231021;
    public static int flash_button = 2131231032;
    public static int frg_doc = 2131231039;
    public static int iftv_expand = 2131231069;
    public static int img_desktop_logo = 2131231075;
    public static int img_platform_setting_back = 2131231076;
    public static int img_welcome = 2131231077;
    public static int iv = 2131231087;
    public static int iv_back = 2131231090;
    public static int iv_close = 2131231092;
    public static int iv_divider = 2131231093;
    public static int iv_image = 2131231096;
    public static int iv_left = 2131231097;
    public static int iv_right = 2131231101;
    public static int layout_top = 2131231120;
    public static int lin_add_take_photo_btn = 2131231126;
    public static int lin_all = 2131231127;
    public static int lin_desktop_server_edit = 2131231128;
    public static int lin_funtion = 2131231129;
    public static int lin_platform_seal_frame = 2131231130;
    public static int lin_platform_take_photo_model = 2131231131;
    public static int lin_platform_take_photo_size = 2131231132;
    public static int lin_take_photo_mode = 2131231133;
    public static int lin_update_info = 2131231134;
    public static int ll_confirm_layout = 2131231141;
    public static int ll_content = 2131231142;
    public static int ll_function_layout = 2131231144;
    public static int ll_photo_layout = 2131231145;
    public static int lock_back = 2131231160;
    public static int lock_forget_pw = 2131231161;
    public static int lock_indicator = 2131231162;
    public static int lock_password_hint = 2131231163;
    public static int lock_pattern = 2131231164;
    public static int lock_relat_title = 2131231165;
    public static int lock_set_hint = 2131231166;
    /**
     * Values rise strictly down the whole list, so no two fields in this class share a number; for
     * example mProgressBar is 2131231167, and the next three names follow at 2131231168,
     * 2131231169 and 2131231170.
     */
    public static int mProgressBar = 2131231167;
    public static int mRadioGroup = 2131231168;
    public static int mScrollView = 2131231169;
    public static int mTextView = 2131231170;
    public static int mask_img = 2131231173;
    public static int mlayout = 2131231202;
    public static int passport_entry_and_exit_img = 2131231268;
    public static int pb_download = 2131231272;
    public static int pdf_back = 2131231273;
    public static int pdf_title = 2131231274;
    public static int photo_confirm_layout = 2131231278;
    public static int rb_a3_take_photo = 2131231292;
    public static int rb_a4_take_photo = 2131231293;
    public static int rb_auto_take_photo = 2131231294;
    public static int rb_hidden_frame = 2131231295;
    public static int rb_manual_take_photo = 2131231296;
    public static int rb_show_frame = 2131231297;
    public static int rc_platform_setting = 2131231298;
    public static int relat_seal_frame_a3 = 2131231303;
    public static int ri_image = 2131231310;
    public static int rl_file_oper = 2131231319;
    public static int rlv_doc = 2131231323;
    public static int save_button = 2131231330;
    /**
     * Neighbouring values are not always consecutive, as 2131231330 followed by 2131231338 here
     * shows, so code cannot step from one id to the next by adding one; each id must be read from
     * its own field.
     */
    public static int scan_surface_view = 2131231338;
    public static int search_doc = 2131231361;
    public static int setting_item_img = 2131231375;
    public static int strokeRipple = 2131231419;
    public static int take_photo_button = 2131231443;
    public static int take_photo_layout = 2131231444;
    public static int tcFacehint = 2131231448;
    public static int textView1 = 2131231461;
    public static int to_batch_sign_button = 2131231481;
    public static int to_batch_sign_over_button = 2131231482;
    public static int to_paging_sign_button = 2131231483;
    public static int to_qifeng_sign_button = 2131231484;
    public static int to_sign_button = 2131231485;
    public static int to_switch = 2131231486;
    public static int tv_about_version = 2131231506;
    public static int tv_about_version_update = 2131231507;
    public static int tv_add_can_user_number = 2131231508;
    public static int tv_add_hint = 2131231509;
    public static int tv_add_used_number = 2131231510;
    public static int tv_camera_tip = 2131231512;
    public static int tv_count = 2131231518;
    public static int tv_ddd = 2131231519;
    public static int tv_file_name = 2131231522;
    public static int tv_item_text = 2131231526;
    public static int tv_lock_time = 2131231527;
    public static int tv_lock_top = 2131231528;
    public static int tv_message = 2131231529;
    public static int tv_message1 = 2131231530;
    public static int tv_name = 2131231531;
    public static int tv_plat_remain_number = 2131231534;
    public static int tv_plat_title = 2131231535;
    public static int tv_plat_used_number = 2131231536;
    public static int tv_sealName = 2131231541;
    public static int tv_size = 2131231543;
    public static int tv_take_photo_hint = 2131231544;
    public static int tv_time = 2131231546;
    public static int tv_title = 2131231547;
    public static int tv_waiting_hint = 2131231548;
    public static int tv_waiting_time = 2131231549;
    public static int tv_yi_remain_number = 2131231550;
    public static int tvagreement = 2131231551;
    public static int tvpilicy = 2131231552;
    public static int viewPager = 2131231568;
    public static int view_hide = 2131231571;
    public static int wb_load = 2131231589;
    public static int web_bar = 2131231590;
    public static int yqt_webview = 2131231603;
    /**
     * Every value is positive and below Integer.MAX_VALUE (2147483647), so each fits a Java int
     * without wrapping; the largest, 2131231618, belongs to the last field.
     */
    public static int zxing_barcode_scanner = 2131231607;
    public static int zxing_barcode_surface = 2131231608;
    public static int zxing_status_view = 2131231617;
    public static int zxing_viewfinder_view = 2131231618;

    /**
     * The private constructor stops any instance from being created, so the class is used only
     * through its static fields. Those fields get their values when the class is first initialized
     * and can be reassigned afterwards, since none is final.
     */
    private IdRes() {}
}
