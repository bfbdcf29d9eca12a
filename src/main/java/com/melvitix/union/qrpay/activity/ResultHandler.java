/*
 * Reports CaptureActivity failures on the main thread. Message 300 shows a short toast that image
 * decoding failed. Message 400 shows an alert about an invalid QR code, which
 * DismissDialogListener closes.
 */
package com.melvitix.union.qrpay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

class ResultHandler extends Handler {
	final CaptureActivity activity;
	private WeakReference<Activity> activityRef;

	public ResultHandler(CaptureActivity captureActivity, Activity context) {
		this.activity = captureActivity;
		activityRef = new WeakReference<Activity>(context);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 300:
			// A duration of 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(activityRef.get(), "解析图片失败", 0).show();
			break;

		case 400:
			new AlertDialog.Builder(activity.activityContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
					.setTitle("提示信息").setMessage("无效的二维码信息!!!").setPositiveButton("确定", new DismissDialogListener(this)).show();
			break;
		}
		super.handleMessage(msg);
	}
}
