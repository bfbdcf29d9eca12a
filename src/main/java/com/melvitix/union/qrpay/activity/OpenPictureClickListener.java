package com.melvitix.union.qrpay.activity;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * 相册按钮 onClick: 从相册选一张图片, 结果在 onActivityResult 的请求 100 中解析
 */
class OpenPictureClickListener implements View.OnClickListener {
	final CaptureActivity activity;

	OpenPictureClickListener(CaptureActivity captureActivity) {
		this.activity = captureActivity;
	}

	public void onClick(View arg0) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 100);
	}
}
