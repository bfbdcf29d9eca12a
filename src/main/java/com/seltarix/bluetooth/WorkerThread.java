package com.seltarix.bluetooth;

/**
 * Starts classic discovery off the caller's thread; BluetoothReceiver gets the results.
 */
final class WorkerThread extends Thread {
	private final BluetoothDeviceManager manager;

	WorkerThread(BluetoothDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (manager.bluetoothAdapter.isDiscovering()) {
			manager.bluetoothAdapter.cancelDiscovery();
		}
		manager.bluetoothAdapter.startDiscovery();
	}
}
