/*
 * A Runnable that calls the manager's getdevCertCN with argument 2 when it runs.
 */
package com.seltarix.bluetooth;

final class PinWaitTask implements Runnable {
	private BluetoothDeviceManager manager;

	PinWaitTask(BluetoothDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		manager.getdevCertCN(2);
	}
}
