/*
 * Draws one filled, anti-aliased circle centred in the view, in a settable colour that starts
 * black.
 */
package cn.zalreria.iprotect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

class CircleView extends View {
	/**
	 * 圆圈半径
	 */
	private float circleRadius = 0;
	
	/**
	 * 圆圈颜色
	 */
	private int cirCleColor = Color.BLACK;
	public CircleView(Context context) {
		super(context);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() / 2;
		int width = getWidth() / 2;
		// The default radius is half the smaller side: a 100×60 view centres at (50,30) with
		// radius 30. A set radius above 0.0001 replaces it.
		float radius = width < height ? width : height;
		if (circleRadius > 0.0001f) {
			radius = circleRadius;
		}
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(cirCleColor);
		canvas.drawCircle(width, height, radius, mPaint);
	}
	
	/**
	 * Setters only store the value; it is used on the next draw.
	 */
	public void setCirCleColor(int cirCleColor) {
		this.cirCleColor = cirCleColor;
	}
	
	public void setCircleRadius(float circleRadius) {
		this.circleRadius = circleRadius;
	}
}
