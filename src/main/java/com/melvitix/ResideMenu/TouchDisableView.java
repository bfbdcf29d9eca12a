/*
 * A single-child container for the activity's content. It takes the size it is offered and lays
 * the child over its whole area. It intercepts touches whenever touchDisabled is true, which
 * starts as false.
 */
package com.melvitix.ResideMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class TouchDisableView extends ViewGroup {

	private boolean touchDisabled = false;
	private View contentView;

	public TouchDisableView(Context paramContext) {
		this(paramContext, null);
	}

	public TouchDisableView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	/**
	 * 设置内容
	 * 
	 * @param paramView
	 */
	public void setContentView(View paramView) {
		// The previous child is removed first, so the container keeps exactly one child.
		if (contentView != null)
			removeView(contentView);
		contentView = paramView;
		addView(contentView);
	}

	public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
		return touchDisabled;
	}

	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		// Places the child at 0,0 with this view's full width and height; setContentView must have
		// run first.
		contentView.layout(0, 0, paramInt3 - paramInt1, paramInt4 - paramInt2);
	}

	/**
	 * getDefaultSize takes the spec size, or 0 when the spec is unspecified. getChildMeasureSpec
	 * with a non-negative size returns an exact spec, so the child is measured to exactly this
	 * view's size.
	 */
	protected void onMeasure(int paramInt1, int paramInt2) {
		int i = getDefaultSize(0, paramInt1);
		int j = getDefaultSize(0, paramInt2);
		setMeasuredDimension(i, j);
		int k = getChildMeasureSpec(paramInt1, 0, i);
		int l = getChildMeasureSpec(paramInt2, 0, j);
		contentView.measure(k, l);
	}
}
