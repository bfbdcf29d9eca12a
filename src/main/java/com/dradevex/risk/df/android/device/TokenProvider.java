package com.dradevex.risk.df.android.device;

import android.content.Context;

import com.dradevex.risk.df.android.ClientKeyManager;

/**
 * The device token: the persistent client key that ClientKeyManager keeps for this install.
 * isAvailable remembers the context that getToken then uses.
 */
public class TokenProvider {

    private static Context context;

    /**
     * True when a context is given and a valid key can be had for it.
     */
    public static boolean isAvailable(Context ctx) {
        if (ctx == null) {
            return false;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        return !Strings.isBlank(ClientKeyManager.getClientKey(context));
    }

    public static String getToken() {
        return ClientKeyManager.getClientKey(context);
    }
}
