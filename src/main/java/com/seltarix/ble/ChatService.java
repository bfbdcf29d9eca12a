/*
 * Runs one Bluetooth RFCOMM link through three worker threads: AcceptThread waits for an incoming
 * connection, ConnectThread dials a device and ConnectedThread owns the open socket. state holds 0
 * for none, 1 for listening, 2 for connecting and 3 for connected. setState posts each change to
 * handler as message 1 with the state in arg1. The synchronized start, connect, connected and
 * stop2 methods cancel the threads that the new state replaces before starting the next one, and
 * the worker threads call back into them from their own threads.
 */
package com.seltarix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.seltarix.logging.Logger2;

import java.util.UUID;

public final class ChatService {
	private static final boolean DEBUG = false;
	private static final String SERVICE_NAME = "BluetoothChat";
	private static int STATE_CONNECTED = 3;
	private static int STATE_CONNECTING = 2;
	private static int STATE_LISTEN = 1;
	private static String className;
	static final UUID MY_UUID;
	static String LOG_TAG;
	private static String lastError;
	private static int connectionCount;

    static {
        // The first stack frame of a fresh exception belongs to this static initializer, so this
        // yields the class name used in the log tag.
        className = (new Exception()).getStackTrace()[0].getClassName();// 获取类名
        LOG_TAG = "<" + className + ">";
        MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    private AcceptThread acceptThread = null;
    ConnectThread connectThread = null;
    private ConnectedThread connectedThread = null;
    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Read by AcceptThread's loop and compared against the constants above; 0 has no named
     * constant.
     */
    public int state = 0;
    final Handler handler;
    private Context context;

    private ChatService(Context context) {
		super();
		this.handler = null;
	}

	public ChatService(Context context, Handler handler) {
		super();
		this.handler = handler;
	}

	synchronized void setState(int state) {
		this.state = state;
		handler.obtainMessage(1, state, -1).sendToTarget();
	}

	/**
	 * Both a failed dial and a lost link fall back to listening by restarting the accept thread.
	 */
	void connectionFailed() {
		setState(ChatService.STATE_LISTEN);
		Log.v(LOG_TAG, "connectionFailed");
        start();
	}

	void connectionLost() {
		setState(ChatService.STATE_LISTEN);
		Log.v(LOG_TAG, "connectionLost");
        start();
	}

	private synchronized int getState() {
		return this.state;
	}

	final synchronized void start() {
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if (this.connectedThread != null) {
            this.connectedThread.cancel2();
            this.connectedThread = null;
        }

		// A listener that is already running is kept rather than reopened.
		if (this.acceptThread == null) {
			this.acceptThread = new AcceptThread(this);
			this.acceptThread.start();
		}

		this.setState(ChatService.STATE_LISTEN);
	}

	public final synchronized void stop2() {
		Logger2.debug(LOG_TAG, "BluetoothChatService   stop()");
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if (this.connectedThread != null) {
            this.connectedThread.cancel2();
            this.connectedThread = null;
        }

        if (this.acceptThread != null) {
            this.acceptThread.cancel();
            this.acceptThread = null;
        }

		this.setState(0);
	}

	public final synchronized void connect(BluetoothDevice device) {
		Logger2.debug(LOG_TAG, "connect mState=" + this.state);
		// Cancel any thread attempting to make a connection
		if (this.state == ChatService.STATE_CONNECTING) {
            if (this.connectThread != null) {
                this.connectThread.cancel();
                this.connectThread = null;
            }
        }
		// Cancel any thread currently running a connection
        if (this.connectedThread != null) {
            this.connectedThread.cancel2();
            this.connectedThread = null;
        }
		// Start the thread to connect with the given device
		this.connectThread = new ConnectThread(this, device);
		this.connectThread.start();
		this.setState(ChatService.STATE_CONNECTING);
	}

	public final synchronized void connected(BluetoothSocket socket) {
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if (this.connectedThread != null) {
            this.connectedThread.cancel2();
            this.connectedThread = null;
        }

        // The listener is stopped too, so only one link is kept at a time.
        if (this.acceptThread != null) {
            this.acceptThread.cancel();
            this.acceptThread = null;
        }

        // Every older thread has been cancelled by now, which closes its socket.
        this.connectedThread = new ConnectedThread(this, socket);
        this.connectedThread.start();
		this.setState(ChatService.STATE_CONNECTED);
	}

	public final void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			// The state and thread are read under the lock, but the writes below run outside it.
			if (state != STATE_CONNECTED) {
				return;
			}
            r = this.connectedThread;
        }

		// Data goes out in 40-byte chunks with a shorter tail: 100 bytes become 40, 40 and 20, 80
		// bytes become two chunks, and an empty array sends nothing.
		int applength = out.length / 40;
        int length;
		byte[] temp;
		for (length = 0; length < applength; ++length) {
			temp = new byte[40];
			System.arraycopy(out, length * 40, temp, 0, 40);
			r.write(temp);
		}

		if (out.length % 40 != 0) {
			length = out.length - applength * 40;
			temp = new byte[length];
			System.arraycopy(out, applength * 40, temp, 0, out.length - applength * 40);
			r.write(temp);
		}

	}

    private void sendApdu(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            r = this.connectedThread;
        }

        // Sends the array whole and blocks the calling thread until sendAndReceive reads a full
        // reply or fails.
        r.sendAndReceive(out);
    }
}
