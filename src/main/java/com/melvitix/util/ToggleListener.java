/*
 * Callback that receives a check box's new checked state after each toggle.
 */
package com.melvitix.util;

public interface ToggleListener {

	/**
	 * 监听是否勾选
	 */
	public void onToggle(boolean on);


}
