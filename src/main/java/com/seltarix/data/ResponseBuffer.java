package com.seltarix.data;

/**
 * File information read back from the key: status and length words of the header, flag bits and
 * the data after the 10-byte header.
 */
public final class ResponseBuffer {
	public int status;
	public int length;
	public int flags;
	public byte[] statusData = new byte[4096];
}
