/*
 * Reports result code 8 through the manager's callback when it runs; startTimeout posts it as a
 * 5000 ms timeout.
 */
package com.seltarix.bluetooth;

final class TimeoutTask implements Runnable {
	private SignSessionManager manager;

	TimeoutTask(SignSessionManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		manager.mReurnResultInfterface.returnResult(8, null, null, null);
	}
}
