/*
 * Holds a 4096-byte working buffer with its length, offset, capacity and result fields.
 */
package com.seltarix.api;

public final class DataBuffer
{
	public byte[] buffer;
	public int dataLength;
	public int offset;
	public int capacity;
	public int resultCode;
	private long timestamp;
	public DataBuffer()
	{
		buffer = new byte[4096];
	}
}
