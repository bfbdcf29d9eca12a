package com.ixdario.appsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers that the FIDO client service could not be reached, so later requests can go to the
 * in-process client.
 */
public class ExceptionRecorder {

    private static final String PREFS = "fido_exception";
    private static final String KEY_SERVICE = "serviceException";

    public static void recordServiceException(Context context, boolean failed) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_SERVICE, failed).apply();
    }

    public static boolean hasServiceException(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SERVICE, false);
    }
}
