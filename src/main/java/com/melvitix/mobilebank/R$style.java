/*
 * Ids of fifteen style and theme resources, 2131427328 to 2131427342, applied through setTheme,
 * dialog constructors or android:theme. aapt turns dots in style names into underscores, so an
 * underscore in a field name may stand for a dot in the XML style name.
 */
package com.melvitix.mobilebank;

public final class R$style {
    public static final int ActionSheetDialogAnimation = 2131427337;
    public static final int ActionSheetDialogStyle = 2131427336;
    public static final int AlertDialogStyle = 2131427339;
    public static final int Animation_Bottom_Dialog = 2131427342;
    public static final int Dialog2 = 2131427333;
    public static final int DialogTheme = 2131427335;
    public static final int ETitle = 2131427338;
    public static final int MyDialog = 2131427332;
    public static final int Theme_UPPay = 2131427331;
    public static final int Theme_saKbdTheme = 2131427328;
    public static final int bottom_dialog = 2131427341;
    public static final int fido = 2131427334;
    public static final int tab = 2131427340;
    public static final int translucent = 2131427329;
    public static final int translucent_keyboard = 2131427330;
}
