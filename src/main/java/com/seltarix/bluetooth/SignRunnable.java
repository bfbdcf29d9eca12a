package com.seltarix.bluetooth;

/**
 * Runs the sign flow on the worker thread.
 */
final class SignRunnable implements Runnable {
	private final BluetoothDeviceManager manager;

	SignRunnable(BluetoothDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.runSignFlow();
	}
}
