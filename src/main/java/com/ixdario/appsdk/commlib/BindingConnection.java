/*
 * Takes the result of binding to a service and wraps the binder as an IUAFOperation through the
 * AIDL stub. It passes that operation, or null when asInterface yields none, to the owning
 * ServiceBinder's callback. A disconnect is ignored.
 */
package com.ixdario.appsdk.commlib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.fidoalliance.aidl.IUAFOperation;

class BindingConnection implements ServiceConnection {
    final ServiceBinder owner;

    BindingConnection(ServiceBinder owner) {
        this.owner = owner;
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        IUAFOperation op = IUAFOperation.Stub.asInterface(binder);
        if (op != null){
            owner.callback.onOperation(op);
        }else {
            owner.callback.onOperation(null);
        }
    }

    public void onServiceDisconnected(ComponentName name) {
    }
}
