package com.seltarix.bluetooth;

/**
 * Starts the manager's asynchronous sign of hex text with the given PIN and digest algorithm,
 * keeping the stored signature algorithm.
 */
final class SignThread extends Thread {
	private final BluetoothDeviceManager manager;
	private final String pin;
	private final String hexToSign;
	private final int digestAlg;

	SignThread(BluetoothDeviceManager manager, String pin, String hexToSign, int digestAlg) {
		this.manager = manager;
		this.pin = pin;
		this.hexToSign = hexToSign;
		this.digestAlg = digestAlg;
	}

	@Override
	public void run() {
		manager.signAsync(hexToSign, pin, digestAlg, -1);
	}
}
