/*
 * Keeps string resource numbers as public static int fields, sorted by name with values rising
 * from 2131755036 to 2131755327. Other code reads a field here and hands the number on. Each field
 * holds only that number, not any text, so nothing in this class shows what a string says.
 */
package app;

/**
 * string管理
 */
public final class StringRes {
    /**
     * As in the other resource classes, each value is a literal in the source, so it stays fixed
     * even if the strings it refers to are added, removed or reordered; keeping the two in step is
     * manual work.
     */
    public static int app_name = 2131755036;
    public static int iconfont_arrow_down = 2131755073;
    public static int iconfont_arrow_right = 2131755074;
    /**
     * Two name prefixes appear, lab_ from here and lable_ from lable_agree onward. The list is
     * sorted on the full name, and '_' sorts before 'l', which is why every lab_ entry comes
     * before any lable_ entry.
     */
    public static int lab_account_leaked = 2131755077;
    public static int lab_align_the_file = 2131755078;
    public static int lab_auto_focusing = 2131755079;
    public static int lab_available_number = 2131755080;
    public static int lab_await = 2131755081;
    public static int lab_awaiting_confirmation = 2131755082;
    /**
     * Values are not always consecutive: lab_awaiting_confirmation is 2131755082 and this field is
     * 2131755084, so no code should work out a string number by an offset from another field.
     */
    public static int lab_cancel_wait = 2131755084;
    public static int lab_closing_stamp = 2131755085;
    public static int lab_complete_seal = 2131755086;
    public static int lab_confirmation_time_countdown = 2131755087;
    public static int lab_confirming = 2131755088;
    public static int lab_dev_close_ble_is_open = 2131755089;
    public static int lab_dev_unlocked_seal = 2131755090;
    public static int lab_dev_unlocked_seal_batch = 2131755091;
    public static int lab_dev_unlocked_seal_crevice = 2131755092;
    public static int lab_device_lock = 2131755093;
    public static int lab_exit_seal = 2131755095;
    public static int lab_failed_start_seal = 2131755096;
    public static int lab_finish_batch = 2131755097;
    public static int lab_finish_seal = 2131755098;
    public static int lab_gesture_create = 2131755099;
    public static int lab_gesture_error = 2131755100;
    public static int lab_gesture_please_pwd = 2131755101;
    public static int lab_gesture_pwd_check_error = 2131755102;
    /**
     * These fields are not final, so they are not constant expressions: they cannot serve as
     * switch case labels or annotation values, and callers read them at runtime instead of having
     * the numbers copied in.
     */
    public static int lab_gesture_remaining_attempts = 2131755103;
    public static int lab_gesture_reset_setpwd = 2131755104;
    public static int lab_gesture_unlock = 2131755105;
    public static int lab_gesture_unlock_pwd = 2131755106;
    public static int lab_keep_waiting = 2131755107;
    public static int lab_network_failed = 2131755109;
    public static int lab_not_complete = 2131755110;
    public static int lab_not_quickly = 2131755111;
    public static int lab_not_seal_reset_operation = 2131755112;
    public static int lab_not_support = 2131755113;
    public static int lab_on_seal = 2131755114;
    public static int lab_photo_exception = 2131755115;
    public static int lab_photo_reshoot_limit = 2131755116;
    public static int lab_picture = 2131755117;
    public static int lab_reauthorization = 2131755118;
    public static int lab_rec_upload = 2131755119;
    public static int lab_reconnect = 2131755120;
    public static int lab_remote_stamp_new = 2131755121;
    public static int lab_remote_stamp_please_wait = 2131755122;
    public static int lab_remote_stamp_reauthorization = 2131755123;
    public static int lab_reshoot = 2131755124;
    public static int lab_reshoot_number = 2131755125;
    public static int lab_ret_seal = 2131755126;
    public static int lab_save_and_ret = 2131755127;
    public static int lab_scan_error = 2131755128;
    public static int lab_seal_batch = 2131755129;
    public static int lab_seal_crevice = 2131755130;
    public static int lab_seal_normal = 2131755131;
    public static int lab_seal_not_crevice = 2131755132;
    public static int lab_seal_switch = 2131755133;
    public static int lab_seal_used = 2131755134;
    /**
     * Names are used exactly as written, for instance lab_startup_ailure here and lable_unluck_1
     * below; callers refer to these exact forms, so changing one means changing every reference to
     * it.
     */
    public static int lab_startup_ailure = 2131755135;
    public static int lab_support = 2131755136;
    public static int lab_sure_image = 2131755137;
    public static int lab_switch_stamp = 2131755138;
    public static int lab_taking_pictures = 2131755139;
    public static int lab_termination_seal = 2131755140;
    public static int lab_timeout_failed = 2131755141;
    public static int lab_unlock_failure_timeout = 2131755142;
    public static int lab_unlocking = 2131755143;
    public static int lab_upload_error = 2131755144;
    public static int lab_upload_notif = 2131755145;
    public static int lab_use_photos = 2131755146;
    public static int lab_waittimed_out = 2131755147;
    public static int lab_zhang = 2131755148;
    public static int lable_agree = 2131755149;
    public static int lable_agreement = 2131755150;
    public static int lable_app_latest_version = 2131755151;
    public static int lable_auto = 2131755152;
    public static int lable_auto_photo = 2131755153;
    public static int lable_auto_photos = 2131755154;
    public static int lable_cancel = 2131755155;
    public static int lable_cancel_makeup = 2131755156;
    public static int lable_confirm = 2131755157;
    public static int lable_conn_failure = 2131755159;
    public static int lable_conn_success = 2131755160;
    public static int lable_current_seal = 2131755161;
    public static int lable_date_exception = 2131755162;
    public static int lable_device_connected = 2131755163;
    public static int lable_device_locking = 2131755164;
    public static int lable_exit_camera = 2131755166;
    public static int lable_exit_file = 2131755167;
    public static int lable_exitapp = 2131755168;
    public static int lable_illegal_seal = 2131755169;
    public static int lable_information = 2131755170;
    public static int lable_lock_failure = 2131755171;
    public static int lable_lock_success = 2131755172;
    public static int lable_lockpattern_exit = 2131755173;
    public static int lable_lockpattern_set_error = 2131755174;
    public static int lable_lose = 2131755175;
    public static int lable_manual = 2131755176;
    public static int lable_permissions_not = 2131755177;
    public static int lable_photo_error = 2131755178;
    public static int lable_photo_mode = 2131755179;
    public static int lable_pilicy = 2131755180;
    public static int lable_please = 2131755181;
    public static int lable_please_camera = 2131755182;
    public static int lable_please_open_bluetooth = 2131755183;
    public static int lable_please_service_address = 2131755184;
    public static int lable_querry_all_package = 2131755185;
    public static int lable_query_all_package_goto_setting = 2131755186;
    public static int lable_refuse = 2131755187;
    public static int lable_retake = 2131755188;
    public static int lable_seal_failure = 2131755190;
    public static int lable_seal_please = 2131755191;
    public static int lable_seal_success = 2131755192;
    public static int lable_seal_usable = 2131755193;
    public static int lable_seal_used = 2131755194;
    public static int lable_seconds = 2131755195;
    public static int lable_times_used = 2131755196;
    public static int lable_tips = 2131755197;
    public static int lable_tttt = 2131755198;
    public static int lable_unlock_failure = 2131755199;
    public static int lable_unlock_success = 2131755200;
    /**
     * These three numbered fields hold the consecutive values 2131755201, 2131755202 and
     * 2131755203; code that picks among them should list the fields rather than add an index to
     * the first, because nothing here promises such runs stay consecutive.
     */
    public static int lable_unluck_1 = 2131755201;
    public static int lable_unluck_2 = 2131755202;
    public static int lable_unluck_3 = 2131755203;
    public static int lable_usable_times = 2131755204;
    public static int lable_wecl = 2131755205;
    public static int lable_welcome_use = 2131755206;
    public static int lable_win_the_seal = 2131755207;
    public static int lable_wisdomseal = 2131755208;
    public static int lable_xy = 2131755209;
    /**
     * After the lab_ and lable_ groups the name order continues with the lockpattern_ and
     * lockscreen_ entries, and at this point the values jump from 2131755209 to 2131755231.
     */
    public static int lockpattern_recording_incorrect_too_short = 2131755231;
    public static int lockpattern_two_error = 2131755232;
    public static int lockscreen_access_pattern_cell_added = 2131755233;
    public static int lockscreen_access_pattern_cleared = 2131755234;
    public static int lockscreen_access_pattern_detected = 2131755235;
    public static int lockscreen_access_pattern_start = 2131755236;
    /**
     * Each value stays within int range; the largest, 2131755327 for unlock, is below
     * Integer.MAX_VALUE (2147483647), so no value wraps to a negative number.
     */
    public static int scan_tips = 2131755300;
    public static int setup_lock = 2131755323;
    public static int system_download_description = 2131755326;
    public static int unlock = 2131755327;

    /**
     * Blocks instantiation so the fields are reached only through the class. They take their
     * values when the class is first initialized and, not being final, can be changed later by any
     * code, and every reader then sees the change.
     */
    private StringRes() {}
}
