package com.melvitix.core.view;

public interface SizeChangeListener {
	public void onResize(int w, int h, int oldw, int oldh);
}
