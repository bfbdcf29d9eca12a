package com.seltarix.bluetooth;

/**
 * Ends a classic discovery that found no key: stops it and reports 4 (timeout).
 */
final class DiscoveryTimeoutRunnable implements Runnable {
	private final BluetoothDeviceManager manager;

	DiscoveryTimeoutRunnable(BluetoothDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.bluetoothAdapter.cancelDiscovery();
		manager.scanIdle = true;
		manager.mReurnResultInfterface.returnResult(4, null, null, null);
	}
}
