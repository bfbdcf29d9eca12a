package com.seltarix.bluetooth;

/**
 * Opens the session with the found key on the worker thread, waiting up to connectTimeoutSec.
 */
final class ConnectRunnable implements Runnable {
	private final BluetoothDeviceManager manager;

	ConnectRunnable(BluetoothDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.connectAndVerifyDevice(BluetoothDeviceManager.hbdev, manager.connectTimeoutSec);
	}
}
