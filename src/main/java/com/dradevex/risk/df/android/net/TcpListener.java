package com.dradevex.risk.df.android.net;

import com.dradevex.risk.df.android.device.LogUtils;

import java.net.InetAddress;
import java.net.Socket;

/**
 * Opens one TCP connection on a background thread and passes its session's events on, each with
 * the session: onConnected once the streams are open, onMessage for each message read,
 * onDisconnected when the read loop ends, and onConnectFailed when no connection can be made.
 */
public abstract class TcpListener {

    private volatile TcpSession session;

    public abstract void onConnected(TcpSession session);

    public abstract void onMessage(TcpSession session, String message);

    public abstract void onDisconnected(TcpSession session);

    public abstract void onConnectFailed();

    /**
     * The current session, or null before a connection is made.
     */
    public TcpSession getSession() {
        return session;
    }

    public void connectTo(final String host, final int port) {
        new Thread() {
            @Override
            public void run() {
                Socket socket;
                try {
                    socket = new Socket(host, port);
                } catch (Throwable e) {
                    LogUtils.logException(e);
                    onConnectFailed();
                    return;
                }
                session = new Session(socket);
                session.start();
            }
        }.start();
    }

    private class Session extends TcpSession {

        Session(Socket socket) {
            super(socket);
        }

        @Override
        public void onConnected(InetAddress remoteAddress) {
            TcpListener.this.onConnected(this);
        }

        @Override
        public void onMessage(InetAddress remoteAddress, String message) {
            TcpListener.this.onMessage(this, message);
        }

        @Override
        public void run() {
            super.run();
            TcpListener.this.onDisconnected(this);
        }
    }
}
