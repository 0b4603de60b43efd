/*
 * Holds integer identifiers for named drawables as public static fields. The fields are not final,
 * so each is a single shared value that any class can read or reassign, and a reassignment is seen
 * by every later reader. The class has no behaviour of its own: its private constructor blocks
 * instantiation, and only its fields are meant to be used.
 */
package app;

/**
 * Drawable资源索引
 */
public final class DrawableResources {

    /**
     * Private and empty, so the class acts only as a holder of static values.
     */
    private DrawableResources() {

    }

    /**
     * Fields are listed in alphabetical order of their names, and their values rise in the same
     * order, with gaps between some neighbours.
     */
    public static int azt_back = 0x7f070057;
    public static int bg_placeholder_loading = 0x7f070067;
    public static int btn_blue = 0x7f070071;
    public static int btn_hui = 0x7f070078;
    public static int btn_origin = 0x7f070079;
    public static int btn_while = 0x7f07007e;
    public static int camera_platform_frame_a3 = 0x7f070085;
    public static int camera_platform_seal_a3 = 0x7f070086;
    public static int camera_sign_help_frame = 0x7f070087;
    public static int camera_sign_pagesize = 0x7f070088;
    public static int camera_sign_takephoto_xslogo = 0x7f070089;
    public static int camera_sign_usednumber = 0x7f07008a;
    public static int camera_sign_usenumber = 0x7f07008b;
    public static int check_bg_select = 0x7f07008c;
    public static int check_nomal = 0x7f07008d;
    public static int check_press = 0x7f07008e;
    public static int desktop_logo = 0x7f070095;
    public static int desktop_server_bg = 0x7f070096;
    public static int desktop_server_edit = 0x7f070097;
    public static int desktop_setting = 0x7f070098;
    public static int desktop_start_btn = 0x7f070099;
    public static int fade_in_center = 0x7f07009d;
    public static int fade_out_center = 0x7f07009e;
    public static int frame_gray_bg = 0x7f0700a0;
    public static int frame_write_bg = 0x7f0700a1;
    public static int ic_back = 0x7f0700a2;
    public static int ic_back_img = 0x7f0700a4;
    public static int ic_back_sign = 0x7f0700a5;
    public static int ic_desktop_bg_bottom = 0x7f0700ae;
    public static int ic_file = 0x7f0700af;
    public static int ic_file_album_tick_white = 0x7f0700b0;
    public static int ic_pdf = 0x7f0700b7;
    public static int ic_word = 0x7f0700b9;
    public static int icon_close = 0x7f0700bb;
    public static int icon_frame = 0x7f0700bc;
    public static int lock_back_nomal = 0x7f0700c5;
    public static int lock_back_press = 0x7f0700c6;
    public static int lock_btn_code_default_holo = 0x7f0700c7;
    public static int lock_head_defaul = 0x7f0700c8;
    public static int lock_indicator_code_drag_direction_green_up = 0x7f0700c9;
    public static int lock_indicator_code_drag_direction_red_up = 0x7f0700ca;
    public static int lock_indicator_code_point_area_green_holo = 0x7f0700cb;
    public static int login_activity_btn_frame_blue_yxd = 0x7f0700cc;
    public static int platform_check_bg_select = 0x7f0700fd;
    public static int platform_check_normal = 0x7f0700fe;
    public static int platform_check_press = 0x7f0700ff;
    public static int platform_photo_no = 0x7f070100;
    public static int platform_photo_ok = 0x7f070101;
    public static int platform_setting_back = 0x7f070102;
    public static int platform_setting_blue = 0x7f070103;
    public static int platform_setting_location = 0x7f070104;
    public static int platform_setting_logo = 0x7f070105;
    public static int platform_setting_update = 0x7f070106;
    public static int platform_setting_wifi = 0x7f070107;
    public static int platform_take_photo = 0x7f070108;
    public static int popmenu_down_bg = 0x7f070109;
    public static int popmenu_up_bg = 0x7f07010a;
    public static int progressbar_layer_list = 0x7f07010c;
    public static int rb_blue_bg = 0x7f07010f;
    public static int rc_ad_list_other_icon = 0x7f070110;
    public static int rc_file_icon_else = 0x7f070111;
    public static int selector_bt_status = 0x7f070126;
    public static int shape_bt_status_unvailible = 0x7f070127;
    public static int shape_bt_status_vailible = 0x7f070128;
    public static int shape_cor16_white = 0x7f070129;
    public static int shape_file_iv_corner = 0x7f07012b;
    public static int sign_complete_btn = 0x7f07012c;
    public static int sign_to_batch_btn = 0x7f07012d;
    public static int sign_to_batch_over_btn = 0x7f07012e;
    public static int sign_to_nomal_btn = 0x7f07012f;
    public static int sign_to_qifeng_btn = 0x7f070130;
    public static int slide_in_bottom = 0x7f070131;
    public static int slide_out_bottom = 0x7f070132;
    public static int take_button = 0x7f070133;
    public static int update_btn_bg = 0x7f07013d;
    public static int update_download = 0x7f07013e;
    public static int waiting_dialog_img = 0x7f070141;
    public static int welcome_img = 0x7f070142;
    public static int welcome_img_landscape = 0x7f070143;

}
