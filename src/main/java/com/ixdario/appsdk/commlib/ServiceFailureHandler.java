/*
 * Connection-error callback that records a service exception for the captured context and then
 * hands failure handling to the owning ServiceRequestRunner, passing the context and argument
 * stored at construction.
 */
package com.ixdario.appsdk.commlib;

import android.content.Context;

import com.ixdario.appsdk.util.ExceptionRecorder;

class ServiceFailureHandler implements ConnectionErrorCallback {
    final ServiceRequestRunner owner;
    final Context context;
    final Object arg;

    ServiceFailureHandler(ServiceRequestRunner owner, Context context, Object arg) {
        this.owner = owner;
        this.context = context;
        this.arg = arg;
    }

    @Override
    public void onError() {
        ExceptionRecorder.recordServiceException(context, true);
        owner.handleFailure(context, arg);
    }
}
