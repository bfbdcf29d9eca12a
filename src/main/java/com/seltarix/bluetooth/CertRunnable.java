package com.seltarix.bluetooth;

/**
 * Reads the certificate of the current certType on the worker thread.
 */
final class CertRunnable implements Runnable {
	private final BluetoothDeviceManager manager;

	CertRunnable(BluetoothDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.getdevCert(manager.certType);
	}
}
