/*
 * Runs a card-reader session over Bluetooth Low Energy. openSession connects through the shared
 * BleConnection, finds the GATT service for the mode chosen by CardState, keeps the write
 * characteristic and turns on notifications. sendAndReceive then frames hex commands, writes them
 * in pieces of at most 20 bytes and waits for an answer. Every wait spins on fields changed
 * outside the loop: waitCount, which WaitingTask raises about once a second on the tspWait thread,
 * connectionState, servicesDiscovered, result.offset and the static cancelled flag. sendAndReceive
 * sends only for a request whose flags is 3, the value openSession copies from connectionState
 * once setup finishes.
 */
package com.seltarix.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.seltarix.api.CardRequest;
import com.seltarix.api.DataBuffer;
import com.seltarix.api.StatusCodes;
import com.seltarix.jni.ApduEncrypt;
import com.seltarix.logging.Logger2;
import com.seltarix.util.BufferSizes;
import com.seltarix.util.CardState;
import com.seltarix.util.Checksum;
import com.seltarix.util.CommandEncryptor;
import com.seltarix.util.HexUtil;

import java.util.List;
import java.util.UUID;

public final class BleTsp implements StatusCodes, BufferSizes {
	private static String deviceNameKey = "DEVICE_NAME";
	private static String deviceAddressKey = "DEVICE_ADDRESS";
	private static String ackPrefixA = "62000000000000000000";
	private static String ackPrefixB = "63000000000000000000";
	private static String cardAtr = "3b808131fe15db";
	private String deviceName;
	private static final int STATUS_CONNECTING = 1;
	private static final int STATUS_CONNECTED = 2;
	private static final int STATUS_DISCOVERING = 3;

	/**
	 * Static, so every BleTsp shares one connection manager, and each new instance replaces it
	 * with BleConnection.getInstance for its own message handler.
	 */
	private static BleConnection bleGattManager;
	CardRequest session;

	private static int maxRetryCount = 6;
	private static int pollInterval = 7;
	private int retryIndex;

	private static int EVENT_CONNECTED = 1;
	private static int EVENT_DISCONNECTED = 2;
	private static int EVENT_SERVICES = 3;
	private static int EVENT_NOTIFY = 4;
	private static int EVENT_TIMEOUT = 5;
	private static int sendCounter;
	private static int recvCounter;

	/**
	 * Static like the connection, so characteristics found by one instance's openSession are the
	 * ones writeData uses in any instance.
	 */
	private static BluetoothGattCharacteristic notifyCharacteristic;

	String tag = "BLETSP";
	private long startTimeMillis;
	private boolean paused;
	byte[] rxBuffer;
	private int lastStatus;
	private String lastWriteData;

	boolean debugEnabled = true;
	/**
	 * The top stack frame of an Exception built during static initialisation belongs to this
	 * class, so logTag becomes the fully qualified class name in angle brackets.
	 */
	private static String className = new Exception().getStackTrace()[0]
			.getClassName();
	public static String logTag = "<" + className + ">";

	private UUID defaultServiceUuid = null;
	private UUID altCharUuid = null;
	private UUID serviceUuid = null;
	private UUID writeCharUuid = null;
	private static BluetoothGattCharacteristic writeCharacteristic = null;
	private static BluetoothGattCharacteristic tx2Characteristic = null;
	private UUID tx2CharUuid = null;
	private UUID lastUuid = null;
	private BluetoothGattService serviceGatt;
	private boolean connected;
	private boolean notifyEnabled;
	private boolean closing;
	private boolean shuttingDown;
	private byte[] txBuffer;
	private BluetoothGattService primaryService;
	private BluetoothGattService secondaryService;

	private HandlerThread waitThread = null;
	private HandlerThread messageThread = null;
	private HandlerThread writeThread = null;

	private Handler waitHandler = null;
	private Handler messageHandler = null;

	private Handler callbackHandler;

	/**
	 * Every wait loop reads this: 1 is treated as disconnected and ends the wait with an error,
	 * and 3 ends openSession's connect wait; openSession sets it to 0 before connecting and
	 * closeSession forces it to 1.
	 */
	int connectionState = 0;

	private String sessionKey;
	private Context context = null;

	static int writeSequence = 0;
	static int readSequence = 0;

