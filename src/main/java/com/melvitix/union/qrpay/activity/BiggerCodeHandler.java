/*
 * Draws the enlarged code on the main thread for BiggerCodeActivity. Message 1 renders a QR bitmap
 * with size argument 400, and message 2 renders a bar code; both use the activity's qrContent.
 */
package com.melvitix.union.qrpay.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * 显示二维码or条形码的Image 大图
 * 
 * 
 */
class BiggerCodeHandler extends Handler {
	final BiggerCodeActivity activity;

	BiggerCodeHandler(BiggerCodeActivity captureActivity) {
		this.activity = captureActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			try {
				Bitmap qrBmp = activity.codeBitmapMaker.encodeQrCode(activity.qrContent, 400);
				activity.qrImageView.setImageBitmap(qrBmp);
			} catch (Exception e) {
				// A failed encode is only printed, which leaves the image view empty.
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				Bitmap barBmp = activity.codeBitmapMaker.encodeBarCode(activity.qrContent);
				activity.barImageView.setImageBitmap(barBmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
