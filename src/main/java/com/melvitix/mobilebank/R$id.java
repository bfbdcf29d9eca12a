/*
 * Ids of 269 views and other id resources, 2131361792 (0x7F0A0000) to 2131362060 (0x7F0A010C),
 * matched against android:id values when code calls findViewById or compares a clicked view's
 * getId. The listed order does not follow the numbering, so a value's numeric neighbors are found
 * by searching, not by reading adjacent lines. findViewById returns null when an id is absent from
 * the inflated tree, so each id works only with a layout that declares it. The same names recur in
 * other resource classes with unrelated values.
 */
package com.melvitix.mobilebank;

public final class R$id {
    /**
     * 2131361925 is entry 133 (0x85), because the low 16 bits count entries from auto_focus at
     * 2131361792.
     */
    public static final int FundWebView = 2131361925;
    public static final int HuaxingouWebView = 2131361937;
    public static final int Image_View = 2131362048;
    public static final int MyLetterListView01 = 2131361881;
    public static final int VideoView = 2131361960;
    public static final int WebView = 2131362003;
    public static final int accountname = 2131361997;
    public static final int accountno = 2131361998;
    public static final int addServer = 2131361930;
    public static final int address_line = 2131362013;
    public static final int address_tv1 = 2131362012;
    public static final int address_tv2 = 2131362015;
    public static final int alpha = 2131361945;
    public static final int appVersion_tv = 2131362058;
    public static final int arrow = 2131361944;
    public static final int arrow2 = 2131361884;
    /**
     * This is the lowest id, entry 0; it and the next eleven values, through
     * search_book_contents_succeeded at 2131361803, form one consecutive run.
     */
    public static final int auto_focus = 2131361792;
    public static final int awesomepager = 2131362052;
    public static final int azsort1 = 2131361888;
    public static final int azsort2 = 2131361891;
    public static final int back = 2131361816;
    public static final int bank_spinner = 2131361962;
    public static final int bankinfo_dialog = 2131361965;
    public static final int bankinfo_lv = 2131361880;
    public static final int banklist = 2131361893;
    public static final int banktext = 2131361883;
    public static final int biggerBarCode = 2131362038;
    public static final int biggerQrCode = 2131362036;
    public static final int bottombar = 2131361819;
    public static final int btn_go2gesture = 2131361901;
    public static final int btn_left = 2131361908;
    public static final int btn_neg = 2131362049;
    public static final int btn_pos = 2131362051;
    public static final int btn_right = 2131361909;
    public static final int btngo = 2131362054;
    /**
     * R$string.cancel (2131492891) shares this name: findViewById needs this value, while
     * getString needs that one.
     */
    public static final int cancel = 2131361902;
    public static final int capture_bottom_hint = 2131361812;
    public static final int capture_button_cancel = 2131361810;
    public static final int capture_button_createcode = 2131361811;
    public static final int capture_frame = 2131361804;
    /**
     * The _union view has its own id, 2131361813, nine above capture_frame at 2131361804, and
     * preview_view and viewfinder_view pair the same way (805 and 814, 806 and 815). Code must
     * look up the variant that the inflated layout declares, or findViewById returns null.
     */
    public static final int capture_frame_union = 2131361813;
    public static final int capture_top_hint = 2131361808;
    public static final int checkbox_border = 2131361897;
    public static final int checkbox_heart = 2131361898;
    public static final int clipview = 2131361895;
    public static final int clude_ll = 2131361850;
    public static final int closeIcon = 2131361862;
    public static final int close_img = 2131361852;
    public static final int closebtn = 2131361885;
    public static final int codeiamge = 2131361996;
    public static final int completed_wrap = 2131361988;
    public static final int custlist = 2131361971;
    public static final int custom_showimage_back = 2131361822;
    public static final int custom_showimage_img = 2131361824;
    public static final int custom_showimage_submit = 2131361823;
    /**
     * The custom_showimage_ ids take 2131361822 to 2131361824 and the custom_takephoto_ ids take
     * 2131361825 to 2131361828; the layouts that hold these views are named in R$layout.
     */
    public static final int custom_takephoto_back = 2131361825;
    public static final int custom_takephoto_cut = 2131361828;
    public static final int custom_takephoto_surface = 2131361826;
    public static final int custom_takephoto_take = 2131361827;
    /**
     * decode, decode_failed and decode_succeeded are 2131361793 to 2131361795, directly followed
     * by encode_failed and encode_succeeded. An id resource is only a unique int, so it can also
     * serve as a key outside view lookup.
     */
    public static final int decode = 2131361793;
    public static final int decode_failed = 2131361794;
    public static final int decode_succeeded = 2131361795;
    public static final int depat = 2131361999;
    public static final int description_line = 2131362022;
    public static final int description_tv = 2131362021;
    public static final int downing = 2131361855;
    public static final int editTextAddr = 2131362002;
    public static final int edittext_parent_view = 2131362059;
    public static final int email_line = 2131362028;
    public static final int email_tv = 2131362027;
    public static final int encode_failed = 2131361796;
    public static final int encode_succeeded = 2131361797;
    /**
     * The face_ ids run from 2131361910 (face_top) to 2131361917 (face_toauth) without gaps, but
     * in an order unrelated to their names: face_agree is 2131361914 and face_title is 2131361916.
     */
    public static final int face_agree = 2131361914;
    public static final int face_auth_back = 2131361911;
    public static final int face_check = 2131361915;
    public static final int face_img = 2131361912;
    public static final int face_text = 2131361913;
    public static final int face_title = 2131361916;
    public static final int face_toauth = 2131361917;
    public static final int face_top = 2131361910;
    public static final int fax_line = 2131362025;
    public static final int fax_tv = 2131362024;
    public static final int finger_imageview = 2131361922;
    public static final int foget = 2131361904;
    /**
     * The fpt_dialog_ values 2131361918 to 2131361924 are interleaved with
     * transaction_content_image, transaction_content_text and finger_imageview at 2131361920 to
     * 2131361922.
     */
    public static final int fpt_dialog_bottom_cancel = 2131361924;
    public static final int fpt_dialog_hint_text = 2131361923;
    public static final int fpt_dialog_title = 2131361919;
    public static final int fpt_dialog_top = 2131361918;
    public static final int frameL = 2131361857;
    public static final int fruit_image = 2131361949;
    public static final int fund_linear_progressBar = 2131361926;
    public static final int fund_progressBar1 = 2131361927;
    public static final int fund_startText = 2131361928;
    public static final int gallery = 2131362035;
    public static final int gesture_container = 2131361835;
    public static final int gesture_tip_layout = 2131361832;
    /**
     * gridview is also a layout name (R$layout.gridview, 2130903062); this int is the view's id,
     * not the layout to inflate.
     */
    public static final int gridview = 2131361929;
    public static final int guidWebView = 2131361934;
    public static final int guidePages = 2131361847;
    public static final int guideimage = 2131362053;
    public static final int head = 2131361986;
    public static final int headarea = 2131361985;
    public static final int hint = 2131361818;
    public static final int hintTv = 2131361865;
    public static final int hotbank1 = 2131361887;
    public static final int hotbank2 = 2131361890;
    /**
     * From bankinfo_lv (2131361880) to banklist (2131361893) the hot and sort ids alternate:
     * hotfirst, hotbank1 and azsort1 are 2131361886 to 2131361888, and hotlast, hotbank2 and
     * azsort2 are 2131361889 to 2131361891.
     */
    public static final int hotbankpic = 2131361882;
    public static final int hotfirst = 2131361886;
    public static final int hotlast = 2131361889;
    public static final int huaxingou_head = 2131361935;
    public static final int huaxingou_imv_close = 2131361936;
    public static final int huaxingou_linear_progressBar = 2131361938;
    public static final int huaxingou_progressBar1 = 2131361939;
    public static final int huaxingou_startText = 2131361940;
    public static final int icon = 2131361899;
    public static final int id_confirm_btn = 2131361878;
    public static final int imageViewCheckMark = 2131361942;
    public static final int imglogo = 2131361989;
    public static final int imglogo1 = 2131361991;
    public static final int imglogo2 = 2131361993;
    public static final int img_line = 2131362050;
    public static final int img_popup = 2131361968;
    public static final int indicator = 2131361872;
    public static final int is_record = 2131361953;
    public static final int item_icon = 2131361946;
    public static final int item_img = 2131361931;
    public static final int item_name = 2131361947;
    public static final int item_select_value = 2131361943;
    public static final int item_tv = 2131361932;
    public static final int item_url = 2131361948;
    public static final int iv_background = 2131361974;
    public static final int iv_big_bar = 2131362039;
    public static final int iv_big_qr = 2131362037;
    public static final int iv_icon = 2131361982;
    public static final int iv_shadow = 2131361975;
    public static final int lLayout_bg = 2131362041;
    /**
     * lab1 to lab9 are spaced three apart, 2131362008 to 2131362032, and each is followed by a _tv
     * and a _line id, e.g. lab2 2131362011, address_tv1 2131362012, address_line 2131362013.
     * R$string.lab1 to lab5 are different resources with values near 2131492869.
     */
    public static final int lab1 = 2131362008;
    public static final int lab2 = 2131362011;
    public static final int lab3 = 2131362014;
    public static final int lab4 = 2131362017;
    public static final int lab5 = 2131362020;
    public static final int lab6 = 2131362023;
    public static final int lab7 = 2131362026;
    public static final int lab8 = 2131362029;
    public static final int lab9 = 2131362032;
    public static final int launch_product_query = 2131361798;
    public static final int layout_hs_tab = 2131361870;
    public static final int layout_left_menu = 2131361979;
    public static final int layout_right_menu = 2131361981;
    public static final int layout_tab = 2131361871;
    public static final int layout_top = 2131362006;
    public static final int light = 2131361807;
    public static final int line = 2131361903;
    public static final int line3 = 2131362016;
    public static final int linearLayout1 = 2131361846;
    public static final int linearLayout2 = 2131361848;
    public static final int linear_progressBar = 2131361954;
    public static final int listView = 2131361873;
    public static final int llRoot = 2131361905;
    public static final int ll_delete = 2131361933;
    public static final int ll_new = 2131361838;
    public static final int loading_bg = 2131361952;
    public static final int loading_image = 2131361950;
    public static final int lock_indicator = 2131361833;
    public static final int logout = 2131361995;
    public static final int lyt_bottom = 2131361876;
    /**
     * This is the highest id, 2131362060, entry 268 (0x10C); edittext_parent_view sits just below
     * it at 2131362059.
     */
    public static final int main_edittext = 2131362060;
    public static final int main_webview = 2131362056;
    public static final int map = 2131361961;
    public static final int map_location = 2131361964;
    public static final int maskView = 2131361860;
    public static final int misc_line = 2131362034;
    public static final int misc_tv = 2131362033;
    public static final int msg = 2131361951;
    public static final int openpic = 2131361809;
    public static final int pdf_back = 2131361867;
    public static final int pdf_name = 2131361853;
    public static final int pdf_recycl = 2131361851;
    public static final int pdf_title = 2131361868;
    public static final int pdf_view = 2131361869;
    public static final int phone_line = 2131362019;
    public static final int phone_tv = 2131362018;
    public static final int phonelist = 2131361969;
    public static final int popuplist = 2131361972;
    public static final int preview_view = 2131361805;
    public static final int preview_view_union = 2131361814;
    /**
     * R$layout.progress (2130903083) shares this name; this value is the view id.
     */
    public static final int progress = 2131361973;
    public static final int progressBar = 2131361863;
    public static final int progressBar1 = 2131361856;
    public static final int quit = 2131361799;
    public static final int reTestBtn = 2131361866;
    public static final int reside_menu = 2131361984;
    public static final int reside_menu_bg = 2131361976;
    public static final int restart_preview = 2131361800;
    public static final int resultImg = 2131361864;
    public static final int return_scan_result = 2131361801;
    /**
     * From rm_name (2131361987) to rm_loginTm (2131361994), the rm_ ids alternate with imglogo,
     * imglogo1 and imglogo2, after completed_wrap at 2131361988.
     */
    public static final int rm_customerNo = 2131361992;
    public static final int rm_loginTm = 2131361994;
    public static final int rm_name = 2131361987;
    public static final int rm_reserve = 2131361990;
    public static final int saveimage = 2131362000;
    public static final int saveplace = 2131362001;
    public static final int scanIv = 2131361859;
    public static final int scan_qr = 2131361820;
    public static final int scroll_tv = 2131362057;
    public static final int search_book_contents_failed = 2131361802;
    public static final int search_book_contents_succeeded = 2131361803;
    public static final int search_et = 2131361879;
    public static final int show_qr = 2131361821;
    public static final int sort_spinner = 2131361963;
    public static final int src_pic = 2131361894;
    public static final int startText = 2131361955;
    public static final int sure = 2131361896;
    public static final int surfaceView = 2131361858;
    /**
     * sv_menu_holder, sv_left_menu, layout_left_menu, sv_right_menu and layout_right_menu are
     * consecutive, 2131361977 to 2131361981.
     */
    public static final int sv_left_menu = 2131361978;
    public static final int sv_menu_holder = 2131361977;
    public static final int sv_right_menu = 2131361980;
    public static final int tapLayoutId = 2131361874;
    public static final int text_cancel = 2131361831;
    public static final int text_dologinpwd = 2131361842;
    public static final int text_finger = 2131361843;
    public static final int text_forget_gesture = 2131361844;
    public static final int text_other_account = 2131361845;
    public static final int text_phone_number = 2131361837;
    public static final int text_reset = 2131361836;
    public static final int text_tip = 2131361834;
    public static final int text_title = 2131361830;
    public static final int textView = 2131361941;
    public static final int tip = 2131361817;
    /**
     * R$string.title (2131492867) shares this name but differs in type and value;
     * getString(R$id.title) finds no string and throws Resources.NotFoundException.
     */
    public static final int title = 2131362007;
    public static final int title_line = 2131362010;
    public static final int title_tv = 2131362009;
    public static final int titlename = 2131361892;
    public static final int top_layout = 2131361829;
    public static final int tvContent = 2131361907;
    public static final int tvIPV6 = 2131361958;
    public static final int tvTitle = 2131361906;
    /**
     * biggerQrCode, iv_big_qr, biggerBarCode, iv_big_bar and tv_barcode are 2131362036 to
     * 2131362040, right after gallery at 2131362035.
     */
    public static final int tv_barcode = 2131362040;
    public static final int tv_code_new = 2131361840;
    public static final int tv_finger_new = 2131361839;
    public static final int tv_other_new = 2131361841;
    public static final int tv_popup_description = 2131361967;
    public static final int tv_popup_title = 2131361966;
    public static final int tv_title = 2131361983;
    public static final int tvphonenum_list = 2131361970;
    /**
     * transaction_content (2131361875) and transaction_text (2131361877) are separate from the
     * transaction_content_image and _text ids at 2131361920 and 2131361921.
     */
    public static final int transaction_content = 2131361875;
    public static final int transaction_content_image = 2131361920;
    public static final int transaction_content_text = 2131361921;
    public static final int transaction_text = 2131361877;
    /**
     * The txt_ ids run from 2131362042 to 2131362047, followed by Image_View, btn_neg, img_line
     * and btn_pos up to 2131362051, so btn_neg and btn_pos are two apart with img_line between
     * them.
     */
    public static final int txt_agreement = 2131362047;
    public static final int txt_msg = 2131362044;
    public static final int txt_msgScroll = 2131362043;
    public static final int txt_privacy = 2131362046;
    public static final int txt_title = 2131362042;
    public static final int txt_ydPrivacy = 2131362045;
    public static final int update_progress = 2131362005;
    public static final int update_text = 2131362004;
    public static final int username = 2131361900;
    public static final int versionCompany = 2131361957;
    public static final int versionName = 2131361956;
    public static final int videoRelative = 2131361959;
    public static final int viewGroup = 2131361849;
    public static final int viewfinder_view = 2131361806;
    public static final int viewfinder_view_union = 2131361815;
    public static final int voiceIcon = 2131361861;
    public static final int website_line = 2131362031;
    public static final int website_tv = 2131362030;
    public static final int webview_fl = 2131362055;
    public static final int z_img = 2131361854;
}
