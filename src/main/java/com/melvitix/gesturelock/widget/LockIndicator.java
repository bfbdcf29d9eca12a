package com.melvitix.gesturelock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码的缩略图：3x3 个小点，pattern 经过的点（"1"-"9"）显示为选中。
 */
public class LockIndicator extends View {

	private static final int COLOR_NORMAL = 0xffc8c8c8;
	private static final int COLOR_PRESSED = 0xff2b8ce4;

	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String pattern = "";

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		normalPaint.setColor(COLOR_NORMAL);
		pressedPaint.setColor(COLOR_PRESSED);
	}

	public void setPattern(String pattern) {
		this.pattern = pattern == null ? "" : pattern;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = Math.min(getWidth(), getHeight()) / 3f;
		for (int i = 0; i < 9; i++) {
			boolean pressed = pattern.indexOf((char) ('1' + i)) >= 0;
			canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, cell * 0.3f,
					pressed ? pressedPaint : normalPaint);
		}
	}
}
