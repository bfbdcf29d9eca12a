package com.ixdario.appsdk.commlib;

import com.ixdario.appsdk.FidoOut;

import android.content.Intent;

import com.ixdario.appsdk.commlib.api.FidoStatus;

import org.json.JSONObject;

/**
 * Reads a UAF client result intent: "errorCode" (short) and "message", a UAFMessage JSON whose
 * "uafProtocolMessage" is the response for the server.
 */
public class FidoOutParser {

    public static FidoOut parse(Intent intent) {
        FidoOut out = new FidoOut();
        if (intent == null) {
            return out;
        }
        out.errorCode = intent.getShortExtra("errorCode", (short) 255);
        out.fidoStatus = UafServiceClient.toFidoStatus(out.errorCode);
        String message = intent.getStringExtra("message");
        if (out.fidoStatus == FidoStatus.SUCCESS && message != null) {
            try {
                out.uafResponse = new JSONObject(message).optString("uafProtocolMessage", null);
            } catch (Exception e) {
                out.fidoStatus = FidoStatus.PROTOCOL_ERROR;
            }
        }
        return out;
    }
}
