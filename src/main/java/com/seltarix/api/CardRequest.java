package com.seltarix.api;

import android.nfc.Tag;

import java.io.Serializable;

public final class CardRequest implements Serializable
{
	public String label;
	public int code;
	public String name;
	public Tag tag;
	public int type;
	/** The kind of device behind the slot: 3 is the Bluetooth key, whose PIN state holds its retries left. */
	public int deviceType;
	private int status;
	public int param;
	public boolean enabled;
	public String defaultData;
	public boolean debug;
	public int flags;
	private String cardNo;
	private String version;
	private String serial;
	private int timeout;
	private int mode;
	private boolean ready;
	private Object payload;
	private int retries;
	public int retryCount;
	private int count;

	/**
	 * type picks the DeviceController handler. retryCount starts at 1 and debug at false; other
	 * fields keep Java defaults.
	 */
	public CardRequest()
	{
		defaultData = "BBBBBBBBBB";
		debug = false;
		retryCount = 1;
	}
}
