package com.ixdario.appsdk.commlib;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.fidoalliance.aidl.IUAFOperation;

/**
 * Binds the FIDO client app's UAF service; the operation interface reaches the callback through
 * BindingConnection.
 */
public class ServiceBinder {
    public static final String ACTION_FIDO_OPERATION = "org.fidoalliance.intent.FIDO_OPERATION";

    private static final ServiceBinder INSTANCE = new ServiceBinder();

    ServiceBindCallback callback;

    private Context boundContext;

    private ServiceConnection connection;

    public static ServiceBinder getInstance() {
        return INSTANCE;
    }

    public void setCallback(ServiceBindCallback callback) {
        this.callback = callback;
    }

    /**
     * @param packageName the package of the FIDO client app offering the service
     */
    public void bind(Context context, String packageName) {
        Intent intent = new Intent(ACTION_FIDO_OPERATION);
        intent.setPackage(packageName);
        if (connection != null) {
            try {
                boundContext.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
                // previous connection was not registered
            }
        }
        boundContext = context.getApplicationContext();
        connection = new BindingConnection(this);
        boolean bound = boundContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        callback.onResult(bound);
    }

    public interface ServiceBindCallback {
        void onOperation(IUAFOperation op);

        void onResult(boolean result);
    }
}
