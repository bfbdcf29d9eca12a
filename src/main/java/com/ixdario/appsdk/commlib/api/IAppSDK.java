/*
 * Entry point that processes a FIDO input object within an Android context and returns a FidoOut.
 * ClientLocation lists the remote, local and automatic client choices.
 */
package com.ixdario.appsdk.commlib.api;

import android.content.Context;

import com.ixdario.appsdk.FidoOut;

public interface IAppSDK {
    FidoOut process(Context context, Object fidoIn);

    enum ClientLocation {
        REMOTE_CLIENT,
        LOCAL_CLIENT,
        AUTO_CLIENT
    }
}
