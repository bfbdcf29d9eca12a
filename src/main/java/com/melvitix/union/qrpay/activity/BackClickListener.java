/*
 * Ends the capture screen when the back control is tapped, giving the caller an OK result whose
 * capture_result extra is "2".
 */
package com.melvitix.union.qrpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * 返回按钮 onClick()
 */
class BackClickListener implements View.OnClickListener {
	final CaptureActivity activity;

	BackClickListener(CaptureActivity captureActivity) {
		this.activity = captureActivity;
	}

	public void onClick(View arg0) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("capture_result", "2");
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();

	}
}
