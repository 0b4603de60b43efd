/*
 * Pairs attribute arrays with index fields. Each int[] lists attribute numbers, and each Name_attr
 * field gives a position in the array called Name, in the way Android's TypedArray getters take an
 * index.
 */
package app;

/**
 * Attributes属性集
 */
public final class StyleableRes {
    /**
     * A field with no initializer, like this one, defaults to 0, so CheckBox_border_color is the
     * first position and the CheckBox indices run from 0 to 8.
     */
    public static int CheckBox_border_color;
    public static int CheckBox_checkbox_color = 1;
    public static int CheckBox_checkbox_size = 2;
    public static int CheckBox_checked_drawable = 3;
    public static int CheckBox_disabled_color = 4;
    public static int CheckBox_invisible_in_unchecked_state = 5;
    public static int CheckBox_show_border_in_check_state = 6;
    public static int CheckBox_unchecked_color = 7;
    public static int CheckBox_unchecked_drawable = 8;
    public static int CircleBarView_bar_width;
    public static int CircleBarView_bg_color = 1;
    public static int CircleBarView_progress_color = 2;
    public static int CircleBarView_start_angle = 3;
    public static int CircleBarView_sweep_angle = 4;
    public static int LockPatternView_aspect;
    public static int RippleBackground_rb_color;
    public static int RippleBackground_rb_duration = 1;
    public static int RippleBackground_rb_radius = 2;
    public static int RippleBackground_rb_rippleAmount = 3;
    public static int RippleBackground_rb_scale = 4;
    public static int RippleBackground_rb_strokeWidth = 5;
    public static int RippleBackground_rb_type = 6;
    public static int WaitingDialogAVLoadingIndicator_indicatorColorWaiting;
    public static int WaitingDialogAVLoadingIndicator_indicatorNameWaiting = 1;
    public static int WaitingDialogAVLoadingIndicator_maxHeightWaiting = 2;
    public static int WaitingDialogAVLoadingIndicator_maxWidthWaiting = 3;
    public static int WaitingDialogAVLoadingIndicator_minHeightWaiting = 4;
    public static int WaitingDialogAVLoadingIndicator_minWidthWaiting = 5;
    public static int WaveProgressView_second_wave_color;
    public static int WaveProgressView_wave_bg_color = 1;
    public static int WaveProgressView_wave_color = 2;
    public static int WaveProgressView_wave_height = 3;
    public static int WaveProgressView_wave_width = 4;
    /**
     * These three arrays are taken from the app's R.styleable class when this class initializes.
     * The assignment copies the reference, so both names point at the same array object.
     */
    public static int[] CheckBox = com.fenmevo.wisdomseal.R.styleable.CheckBox;
    public static int[] CircleBarView = com.fenmevo.wisdomseal.R.styleable.CircleBarView;
    public static int[] LockPatternView = com.fenmevo.wisdomseal.R.styleable.LockPatternView;
    /**
     * Written out in full, this array has seven entries, matching the RippleBackground indices 0
     * to 6. Likewise WaitingDialogAVLoadingIndicator has six entries for 0 to 5, and
     * WaveProgressView five for 0 to 4, so adding an attribute needs both an array entry and an
     * index field.
     */
    public static int[] RippleBackground = {2130903844, 2130903845, 2130903846, 2130903847, 2130903848, 2130903849,
            2130903850};
    public static int[] WaitingDialogAVLoadingIndicator = {2130903529, 2130903533, 2130903706, 2130903711, 2130903717,
            2130903722};
    public static int[] WaveProgressView = {2130903914, 2130904166, 2130904167, 2130904168, 2130904169};

    private StyleableRes() {}
}
