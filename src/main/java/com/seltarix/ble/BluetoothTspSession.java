/*
 * Runs a framed command and reply exchange with a remote Bluetooth device over a ChatService link.
 * The constructor starts two handler threads. One runs BondWaiter, which adds about one tick per
 * 100 ms to waitCount. The other runs ResponseHandler, which writes the link state into status and
 * decoded replies into response. openSession and sendCommand block the caller, polling those
 * shared fields until a result arrives or waitCount reaches a limit. The threads, handlers and
 * chatService are created only when a default adapter exists. release and reset end a pending wait
 * by forcing waitCount to 1000.
 */
package com.seltarix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.seltarix.api.CardRequest;
import com.seltarix.api.DataBuffer;
import com.seltarix.api.StatusCodes;
import com.seltarix.jni.ApduEncrypt;
import com.seltarix.logging.Logger2;
import com.seltarix.util.BufferSizes;
import com.seltarix.util.CommandEncryptor;
import com.seltarix.util.HexUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BluetoothTspSession implements StatusCodes, BufferSizes {
	private static int sendCount = 0x00000000;
	private static int receiveCount = 0x00000000;
	private static int resendCount = 0x00000000;
	private static int timeoutCount = 0x00000000;
	private static int errorCount;
	private static int resetCount;
	private static byte keyIndex = 0x00000000;
	private static byte keyVersion = 0x00000000;
	private static byte cipherMode = 0x00000000;
	private static byte paddingMode = 0x00000000;
	private static int challengeLength = 0x00000000;
	private static byte headerTypeByte = 0x00000000;
	private static byte headerFlagByte = 0x00000000;
	private static byte headerLengthByte = 0x00000000;
	private static byte headerCheckByte = 0x00000000;
	private static byte tagByteP = 0x00000000;
	private static byte tagByteQ = 0x00000000;
	private static byte tagByteR;
	private static int MSG_STATE = 1;
	private static int MSG_READ = 2;
	private static int MSG_WRITE = 3;
	private static int MSG_DEVICE_NAME = 4;
	private static int MSG_TOAST = 5;
	private static String TOAST_KEY = "toast";
	/**
	 * Hex text that ResponseHandler compares with each received frame; a match resets the session
	 * instead of storing a reply.
	 */
	static String abortMarker = "520006444953434f4e";
	private static String className = new Exception().getStackTrace()[0]
			.getClassName();
	static String logTag = "<" + className + ">";
	
	public static int defaultTimeout = 0xA;
	public static byte headerByte = (byte) 0x55;
	public static byte trailerByte = (byte) 0xAA;
	private static byte tagByteL = (byte) 0xCC;
	private static byte tagByteM = (byte) 0x33;
	private static byte tagByteN = (byte) 0x51;
	private static byte tagByteO = (byte) 0x58;
	private static int tagLength = 0x00000044;
	private byte[] buffer;
	private boolean logSend = true;
	private boolean initialized = true;
	private boolean ready = true;
	private boolean logHex = true;
	boolean closed = false;
	BluetoothDevice device;
	private boolean busy;
	private BluetoothAdapter adapter = null;
	private ChatService chatService = null;
	public DataBuffer response = new DataBuffer();
	/**
	 * Written by BondWaiter on the wait thread and read by the polling loops on the caller thread,
	 * which is why it is volatile.
	 */
	volatile int waitCount;
	/**
	 * Number of resends made for the current sendCommand call; the resend rule stops at ten.
	 */
	private int repeatCount = 0x00000000;
	/**
	 * Keeps BondWaiter looping; each polling loop clears it when its wait ends.
	 */
	boolean waiting = false;
	private HandlerThread waitThread = null;
	private HandlerThread messageThread = null;
	private Handler waitHandler = null;
	private Handler messageHandler = null;
	/**
	 * Link state copied in by ResponseHandler; sendCommand refuses to send, or to accept a reply,
	 * unless it is 3.
	 */
	int status = 0;
	Context context = null;
	private long startTime;
	private long elapsedTime;
	private byte[] randomKey;
	/**
	 * When set, the next reply is stored whole with status word 0x9000 instead of having its last
	 * two bytes split off; ResponseHandler clears it after one reply.
	 */
	boolean skipStatusCheck;
	boolean connected;
	private String deviceAddress=""; 
	Handler callbackHandler = null;
	private Runnable waitRunnable;
	ApduEncrypt apduEncrypt;

	public BluetoothTspSession(Context context, CardRequest nRet,
			Handler reshandler) {
		this.waitCount = 0x00000000;
		this.skipStatusCheck = false;
		this.connected = false;
		this.randomKey = new byte[12];
		this.waitRunnable = new BondWaiter(this);
		this.callbackHandler = reshandler;
		this.context = context;
		this.apduEncrypt = ApduEncrypt.getInstance(this.context);
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		if (this.adapter != null) {
			// enable() only requests the radio to turn on and does not wait, so a connect attempt
			// can start before the adapter is ready.
			if (!this.adapter.isEnabled())
				this.adapter.enable();
			this.connected = false;
			this.waitThread = new HandlerThread("tspWait");
			this.waitThread.start();
			this.waitHandler = new Handler(this.waitThread.getLooper());
			this.messageThread = new HandlerThread("tspMessage");
			this.messageThread.start();
			// nRet is kept by ResponseHandler, which copies every later link state into its flags
			// field.
			this.messageHandler = new ResponseHandler(this, this.messageThread.getLooper(), nRet);
			this.chatService = new ChatService(context, this.messageHandler);
			nRet.param = 1;
		}
	}

	/**
	 * Stops the link but keeps the threads and chatService, so openSession can be called again;
	 * returns 0 even when there is no chatService.
	 */
	public final int closeSession(CardRequest nRet) {
		nRet.param = 0x00000000;
		if (this.chatService != null) {
			this.chatService.stop2();
			nRet.flags = 0;
		}
		this.connected = false;
		return 0x00000000;
	}

	/**
	 * Blocks until the link reaches state 3 and returns 0, drops to state 0 or 1 and returns
	 * Integer.MIN_VALUE, or waitCount reaches the limit and returns 1; in all three cases
	 * nRet.flags gets the final state.
	 */
	public final int openSession(CardRequest nRet, int timeOut) {
		int sessionResult;
		// Requests without the debug flag are refused before any state is touched.
		if (!nRet.debug)
			return Integer.MIN_VALUE + 0x00001002;
		nRet.param = 1;
		nRet.code = 1;
		nRet.retryCount = 0x00000002;
		SessionStore.putSessionInfo(this.context, "SESSIONKEY", "");
		if ((nRet.label == null) || (nRet.label.length() == 0))
			return Integer.MIN_VALUE;
		Logger2.debug(logTag, "TSP_Open dev.strDeviceName=" + nRet.label);
		// A new remote device is looked up only when the address changed or no matching device is
		// cached, so repeated opens to one address reuse the same object.
		if(TextUtils.isEmpty(this.deviceAddress)||!(this.deviceAddress.equals(nRet.label))
				||this.device==null||!nRet.label.equals(this.device.getAddress())){
			this.deviceAddress = nRet.label; 
			this.device = this.adapter
					.getRemoteDevice(this.deviceAddress);
		}
		this.connected = false;
		this.waitCount = 0x00000000;
		this.waiting = true;
		this.chatService.connect(this.device);
		int nSecs;
		// The limit is in BondWaiter ticks of about 100 ms: timeOut 0 gives 60 ticks (about 6 s),
		// and timeOut 5 gives 50 ticks.
		synchronized (this.waitHandler) {
			this.waitHandler.post(this.waitRunnable);
			if (timeOut == 0) {
				nSecs = 0x0000003C;
			} else {
				nSecs = timeOut * 0x0000000A;
			}
		}
		while (true) {
			if (this.waitCount < nSecs) {
				if (this.chatService.state == 3) {
					this.waiting = false;
					this.connected = true;
					this.waitHandler.removeCallbacks(this.waitRunnable);
					nRet.flags = this.chatService.state;
					sessionResult = 0;
					break;
				}
				// Any state other than 0, 1 and 3 counts as still connecting and is checked again
				// every 5 ms.
				if ((this.chatService.state != 1)
						&& (this.chatService.state != 0)) {
					try {
						Thread.sleep(5);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
						continue;
					}
				}
				this.waiting = false;
				this.waitHandler.removeCallbacks(this.waitRunnable);
				nRet.flags = this.chatService.state;
				sessionResult = Integer.MIN_VALUE;
				break;
			}
			this.waiting = false;
			this.waitHandler.removeCallbacks(this.waitRunnable);
			nRet.flags = this.chatService.state;
			sessionResult = 0x00000001;
			break;
		}
		return sessionResult;
	}

	/**
	 * Five zero bytes frame as 42 00 05 00 followed by 00 00 00 00 00; repeatSendTimes 1 selects
	 * the 300-tick default limit.
	 */
	public final int sendZeroCommand(CardRequest nRet, DataBuffer res) {
		String terminalId ="0000000000";
		return this.sendCommand(nRet, terminalId,
				res, 1);
	}

	/**
	 * Sends strCommand, a hex string, as one frame and blocks until ResponseHandler fills
	 * response. Returns 0 with the reply copied into res, 1 on timeout, or 0x08000001 when the
	 * link is not in state 3 before sending or when the reply arrives.
	 */
	public final int sendCommand(CardRequest nRet, String strCommand,
			DataBuffer res, int repeatSendTimes) {
		int sendResult;
		Logger2.debug(logTag, "strCommand=" + strCommand);
		if (this.status != 3) {
			Logger2.debug(logTag, "mStatus != mChatService.STATE_CONNECTED)");
			nRet.flags = this.status;
			return 0x08000001;
		}
		if (this.logHex) {
			HexUtil.printHex("(phone->key):", strCommand);
		}
		String strFrame = strCommand;
		int nCmdSize = strFrame.length() / 2;
		// The header is 0x42, then the body length as two big-endian bytes, then the XOR of all
		// body bytes; for body 00 A4 the frame is 42 00 02 A4 00 A4.
		byte[] tProtocolHead = new byte[4];
		byte[] frameBody = HexUtil.hexToBytes(strFrame);
		tProtocolHead[0] = 0x00000042;
		tProtocolHead[1] = (byte) (nCmdSize >> 8);
		tProtocolHead[2] = (byte) (nCmdSize >> 0x00000000);
		tProtocolHead[3] = checkSum(frameBody, 0,
				strFrame.length() / 2);
		byte[] tCommand = new byte[nCmdSize + 0x00000004];
		System.arraycopy(tProtocolHead, 0, tCommand, 0, 4);
		System.arraycopy(frameBody, 0, tCommand, 4,
				strFrame.length() / 2);
		if (this.logSend) {
			String SendStr = HexUtil.bytesToHex(tCommand);
			Logger2.debug(logTag, "SendStr=" + SendStr);
		}
		this.startTime = System.currentTimeMillis();
		// Both reply markers are cleared before writing, so a reply left over from an earlier
		// command cannot end this wait.
		this.response.offset = 0x00000000;
		this.response.capacity = 0x00000000;
		this.chatService.write(tCommand);
		this.waitCount = 0x00000000;
		this.waiting = true;
		this.repeatCount = 0x00000000;
		synchronized (this.waitHandler) {
			this.waitHandler.post(this.waitRunnable);
		}
		int timeOutSeconds;
		// Limits in about 100 ms ticks: a command containing 80CE waits 600 ticks and one
		// containing 80F6 waits 50. repeatSendTimes above 12 gives (n+5)*10 ticks, so 13 gives
		// 180. Anything else waits 300.
		if ((strCommand.indexOf("80CE") != -1)
				|| (strCommand.indexOf("80ce") != -1))
			timeOutSeconds = 600;
		else if ((strCommand.indexOf("80F6") != -1)
				|| (strCommand.indexOf("80f6") != -1))
			timeOutSeconds = 50;
		else if (repeatSendTimes > 0x0000000C)
			timeOutSeconds = (repeatSendTimes + 0x00000005) * 0x0000000A;
		else {
			timeOutSeconds = 300;
		}
		// The loop spins without sleeping and rereads fields that the message thread writes.
		while (true) {
			if (this.waitCount < timeOutSeconds) {
				// A nonzero response.offset means ResponseHandler has stored a reply together with
				// its status word.
				if (this.response.offset != 0x00000000) {
					// 0x6A88 and 0x9401 trigger a resend, up to ten times
					if (((this.response.offset != 0x00006A88) && (this.response.offset != 0x00009401))
							|| (this.repeatCount >= 0x0000000A)) {
						this.elapsedTime = (System.currentTimeMillis() - this.startTime);
						res.resultCode = ((int) this.elapsedTime);
						// The link state is checked again because it may have dropped during the
						// wait; in that case the reply is discarded.
						if (this.status != 3) {
							nRet.flags = this.status;
							sendResult = 0x08000001;
							this.apduEncrypt.setReset();
							break;
						}
						res.offset = this.response.offset;
						res.dataLength = this.response.dataLength;
						// res.buffer must hold at least response.dataLength bytes.
						System.arraycopy(this.response.buffer, 0, res.buffer, 0, res.dataLength);
						nRet.flags = this.status;
						this.waiting = false;
						this.waitHandler.removeCallbacks(this.waitRunnable);
						if (this.logSend) {
							String RcvStr = HexUtil.bytesToHex(res.buffer, res.dataLength);
							Logger2.debug(logTag, "RcvStr=" + RcvStr
									+ "  SW =" + HexUtil.intToHex(res.offset, 4));
						}
						// dataLength + 2 bytes are printed so the two status bytes, which still
						// sit after the data in the buffer, are included.
						if(this.logHex){
							HexUtil.printHex("(key->phone):",
									HexUtil.bytesToHex(this.response.buffer,this.response.dataLength + 2));
						}
						sendResult = 0;
						this.apduEncrypt.setReset();
						break;
					}
					Log.v(logTag,
							"iRepeatSendTimes1111=" + this.repeatCount);
					// Resetting waitCount gives each resend a full limit, so with ten resends a
					// command can wait up to eleven times its limit.
					this.waitCount = 0x00000000;
					this.response.offset = 0x00000000;
					this.response.capacity = 0x00000000;
					this.repeatCount += 0x00000001;
					this.chatService.write(tCommand);
					continue;
				}
				// With no status word, a nonzero response.capacity also ends the wait with 0; only
				// that value is copied into res, not any data.
				if (this.response.capacity != 0x00000000) {
					this.elapsedTime = (System.currentTimeMillis() - this.startTime);
					res.resultCode = ((int) this.elapsedTime);
					if (this.status != 3) {
						nRet.flags = this.status;
						sendResult = 0x08000001;
						this.apduEncrypt.setReset();
						break;
					}
					
					res.capacity = this.response.capacity;
					nRet.flags = this.status;
					this.waiting = false;
					this.waitHandler.removeCallbacks(this.waitRunnable);
					if (this.logSend) {
						Logger2.debug(logTag, "RcvStr=  SW2 =" + this.response.capacity);
					}
					sendResult = 0;
					this.apduEncrypt.setReset();
					break;
				}
			} else {
				Logger2.debug(logTag, " timeOut isWaitingTimes=" + this.waitCount);
				this.waiting = false;
				this.waitHandler.removeCallbacks(this.waitRunnable);
				nRet.flags = this.status;
				sendResult = 0x00000001;
				this.apduEncrypt.setReset();
				break;
			}
		}
		return sendResult;
	}


	/**
	 * Tears down the link and both threads; after this, chatService is null, so openSession and
	 * sendCommand have no link to use.
	 */
	public final void release() {
		SessionStore.putSessionInfo(this.context, "SESSIONKEY", "");
		if (this.chatService != null) {
			this.chatService.stop2();
			this.chatService = null;
		}
		if (this.waitThread != null) {
			this.waitThread.quit();
			this.waitThread = null;
		}
		if (this.messageThread != null) {
			this.messageThread.quit();
			this.messageThread = null;
		}
		// 1000 exceeds the fixed 50, 60, 300 and 600 tick limits, so a caller still polling leaves
		// its loop at the next check.
		this.waitCount = 0x000003E8;
		if (this.waitRunnable != null)
			this.waitHandler.removeCallbacks(this.waitRunnable);
	}

	/**
	 * Calls BluetoothDevice.removeBond through reflection because it is hidden from the public
	 * API. Returns false when the method is missing, and also when invoking it throws, since
	 * returnValue then keeps its FALSE default.
	 */
	public final boolean cancelPair(String macAddr) {
		Method removeBondMethod = null;
		Boolean returnValue = Boolean.FALSE;
		Logger2.debug(logTag, "TSP_cancelPair macAddr =" + macAddr);
		this.device = this.adapter.getRemoteDevice(macAddr);
		try {
			removeBondMethod = this.device.getClass().getMethod("removeBond");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return false;
		}
		try {
			returnValue = (Boolean) removeBondMethod.invoke(this.device);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public final void stopWaiting() {
		this.waitCount = 0x000003E8;
		this.waitHandler.removeCallbacks(this.waitRunnable);
	}

	/**
	 * Returns true at once for a device that is already bonded; otherwise it returns the result of
	 * the reflected createBond call, which starts bonding but does not wait for it to finish.
	 */
	public final boolean createBond(String macAddr) {
		boolean result = false;
		Method createBondMethod = null;
		Boolean returnValue = null;
		this.device = this.adapter.getRemoteDevice(macAddr);
		if (this.device.getBondState() == BluetoothDevice.BOND_BONDED) {
			returnValue = true;
		} else {
			try {
				createBondMethod = this.device.getClass().getMethod(
						"createBond");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			try {
				returnValue = (Boolean) createBondMethod.invoke(this.device);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		result = returnValue.booleanValue();
		return result;
	}

	/**
	 * Does the same as release but keeps the threads and the chatService object, so openSession
	 * can reconnect; ResponseHandler calls this when the abort marker arrives.
	 */
	public final void reset() {
		SessionStore.putSessionInfo(this.context, "SESSIONKEY", "");
		if (this.chatService != null) {
			this.chatService.stop2();
		}
		this.waitCount = 0x000003E8;
		if (this.waitRunnable != null)
			this.waitHandler.removeCallbacks(this.waitRunnable);
	}

	
	private static int enableDebug(CardRequest[] requests) {
		requests[1].type = 256;
		requests[1].debug = true;
		return 0x00000000;
	}

	// XOR of bLen bytes starting after the two length bytes
	private static byte payloadCheckSum(byte[] commandBuffer, int bHeadLen, int bTailLen) {
		byte bCheckSum = 0x00000000;
		if (commandBuffer == null) {
			bCheckSum = (Byte) null;
			return bCheckSum;
		}
		bCheckSum = commandBuffer[0x00000002];

		for (int iTmp = 1; iTmp < bTailLen; iTmp++)
			bCheckSum = (byte) (bCheckSum ^ commandBuffer[(iTmp + 0x00000002)]);

		return bCheckSum;
	}

	
	private static String encryptCommand(String command, String randomKey,
			boolean addLengthPrefix) {
		String encryptedCommand;
		CommandEncryptor commandEncryptor = new CommandEncryptor();
		if (addLengthPrefix)
			encryptedCommand = "01"
					+ commandEncryptor.encrypt(HexUtil.intToHex(command.length() / 2, 4) + command, randomKey, true);
		else {
			encryptedCommand = commandEncryptor.encrypt(command, randomKey, false);
		}
		return encryptedCommand;
	}

	/**
	 * XORs bytes 0 through bLen-1 of the buffer, so 01 02 03 gives 00 and a bLen of 0 gives 0.
	 */
	private static byte checkSum(byte[] commandBuffer, int bStart, int bLen) {
		byte bCheckSum = 0x00000000;
		if (commandBuffer == null) {
			bCheckSum = (Byte) null;
			return bCheckSum;
		}
		for (int iTmp = 0x00000000; iTmp < bLen; iTmp++)
			bCheckSum = (byte) (bCheckSum ^ commandBuffer[iTmp]);

		return bCheckSum;
	}

}
