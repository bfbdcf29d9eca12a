/*
 * Ids of the app's 115 drawable resources, 2130837504 to 2130837618, which code hands to calls
 * like setImageResource or getDrawable and which XML references by name. Each field is a static
 * final int set from a literal, so javac copies the value into every class that reads it, and a
 * changed value reaches those classes only when they are recompiled. The high byte 0x7F marks the
 * app's own package, the next byte the resource type (0x02 here) and the low 16 bits the entry, so
 * add_icon, 0x7F020000, is entry 0.
 */
package com.melvitix.mobilebank;

public final class R$drawable {
    /**
     * Entries rise by one per field in listed order, up to unselected at entry 114 (2130837618
     * minus 2130837504). Because the values come from the resource table, code should name the
     * field and never copy a literal number, which would stop matching if the table changed.
     */
    public static final int add_icon = 2130837504;
    public static final int alert_btn_left_pressed = 2130837505;
    public static final int alert_btn_right_pressed = 2130837506;
    public static final int alert_btn_single_pressed = 2130837507;
    public static final int alertbg = 2130837508;
    public static final int alertdialog_left_selector = 2130837509;
    public static final int alertdialog_right_selector = 2130837510;
    public static final int alertdialog_single_selector = 2130837511;
    public static final int back_btn = 2130837512;
    public static final int bank_default_icon = 2130837513;
    public static final int bg1 = 2130837514;
    public static final int bg_corner = 2130837515;
    public static final int bgshape = 2130837516;
    public static final int bikepin = 2130837517;
    public static final int bj_login = 2130837518;
    public static final int blue = 2130837519;
    public static final int bodybg = 2130837520;
    public static final int border = 2130837521;
    public static final int btnbgshapegray = 2130837522;
    public static final int btnbgshapewhite = 2130837523;
    public static final int btnshape = 2130837524;
    public static final int button_down = 2130837525;
    public static final int button_up = 2130837526;
    public static final int chacha = 2130837527;
    public static final int check_normal = 2130837528;
    public static final int check_selected = 2130837529;
    public static final int checkbox_style = 2130837530;
    public static final int circle_corner = 2130837531;
    public static final int custom_takephoto_bor = 2130837532;
    public static final int custom_takephoto_cricle = 2130837533;
    public static final int cyclobtnshape = 2130837534;
    public static final int default_head = 2130837535;
    public static final int face_auth_agree = 2130837536;
    public static final int face_light = 2130837537;
    public static final int face_phone = 2130837538;
    public static final int face_remark = 2130837539;
    public static final int face_scan = 2130837540;
    public static final int finger = 2130837541;
    public static final int finger_right = 2130837542;
    public static final int finger_wrong = 2130837543;
    public static final int fingerdialogback = 2130837544;
    public static final int fingericon = 2130837545;
    public static final int fingerprint_button_left = 2130837546;
    public static final int fpt_dialog_bg = 2130837547;
    public static final int fpt_dialog_bottom_bg = 2130837548;
    /**
     * The three gesture_node_ ids are consecutive, 2130837549 to 2130837551, with one id per named
     * state.
     */
    public static final int gesture_node_normal = 2130837549;
    public static final int gesture_node_pressed = 2130837550;
    public static final int gesture_node_wrong = 2130837551;
    public static final int green = 2130837552;
    public static final int head_bgl = 2130837553;
    public static final int headbg = 2130837554;
    public static final int ic_check = 2130837555;
    public static final int ic_close = 2130837556;
    /**
     * ic_launcher is entry 53 (0x7F020035): 2130837557 minus the base 2130837504.
     */
    public static final int ic_launcher = 2130837557;
    public static final int ic_scan_line = 2130837558;
    public static final int ic_volume_close = 2130837559;
    public static final int ic_volume_open = 2130837560;
    public static final int indicator_small_active = 2130837561;
    public static final int indicator_small_normal = 2130837562;
    /**
     * line is a drawable id, while R$id.line (2131361903) names a view; both are plain ints, so
     * passing one where the other is expected compiles and shows up only at run time.
     */
    public static final int line = 2130837563;
    /**
     * R$layout has its own loading at 2130903072, and R$drawable.loading is a different resource
     * even though both compile wherever an int is accepted.
     */
    public static final int loading = 2130837564;
    public static final int loading_circle = 2130837565;
    public static final int loading_first = 2130837566;
    public static final int loading_load = 2130837567;
    public static final int loading_shape = 2130837568;
    public static final int location_imagebutton = 2130837569;
    /**
     * lock_pattern_node_normal and _pressed are drawables separate from the gesture_node_ ids,
     * with their own values 2130837570 and 2130837571.
     */
    public static final int lock_pattern_node_normal = 2130837570;
    public static final int lock_pattern_node_pressed = 2130837571;
    public static final int login_background = 2130837572;
    public static final int logo1 = 2130837573;
    public static final int logo2 = 2130837574;
    public static final int mark = 2130837575;
    public static final int marker_1 = 2130837576;
    public static final int mask5_portrait = 2130837577;
    public static final int menu_backgroudl = 2130837578;
    public static final int menu_background = 2130837579;
    public static final int menu_backgroundt = 2130837580;
    public static final int mylocation = 2130837581;
    public static final int nativefps_icon = 2130837582;
    public static final int pdf_back = 2130837583;
    public static final int point = 2130837584;
    public static final int popup_img = 2130837585;
    /**
     * popupview names both this drawable (2130837586) and a layout (2130903081), so the class
     * prefix decides which resource is meant.
     */
    public static final int popupview = 2130837586;
    public static final int purple = 2130837587;
    public static final int record = 2130837588;
    public static final int red = 2130837589;
    public static final int residemenu_right_bg = 2130837590;
    public static final int right2 = 2130837591;
    public static final int right_1 = 2130837592;
    /**
     * scan_flashlight and scan_photo each come with _normal and _pressed ids; the unsuffixed ids
     * 2130837593 and 2130837596 are separate entries, not the same resource as either state.
     */
    public static final int scan_flashlight = 2130837593;
    public static final int scan_flashlight_normal = 2130837594;
    public static final int scan_flashlight_pressed = 2130837595;
    public static final int scan_photo = 2130837596;
    public static final int scan_photo_normal = 2130837597;
    public static final int scan_photo_pressed = 2130837598;
    public static final int selectbg = 2130837599;
    public static final int selected = 2130837600;
    public static final int shadow = 2130837601;
    public static final int shape_permission_btn_left = 2130837602;
    public static final int shape_permission_right_btn = 2130837603;
    public static final int slide_cifno = 2130837604;
    public static final int slide_logintime = 2130837605;
    public static final int slide_reserve = 2130837606;
    public static final int spinner_down = 2130837607;
    public static final int spinner_select = 2130837608;
    public static final int spinner_up = 2130837609;
    public static final int title_bg = 2130837610;
    public static final int trans_bg = 2130837611;
    /**
     * The six union_ drawables sit together at 2130837612 to 2130837617.
     */
    public static final int union_bkbtn = 2130837612;
    public static final int union_gallery = 2130837613;
    public static final int union_paycode = 2130837614;
    public static final int union_qr_icon = 2130837615;
    public static final int union_scanqr = 2130837616;
    public static final int union_useexp = 2130837617;
    public static final int unselected = 2130837618;
}
