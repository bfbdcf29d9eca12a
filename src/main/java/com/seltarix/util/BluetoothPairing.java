package com.seltarix.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bonding helpers for the classic Bluetooth key: the hidden BluetoothDevice methods are reached by
 * reflection.
 */
public final class BluetoothPairing {
	private BluetoothPairing() {
	}

	/** Unpairs the device before it is paired again or when it is let go: its callers wait for BOND_NONE. */
	public static boolean pairByReflection(Class<?> btClass, BluetoothDevice device) throws Exception {
		return removeBond(btClass, device);
	}

	/** Removes the bond through the hidden removeBond. */
	public static boolean removeBond(Class<?> btClass, BluetoothDevice device) throws Exception {
		Method removeBond = btClass.getMethod("removeBond");
		return (Boolean) removeBond.invoke(device);
	}

	/** Sets the PIN for the device at mac; true when the device took it. */
	public static boolean pairWithPin(String mac, String pin) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		try {
			return device.setPin(pin.getBytes("UTF-8"));
		} catch (Exception e) {
			return false;
		}
	}
}
