/*
 * Finishes the capture screen when the hint control is tapped, returning an OK result whose
 * capture_result extra is "0".
 */
package com.melvitix.union.qrpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * 提示按钮 onClick
 */
class HintClickListener implements View.OnClickListener {
	final CaptureActivity activity;

	HintClickListener(CaptureActivity captureActivity) {
		this.activity = captureActivity;
	}

	public void onClick(View arg0) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("capture_result", "0");
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
	}
}
