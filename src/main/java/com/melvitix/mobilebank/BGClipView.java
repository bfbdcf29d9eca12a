package com.melvitix.mobilebank;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * 背景剪裁框：宽为高度的三分之一，高为高度的三分之二，水平居中，上边在高度的六分之一处。
 */
public class BGClipView extends ClipView {

	public BGClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	Rect getClipRect(int width, int height) {
		int clipWidth = height / 3;
		int left = (width - clipWidth) / 2;
		int top = height / 6;
		return new Rect(left, top, left + clipWidth, top + height * 2 / 3);
	}
}
