/*
 * Forwards every completed drawing from the login gesture view as a local broadcast on
 * package-name + ".gestureCallBack", with the pattern in "GestureCode"; the pattern is not checked
 * here. onSuccess and onFailure are empty.
 */
package com.melvitix.gesturelock;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvitix.gesturelock.widget.GestureCallback;

/**
 * 业务回调接口
 */
class LoginGestureCallback implements GestureCallback {
	final GestureLoginVerifyActivity activity;
	LoginGestureCallback(GestureLoginVerifyActivity activity) {
		this.activity = activity;
	}
	/**
	 * 成功接口
	 */
	@Override
	public void onSuccess() {

	}

	/**
	 * 手势验证的业务处理逻辑，发送广播
	 */
	@Override
	public void onGestureComplete(String savedGesture) {
		// failCount is the last "times" reply, so drawings are dropped once it reaches 5: a count
		// of 4 still sends, and 5 does not.
		if (activity.failCount < 5) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(activity);
			Intent intent = new Intent(activity.getPackageName()
					+ ".gestureCallBack");
			intent.putExtra("GestureCode", savedGesture);
			localBroadcastManager.sendBroadcast(intent);
		}

	}
	/**
	 *失败接口 
	 */
	@Override
	public void onFailure() {

	}
}
