package com.melvitix.mobilebank;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * 头像剪裁框：正方形，边长为高度的三分之一，水平居中，上边在高度的三分之一处。
 */
public class HeaderClipView extends ClipView {

	public HeaderClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	Rect getClipRect(int width, int height) {
		int side = height / 3;
		int left = (width - side) / 2;
		return new Rect(left, side, left + side, side + side);
	}
}
