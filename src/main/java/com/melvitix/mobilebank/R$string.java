/*
 * Ids of the app's 77 string resources, 2131492864 (0x7F0C0000, hello) to 2131492940, turned into
 * text with getString or setText(int) or referenced as @string/ in XML. The listed order does not
 * follow the numbering: Capture_name, the first field, is 2131492887.
 */
package com.melvitix.mobilebank;

public final class R$string {
    public static final int Capture_name = 2131492887;
    public static final int CaptureHintText = 2131492888;
    public static final int SetIp = 2131492865;
    public static final int access_confirmation = 2131492909;
    public static final int app_name = 2131492866;
    public static final int back_button = 2131492868;
    public static final int bottom_hint = 2131492889;
    /**
     * R$id.cancel (2131361902) shares this name; getString needs this value, and findViewById
     * needs that one.
     */
    public static final int cancel = 2131492891;
    public static final int click_to_authorize = 2131492920;
    public static final int connection = 2131492875;
    public static final int create = 2131492892;
    public static final int finger_image = 2131492915;
    public static final int finger_manager = 2131492897;
    /**
     * unknown_error at 2131492910 through toomanyattempts at 2131492914 form a run: unknown_error,
     * fingerprint_matched, fingerprint_mismatched, timeout, toomanyattempts.
     */
    public static final int fingerprint_matched = 2131492911;
    public static final int fingerprint_mismatched = 2131492912;
    public static final int finish_app = 2131492874;
    public static final int forget_gesture_code = 2131492896;
    public static final int hello = 2131492864;
    /**
     * lab1 to lab5 are strings 2131492869 to 2131492873, while R$id.lab1 to lab9 are view ids with
     * unrelated values; both compile as ints wherever either is accepted.
     */
    public static final int lab1 = 2131492869;
    public static final int lab2 = 2131492870;
    public static final int lab3 = 2131492871;
    public static final int lab4 = 2131492872;
    public static final int lab5 = 2131492873;
    public static final int manage_hint = 2131492917;
    public static final int manage_ok = 2131492916;
    public static final int my_app_name = 2131492902;
    public static final int my_title_ecdsa = 2131492905;
    public static final int my_title_sm2 = 2131492906;
    public static final int nativefps_description = 2131492903;
    public static final int nativefps_title = 2131492904;
    /**
     * Permission texts come as a title, a content and, for some, a content_again variant: camera
     * uses 2131492935 to 2131492937, but gps and phone have only title and content, so there is no
     * repeat-message field for those two.
     */
    public static final int permission_camera_content = 2131492936;
    public static final int permission_camera_content_again = 2131492937;
    public static final int permission_camera_storage_content = 2131492939;
    public static final int permission_camera_storage_content_again = 2131492940;
    public static final int permission_camera_storage_title = 2131492938;
    public static final int permission_camera_title = 2131492935;
    public static final int permission_contacts_content = 2131492927;
    public static final int permission_contacts_content_again = 2131492928;
    public static final int permission_contacts_title = 2131492926;
    public static final int permission_gps_content = 2131492925;
    public static final int permission_gps_title = 2131492924;
    public static final int permission_location_content = 2131492922;
    public static final int permission_location_content_again = 2131492923;
    public static final int permission_location_title = 2131492921;
    public static final int permission_phone_content = 2131492930;
    public static final int permission_phone_title = 2131492929;
    /**
     * Storage has a fourth text, permission_storage_get_opt_content at 2131492933, between content
     * (2131492932) and content_again (2131492934).
     */
    public static final int permission_storage_content = 2131492932;
    public static final int permission_storage_content_again = 2131492934;
    public static final int permission_storage_get_opt_content = 2131492933;
    public static final int permission_storage_title = 2131492931;
    public static final int problems = 2131492877;
    public static final int reset_gesture_code = 2131492901;
    public static final int search_hint = 2131492879;
    public static final int search_label = 2131492878;
    public static final int secure_hint = 2131492918;
    public static final int select_user_title = 2131492919;
    public static final int set_gesture_pattern = 2131492899;
    public static final int set_gesture_pattern_reason = 2131492900;
    public static final int setup_gesture_code = 2131492893;
    public static final int setup_gesture_pattern = 2131492894;
    public static final int setup_gesture_pattern_again = 2131492895;
    /**
     * The seven soft_update and soft_updating strings are consecutive, from soft_update_no at
     * 2131492880 to soft_update_cancel at 2131492886.
     */
    public static final int soft_update_cancel = 2131492886;
    public static final int soft_update_info = 2131492882;
    public static final int soft_update_later = 2131492884;
    public static final int soft_update_no = 2131492880;
    public static final int soft_update_title = 2131492881;
    public static final int soft_update_updatebtn = 2131492883;
    public static final int soft_updating = 2131492885;
    public static final int timeout = 2131492913;
    /**
     * title here is text, while R$id.title at 2131362007 is a view.
     */
    public static final int title = 2131492867;
    public static final int toomanyattempts = 2131492914;
    public static final int top_hint = 2131492890;
    public static final int touch_finger_hint = 2131492907;
    public static final int transaction_confirmation = 2131492908;
    public static final int unknown_error = 2131492910;
    public static final int use_other_account_login = 2131492898;
    public static final int version = 2131492876;
}
