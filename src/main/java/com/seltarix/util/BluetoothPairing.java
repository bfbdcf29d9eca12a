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

	/** Starts bonding through the hidden createBond. */
	public static boolean pairByReflection(Class<?> btClass, BluetoothDevice device) throws Exception {
		Method createBond = btClass.getMethod("createBond");
		return (Boolean) createBond.invoke(device);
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
