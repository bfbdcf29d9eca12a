/*
 * Draws the image as a circle. onDraw turns the current drawable into a bitmap and wraps it in a
 * clamped BitmapShader. It scales the shader so the bitmap fills a square the size of the view's
 * shorter side, then paints a circle inscribed in that square at the top-left. Drawables that are
 * neither bitmaps nor solid colours fall back to normal ImageView drawing, and the shader is
 * rebuilt only when the bitmap changes.
 */
package com.melvitix.ResideMenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形imageView
 */
public class RoundImageView extends ImageView {
	private BitmapShader shader;
	/** 绘制的图像 */
	private Bitmap cachedBitmap;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A BitmapDrawable yields its own bitmap, and a ColorDrawable yields a new ARGB bitmap the
	 * size of its bounds filled with its colour. Any other drawable, including null, yields null.
	 * createBitmap rejects a zero width or height, so a ColorDrawable needs non-empty bounds.
	 */
	@SuppressLint("NewApi")
	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof ColorDrawable) {
			Rect bounds = drawable.getBounds();
			int w = bounds.right - bounds.left;
			int h = bounds.bottom - bounds.top;
			// 取drawable的颜色
			int color = ((ColorDrawable) drawable).getColor();
			// 建立对应bitmap
			bitmap = Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
		}
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean cacheValid = false;
		Bitmap bitmap = drawableToBitmap(getDrawable());
		if (bitmap != null) {
			int length = Math.min(getWidth(), getHeight());
			float desiredWidth = length;
			float desiredHeight = length;
			// Reuse requires an existing shader and a bitmap equal to the cached one. A
			// ColorDrawable produces a fresh bitmap on every draw, so its shader is rebuilt each
			// time.
			cacheValid = shader != null && bitmap.equals(cachedBitmap);
			if (!cacheValid) {
				cachedBitmap = bitmap;
				// 设置渲染
				shader = new BitmapShader(cachedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			}
			if (shader != null) {
				// 渲染方式的缩放
				final float scaleWidth = desiredWidth / bitmap.getWidth();
				final float scaleHeight = desiredHeight / bitmap.getHeight();

				matrix.setScale(scaleWidth, scaleHeight);
				shader.setLocalMatrix(matrix);
			}
			// 设置着色器
			paint.setShader(shader);
			// 画圆
			canvas.drawCircle(length / 2f, length / 2f, length / 2f, paint);
		} else {
			super.onDraw(canvas);
		}
	}
}
