package com.seltarix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * BLE scan results: the first device whose name is the wanted serial number stops the scan, its
 * address becomes the request's label and message 66 starts the connect.
 */
final class LeScanListener implements BluetoothAdapter.LeScanCallback {
	private final BluetoothDeviceManager manager;

	LeScanListener(BluetoothDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		String name = device.getName();
		if (manager.leConnecting || name == null || !name.equalsIgnoreCase(manager.deviceSn)) {
			return;
		}
		manager.leConnecting = true;
		manager.scanLeDevice(false);
		manager.bleDevice = device;
		BluetoothDeviceManager.hbdev.label = device.getAddress();
		manager.resultHandler.sendEmptyMessage(66);
	}
}
