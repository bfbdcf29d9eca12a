package com.melvitix.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {

	private SizeChangeListener sizeListener;


	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static int sFlag = 0;

	public void setSizeListener(SizeChangeListener listener) {
		sizeListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Notifies the size listener, if one is set, when the layout size changes.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (null != sizeListener) {
			sizeListener.onResize(w, h, oldw, oldh);
		}
	}

}
