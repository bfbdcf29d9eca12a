package com.melvitix.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {
	Context context;
	Paint paint;
	String text;
	public MyProgressBar(Context context) {
		super(context);
		this.context = context;
		initPaint();
	}
	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}
	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
	}
	private void initPaint(){
		float rat = getScreenWidth()/320f;
		paint = new Paint();
		paint.setColor(Color.WHITE); // 设置百分比颜色
		int textSize = (int) (16 * rat);
		paint.setTextSize(textSize);// 设置字体大小
	}
	// 更新text
	private void updateText(int progress){
		int i = (progress * 100) / this.getMax(); // 百分比
		text = String.valueOf(i) + "%";
	}
	private int getScreenWidth(){
		DisplayMetrics dm = new DisplayMetrics();// 获取屏幕分辨率像素
        dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels; 
	}
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// 先绘制进度条本身
		super.onDraw(canvas);
		// 绘制字体
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int x = getWidth() / 2 - bounds.centerX();
		int y = getHeight() / 2 - bounds.centerY();
		canvas.drawText(text, x, y, paint); 
	}
	
	// 接受刷新事件
	@Override
	public synchronized void setProgress(int progress) {
		updateText(progress);
		super.setProgress(progress);
	}
}
