package com.seltarix.data;

/**
 * Terminal information passed to SecureCardReader.verifyTerminalInfo.
 */
public final class DeviceInfo {
	public String name;
	public String serial;
}
