package com.melvitix.gesturelock.widget;

/**
 * 手势绘制的回调
 */
public interface GestureCallback {

	/**
	 * 与本地手势密码一致
	 */
	void onSuccess();

	/**
	 * 手势绘制完成，pattern 为经过的点（"1"-"9"，按经过的顺序）
	 */
	void onGestureComplete(String pattern);

	/**
	 * 与本地手势密码不一致
	 */
	void onFailure();
}
