/*
 * Links a finished service bind to the request it was made for. When the bound IUAFOperation
 * arrives, the stored Intent and response are passed to its process call. A null operation, a
 * RemoteException or a false bind result each end in the client's error callback.
 */
package com.ixdario.appsdk.commlib;

import android.content.Intent;
import android.os.RemoteException;

import com.ixdario.appsdk.commlib.api.ICommunicationClientResponse;

import org.fidoalliance.aidl.IUAFOperation;
import org.fidoalliance.aidl.IUAFResponseListener;

class ServiceOperationCallback implements ServiceBinder.ServiceBindCallback{
    final ServiceCommunicationClient client;
    final Intent intent;
    final ICommunicationClientResponse response;

    ServiceOperationCallback(ServiceCommunicationClient client, Intent intent, ICommunicationClientResponse response) {
        this.client = client;
        this.intent = intent;
        this.response = response;
    }

    @Override
    public void onOperation(IUAFOperation op) {
        if (op == null){
            client.errorCallback.onError();
        }else {
            try {
                // The response must also implement IUAFResponseListener, since this cast is not
                // guarded and only RemoteException is caught.
                op.process(intent, (IUAFResponseListener)response);
            } catch (RemoteException e) {
                client.errorCallback.onError();
                e.printStackTrace();
            }
        }
    }

    /**
     * Called with the bind outcome; a false result reports an error at once, because no operation
     * will arrive.
     */
    @Override
    public void onResult(boolean result) {
        if (!result){
            client.errorCallback.onError();
        }
    }
}
