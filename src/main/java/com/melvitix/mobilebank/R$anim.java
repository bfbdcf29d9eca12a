/*
 * Resource ids for the app's nine animations, passed to calls such as
 * AnimationUtils.loadAnimation; the values run consecutively from 2130968576 to 2130968584
 * (0x7F040000 to 0x7F040008).
 */
package com.melvitix.mobilebank;

public final class R$anim {
    public static final int actionsheet_dialog_in = 2130968576;
    public static final int actionsheet_dialog_out = 2130968577;
    public static final int bigger = 2130968578;
    public static final int bottom_dialog_enter = 2130968579;
    public static final int bottom_dialog_exit = 2130968580;
    public static final int cycle_7 = 2130968581;
    public static final int fidoshake = 2130968582;
    public static final int shake = 2130968583;
    public static final int smaller = 2130968584;
}
