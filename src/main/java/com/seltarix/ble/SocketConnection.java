/*
 * Manages one TCP client connection. connect opens the socket, takes its streams and starts a
 * reader thread; while connected, the send methods write to the shared output stream. State
 * changes and outcomes are posted to the Handler given at construction. Message 1 carries the new
 * state in arg1, message 3 the data just written, and message 5 a Bundle with a "toast" text.
 * disconnect closes the socket and reports state 0.
 */
package com.seltarix.ble;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.seltarix.logging.Logger2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

public final class SocketConnection
{

	/**
	 * STATE_DISCONNECTED and STATE_LISTENING are both set to 1, so a state-1 message follows
	 * either a failed connect or a lost link.
	 */
	private static int STATE_NONE;
	private static int STATE_DISCONNECTED;
	private static int STATE_CONNECTING;
	private static int STATE_CONNECTED;
	private static int STATE_LISTENING;
	private static final int MAX_BUFFER_SIZE = 614400;
	private static int lastMessage;
	private static final boolean DEBUG_ENABLED = true;
	private static final int TIMEOUT_MS = 500;
	private static final int CHUNK_SIZE = 256;
	private Thread readerThread = null;
	private Context context;
	private Socket socket;
	private OutputStream outputStream;
	boolean connected = false;
	InputStream inputStream;
	private String remoteAddress;
	private String localAddress;
	private String[] addresses;
	private int bufferLength;
	static String CLASS_NAME;

	/**
	 * Built once per instance with a reference back to it; startReading runs it on each new reader
	 * thread.
	 */
	private Runnable readTask = new StreamReader(this);

	public int state = STATE_NONE;
	final Handler handler;

	private SocketConnection(Context context)
	{
		handler = null;
	}

	public SocketConnection(Context context, Handler handler)
	{
		this.handler = handler;
	}

	private static int findDelimiter(byte[] bytes)
	{
		for (int i = 0; i < bytes.length; i++)
		{
			if (bytes[i] == 128) // delimiter
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * Each char becomes its hex digits with no padding, so {0x0A, 0x1} gives "a1".
	 */
	private static String toHexString(char[] buffer)
	{
		String s = "";
		for (int i = 0; i < buffer.length; i++)
		{
			s = s + Integer.toHexString(buffer[i]);
		}
		return s;
	}

	/**
	 * Synchronized with getState, and each change is posted as message 1 with arg1 set to the new
	 * state.
	 */
	private synchronized void setState(int state)
	{
		this.state = state;
		this.handler.obtainMessage(1, state, -1).sendToTarget();
	}

	/**
	 * Left-pads to four characters, so "7" becomes "0007". Inputs of length 0 or 4 and more are
	 * returned unchanged.
	 */
	private static String padWithZeros(String input)
	{
		if (input.length() == 1)
		{
			input = "000" + input;
		}
		else if (input.length() == 2)
		{
			input = "00" + input;
		}
		else if (input.length() == 3)
		{
			input = "0" + input;
		}
		return input;
	}

	private synchronized int getState()
	{
		return state;
	}

	/**
	 * connected is set before the thread starts; the send methods return 0 until it is true.
	 */
	private synchronized void startReading()
	{
		connected = true;
		readerThread = new Thread(readTask);
		readerThread.start();
	}

	private void notifyConnectFailed()
	{
		setState(STATE_LISTENING);
		Message msg = this.handler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Unable to connect device");
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/**
	 * Static entry point that lets other classes in the package report a lost link on a given
	 * connection.
	 */
	static void onConnectionLost(SocketConnection connection)
	{
		connection.notifyConnectionLost();
	}

	private void notifyConnectionLost()
	{
		setState(STATE_LISTENING);
		Message msg = this.handler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Device connection was lost");
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/**
	 * Scans all interfaces and keeps the last site-local address found. It returns null if there
	 * is none, or if listing the interfaces throws SocketException.
	 */
	private static String getLocalIpAddress()
	{
		String ip = null;
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress.isSiteLocalAddress())
					{
						ip = inetAddress.getHostAddress();
					}
				}
			}
		}
		catch (SocketException ex)
		{
			Logger2.error(LOG_PREFIX, "exception:" + ex.getMessage() + "\n");
		}
		return ip;
	}

	/**
	 * Returns 1 after a write, or 0 when not connected, when there is no socket, when the string
	 * is empty or when the write throws. writeBytes keeps only the low byte of each char. A
	 * successful write is echoed to the handler as message 3.
	 */
	public final int sendString(String string2)
	{
		if (!connected)
			return 0;
		if (socket == null)
			return 0;
		if (string2.length() <= 0)
			return 0;

		try
		{
			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			dataOutputStream.writeBytes(string2);

			this.handler.obtainMessage(3, -1, -1, string2).sendToTarget();
		}
		catch (Exception e)
		{
			return 0;
		}

		return 1;
	}

	/**
	 * Same checks and return codes as sendString, but it writes the array as is and posts the
	 * array itself with message 3.
	 */
	private int writeBytes2(byte[] bytes)
	{
		if (!connected)
			return 0;
		if (socket == null)
			return 0;
		if (bytes.length <= 0)
			return 0;

		try
		{
			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			dataOutputStream.write(bytes);

			this.handler.obtainMessage(3, -1, -1, bytes).sendToTarget();
		}
		catch (Exception e)
		{
			return 0;
		}

		return 1;
	}

	/**
	 * The Socket constructor blocks until connected, so this cannot run on Android's main thread.
	 * On IOException the failure is reported to the Handler and false is returned.
	 */
	public final boolean connect()
	{
		boolean result = false;
		String address = "192.168.137.248";
		int port = 4000;
		try
		{
			// 2 and 3 match STATE_CONNECTING and STATE_CONNECTED.
			setState(2);
			socket = new Socket(address, port);
			
			if (socket == null)
			{
				setState(1);
				Message msg = this.handler.obtainMessage(5);
				Bundle bundle = new Bundle();
				bundle.putString("toast", "Unable to connect device");
				msg.setData(bundle);
				this.handler.sendMessage(msg);
			}
			else
			{
				outputStream = socket.getOutputStream();
				inputStream = socket.getInputStream();
				setState(3);
				startReading();
				result = true;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			notifyConnectFailed();
		}

		return result;
	}

	/**
	 * Drops the reader thread reference without stopping the thread, then reports state 0. An
	 * IOException from close is only printed.
	 */
	public final synchronized void disconnect()
	{
		try
		{
			if (socket != null)
			{
				socket.close();
				socket = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if (readerThread != null)
		{
			readerThread = null;
		}
		setState(0);
	}

	/**
	 * LOG_PREFIX is declared below but may be assigned here, as Java allows in a static
	 * initializer. It becomes "<com.seltarix.ble.SocketConnection>".
	 */
	static
	{
		STATE_NONE = 0;
		STATE_DISCONNECTED = 1;
		STATE_CONNECTING = 2;
		STATE_CONNECTED = 3;
		STATE_LISTENING = 1;
		CLASS_NAME = new Exception().getStackTrace()[0].getClassName();
		LOG_PREFIX = "<" + CLASS_NAME + ">";
	}

	static String LOG_PREFIX;
}
