package com.melvitix.njaesencryption;

/**
 * Stand-in for the bank's native field-encryption library (a JNI library that cannot be had
 * here): keeps the key format the app sets at start-up.
 */
public class PEJniLib {

    private static int keyFormat;
    private static boolean keyIsHex;
    private static boolean padding;

    public static void setTelecomAesKeyFormat(int format, boolean hex, boolean pad) {
        keyFormat = format;
        keyIsHex = hex;
        padding = pad;
    }
}
