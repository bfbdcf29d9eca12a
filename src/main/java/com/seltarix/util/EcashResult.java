package com.seltarix.util;

/**
 * Result of an e-cash read: balance and card number from PbocProcessor, data and signature from
 * the report.
 */
public final class EcashResult {
	public String balance;
	public String cardNumber;
	public String data;
	public String signature;
}
