/*
 * Ids of the app's 64 layout resources, 2130903040 (0x7F030000) to 2130903103 (0x7F03003F), passed
 * to setContentView or LayoutInflater.inflate to build a view tree. Values rise by one per field
 * in listed order. The view ids inside each tree are in R$id, and findViewById given a layout id
 * finds nothing.
 */
package com.melvitix.mobilebank;

public final class R$layout {
    /**
     * activity_capture and activity_capture_union are separate layouts (2130903040 and
     * 2130903041); code that inflates one must look up the matching plain or _union view ids from
     * R$id.
     */
    public static final int activity_capture = 2130903040;
    public static final int activity_capture_union = 2130903041;
    public static final int activity_custom_showimage_layout = 2130903042;
    public static final int activity_custom_takephoto_layout = 2130903043;
    public static final int activity_gesture_edit = 2130903044;
    public static final int activity_gesture_login_verify = 2130903045;
    public static final int activity_gesture_verify = 2130903046;
    public static final int activity_guide = 2130903047;
    public static final int activity_live2 = 2130903048;
    public static final int activity_pdfactivity = 2130903049;
    public static final int address_selector = 2130903050;
    public static final int asm_core_conf_transaction = 2130903051;
    public static final int bank_info = 2130903052;
    public static final int bank_listitem = 2130903053;
    public static final int bankdialog = 2130903054;
    public static final int bgphotocrop = 2130903055;
    public static final int checkboxl = 2130903056;
    public static final int dialog_finger = 2130903057;
    public static final int dialog_permission = 2130903058;
    public static final int faceauth_layout = 2130903059;
    public static final int fpt_dialog = 2130903060;
    public static final int fund_webview = 2130903061;
    /**
     * gridview here is a layout, while R$id.gridview (2131361929) is a view id of the same name;
     * gridview_item at 2130903063 is another layout.
     */
    public static final int gridview = 2130903062;
    public static final int gridview_item = 2130903063;
    public static final int guidehtml2_webview = 2130903064;
    public static final int huaxingou_webview = 2130903065;
    public static final int item_area = 2130903066;
    public static final int item_point = 2130903067;
    public static final int item_select_value = 2130903068;
    public static final int item_select_value2 = 2130903069;
    public static final int list_item = 2130903070;
    public static final int listview_adapter = 2130903071;
    /**
     * loading and loading1 are two layouts, 2130903072 and 2130903073, and R$drawable.loading is a
     * third resource with the same base name.
     */
    public static final int loading = 2130903072;
    public static final int loading1 = 2130903073;
    public static final int main = 2130903074;
    public static final int mainmap = 2130903075;
    public static final int map_popupview = 2130903076;
    public static final int overlay = 2130903077;
    public static final int phonenum_list = 2130903078;
    public static final int phonenum_listitem = 2130903079;
    public static final int photocrop = 2130903080;
    /**
     * popupview and popupviewdown are separate layouts; R$drawable.popupview (2130837586) is an
     * image, and passing it to inflate fails.
     */
    public static final int popupview = 2130903081;
    public static final int popupviewdown = 2130903082;
    /**
     * Layout progress (2130903083) is distinct from R$id.progress at 2131361973.
     */
    public static final int progress = 2130903083;
    /**
     * The six residemenu_ layouts are consecutive, 2130903084 to 2130903089.
     */
    public static final int residemenu_custom = 2130903084;
    public static final int residemenu_custom_left_scrollview = 2130903085;
    public static final int residemenu_custom_right_scrollview = 2130903086;
    public static final int residemenu_item = 2130903087;
    public static final int residemenu_left = 2130903088;
    public static final int residemenu_right = 2130903089;
    public static final int saveqrcode = 2130903090;
    public static final int server_addr_dialog = 2130903091;
    public static final int server_bank_dialog = 2130903092;
    public static final int simple_text_view = 2130903093;
    public static final int simple_webview = 2130903094;
    public static final int softupdate_progress = 2130903095;
    public static final int spinnerxml = 2130903096;
    public static final int text = 2130903097;
    public static final int union_bigger_code = 2130903098;
    public static final int view_alertdialog = 2130903099;
    public static final int viewpager = 2130903100;
    public static final int viewpager_page1 = 2130903101;
    public static final int viewpager_pagelast = 2130903102;
    public static final int webview = 2130903103;
}
