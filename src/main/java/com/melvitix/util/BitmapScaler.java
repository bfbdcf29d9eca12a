package com.melvitix.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 按目标宽高缩放图片。
 */
public class BitmapScaler {

	/**
	 * Returns a copy scaled to newWidth x newHeight (fractions are rounded by createBitmap).
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, double newWidth, double newHeight) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) (newWidth / bitmap.getWidth()), (float) (newHeight / bitmap.getHeight()));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
