/*
 * Starts a BLE scan for the manager on its own thread, after logging manager.deviceSn.
 */
package com.seltarix.bluetooth;

import com.seltarix.logging.Logger2;

final class LeScanThread extends Thread {
	private BluetoothDeviceManager manager;

	LeScanThread(BluetoothDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		Logger2.debug(BluetoothDeviceManager.TAG, "scanBLE run=====" + manager.deviceSn);
		manager.scanLeDevice(true);
	}
}
