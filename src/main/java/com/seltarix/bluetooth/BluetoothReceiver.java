package com.seltarix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Adapter and link events: adapter off or the key's link dropped gives message 300; a classic
 * discovery hit whose name is the wanted serial number connects to it.
 */
final class BluetoothReceiver extends BroadcastReceiver {
	private final BluetoothDeviceManager manager;

	BluetoothReceiver(BluetoothDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			if (state == BluetoothAdapter.STATE_OFF && BluetoothDeviceManager.hbdev != null) {
				manager.resultHandler.sendEmptyMessage(300);
			}
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			if (BluetoothDeviceManager.hbdev != null && device != null
					&& device.getAddress().equalsIgnoreCase(BluetoothDeviceManager.hbdev.label)) {
				manager.resultHandler.sendEmptyMessage(300);
			}
		} else if (BluetoothDevice.ACTION_FOUND.equals(action) || BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
			if (device != null && !manager.scanIdle && device.getName() != null
					&& device.getName().equalsIgnoreCase(manager.deviceSn)) {
				manager.scanIdle = true;
				manager.stopScanAll();
				int index = manager.isScanAll && device.getType() == BluetoothDevice.DEVICE_TYPE_LE ? 1 : 0;
				if (manager.scanAllInit(index, device.getAddress())) {
					manager.connect(manager.connectContext, manager.connectTimeoutSec, device.getAddress());
				}
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			if (!manager.scanIdle) {
				manager.bluetoothAdapter.startDiscovery();
			}
		}
	}
}
