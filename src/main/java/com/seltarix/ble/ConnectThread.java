/*
 * Opens one outgoing RFCOMM connection to a given device for ChatService. The constructor builds
 * the socket, and run blocks in connect(). On success the socket goes to ChatService.connected; on
 * failure connectionFailed runs and then state 0 is posted. cancel closes the socket, which makes
 * a pending connect() throw.
 */
package com.seltarix.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import com.seltarix.logging.Logger2;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ConnectThread extends Thread {
    private ChatService service;
    private final BluetoothDevice device;
    private final BluetoothSocket socket;

    public ConnectThread(ChatService service, BluetoothDevice device) {
        super();
        String ver;
        boolean isKitKit;
        BluetoothSocket socket1;
        this.service = service;
        // Discovery is stopped here and again in run before connecting.
        service.bluetoothAdapter.cancelDiscovery();
        this.device = device;
        socket1 = null;

        try {
            ver = Build.VERSION.RELEASE;
            // Matches Android 4.0.x builds from three listed manufacturers and 4.1.x builds from
            // one of them.
            isKitKit = ver.startsWith("4.0.")
                    && (Build.MANUFACTURER.equals("samsung")
                    || Build.MANUFACTURER.equals("HTC")
                    || Build.MANUFACTURER.equals("Sony"))
                    || ver.startsWith("4.1.")
                    && Build.MANUFACTURER.equals("samsung");
            if (isKitKit) {
                try {
                    // On those builds the insecure socket comes from BluetoothDevice's
                    // createInsecureRfcommSocket(int), reached by reflection with argument 6,
                    // instead of a service-record lookup on MY_UUID.
                    Method method = device.getClass().getMethod(
                            "createInsecureRfcommSocket", new Class[]{Integer.TYPE});
                    socket1 = (BluetoothSocket) method.invoke(device, new Object[]{Integer.valueOf(6)});
                } catch (SecurityException e) {
                    // Any reflection failure leaves the socket null, so run fails at once and
                    // reports a failed connection.
                    e.printStackTrace();
                    socket1 = null;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    socket1 = null;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    socket1 = null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    socket1 = null;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    socket1 = null;
                }
            } else if (RfcommConfig.isSecure()) {
                // On other builds RfcommConfig.isSecure() picks a secure or an insecure socket for
                // MY_UUID.
                socket1 = device.createRfcommSocketToServiceRecord(ChatService.MY_UUID);
            } else {
                socket1 = device.createInsecureRfcommSocketToServiceRecord(ChatService.MY_UUID);
            }

            Logger2.info(ChatService.LOG_TAG,
                    "[SocketThread] Constructure: " + "Get a BluetoothSocket for a connection, create Rfcomm");

        } catch (Exception e) {
            // A failure while building the socket also leaves it null.
            Log.e(ChatService.LOG_TAG, "create() failed", e);
        }

        this.socket = socket1;
    }

    public final void cancel() {
        try {
            if (this.socket != null)
                this.socket.close();
        } catch (IOException e) {
            Logger2.error(ChatService.LOG_TAG, "close() of connect socket failed" + e);
        }

    }

    @Override
    public final void run() {
        Logger2.verbose(ChatService.LOG_TAG, "BEGIN mConnectThread");
        this.setName("ConnectThread");
        this.service.bluetoothAdapter.cancelDiscovery();

        try {
            // Blocks until the link is up or fails. Without a socket it fails at once.
            if (this.socket == null)
                throw new IOException("no socket");
            this.socket.connect();
        } catch (IOException e) {
            // An attempt that connect() or stop2() has already cancelled and replaced reports
            // nothing, so the new attempt goes on.
            synchronized (this.service) {
                if (this.service.connectThread != this)
                    return;
            }
            // connectionFailed restarts listening, but setState(0) below runs after it, so the
            // last state posted is 0.
            this.service.connectionFailed();
            Logger2.error(ChatService.LOG_TAG, "unable to connect() socket during connection failure");
            e.printStackTrace();

            try {
                // The socket is closed only after the service has been told of the failure.
                if (this.socket != null)
                    this.socket.close();
            } catch (IOException e1) {
                Logger2.error(ChatService.LOG_TAG, "unable to close() socket during connection failure" + e1);
            }

            this.service.setState(0);
            return;
        }

        synchronized (this.service) {
            // The field is cleared first because connected() cancels any non-null connectThread,
            // which would close the socket that just connected.
            this.service.connectThread = null;
        }

        this.service.connected(this.socket);
    }
}
