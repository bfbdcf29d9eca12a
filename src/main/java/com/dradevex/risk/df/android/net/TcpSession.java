/*
 * Runs one socket connection on its own thread. start() marks the session running and spawns a
 * thread that opens the socket streams, reports the connection, reads messages in a loop and
 * finally closes everything. Subclasses supply the connected and message callbacks, and both run
 * on that thread. send() writes through the output stream that run() opens, so it returns false
 * until that stream exists and again after shutdown.
 */
package com.dradevex.risk.df.android.net;

import com.dradevex.risk.df.android.device.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public abstract class TcpSession implements Runnable {
    protected InetAddress address;
    /**
     * Set by start() and cleared when opening the streams or reading fails. The read loop runs
     * only while it is true.
     */
    private boolean running;
    protected DataInputStream input;
    protected DataOutputStream output;
    protected Socket socket;

    public abstract void onConnected(InetAddress remoteAddress);

    public abstract void onMessage(InetAddress remoteAddress, String message);

    public TcpSession(Socket socket) {
        this.socket = socket;
        this.address = socket.getInetAddress();
    }

    public void start() {
        this.running = true;
        new Thread(this).start();
    }

    /**
     * Writes the raw UTF-8 bytes of the text with no length prefix, then flushes. Any exception is
     * logged and reported as false.
     */
    public boolean send(String data) {
        DataOutputStream outputStream = this.output;
        if (outputStream != null) {
            try {
                outputStream.write(data.getBytes("UTF-8"));
                this.output.flush();
                return true;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return false;
    }

    @Override
    public void run() {
        try {
            // Once both streams are open the session reports itself connected. If opening either
            // stream fails, running becomes false and the read loop is skipped.
            this.input = new DataInputStream(this.socket.getInputStream());
            this.output = new DataOutputStream(this.socket.getOutputStream());
            onConnected(this.address);
        } catch (IOException e) {
            LogUtils.logException(e);
            this.running = false;
        }
        // Reads messages until the stream fails, then closes the socket.
        while (this.running) {
            try {
                // readUTF expects a two-byte length followed by modified UTF-8 data. Any read
                // failure, including end of stream, ends the loop.
                String message = this.input.readUTF();
                onMessage(this.address, message);
            } catch (IOException e) {
                this.running = false;
            }
        }
        // After closing, the fields are nulled so that later send() calls return false instead of
        // writing to a closed stream.
        try {
            if (this.input != null) {
                this.input.close();
            }
            if (this.output != null) {
                this.output.close();
            }
            this.socket.close();
            this.input = null;
            this.output = null;
            this.socket = null;
        } catch (IOException e2) {
            LogUtils.logException(e2);
        }
    }
}
