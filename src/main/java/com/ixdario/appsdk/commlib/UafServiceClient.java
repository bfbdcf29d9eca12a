/*
 * Passes UAF request Intents to a UAF client class loaded by reflection and hands the parsed
 * response to the listener on the calling thread. toFidoStatus converts numeric UAF error codes to
 * FidoStatus values. sendRequest expects args to be an Intent and returns 0 in every case.
 */
package com.ixdario.appsdk.commlib;

import android.content.Context;
import android.content.Intent;

import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.appsdk.commlib.api.ICommunicationClient;
import com.ixdario.appsdk.commlib.api.ICommunicationClientResponse;
import com.ixdario.appsdk.util.Logger;

import java.lang.reflect.Method;

public class UafServiceClient implements ICommunicationClient {
    private static final String TAG = "j";

    private Context context;

    public UafServiceClient(Context context) {
        this.context = context;
    }

    public static FidoStatus toFidoStatus(short errorCode) {
        Logger.d(TAG, "UAF errorCode = " + errorCode);
        FidoStatus status;
        // Codes 9 and 19 both map to KEY_INVALID_PERMANENTLY; any unlisted code, for example 2, is
        // logged and treated as PROTOCOL_ERROR.
        switch(errorCode) {
            case 0:
                status = FidoStatus.SUCCESS;
                break;

            case 9:
                status = FidoStatus.KEY_INVALID_PERMANENTLY;
                break;

            case 19:
                status = FidoStatus.KEY_INVALID_PERMANENTLY;
                break;

            case 3:
                status = FidoStatus.CANCELED;
                break;

            case 5:
                status = FidoStatus.NO_MATCH;
                break;

            case 6:
                status = FidoStatus.PROTOCOL_ERROR;
                break;

            case 7:
                status = FidoStatus.APP_NOT_FOUND;
                break;

            case 1:
                status = FidoStatus.WAIT_USER_ACTION;
                break;

            case 255:
                status = FidoStatus.FAILED;
                break;

            default:
                Logger.e(TAG, "Unexpected error code (" + errorCode + ") received from the client");
                status = FidoStatus.PROTOCOL_ERROR;
        }
        return status;
    }

    @Override
    public long sendRequest(String operation, Object args, ICommunicationClientResponse listener) {
        try {
            // If args is not an Intent, the cast throws ClassCastException, the outer handler
            // catches it, and the listener is never called.
            Intent request = (Intent)  args;
            Intent response = null;

            // Hands the request to the in-process UAF client, looked up by reflection
            try {
                Class<?> clazz = Class.forName("com.dorrotro.android.uaf.framework.service.UafIntentProcessor");
                // A new processor instance is created for each request.
                Object object = clazz.newInstance();
                Method m = clazz.getMethod("processIntent", new Class[] {Intent.class, Context.class});
                response = (Intent) m.invoke(object, request, context);
                Logger.i(TAG, "Response was returned");
            } catch (Exception e) {
                // Any lookup or invocation failure leaves response null, and the listener is still
                // called with whatever FidoOutParser returns for null.
                Logger.e(TAG,"Failed to receive Uaf response from service " + " " + e);
            }

            listener.onResponse(FidoOutParser.parse(response));
        } catch (Exception e) {
            Logger.e(TAG, "Failed to process Uaf response" + e);
        }

        return 0;
    }
}
