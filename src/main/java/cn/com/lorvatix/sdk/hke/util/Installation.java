/*
 * Loads the native library hke when the class initializes; notifyNative forwards a start flag and
 * a uuid to native code, and id(Context) is also native.
 */
package cn.com.lorvatix.sdk.hke.util;

import android.content.Context;

@DoNotStrip
public class Installation {

    static {
        System.loadLibrary("hke");
    }

    private static native void _ee7f976177d5a68b7a671cafe700183a08ff5247(boolean start, String uuid);

    public static void notifyNative(boolean start, String uuid) {
        _ee7f976177d5a68b7a671cafe700183a08ff5247(start, uuid);
    }

    @DoNotStrip
    public native static String id(Context context);
}
