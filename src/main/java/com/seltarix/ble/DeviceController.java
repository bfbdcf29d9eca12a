/*
 * Routes each CardRequest operation to one of six transport handlers, chosen by the request's
 * type. open builds the handler for a type lazily and must come first, because each handler field
 * stays null until then. After that, execute opens a session and transmit sends a command that
 * fills a DataBuffer. finish, dispatchStatus, closeHandler and releaseHandler end or drop the
 * session. Most dispatch methods store the handler's return value in the shared result field and
 * return it.
 */
package com.seltarix.ble;

import android.content.Context;
import android.os.Handler;

import com.seltarix.api.CardRequest;
import com.seltarix.api.DataBuffer;
import com.seltarix.api.StatusCodes;
import com.seltarix.util.BufferSizes;

public final class DeviceController implements StatusCodes, BufferSizes
{
	private static String logTag;
	private static String className;
	/**
	 * Shared by the dispatch methods and returned by getResult and getErrorCode. It starts at -1
	 * and otherwise holds the last handler return value; a call whose type matches no branch
	 * returns it unchanged.
	 */
	private int result;
	// Request type 256 uses cardHandler, 262144 serialHandler, 4096 isoHandler,
	// 65536 usbHandler, 131072 bluetoothHandler and 524288 pcscHandler.
	private BluetoothTspSession cardHandler;
	private BleTsp serialHandler;
	private IsoChannel isoHandler;
	private UsbCcidTransport usbHandler;
	private TspPrinter bluetoothHandler;
	private NfcTransport pcscHandler;

	static
	{
		// The first stack frame of an exception built in the static initializer is this class, so
		// logTag becomes "<com.seltarix.ble.DeviceController>".
		className = new Exception().getStackTrace()[0].getClassName();
		logTag = "<" + className + ">";
	}

	public DeviceController()
	{
		result = -1;
		cardHandler = null;
		serialHandler = null;
		isoHandler = null;
		usbHandler = null;
		bluetoothHandler = null;
		pcscHandler = null;
	}
	
	/**
	 * Unlike execute and transmit, this sends without a command string, and each handler picks its
	 * own default exchange.
	 */
	private int dispatchExecute(CardRequest cardRequest, DataBuffer dataBuffer)
	{
		if (cardRequest.type == 4096)
		{
			result = isoHandler.exchange(cardRequest, dataBuffer);
		}
		else if (cardRequest.type == 256)
		{
			result = cardHandler.sendZeroCommand(cardRequest, dataBuffer);
		}
		else if (cardRequest.type == 65536)
		{
			result = usbHandler.sendDefaultApdu(cardRequest, dataBuffer);
		}
		else if (cardRequest.type == 131072)
		{
			result = bluetoothHandler.sendCommandDefault(cardRequest, dataBuffer);
		}
		else if (cardRequest.type == 262144)
		{
			result = serialHandler.resetWait();
		}
		else if (cardRequest.type == 524288)
		{
			result = pcscHandler.defaultResult();
		}
		return result;
	}
	
	/**
	 * Passes raw bytes straight to the type-4096 handler, which must already be open.
	 */
	private int sendBytes(CardRequest cardRequest, byte[] bytes)
	{
		return isoHandler.transmit(bytes);
	}

	/**
	 * Replaces every element with a fresh CardRequest, then configures slot 0 as type 256 and slot
	 * 1 as type 262144, both with debug on. The array needs at least two elements, or the index
	 * writes throw. It always returns 0.
	 */
	public static int initCommands(CardRequest[] cardRequests)
	{
		for (int i = 0; i < cardRequests.length; i++)
		{
			cardRequests[i] = new CardRequest();
		}
		cardRequests[1].type = 262144;
		cardRequests[1].debug = true;
		cardRequests[1].enabled = false;
		cardRequests[0].type = 256;
		cardRequests[0].debug = true;
		// Both slots reach the Bluetooth key (classic and BLE links).
		cardRequests[0].deviceType = cardRequests[1].deviceType = 3;
		return 0;
	}
	
	/**
	 * Thin wrappers over SessionStore, so they work without any handler being opened.
	 */
	public static String readPreference(Context context, String key)
	{
		return SessionStore.getSessionInfo(context, key);
	}

	public static void writePreference(Context context, String key, String value)
	{
		SessionStore.putSessionInfo(context, key, value);
	}