	public DataBuffer result = new DataBuffer();
	/**
	 * Seconds waited, raised by WaitingTask on the tspWait thread and reset to 0 by each method
	 * that starts a wait; volatile so the spinning loops see each increment.
	 */
	volatile int waitCount = 0;

	/**
	 * Keeps WaitingTask's loop running; each path that ends a wait clears it and also removes the
	 * posted task.
	 */
	boolean waitingActive = false;

	private int timeoutTicks = 0;
	byte headerCode1 = (byte) 0xB4;
	private byte packetStart = (byte) 0x6f;
	private byte packetEnd = (byte) 0x8f;
	private byte packetTag = (byte) 0x70;
	private int spare = 0x00;
	private CardRequest pendingSession = null;
	Handler resultHandler = null;
	volatile boolean servicesDiscovered = false;

	/**
	 * Static and volatile, so one cancelOperation call ends the current wait of any instance; a
	 * wait that acts on it clears it, and openSession and sendAndReceive clear it on entry.
	 */
	private static volatile boolean cancelled = false;
	/**
	 * Resends used by sendAndReceive for its two special answer offsets, at most 3 per call.
	 */
	private int retryAttempts = 0;
	boolean zeroPayloadSent = false;

	private Runnable waitTask = new WaitingTask(this);
	ApduEncrypt apduEncryptor;

	public BleTsp(Context paramContext, Handler handler) {
		if (debugEnabled) {
			Logger2.error(logTag, "BleTsp");
		}
		apduEncryptor = ApduEncrypt.getInstance(paramContext);
		resultHandler = handler;
		context = paramContext;
		pendingSession = new CardRequest();

		// Three looper threads start here; waitHandler runs WaitingTask, and messageHandler, a
		// BleEventHandler bound to this instance, is what BleConnection.getInstance receives.
		waitThread = new HandlerThread("tspWait");
		waitThread.start();
		waitHandler = new Handler(waitThread.getLooper());

		writeThread = new HandlerThread("tspWrite");
		writeThread.start();
		new Handler(writeThread.getLooper());

		messageThread = new HandlerThread("tspMessage");
		messageThread.start();
		messageHandler = new BleEventHandler(this, messageThread.getLooper());

		bleGattManager = BleConnection.getInstance(context, messageHandler);

	}

	private static boolean isSimulated() {
		return false;
	}

	private static boolean isLegacyDevice() {
		return false;
	}

	private CardRequest getPendingSession() {
		return pendingSession;
	}

	/**
	 * Shared failure exit: stops the second counter, disconnects and closes the link and drops any
	 * pending WaitingTask post; callers then set the request's flags to 1 and choose the return
	 * code.
	 */
	private void abortWithReason(String reason) {
		if (debugEnabled) {
			Logger2.error(logTag, reason);
		}

		waitingActive = false;

		bleGattManager.disconnect();
		bleGattManager.close();
		waitHandler.removeCallbacks(waitTask);

	}

