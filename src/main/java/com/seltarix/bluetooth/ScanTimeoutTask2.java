/*
 * Ends a timed-out scan or connect. When no BLE connect is under way, it stops the scan and
 * reports code 49 if the adapter is off, or code 4 if it is on.
 */
package com.seltarix.bluetooth;

final class ScanTimeoutTask2 implements Runnable {
	private BluetoothDeviceManager manager;

	ScanTimeoutTask2(BluetoothDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		if (manager.leConnecting == false) {
			if (manager.bluetoothAdapter.isEnabled() == false) {
				manager.scanLeDevice(false);
				manager.mReurnResultInfterface.returnResult(49, null, null, null);
			} else {
				manager.scanLeDevice(false);
				manager.mReurnResultInfterface.returnResult(4, null, null, null);
			}

		} else {
			// During a BLE connect, the polling flag is cleared and any pending connect and
			// timeout runnables are removed before code 4 is reported, so neither can run after
			// the timeout.
			BluetoothDeviceManager.apduProvider.prefStore.setPolling(false);
			if (manager.connectTask != null) {
				manager.connectHandler.removeCallbacks(manager.connectTask);
			}
			if (manager.scanTimeoutTask != null) {
				manager.resultHandler.removeCallbacks(manager.scanTimeoutTask);
			}
			manager.mReurnResultInfterface.returnResult(4, null, null, null);

		}
	}
}
