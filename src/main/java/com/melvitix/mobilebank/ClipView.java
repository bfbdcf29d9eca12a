package com.melvitix.mobilebank;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 剪裁框：遮住剪裁区域以外的部分并描出边框。The area is the one ClipPictureActivity cuts, given
 * by each kind of frame from the view's size.
 */
public abstract class ClipView extends View {

	private final Paint maskPaint = new Paint();
	private final Paint borderPaint = new Paint();

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setColor(0xaa000000);
		borderPaint.setColor(0xffffffff);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
	}

	abstract Rect getClipRect(int width, int height);

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		Rect clip = getClipRect(width, height);
		canvas.drawRect(0, 0, width, clip.top, maskPaint);
		canvas.drawRect(0, clip.bottom, width, height, maskPaint);
		canvas.drawRect(0, clip.top, clip.left, clip.bottom, maskPaint);
		canvas.drawRect(clip.right, clip.top, width, clip.bottom, maskPaint);
		// The border lies just outside the area, so it stays out of the cut picture.
		canvas.drawRect(clip.left - 1, clip.top - 1, clip.right + 1, clip.bottom + 1, borderPaint);
	}
}