	private byte[] readBuffer(int length)
	{
		return isoHandler.getFrame(length);
	}

	/**
	 * result is reset to 0 first, so an unknown type or an unopened handler yields 0. Each branch
	 * ends that handler's session but keeps the handler for reuse.
	 */
	private int dispatchStatus(CardRequest cardRequest)
	{
		result = 0;
		if (cardRequest.type == 4096)
		{
			if (isoHandler != null)
			{
				result = IsoChannel.clearParam(cardRequest);
			}
		}
		else if (cardRequest.type == 256)
		{
			if (cardHandler != null)
			{
				result = cardHandler.closeSession(cardRequest);
			}
		}
		else if (cardRequest.type == 65536)
		{
			if (usbHandler != null)
			{
				result = usbHandler.resetParams(cardRequest);
			}
		}
		else if (cardRequest.type == 131072)
		{
			if (bluetoothHandler != null)
			{
				result = bluetoothHandler.disconnect(cardRequest);
			}
		}
		else if (cardRequest.type == 262144)
		{
			if (serialHandler != null)
			{
				result = serialHandler.closeSession(cardRequest);
			}
		}
		else if (cardRequest.type == 524288 && pcscHandler != null)
		{
			result = pcscHandler.closeTag(cardRequest);
		}
		return result;
	}
	
	private static void doNothing()
	{

	}

	private byte[] writeBuffer(int length)
	{
		return isoHandler.getResponse(length);
	}
	
	/**
	 * Reads IsoChannel static state, so no open type-4096 handler is needed.
	 */
	private int getFirstStatus()
	{
		return IsoChannel.getMode();
	}

	/**
	 * Releases the handler and nulls its field, so the next open for that type builds a new one.
	 */
	private void closeHandler(CardRequest cardRequest)
	{
		if (cardRequest.type == 4096)
		{
			if (isoHandler != null)
			{
				isoHandler.release();
				isoHandler = null;
			}
		}
		else if (cardRequest.type == 256)
		{
			if (cardHandler != null)
			{
				cardHandler.release();
				cardHandler = null;
			}
		}
		else if (cardRequest.type == 65536)
		{
			if (usbHandler != null)
			{
				usbHandler.releaseDevice();
				usbHandler = null;
			}
		}
		else if (cardRequest.type == 131072)
		{
			if (bluetoothHandler != null)
			{
				bluetoothHandler.release();
				bluetoothHandler = null;
			}
		}
		else if (cardRequest.type == 262144)
		{
			if (serialHandler != null)
			{
				serialHandler.release();
				serialHandler = null;
			}
		}
		else if (cardRequest.type == 524288 && pcscHandler != null)
		{
			pcscHandler.initStatic();
			pcscHandler = null;
		}
	}
	
	private int getSecondStatus()
	{
		return IsoChannel.getReceivedFrames();
	}

	/**
	 * Acts only for type 256; other types are left untouched.
	 */
	private void releaseHandler(CardRequest cardRequest)
	{
		if (cardRequest.type == 256 && cardHandler != null)
		{
			cardHandler.stopWaiting();
			cardHandler = null;
		}
	}

	private int getResult()
	{
		return result;
	}

	private int getErrorCode()
	{
		return result;
	}

	/**
	 * Type 4096 goes through a static IsoChannel call and needs no open handler. Type 256 returns
	 * -1 without changing result when not opened. The other types call their handler directly, so
	 * open must have succeeded first. section reaches only types 256 and 262144.
	 */
	public final int execute(CardRequest cardRequest, int section)
	{
		if (cardRequest.type == 4096)
		{
			result = IsoChannel.configureRequest(cardRequest);
		}
		else if (cardRequest.type == 256)
		{
			if (cardHandler == null)
			{
				return -1;
			}
			result = cardHandler.openSession(cardRequest, section);
		}
		else if (cardRequest.type == 65536)
		{
			result = usbHandler.openUsbDevice(cardRequest);
		}
		else if (cardRequest.type == 131072)
		{
			result = bluetoothHandler.waitReady(cardRequest);
		}
		else if (cardRequest.type == 262144)
		{
			result = serialHandler.openSession(cardRequest, section);
		}
		else if (cardRequest.type == 524288)
		{
			result = pcscHandler.connectTag(cardRequest);
		}
		return result;
	}

