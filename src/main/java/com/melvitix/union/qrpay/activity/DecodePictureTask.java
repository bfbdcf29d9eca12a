/*
 * Decodes the picked image at activity.picturePath on a worker thread. A null result posts message
 * 300 to resultHandler, which shows a failure toast. A result finishes the capture screen with its
 * text as capture_result. The progress dialog is dismissed on each path.
 */
package com.melvitix.union.qrpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;

import com.google.zxing.Result;

/**
 * 解析图片线程 (本地存储中的Image)
 */
class DecodePictureTask implements Runnable {
	final CaptureActivity activity;

	private final ProgressDialog progressDialog;

	DecodePictureTask(CaptureActivity captureActivity, ProgressDialog progressDlg) {
		this.activity = captureActivity;
		progressDialog = progressDlg;
	}

	@Override
	public void run() {

		// decodeFile catches its own exceptions, so any failure arrives here only as null.
		Result Result = activity.decodeFile(activity.picturePath);

		if (Result == null) {
			progressDialog.dismiss();
			Message msg = activity.resultHandler.obtainMessage();
			msg.what = 300;
			activity.resultHandler.sendMessage(msg);
		} else {
			if (Result.getText() == null || Result.getText().toString() == null) {
				progressDialog.dismiss();
				Message msg = activity.resultHandler.obtainMessage();
				msg.what = 300;
				activity.resultHandler.sendMessage(msg);
			}
			Intent resultIntent = new Intent();
			resultIntent.putExtra("capture_result", Result.getText().toString());
			progressDialog.dismiss();
			activity.setResult(Activity.RESULT_OK, resultIntent);
			activity.finish();
		}
		progressDialog.dismiss();

	}

}
