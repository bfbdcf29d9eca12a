/*
 * Takes the response object from a communication client, stores it as a FidoOut in the shared
 * UafResultHolder and releases that holder's semaphore to wake the waiting caller.
 */
package com.ixdario.appsdk.commlib;

import com.ixdario.appsdk.FidoOut;
import com.ixdario.appsdk.commlib.api.ICommunicationClientResponse;
import com.ixdario.appsdk.util.Logger;

public class NormalResponseHandler implements ICommunicationClientResponse {
    final UafResultHolder owner;

    public NormalResponseHandler(UafResultHolder uafResultHolder) {
        this.owner = uafResultHolder;
    }

    @Override
    public void onResponse(Object response) {

        Logger.e(owner.tag, "AppSDKBase Response Received => NORMAL");
        // A null response leaves the holder's previous result untouched, but the semaphore is
        // still released.
        if (response != null) owner.result = (FidoOut)response;
        owner.semaphore.release();
        Logger.e(owner.tag, "AppSDKBase Response Notified => NORMAL");
    }
}
