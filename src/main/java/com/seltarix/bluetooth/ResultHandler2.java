/*
 * Handles the manager's result and connection messages on a Handler, turning each message code
 * into preference writes, callback result codes or follow-up tasks. Message 0 stores the connected
 * device's name, type and address. Message 66 either retries or aborts a connect. Messages 300 and
 * 400 mark hbdev as disconnected and, once the session is finished, drop the bond and the
 * bondStateReceiver registration. Several other codes are forwarded to mReurnResultInfterface
 * under a code of their own: for example, 34 becomes 8 and 48 becomes 9.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.seltarix.logging.Logger2;
import com.seltarix.util.BluetoothPairing;
import com.seltarix.util.CardState;

final class ResultHandler2 extends Handler {
	private BluetoothDeviceManager manager;

	ResultHandler2(BluetoothDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		Logger2.debug(BluetoothDeviceManager.TAG, "======msg.what = " + msg.what);
		switch (msg.what) {
		case 0:

			// On release 4.3, a device of type 262144 (the type labelled "BLE" below) gets no
			// preferences saved at all.
			if (Build.VERSION.RELEASE.equals("4.3")) {
				if (BluetoothDeviceManager.hbdev.type == 262144) {
					break;
				}
			}

			// Save the connected device's name
			BluetoothDeviceManager.apduProvider.savePreference(BluetoothDeviceManager.appContext, "BTDEVNAME",
					manager.deviceSn);
			String devicetype = "BTH";
			if (BluetoothDeviceManager.hbdev.type == 262144)
				devicetype = "BLE";
			BluetoothDeviceManager.apduProvider.savePreference(BluetoothDeviceManager.appContext, "devicetype", devicetype);
			// 蓝牙设备的MAC地址
			BluetoothDeviceManager.apduProvider.savePreference(BluetoothDeviceManager.appContext, "DEVICEMAC",
					BluetoothDeviceManager.hbdev.label);
			break;
		case 66:
			// The timeout in seconds is derived from scanTimeoutMs; for example, 30000 ms gives
			// 30.
			manager.connectTimeoutSec = manager.scanTimeoutMs / 1000;
			// A device whose address starts with "8C:DE" always has CardState.finished cleared and
			// is reconnected; every other device has it set, and the operation is aborted.
			if ((BluetoothDeviceManager.hbdev.label.substring(0, 5)).equalsIgnoreCase("8C:DE")) {
				if (CardState.finished) {
					CardState.finished = false;
				}
			} else {
				CardState.finished = true;
			}
			if (CardState.finished) {
				manager.abortOperation();
			} else {
				manager.connectHandler.post(manager.connectTask);
			}

			break;
		case 34:
			Logger2.verbose("WYG", "CONNECT_DEV_SESSION_KEY_FAILED");
			manager.mReurnResultInfterface.returnResult(8, null, null, null);
			break;

		case 13:
			// When msg.obj is an Integer the count is sent as hex text, e.g. 10 becomes "a";
			// otherwise the step is reported without a count.
			if (msg.obj instanceof Integer) {
				int pinRetryCount = (Integer) msg.obj;
				manager.mReurnResultInfterface.returnResult(13, null, null, Integer.toString(pinRetryCount, 0x10));
			} else {
				manager.mReurnResultInfterface.returnResult(13, null, null, null);
			}

			break;

		case 47:

			manager.signHandler.post(manager.signTask);

			break;

		case 48:

			manager.mReurnResultInfterface.returnResult(9, null, null, null);

			break;

		case 200:
			Logger2.verbose("WYG","BankBase CONNECTION_CHANGE");
			// Only arg1 == 1 on a device of type 262144 is acted on: the link is dropped unless an
			// open is in progress, and callbackHandler is sent message 1.
			if (msg.arg1 == 1) {
				if (BluetoothDeviceManager.hbdev.type == 262144) {
					if (!manager.opening) {
						Logger2.verbose("WYG","BankBase CONNECTION_CHANGE disConnectBth");
						manager.disConnectBth();
					}
					if (manager.callbackHandler != null) {
						manager.callbackHandler.sendEmptyMessage(1);
					}

				}

			}

			break;

		case 300:
			Logger2.error(BluetoothDeviceManager.TAG, "蓝牙key断开了");

			// Setting flags to 4 makes a later bond completion in BondStateReceiver start a new
			// connect, because 4 is not 3.
			BluetoothDeviceManager.hbdev.flags = 4;

			// The bond is removed only for devices of type 256, but the receiver is unregistered
			// for any type. Any exception, such as the IllegalArgumentException from unregistering
			// a receiver that is no longer registered, is swallowed.
			if (CardState.finished == true) {
				try {
					if (BluetoothDeviceManager.hbdev.type == 256) {
						Logger2.error(BluetoothDeviceManager.TAG, "CONNEC_BREAK:断开连接之后去取消配对");
						BluetoothDevice device = manager.bluetoothAdapter.getRemoteDevice(BluetoothDeviceManager.hbdev.label);
						BluetoothPairing.removeBond(device.getClass(), device);
					}
					BluetoothDeviceManager.appContext.unregisterReceiver(manager.bondStateReceiver);
				} catch (Exception e) {

				}
			}
			break;
		case 400:
			Logger2.error(BluetoothDeviceManager.TAG, "蓝牙key关机了");

			BluetoothDeviceManager.hbdev.flags = 4;

			// This is the same teardown as message 300, for a device that powered off.
			if (CardState.finished == true) {
				try {
					if (BluetoothDeviceManager.hbdev.type == 256) {
						Logger2.error(BluetoothDeviceManager.TAG, "KEY_SHUT_DOWN:断开连接之后去取消配对");
						BluetoothDevice device = manager.bluetoothAdapter.getRemoteDevice(BluetoothDeviceManager.hbdev.label);
						BluetoothPairing.removeBond(device.getClass(), device);
					}
					BluetoothDeviceManager.appContext.unregisterReceiver(manager.bondStateReceiver);
				} catch (Exception e) {

				}
			}
			break;

		case 19:
			int bluetoothstate = BluetoothDeviceManager.hbdev.flags;
			// Code 0 is reported whatever the flags value is.
			manager.mReurnResultInfterface.returnResult(0, null, null, null);

			break;

		default:
			break;
		}
	}
}
