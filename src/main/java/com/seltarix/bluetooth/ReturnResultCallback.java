package com.seltarix.bluetooth;

/**
 * Receives each operation's result code together with up to three optional string payloads.
 */
public abstract interface ReturnResultCallback {
	public abstract void returnResult(int resultCode, String string, String string2, String string3);

}
