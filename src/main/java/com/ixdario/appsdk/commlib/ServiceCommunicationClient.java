/*
 * Sends a request by binding to a service through the shared ServiceBinder and handing the request
 * Intent to a ServiceOperationCallback. That callback runs the operation once the bind completes.
 * The response listener is registered as a UafRequestObject, and its id is put in the Intent's
 * extras. setErrorCallback must be called before sendRequest, because every failure path reports
 * through errorCallback.
 */
package com.ixdario.appsdk.commlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixdario.appsdk.commlib.api.ICommunicationClient;
import com.ixdario.appsdk.commlib.api.ICommunicationClientResponse;

public class ServiceCommunicationClient implements ICommunicationClient {
    private Context context;
    ConnectionErrorCallback errorCallback;

    ServiceCommunicationClient(Context context) {
        this.context = context;
    }

    public void setErrorCallback(ConnectionErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public long sendRequest(String receiver, Object request, ICommunicationClientResponse response) {
        // The receiver must hold a '#', as in "a#com.x.Svc": components[0]="a" is passed to bind,
        // and components[1]="com.x.Svc" names the service class in this context's package.
        String[] components = receiver.split("#");

        Intent intent = (Intent) request;
        UafRequestObject uafRequestObject = new UafRequestObject();
        uafRequestObject.setResponseListener(response);
        int requestId = UafRequestObject.register(uafRequestObject);
        intent.putExtra("requestId", requestId);
        intent.setComponent(new ComponentName(context, components[1]));

        ServiceBinder binder = ServiceBinder.getInstance();
        // The singleton binder keeps one callback, so a new request replaces the callback of any
        // earlier one.
        binder.setCallback(new ServiceOperationCallback(this, intent, response));
        try {
            binder.bind(context, components[0]);
        } catch (Exception e) {
            errorCallback.onError();
            e.printStackTrace();
        }
        // Returns the registered id even when bind threw and the error callback has fired.
        return requestId;
    }
}
