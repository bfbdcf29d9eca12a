/*
 * Waits for one incoming RFCOMM connection on ChatService.MY_UUID, listening secure or insecure as
 * RfcommConfig.isSecure() says, and hands an accepted socket to ChatService.connected. The server
 * socket is opened in the constructor. cancel closes it, which makes a blocked accept throw and
 * ends run. Each accepted socket is judged against the service state while holding the service
 * lock.
 */
package com.seltarix.ble;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.seltarix.logging.Logger2;

import java.io.IOException;

final class AcceptThread extends Thread {
    private final BluetoothServerSocket serverSocket;
    private ChatService service;

    public AcceptThread(ChatService service) {
        super();
        BluetoothServerSocket socket1 = null;
        this.service = service;

        try {
            if (RfcommConfig.isSecure()) {
                socket1 = service.bluetoothAdapter.listenUsingRfcommWithServiceRecord("BluetoothChat", ChatService.MY_UUID);
            } else {
                socket1 = service.bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("BluetoothChat", ChatService.MY_UUID);
            }
        } catch (IOException e) {
            Logger2.error(ChatService.LOG_TAG, "listen() failed" + e);
            // If listening fails the server socket stays null, so run later posts state 0 again
            // and exits at once.
            service.setState(0);
        }

        this.serverSocket = socket1;
    }

    public final void cancel() {
        try {
            if (this.serverSocket != null) {
                this.serverSocket.close();
            }
        } catch (IOException e) {
            Logger2.error(ChatService.LOG_TAG, "close() of server failed" + e);
        }

    }

    @Override
    public final void run() {
        this.setName("AcceptThread");

        BluetoothSocket socket;
        // Ends once the service reports state 3, which connected() sets after it has cancelled
        // this thread.
        while(service.state != 3) {
            try {
                if (this.serverSocket == null) {
                    service.setState(0);
                    return;
                }

                socket = this.serverSocket.accept();
            } catch (IOException e) {
                // Also reached when cancel closes the server socket; the thread then ends without
                // touching the state.
                return;
            }

            if (socket != null) {
                // Holding the service lock keeps the state from changing between this check and
                // connected(), since ChatService's synchronized methods lock the same object.
                synchronized (this.service) {
                    switch (this.service.state) {
                        // With no service running or a link already up, the incoming socket is
                        // closed instead of replacing anything.
                        case 0:
                        case 3:
                            try {
                                socket.close();
                            } catch (IOException e) {
                                Logger2.error(ChatService.LOG_TAG, "Could not close unwanted socket" + e);
                            }
                            break;
                        case 1:
                        case 2:
                            socket.getRemoteDevice();
                            service.connected(socket);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
