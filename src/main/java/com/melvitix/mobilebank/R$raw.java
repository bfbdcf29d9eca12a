/*
 * Ids of fourteen raw resources, 2131099648 to 2131099661, read as byte streams with
 * Resources.openRawResource or passed to media calls such as MediaPlayer.create; the tc_ entries
 * run from 2131099650 to 2131099661.
 */
package com.melvitix.mobilebank;

public final class R$raw {
    public static final int asmdescriptors = 2131099648;
    public static final int beep = 2131099649;
    public static final int tc_blink = 2131099650;
    public static final int tc_closer = 2131099651;
    public static final int tc_front = 2131099652;
    public static final int tc_futher = 2131099653;
    public static final int tc_mouth = 2131099654;
    public static final int tc_nod = 2131099655;
    public static final int tc_nod_down = 2131099656;
    public static final int tc_nod_up = 2131099657;
    public static final int tc_success = 2131099658;
    public static final int tc_turn = 2131099659;
    public static final int tc_turn_left = 2131099660;
    public static final int tc_turn_right = 2131099661;
}
