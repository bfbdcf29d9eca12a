/*
 * Stand-in for the FIDO client app's AIDL interface (generated code of another app): the
 * listener a UAF operation answers to. Only the members the project calls.
 */
package org.fidoalliance.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUAFResponseListener extends IInterface {

    void onResult(Intent uafResponse) throws RemoteException;

    abstract class Stub extends Binder implements IUAFResponseListener {
        private static final String DESCRIPTOR = "org.fidoalliance.aidl.IUAFResponseListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
