/*
 * Binder-side UAF response listener: onResult turns the returned Intent into a result through the
 * shared UafResultHolder's parse method, stores it there and releases the holder's semaphore so
 * the waiting caller can read it.
 */
package com.ixdario.appsdk.commlib;

import android.content.Intent;

import com.ixdario.appsdk.commlib.api.ICommunicationClientResponse;
import com.ixdario.appsdk.util.Logger;

import org.fidoalliance.aidl.IUAFResponseListener;

public class ServiceResponseHandler extends IUAFResponseListener.Stub implements ICommunicationClientResponse {
    final UafResultHolder owner;

    public ServiceResponseHandler(UafResultHolder uafResultHolder) {
        this.owner = uafResultHolder;
    }

    @Override
    public void onResult(Intent intent) {
        Logger.e(owner.tag, "AppSDKBase Response Received => Service");
        owner.result = owner.parse(intent);
        owner.semaphore.release();
        Logger.e(owner.tag, "AppSDKBase Response Notified  => Service");

    }

    /**
     * Does nothing; this handler delivers results only through onResult.
     */
    @Override
    public void onResponse(Object o) {

    }
}