	/**
	 * waitTime reaches only types 256 and 262144, and the type-65536 branch does not pass
	 * cardRequest on.
	 */
	public final int transmit(CardRequest cardRequest, String command, DataBuffer dataBuffer, int waitTime)
	{
		if (cardRequest.type == 4096)
		{
			result = isoHandler.exchange(cardRequest, command, dataBuffer);
		}
		else if (cardRequest.type == 256)
		{
			result = cardHandler.sendCommand(cardRequest, command, dataBuffer, waitTime);
		}
		else if (cardRequest.type == 65536)
		{
			result = usbHandler.sendApdu(command, dataBuffer);
		}
		else if (cardRequest.type == 131072)
		{
			result = bluetoothHandler.sendCommand(cardRequest, command, dataBuffer);
		}
		else if (cardRequest.type == 262144)
		{
			result = serialHandler.sendAndReceive(cardRequest, command, dataBuffer, waitTime);
		}
		else if (cardRequest.type == 524288)
		{
			result = pcscHandler.transmit(cardRequest, command, dataBuffer);
		}
		return result;
	}

	/**
	 * Acts only for types 256, 262144 and 524288; for any other type it does nothing.
	 */
	public final void finish(CardRequest cardRequest)
	{
		if (cardRequest.type == 256)
		{
			cardHandler.reset();
		}
		else if (cardRequest.type == 262144)
		{
			serialHandler.closeSession(cardRequest);
		}
		else if (cardRequest.type == 524288)
		{
			pcscHandler.closeTag(cardRequest);
		}
	}

	/**
	 * Cancels the current operation of the type-262144 handler, if that handler exists.
	 */
	public final void setPolling(boolean flag)
	{
		if (serialHandler != null)
		{
			serialHandler.cancelOperation();
		}
	}

	public final boolean isReady()
	{
		return (serialHandler != null) && (serialHandler.isBleReady());
	}

	/**
	 * Returns true when the handler for the type already exists or has just been built, and false
	 * for any type outside the six known ones. For type 262144, an existing handler only gets the
	 * new Handler.
	 */
	public final boolean open(CardRequest cardRequest, Context context, Handler handler)
	{
		if (cardRequest.type == 4096)
		{
			if (isoHandler == null)
			{
				isoHandler = new IsoChannel(context);
				if (isoHandler == null)
				{
					return false;
				}
			}
		}
		else if (cardRequest.type == 256)
		{
			if (cardHandler == null)
			{
				cardHandler = new BluetoothTspSession(context, cardRequest, handler);
				if (cardHandler == null)
				{
					return false;
				}
			}
		}
		else if (cardRequest.type == 262144)
		{
			if (serialHandler == null)
			{
				serialHandler = new BleTsp(context, handler);
				if (serialHandler == null)
				{
					return false;
				}
			}
			else
			{
				serialHandler.setResultHandler(handler);
			}
		}
		else if (cardRequest.type == 65536)
		{
			if (usbHandler == null)
			{
				usbHandler = new UsbCcidTransport(context);
				// If scanDevices fails, usbHandler is cleared, so a later open for this type
				// builds a new transport and scans again.
				if (usbHandler == null || !usbHandler.scanDevices())
				{
					if (usbHandler != null)
					{
						usbHandler.releaseDevice();
					}
					usbHandler = null;
					return false;
				}
			}
		}
		else if (cardRequest.type == 131072)
		{
			if (bluetoothHandler == null)
			{
				bluetoothHandler = new TspPrinter(context);
				if (bluetoothHandler == null)
				{
					return false;
				}
			}
		}
		else
		{
			if (cardRequest.type != 524288)
			{
				return false;
			}
			if (pcscHandler == null)
			{
				pcscHandler = new NfcTransport(context);
				if (pcscHandler == null)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Requires at least one digit: "0123" is true, while "" and null are false.
	 */
	public final boolean isNumeric(String str)
	{
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * Even-length hex only: "0A1b" is true, "ABC" is false because its length is odd, and null is
	 * false.
	 */
	public final boolean isKeyValid(String key)
	{
		return key != null && key.length() % 2 == 0 && key.matches("[0-9A-Fa-f]+");
	}

	/**
	 * Both delegate to the type-256 handler, which must have been opened first, or the call throws
	 * NullPointerException.
	 */
	public final boolean checkCommand(String command)
	{
		return cardHandler.cancelPair(command);
	}

	public final boolean verifyResponse(String response)
	{
		return cardHandler.createBond(response);
	}
}
