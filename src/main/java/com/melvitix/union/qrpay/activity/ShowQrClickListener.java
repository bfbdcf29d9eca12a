/*
 * Finishes the capture screen when the show-QR control is tapped, returning an OK result whose
 * capture_result extra is "1".
 */
package com.melvitix.union.qrpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * 显示二维码按钮点击事件
 */
class ShowQrClickListener implements View.OnClickListener {
	final CaptureActivity activity;

	ShowQrClickListener(CaptureActivity captureActivity) {
		this.activity = captureActivity;
	}

	public void onClick(View arg0) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("capture_result", "1");
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
	}
}
