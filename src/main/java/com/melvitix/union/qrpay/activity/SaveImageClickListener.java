package com.melvitix.union.qrpay.activity;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/**
 * 保存按钮 onClick: 收款码存为 PNG 并加入相册
 */
class SaveImageClickListener implements View.OnClickListener {
	final SaveQRCodeActivity activity;

	SaveImageClickListener(SaveQRCodeActivity saveQRCodeActivity) {
		this.activity = saveQRCodeActivity;
	}

	public void onClick(View arg0) {
		if (activity.qrBitmap == null) {
			Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		activity.qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/";
		String fileName = activity.accountNo + "_收款码.png";
		if (activity.saveBytesToFile(baos.toByteArray(), dirPath, fileName)) {
			MediaScannerConnection.scanFile(activity, new String[] { dirPath + fileName }, null, null);
			Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
