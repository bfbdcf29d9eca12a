/*
 * Declares two native methods that take a debug flag and return text; they are backed by the
 * csiitext library, which loads when the class is initialised.
 */
package com.melvitix.util;

public class LocalJNI {

	public native String getLockText(boolean isDebug);

	public native String getBoardText(boolean isDebug);
	
	static {
		System.loadLibrary("csiitext");
	}

}
