package com.seltarix.ble;

import java.io.DataInputStream;
import java.io.IOException;

import com.seltarix.logging.Logger2;

/**
 * Reads from the connection's input stream on its own thread and forwards each read to the
 * connection's handler as message 2, with the byte count in arg1.
 */
final class StreamReader implements Runnable {
	private SocketConnection connection;

	StreamReader(SocketConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		byte[] recvBuff = new byte[1024];
		DataInputStream dis = new DataInputStream(this.connection.inputStream);

		while (this.connection.connected) {
			try {
				int dataSize = dis.read(recvBuff);
				if (dataSize < 0) {
					SocketConnection.onConnectionLost(this.connection);
					break;
				}
				// The same buffer goes out with every message, so the receiver must copy it before
				// the next read overwrites it.
				this.connection.handler.obtainMessage(2, dataSize, -1, recvBuff).sendToTarget();
			} catch (IOException e) {
				Logger2.error(SocketConnection.CLASS_NAME, "disconnected " + e);
				// Any read failure ends the loop after reporting the lost connection.
				SocketConnection.onConnectionLost(this.connection);
				break;
			}
		}

	}
}
