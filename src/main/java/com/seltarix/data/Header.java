package com.seltarix.data;

/**
 * One part of an Envelope.
 */
public final class Header {
	public byte[] data;
	public int length;
}