	/**
	 * Answers with the result of readBatteryLevel on the shared connection.
	 */
	public static boolean isBleReady() {
		if (bleGattManager.readBatteryLevel()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Blocks the caller through three waits, for the connection, for service discovery and for one
	 * notification descriptor per notifiable characteristic, all limited by timeout counted in
	 * waitCount seconds. Returns 0 on success, 3 after cancelOperation, 134217729 when
	 * connectionState drops to 1, Integer.MIN_VALUE on timeout or a missing service or
	 * characteristic, and -2147479550 when the request's debug flag is not set.
	 */
	public final int openSession(CardRequest paramCardRequest, int timeout) {
		int result = 0;
		if (debugEnabled) {
			Logger2.error(logTag, "TSP_Open");
		}
		if (paramCardRequest.debug) {
			sessionKey = paramCardRequest.label;

			// baseInitDone or libraryLoaded select one service and write characteristic;
			// resetRequested also takes a second characteristic that writeData uses for a one-byte
			// trailer. The first test wins when several flags are set.
			if (CardState.baseInitDone || CardState.libraryLoaded) {

				serviceUuid = UUID
						.fromString("0000fee9-0000-1000-8000-00805f9b34fb");
				writeCharUuid = UUID
						.fromString("d44bc439-abfd-45a2-b575-925416129600");

				Logger2.error(logTag, "UUID_CLIENT_SERVICES_CONFIG=1111"
						+ serviceUuid.toString());

			} else if (CardState.resetRequested) {
				serviceUuid = UUID
						.fromString("00006006-0000-1000-8000-00805f9b34fb");
				writeCharUuid = UUID
						.fromString("00008001-0000-1000-8000-00805f9b34fb");
				tx2CharUuid = UUID
						.fromString("00008002-0000-1000-8000-00805f9b34fb");
			}

			// closeSession leaves cancelled set, so without this reset an open after a close would
			// abort at once.
			cancelled = false;

			paramCardRequest.param = 1;
			paramCardRequest.code = 1;
			paramCardRequest.retryCount = 2;

			pendingSession = paramCardRequest;

			// The counter restarts before the task is posted and is not reset between the three
			// waits, so timeout covers all of them together rather than each one.
			waitCount = 0;
			waitingActive = true;
			this.servicesDiscovered = false;
			synchronized (waitHandler) {
				this.waitHandler.post(this.waitTask);
			}

			// The state left by the last close is not this link's: the wait below ends on the
			// states that this connect reports.
			this.connectionState = 0;
			BleTsp.bleGattManager.connect(this.sessionKey);
			// Spins without sleeping until connectionState reaches 3, testing the time limit, then
			// cancel, then disconnect on each pass; with timeout 10 it gives up after about 10
			// seconds.
			do {
				if (this.waitCount >= timeout) {
					if (this.debugEnabled) {
						Logger2.error(this.tag, "===isWaitingTimes="
								+ this.waitCount);
					}
					abortWithReason("超时");
					paramCardRequest.flags = 1;
					result = Integer.MIN_VALUE;
					return result;
				}
				if (cancelled) {
					cancelled = false;
					abortWithReason("等待连接成功外部取消");
					paramCardRequest.flags = 1;
					return 3;
				}
				if (this.connectionState == 1) {
					abortWithReason("connect mStatus111 == STATE_DISCONNECTED,连接过程中设备异常断开");
					paramCardRequest.flags = 1;
					return 134217729;
				}
			} while (this.connectionState != 3);
			if (BleTsp.bleGattManager == null) {
				if (this.debugEnabled) {
					Logger2.error(this.logTag, "mBluetoothLeService is null");
				}
			}
			// after connecting, block until the GATT services are discovered
			boolean flag2 = BleTsp.bleGattManager.discoverGattServices();
			if (!flag2) {
				abortWithReason("doDiscoverServices failed");
				paramCardRequest.flags = 1;
				result = Integer.MIN_VALUE;
				return result;
			}
			// Waits for servicesDiscovered, which finishCommand sets, checking cancel and
			// disconnect on each pass.
			do {
				if (this.servicesDiscovered) {
					// With no mode flag set, discovery alone counts as success and no
					// characteristic is looked up.
					if (CardState.resetRequested || CardState.baseInitDone
							|| CardState.libraryLoaded) {
						List localList = BleTsp.bleGattManager
								.getSupportedGattServices();
						this.serviceGatt = null;
						int j = 0;
						// Takes the first service whose UUID equals serviceUuid; none found leads
						// to the failure below.
						for (;;) {
							if (j >= localList.size()) {
								break;
							}
							if (cancelled) {
								cancelled = false;
								abortWithReason("getSupportedGattServices,取消");
								paramCardRequest.flags = 1;
								return 3;
							}
							if (((BluetoothGattService) localList.get(j))
									.getUuid().equals(this.serviceUuid)) {
								this.serviceGatt = ((BluetoothGattService) localList
										.get(j));
								break;
							}
							j += 1;
						}
						if (this.serviceGatt == null) {
							abortWithReason("mBluetoothGattService==null");
							paramCardRequest.flags = 1;
							result = Integer.MIN_VALUE;
							return result;
						}

						List localList1 = this.serviceGatt
								.getCharacteristics();
						int k = localList1.size();
						if (this.debugEnabled) {
							Logger2.error(this.logTag, "charaList.size() =" + k);
						}
						// A service without characteristics fails with the same steps as
						// abortWithReason, written out inline.
						if (localList1.size() == 0) {
							this.waitingActive = false;
							this.waitHandler.removeCallbacks(this.waitTask);
							paramCardRequest.flags = 1;
							BleTsp.bleGattManager.disconnect();
							BleTsp.bleGattManager.close();

							result = Integer.MIN_VALUE;
							return result;
						}
						// The write characteristic is only stored. Every other characteristic with
						// the notify property (bit 16) gets notifications enabled one at a time:
						// continue charLoop moves on only after descriptorReady turns true, so the
						// next enable is never issued before the previous one completes.
						charLoop: for (int m = 0; m < k; m++) {
							if (((BluetoothGattCharacteristic) localList1.get(m))
									.getUuid().equals(this.writeCharUuid)) {
								this.writeCharacteristic = ((BluetoothGattCharacteristic) localList1
										.get(m));
							} else {
								if (CardState.resetRequested
										&& ((BluetoothGattCharacteristic) localList1
												.get(m)).getUuid().equals(
												this.tx2CharUuid)) {
									this.tx2Characteristic = ((BluetoothGattCharacteristic) localList1
											.get(m));
								}

								if ((((BluetoothGattCharacteristic) localList1
										.get(m)).getProperties() & 16) > 0) {
									if (this.debugEnabled) {
										Logger2.error(this.logTag, "charaList K ="
												+ m);
									}

									// Cleared before enabling so the spin below waits for this
									// characteristic's descriptor and not a completion left from
									// an earlier one.
									BleConnection.descriptorReady = false;
									bleGattManager
											.enableNotification(
													(BluetoothGattCharacteristic) localList1
															.get(m), true);
									do {
										if (BleConnection.descriptorReady) {
											continue charLoop;
										}

										if (cancelled) {
											cancelled = false;
											abortWithReason("setCharacteristicNotification,取消");
											paramCardRequest.flags = 1;
											return 3;
										}

										int mStatus2 = this.connectionState;
										if (mStatus2 == 1) {
											abortWithReason("setCharacteristicNotification mStatus333 == STATE_DISCONNECTED,连接过程中设备异常断开");
											paramCardRequest.flags = 1;
											return 134217729;
										}
									} while (this.waitCount <= timeout);

									abortWithReason("setCharacteristicNotification isWaitingTimes>"
											+ timeout);
									paramCardRequest.flags = 1;
									result = Integer.MIN_VALUE;
									return result;
								}
							}
						}
					}
					// Success path: the second counter stops and the request's flags takes
					// connectionState, which sendAndReceive later requires to be 3.
					this.waitingActive = false;
					this.waitHandler.removeCallbacks(this.waitTask);
					paramCardRequest.flags = this.connectionState;
					try {
						Thread.sleep(1);
						return result;
					} catch (InterruptedException e) {
						e.printStackTrace();
						return result;

					}

				}

				if (cancelled) {
					cancelled = false;
					abortWithReason("doDiscoverServices,取消");
					paramCardRequest.flags = 1;
					return 3;
				}
				if (this.connectionState == 1) {
					abortWithReason("serviceDiscoveryFinished mStatus222 == STATE_DISCONNECTED,连接过程中设备异常断开");
					paramCardRequest.flags = 1;
					return 134217729;
				}

			} while (this.waitCount <= timeout);

			abortWithReason("doDiscoverServices,超时");
			paramCardRequest.flags = 1;

			result = Integer.MIN_VALUE;

		} else {
			result = -2147479550;
		}

		return result;
	}

	/**
	 * Frames a hex string for the current mode, writes it to writeCharacteristic and returns
	 * whether every write call returned true; returns false when no mode flag is set, because
	 * sendBytes stays null.
	 */
	private boolean writeData(String data) {
		byte[] sendBytes = null;
		if (debugEnabled) {
			Logger2.error(logTag, "writeRunnable   sendStr000 = " + data);
		}
		byte[] head = new byte[4];
		if (data.equalsIgnoreCase("0000000000"))
			zeroPayloadSent = true;
		// Data already starting with 0x6f and ending with 0x8f goes out unchanged; anything else
		// gets one zero byte in front and is wrapped by HexUtil.wrapPacket with packetStart,
		// packetEnd, headerCode1 and packetTag.
		if (CardState.resetRequested) {
			byte[] bytes = HexUtil.hexToBytes(data);
			int len = data.length() / 2;
			if (((bytes[0] & 0xFF) == 0x6f)
					&& ((bytes[len - 1] & 0xff) == 0x8f)) {
				sendBytes = new byte[len];
				System.arraycopy(bytes, 0, sendBytes, 0, len);
			} else {
				byte[] newsendData1 = new byte[len + 1];
				System.arraycopy(bytes, 0, newsendData1, 1, len);
				sendBytes = HexUtil.wrapPacket(packetStart, packetEnd, headerCode1,
						packetTag, newsendData1);
			}
			if (debugEnabled) {
				Logger2.error(logTag, "writeRunnable   sendStr final = "
						+ HexUtil.bytesToHex(sendBytes));

			}
		} else if ((CardState.baseInitDone)) {
			if (debugEnabled) {
				Logger2.error(logTag, "writeRunnable   sendStr111 = " + data);
			}
			int workModeChannel = 0;
			if (debugEnabled) {
				Logger2.error(logTag, "writeRunnable   workModeChannel = "
						+ workModeChannel);
			}
			int ssendlen = data.length() / 2;
			byte[] sendData = HexUtil.hexToBytes(data);
			byte checksum = 0;

			// Frame is 0x42, the payload length as two big-endian bytes, the XOR of all payload
			// bytes, then the payload; "0102" gives 42 00 02 03 01 02.
			head[0] = 0x42;
			head[1] = (byte) (ssendlen >> 8);
			head[2] = (byte) (ssendlen);
			checksum = xorChecksum(sendData, 0, data.length() / 2);
			head[3] = checksum;
			sendBytes = new byte[ssendlen + 4];

			System.arraycopy(head, 0, sendBytes, 0, 4);
			System.arraycopy(sendData, 0, sendBytes, 4, data.length() / 2);
			if (debugEnabled) {
				Logger2.error(logTag, "writeRunnable   sendStr222 = "
						+ HexUtil.bytesToHex(sendBytes));

			}
		} else if ((CardState.libraryLoaded)) {
			byte[] sendData = null;
			sendData = HexUtil.hexToBytes(data);
			int ssendlen = data.length() / 2;
			if (debugEnabled) {
				Logger2.error(logTag, "writeRunnable   ssendlen= " + ssendlen);
			}
			// Frame is 0x41, a two-byte big-endian length, the payload and a CRC16 over everything
			// before it, high byte first; a 5-byte payload gives a 10-byte frame whose CRC covers
			// the first 8 bytes.
			head[0] = 0x41;
			head[1] = (byte) (ssendlen >> 8);
			head[2] = (byte) (ssendlen);

			sendBytes = new byte[ssendlen + 3 + 2];
			if (debugEnabled) {
				Logger2.error(logTag, "writeRunnable   SendData。length= "
						+ sendBytes.length + "senddata1" + sendData.length);

			}

			System.arraycopy(head, 0, sendBytes, 0, 3);
			System.arraycopy(sendData, 0, sendBytes, 3, ssendlen);
			int crc = Checksum.crc16(sendBytes, sendBytes.length - 2);
			sendBytes[sendBytes.length - 2] = (byte) (crc >> 8);
			sendBytes[sendBytes.length - 1] = (byte) (crc);
			if (debugEnabled) {
				Logger2.error(logTag, "writeRunnable   sendStr222 = "
						+ HexUtil.bytesToHex(sendBytes));

			}
		}

		if (sendBytes == null) {
			return false;
		}
		int len = sendBytes.length;
		// Frames over 20 bytes go out as ceil(len / 20) writes, so 45 bytes are sent as 20, 20 and
		// 5. Cancel and disconnect are checked before each piece, so a stop can leave earlier
		// pieces already written.
		if (len > 20) {
			int nApduLen = len / 20;
			if (len % 20 != 0) {
				nApduLen++;
			}
			if (debugEnabled) {
				Logger2.error(logTag, "packNUM = " + nApduLen);
			}
			for (int i = 0; i < nApduLen; i++) {

				if (cancelled) {
					Logger2.error(logTag, "writeCharacteristic 取消");
					return false;
				}
				if (this.connectionState == 1) {
					Logger2.error(tag,
							"writeCharacteristic mStatus = STATE_DISCONNECTED");
					return false;
				}
				if (i == nApduLen - 1) {
					byte[] temp = new byte[len - i * 20];
					System.arraycopy(sendBytes, i * 20, temp, 0, len - i * 20);
					if (debugEnabled) {
						Logger2.error(logTag, "[" + i + "] >>>"
								+ HexUtil.bytesToHex(temp));
					}
					if (!bleGattManager.writeCharacteristic(
							writeCharacteristic, temp)) {
						Logger2.error(logTag,
								"writeCharacteristic writeCharacteristic failed");
						return false;
					}
				} else {
					byte[] temp = new byte[20];
					System.arraycopy(sendBytes, i * 20, temp, 0, 20);
					if (debugEnabled) {
						Logger2.error(logTag, "[" + i + "] >>>"
								+ HexUtil.bytesToHex(temp));
					}
					if (!bleGattManager.writeCharacteristic(
							writeCharacteristic, temp)) {
						Logger2.error(logTag,
								"writeCharacteristic writeCharacteristic failed");
						return false;
					}
				}
			}
		} else {
			if (!bleGattManager.writeCharacteristic(writeCharacteristic,
					sendBytes)) {
				Logger2.error(logTag,
						"writeCharacteristic writeCharacteristic failed");
				return false;
			}
		}

		// In resetRequested mode each frame is followed by a single 0x03 byte on
		// tx2Characteristic, which openSession must have found.
		if (CardState.resetRequested) {

			Logger2.error(logTag, "mTx2Characteristic="
					+ this.tx2Characteristic.getUuid());

			byte[] task = new byte[1];
			task[0] = 0x03;
			if (!bleGattManager.writeCharacteristic(tx2Characteristic, task)) {
				return false;
			}

		}

		return true;
	}

	/**
	 * XORs bytes from index 0 up to end - 1.
	 */
	private static byte xorChecksum(byte[] message, int begin, int end) {
		byte checksum = 0;
		if (message == null) {
			checksum = (Byte) null;
		} else {
			for (int i = 0; i < end; i++) {
				checksum ^= message[i];
			}
		}

		return checksum;
	}

	/**
	 * With lengthFlag, the byte count of inputString (hex length over two, formatted by
	 * HexUtil.intToHex to four characters) goes in front before encrypting, and "01" goes before
	 * the result; "A0B1C2" is encrypted together with the count for 3. Without it, the string is
	 * encrypted as given.
	 */
	private static String encryptCommand(String inputString, String uid,
			boolean lengthFlag) {
		CommandEncryptor enc = new CommandEncryptor();
		String response = "";
		if (lengthFlag) {
			response = HexUtil.intToHex(inputString.length() / 2, 4);
			response = "01" + enc.encrypt(response + inputString, uid, true);
		} else {
			response = enc.encrypt(inputString, uid, false);

		}

		return response;
	}

	public final int closeSession(CardRequest paramCardRequest) {
		if (debugEnabled) {
			Logger2.error(logTag, "BLETSP_Close ");
		}
		paramCardRequest.param = 0;
		// Runs first so a wait still spinning in openSession or sendAndReceive sees cancelled and
		// returns.
		cancelOperation();
		bleGattManager.disconnect();
		int node = 0;
		// Polls every 5 ms for up to 200 rounds, about one second, for connectionState 1, then
		// closes whether or not it came.
		do {
			if (debugEnabled) {
				Logger2.error(logTag, "disconnect nTimeout=" + node
						+ "mStatus==" + this.connectionState);
			}
			if (this.connectionState == 1) {
				break;
			}
			if (node >= 200) {
				Logger2.error(logTag, "disconnect 超时退出");
				break;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			node++;
		} while (true);
		bleGattManager.close();
		// Forced to 1 even if the disconnect never reported, and flags 1 makes sendAndReceive
		// refuse this request afterwards.
		this.connectionState = 1;
		paramCardRequest.flags = 1;
		paramCardRequest.enabled = false;
		SessionStore.putSessionInfo(this.context, "SESSIONKEY", "");

		return 0;
	}

	/**
	 * Synchronized, so calls on one instance run one at a time. Writes sendData, then sleeps 1 ms
	 * per pass until result.offset turns non-zero, the waitCount limit passes, a cancel arrives or
	 * connectionState becomes 1. Returns 0 with the answer copied into recvData, 3 on cancel,
	 * 134217729 on disconnect or when flags is not 3, and Integer.MIN_VALUE on timeout or a failed
	 * first write.
	 */
	public final synchronized int sendAndReceive(CardRequest session, String sendData,
			DataBuffer recvData, int round) {
		int retValue = Integer.MIN_VALUE;
		if (session.flags != 3) {
			retValue = 134217729;
		} else {
			this.session = session;
			// result is shared by every call; setting offset to 0 here is what lets a non-zero
			// offset mean a new answer.
			result.offset = 0;
			readSequence = 0;
			writeSequence = 0;
			pendingSession = session;
			retryAttempts = 0;
			cancelled = false;
			if (writeData(sendData)) {
				waitCount = 0;
				waitingActive = true;
				waitHandler.post(waitTask);
				timeoutTicks = 0;
				// Limit in waitCount seconds: round above 12 gives (round + 5) * 10, so round 15
				// gives 200. Otherwise the first branch whose substring occurs in sendData wins,
				// matching case-sensitively except where both cases are listed, and anything else
				// gets 60.
				if (round > 12) {
					timeoutTicks = (round + 5) * 10;
				} else if ((sendData.indexOf("7E4300000c") != -1)
						|| (sendData.indexOf("7E400000") != -1)
						|| (sendData.indexOf("7E4B0200") != -1)
						|| (sendData.indexOf("7E41000011") != -1)) {
					timeoutTicks = 300;
				} else if ((sendData.indexOf("00300000021E08") != -1)
						|| (sendData.indexOf("00300001021E08") != -1)
						|| (sendData.indexOf("00AF0000") != -1)
						|| (sendData.indexOf("7E41000000") != -1)) {
					timeoutTicks = 350;
				} else if ((sendData.indexOf("7E418003") != -1)
						|| (sendData.indexOf("7E418000") != -1)) {
					timeoutTicks = 600;
				} else if ((sendData.indexOf("80CE") != -1)
						|| (sendData.indexOf("80ce") != -1)) {
					timeoutTicks = 600;
				} else if ((sendData.indexOf("80C2") != -1)
						|| (sendData.indexOf("80c2") != -1)
						|| (sendData.indexOf("805f") != -1)
						|| (sendData.indexOf("805F") != -1)) {
					timeoutTicks = 300;
				} else {
					timeoutTicks = 60;
				}
				do {
					if (waitCount >= timeoutTicks) {
						if (debugEnabled) {
							Logger2.error(tag, "=== 111 isWaitingTimes="
									+ waitCount);
						}
						waitingActive = false;
						waitHandler.removeCallbacks(waitTask);
						session.flags = connectionState;
						return retValue;
					}
					if (cancelled) {
						recvData.offset = -1;
						retValue = 3;
						waitingActive = false;
						waitHandler.removeCallbacks(waitTask);
						cancelled = false;
						return retValue;
					}
					// These two offsets make the same data go out again with the timer restarted,
					// at most 3 times; a fourth such answer is returned like any other.
					if (result.offset != 0) {
						if (((result.offset == 27272) || (result.offset == 37889))
								&& (retryAttempts < 3)) {
							waitCount = 0;
							result.offset = 0;
							retryAttempts++;
							writeData(sendData);
						} else {
							recvData.offset = result.offset;
							recvData.dataLength = result.dataLength;
							retValue = 0;
							// Copies dataLength bytes, so recvData.buffer must hold at least that
							// many.
							System.arraycopy(result.buffer, 0,
									recvData.buffer, 0, recvData.dataLength);
							session.flags = connectionState;
							waitingActive = false;
							waitHandler.removeCallbacks(waitTask);
							if (debugEnabled) {
								String str = HexUtil.toHexString(recvData.buffer,
										2 + recvData.dataLength);
								Logger2.error(tag, "RcvStr=" + str);
							}
							if (debugEnabled) {
								Logger2.error(tag, "resume time="
										+ recvData.resultCode);
							}
							return retValue;
						}
					}
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} while (this.connectionState != 1);

				Logger2.error(tag, "=== 111 mStatus = STATE_DISCONNECTED");
				recvData.offset = -1;
				retValue = 134217729;
				session.flags = this.connectionState;
				waitingActive = false;

				waitHandler.removeCallbacks(waitTask);
				return retValue;

			} else {
				if (debugEnabled) {
					Logger2.error(tag, "senddataNew " + sendData + " failed");
				}
			}
		}

		return retValue;
	}

	/**
	 * Null gives 0x62 and nine zeros, "reset" gives 0x6f with 0x10 at index 8, and any other hex
	 * string gives 0x6f, its byte count in four bytes, three zeros, the low byte of paramChannel,
	 * a zero, then the payload; "A0B1C2" on channel 1 gives 6f 03 00 00 00 00 00 00 01 00 a0 b1
	 * c2.
	 */
	private static byte[] buildFrame(String paramCommand, int paramChannel) {
		int m = 0;
		byte[] bytes;
		long value;

		if (paramCommand == null)
			m = 0;
		else if (paramCommand.equals("reset"))
			m = 2;
		else
			m = 1;
		if ((m == 0 || 2 == m))
			bytes = new byte[10];
		else
			bytes = new byte[paramCommand.length() / 2 + 10];
		switch (m) {
		default:
			bytes[0] = 0x62;
			bytes[1] = 0x00;
			bytes[2] = 0x00;
			bytes[3] = 0x00;
			bytes[4] = 0x00;
			bytes[5] = 0x00;
			bytes[6] = 0x00;
			bytes[7] = 0x00;
			bytes[8] = 0x00;
			bytes[9] = 0x00;
			break;

		case 2:
			bytes[0] = 0x6f;
			bytes[1] = 0x00;
			bytes[2] = 0x00;
			bytes[3] = 0x00;
			bytes[4] = 0x00;
			bytes[5] = 0x00;
			bytes[6] = 0x00;
			bytes[7] = 0x00;
			bytes[8] = 0x10;
			bytes[9] = 0x00;

			break;
		case 1:

			byte[] sendBytes = HexUtil.hexToBytes(paramCommand);
			int len = sendBytes.length;
			value = (paramCommand.length() / 2);
			for (int i = 0; i < len; i++) {
				bytes[i + 10] = sendBytes[i];
			}
			// payload length, little-endian
			bytes[0] = 0x6f;
			bytes[1] = (byte) (value >> 0);
			bytes[2] = (byte) (value >> 8);
			bytes[3] = (byte) (value >> 16);
			bytes[4] = (byte) (value >> 24);

			bytes[5] = 0x00;
			bytes[6] = 0x00;
			bytes[7] = 0x00;
			bytes[8] = (byte) (paramChannel);
			bytes[9] = 0x00;

			break;
		}

		return bytes;
	}

	/**
	 * Stops the second counter and clears the per-command limit without touching the link; always
	 * returns 0.
	 */
	public final int resetWait() {
		waitingActive = false;
		waitHandler.removeCallbacks(waitTask);
		timeoutTicks = 0;
		int result = 0;
		return result;
	}

	/**
	 * Sets whether the zero-payload command is still waiting for its answer.
	 */
	final void completeResponse(boolean pending) {
		zeroPayloadSent = pending;
	}

	/**
	 * Message 6 (services discovered) ends openSession's discovery wait.
	 */
	final void finishCommand(boolean discovered) {
		servicesDiscovered = discovered;
	}

	/**
	 * Counts confirmed characteristic writes (status 0).
	 */
	static void onWriteAck(int status) {
		if (status == 0) {
			sendCounter++;
		}
	}

	public final void setResultHandler(Handler handler) {
		resultHandler = handler;
	}

	/**
	 * Closes the link and quits the three looper threads, nulling each thread field so a second
	 * call skips them.
	 */
	public final void release() {
		if (bleGattManager != null)
			bleGattManager.close();
		if (waitThread != null) {
			waitThread.quit();
			waitThread = null;
		}
		if (messageThread != null) {
			messageThread.quit();
			messageThread = null;
		}
		if (writeThread != null) {
			writeThread.quit();
			writeThread = null;
		}
	}

	/**
	 * Cancels in BleConnection and raises the static flag; each wait loop returns 3 when it next
	 * sees it.
	 */
	public final void cancelOperation() {
		bleGattManager.cancel();
		cancelled = true;
		timeoutTicks = 0;
	}

}
