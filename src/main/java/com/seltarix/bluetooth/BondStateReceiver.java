/*
 * Reacts to Bluetooth broadcasts for the manager it is built with: it logs every extra of each
 * intent it receives, and it uses bond-state changes to drive the connection flow. When a device
 * finishes bonding and BluetoothDeviceManager.hbdev exists with flags other than 3, it posts the
 * manager's connectTask on the manager's connectHandler. When bonding is dropped while
 * CardState.finished is set and the manager is not bonding, it sends result code 1 to the
 * manager's callback.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.seltarix.logging.Logger2;
import com.seltarix.util.CardState;

public final class BondStateReceiver extends BroadcastReceiver {
	private BluetoothDeviceManager manager;
	private String lastAction;

	public BondStateReceiver(BluetoothDeviceManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		Bundle b = intent.getExtras();

		// The keys are copied into an array so each extra can be logged by name before the action
		// is checked.
		Object[] lstName = b.keySet().toArray();

		// 显示所有收到的广播数据
		for (int i = 0; i < lstName.length; i++) {
			String keyName = lstName[i].toString();
			Logger2.error("BluetoothConnectActivityReceiver", "keyName======" + b.get(keyName));

		}

		if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			Logger2.error("BluetoothConnectActivityReceiver", "收到配对状态改变的广播");
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// The bond state is read from the device carried in the intent, not from hbdev.
			switch (device.getBondState()) {
			case BluetoothDevice.BOND_BONDING:

				Logger2.error("BluetoothConnectActivityReceiver", "正在配对......");

				break;

			case BluetoothDevice.BOND_BONDED:

				Logger2.error("BluetoothConnectActivityReceiver", "完成配对");
				if (BluetoothDeviceManager.hbdev != null) {
					Logger2.error("BluetoothConnectActivityReceiver", "hbdev.iState===" + BluetoothDeviceManager.hbdev.flags);

					// A flags value of 3 skips the reconnect; any other value starts one,
					// including 4, which ResultHandler2 sets on a disconnect or power-off.
					if (BluetoothDeviceManager.hbdev.flags != 3) {
						Logger2.error("BluetoothConnectActivityReceiver", "完成配对后去连接设备");
						manager.connectHandler.post(manager.connectTask);
					}
				}

				break;
			case BluetoothDevice.BOND_NONE:
				Logger2.error("BluetoothConnectActivityReceiver", "取消配对");
				// Code 1 is sent only when the session is finished and the manager is not itself
				// bonding; otherwise the unbond is only logged.
				if (CardState.finished && !manager.bonding) {
					manager.mReurnResultInfterface.returnResult(1, null, null, null);

				}
				break;
			default:
				break;
			}
		}
	}
}
