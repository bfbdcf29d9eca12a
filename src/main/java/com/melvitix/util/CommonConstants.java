/*
 * Shared static values; none are final, so any code can reassign them.
 */
package com.melvitix.util;

public class CommonConstants{

	//空内容
	public static String EMPTY_TEXT = "";
	//数字类型的正则
	public static String DIGITS_PATTERN = "^[0-9]+$";
	public static boolean enabledFlag = false;
}
