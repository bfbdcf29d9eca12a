/*
 * Routes both local broadcast actions that GestureVerifyActivity registers into the activity. The
 * modify action goes straight to handleVerifyResult, and the other goes through handleIntent,
 * which forwards to the same method, so both are handled alike.
 */
package com.melvitix.gesturelock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VerifyReceiver extends BroadcastReceiver {
	final GestureVerifyActivity activity;
	VerifyReceiver(GestureVerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.isModifyIntent(intent)) {// 若接收到修改的广播，则要解析intent得到参数
			activity.handleVerifyResult(intent);
		} else {
			activity.handleIntent(intent);
		}
	}

}
