/*
 * Ids of the app's 32 color resources, 2131230720 (0x7F080000) to 2131230751 (0x7F08001F),
 * resolved at run time with Resources.getColor or referenced from XML.
 */
package com.melvitix.mobilebank;

public final class R$color {
    public static final int FaceTitle = 2131230748;
    public static final int WhiteSoot = 2131230747;
    public static final int actionsheet_blue = 2131230744;
    public static final int actionsheet_gray = 2131230746;
    public static final int actionsheet_red = 2131230745;
    public static final int alertdialog_line = 2131230743;
    public static final int black = 2131230741;
    public static final int capture_text_cover_bg = 2131230728;
    /**
     * Each _union color that has a plain counterpart is a separate resource, seven above it:
     * capture_text_cover_bg is 2131230728 and its _union is 2131230735, and viewfinder_frame is
     * 2131230724 while its _union is 2131230731.
     */
    public static final int capture_text_cover_bg_union = 2131230735;
    public static final int colorAccent = 2131230740;
    public static final int colorPrimary = 2131230738;
    public static final int colorPrimaryDark = 2131230739;
    public static final int gesture_cancel_text_color = 2131230750;
    public static final int possible_result_points = 2131230722;
    public static final int possible_result_points_union = 2131230729;
    public static final int result_view = 2131230723;
    public static final int result_view_union = 2131230730;
    public static final int scan_frame_color_union = 2131230736;
    /**
     * select_color holds the lowest value, entry 0 of this type (0x7F080000), though it is not the
     * first field, so the listed order is not the numbering order.
     */
    public static final int select_color = 2131230720;
    public static final int selector_text_color_tab = 2131230751;
    public static final int trans = 2131230742;
    public static final int transparent = 2131230725;
    public static final int transparent_union = 2131230732;
    public static final int tt = 2131230749;
    public static final int viewfinder_frame = 2131230724;
    public static final int viewfinder_frame_union = 2131230731;
    public static final int viewfinder_laser = 2131230726;
    public static final int viewfinder_laser_union = 2131230733;
    public static final int viewfinder_mask = 2131230727;
    public static final int viewfinder_mask_union = 2131230734;
    public static final int white = 2131230721;
    public static final int white_50 = 2131230737;
}
