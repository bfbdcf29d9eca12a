package com.melvitix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

/**
 * 拍照图片的解码与方向处理：Base64文本转Bitmap，前置摄像头的镜像，按摄像头转正。
 */
public class ImageCodec {

	/**
	 * Decodes Base64 text to a bitmap; text that holds no image gives null.
	 */
	public Bitmap base64ToBitmap(String base64) {
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Mirrors left to right, as the front camera's preview shows the picture.
	 */
	public Bitmap transformBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Turns a camera picture upright for a portrait screen: the back camera's by 90 degrees, the
	 * front camera's mirrored and by -90 degrees. Null stays null.
	 */
	public Bitmap orientBitmap(Bitmap bitmap, boolean isBackCamera) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		if (isBackCamera) {
			matrix.postRotate(90);
		} else {
			matrix.postScale(-1, 1);
			matrix.postRotate(-90);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
