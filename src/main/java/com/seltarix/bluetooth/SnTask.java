/*
 * A Runnable that calls the manager's getdevSN when it runs, so the call can be posted to a
 * handler.
 */
package com.seltarix.bluetooth;

final class SnTask implements Runnable {
	private BluetoothDeviceManager manager;

	SnTask(BluetoothDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		manager.getdevSN();
	}
}
