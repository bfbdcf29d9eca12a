package com.melvitix.union.qrpay.decoding;

import android.app.Activity;

/**
 * 关闭界面
 */
final class FinishActivityTask implements Runnable {

	private final Activity activity;

	FinishActivityTask(Activity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.finish();
	}
}
