package com.ixdario.appsdk.commlib;

import android.content.Context;
import android.content.Intent;

/**
 * Sends a request to the FIDO client app's service; when that cannot be reached it falls back to
 * the in-process client.
 */
public class ServiceRequestRunner {
    private final UafResultHolder holder;

    public ServiceRequestRunner(UafResultHolder holder) {
        this.holder = holder;
    }

    /**
     * @param receiver "package#serviceClass" of the FIDO client
     */
    public void run(Context context, String receiver, Intent request) {
        ServiceCommunicationClient client = new ServiceCommunicationClient(context);
        client.setErrorCallback(new ServiceFailureHandler(this, context, request));
        client.sendRequest(receiver, request, new ServiceResponseHandler(holder));
    }

    void handleFailure(Context context, Object arg) {
        new UafServiceClient(context).sendRequest("UAF", arg, new NormalResponseHandler(holder));
    }
}
