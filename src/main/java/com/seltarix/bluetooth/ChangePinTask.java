/*
 * Runs a PIN change on the manager, then polls the device once a second while sessionStep stays 1,
 * and finally reports a single result code.
 */
package com.seltarix.bluetooth;

import com.seltarix.util.CardState;

final class ChangePinTask implements Runnable {
	private BluetoothDeviceManager manager;

	ChangePinTask(BluetoothDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		int nRet = 0;
		// Resetting sessionStep here keeps a leftover 1 from an earlier session from starting the
		// polling loop.
		manager.sessionStep = 0;
		boolean stepResult = manager.changePinFlow();
		// 设备支持进度通知并且处于等待用户操作，这时不能结束后续流程
		if (stepResult || manager.sessionStep == 1) {
			// 设备支持进度通知
			int i = 0;

			while (manager.sessionStep == 1) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				nRet = manager.queryPinState();
				// The check on i == 0 limits the step report to the first poll, so code 13 is sent
				// once even though the loop keeps running.
				if (CardState.pinRequired == false && manager.stepErrorCode == 13 && i == 0) {
					manager.sendPinStep(Integer.valueOf(nRet & 0xff));

				}
				i++;
			}
			if (stepResult) {
				manager.stepErrorCode = 0;
			} else if (nRet == 0x9000) {
				manager.stepErrorCode = 0;
			}
			manager.reportCode(manager.stepErrorCode);
		} else {
			manager.reportCode(manager.stepErrorCode);
		}
	}
}
