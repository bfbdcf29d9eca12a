package com.seltarix.bluetooth;

/**
 * Verifies the stored PIN on the worker thread and reports the outcome: 0, or the step's code
 * (3 with the retries left).
 */
final class VerifyPinRunnable implements Runnable {
	private final BluetoothDeviceManager manager;

	VerifyPinRunnable(BluetoothDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (manager.verifypin(manager.mstrPin)) {
			manager.mReurnResultInfterface.returnResult(0, null, null, null);
		} else if (manager.stepErrorCode == 3) {
			manager.mReurnResultInfterface.returnResult(3, null, null, Integer.toString(manager.retryCount, 10));
		} else {
			manager.mReurnResultInfterface.returnResult(manager.stepErrorCode, null, null, null);
		}
	}
}
