/*
 * Stand-in for the FIDO client app's AIDL interface (generated code of another app): the UAF
 * operation service. Only the members the project calls.
 */
package org.fidoalliance.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUAFOperation extends IInterface {

    void process(Intent uafIntent, IUAFResponseListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IUAFOperation {
        private static final String DESCRIPTOR = "org.fidoalliance.aidl.IUAFOperation";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUAFOperation asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUAFOperation ? (IUAFOperation) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
