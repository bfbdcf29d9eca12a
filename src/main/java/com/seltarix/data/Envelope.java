package com.seltarix.data;

/**
 * Two headers passed together to SecureCardReader.checkParams.
 */
public final class Envelope {
	public Header first;
	public Header second;
}
