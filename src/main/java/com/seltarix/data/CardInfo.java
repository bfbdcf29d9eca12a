package com.seltarix.data;

import com.seltarix.util.HexUtil;

/**
 * One 76-byte entry of the key's certificate container file (0002). Byte 0 is FF for a free
 * entry. Then two key slots, each with private key file id (2 bytes), public key file id (2),
 * certificate file id (2) and algorithm tag (1: 80 RSA1024, 04 RSA2048, 15 SM2, FF none): the
 * first slot at bytes 1..7 (cardSerial, cardType, statusHigh, statusLow), the second at 8..14
 * (cardFlags, cardVersion, statusExtra, statusCode). The rest is kept as read.
 */
public final class CardInfo {
	private static final String NONE = "FF";
	private final byte[] raw;
	public boolean parsed;
	public boolean checkedIn;
	public boolean hasFirstFlag;
	public boolean hasSecondFlag;
	public boolean hasThirdFlag;
	public String cardSerial;
	public String cardType;
	public String statusHigh;
	public String statusLow;
	public String cardFlags;
	public String cardVersion;
	public String statusExtra;
	public String statusCode;

	public CardInfo(byte[] data) {
		raw = data.clone();
	}

	private String id(int offset) {
		return HexUtil.toHex(new byte[] { raw[offset], raw[offset + 1] });
	}

	/** Reads the fields from the bytes; always succeeds for a 76-byte entry. */
	public boolean parse() {
		if (raw.length < 15) {
			return false;
		}
		parsed = (raw[0] & 0xFF) != 0xFF;
		cardSerial = id(1);
		cardType = id(3);
		statusHigh = id(5);
		statusLow = HexUtil.toHex(new byte[] { raw[7] });
		cardFlags = id(8);
		cardVersion = id(10);
		statusExtra = id(12);
		statusCode = HexUtil.toHex(new byte[] { raw[14] });
		updateFlags();
		return true;
	}

	private void updateFlags() {
		hasFirstFlag = "80".equals(statusLow) || "80".equals(statusCode);
		hasSecondFlag = "04".equals(statusLow) || "04".equals(statusCode);
		hasThirdFlag = "15".equals(statusLow) || "15".equals(statusCode);
		checkedIn = isFirstValid() || isSecondValid();
	}

	/** First slot holds a key pair with a known algorithm. */
	public boolean isFirstValid() {
		return statusLow != null && !NONE.equalsIgnoreCase(statusLow);
	}

	public boolean isSecondValid() {
		return statusCode != null && !NONE.equalsIgnoreCase(statusCode);
	}

	/** Clears both slots for a new key pair. */
	public boolean reset() {
		fillFF();
		return true;
	}

	/** Marks the entry free and every field empty. */
	public void fillFF() {
		for (int i = 0; i < raw.length; i++) {
			raw[i] = (byte) 0xFF;
		}
		parsed = false;
		parse();
	}

	/** Takes one slot (first when firstSlot) from src and marks this entry used. */
	public void copyFrom(boolean firstSlot, CardInfo src) {
		if (firstSlot) {
			cardSerial = src.cardSerial;
			cardType = src.cardType;
			statusHigh = src.statusHigh;
			statusLow = src.statusLow;
		} else {
			cardFlags = src.cardFlags;
			cardVersion = src.cardVersion;
			statusExtra = src.statusExtra;
			statusCode = src.statusCode;
		}
		parsed = true;
		updateFlags();
	}

	private void put(int offset, String hex, int bytes) {
		int v = hex == null || hex.isEmpty() ? -1 : Integer.parseInt(hex, 16);
		for (int i = bytes - 1; i >= 0; i--) {
			raw[offset + i] = (byte) v;
			v >>= 8;
		}
	}

	/** The entry as 76 bytes of hex, the form written back to file 0002. */
	@Override
	public String toString() {
		raw[0] = parsed ? (byte) 0x01 : (byte) 0xFF;
		put(1, cardSerial, 2);
		put(3, cardType, 2);
		put(5, statusHigh, 2);
		put(7, statusLow, 1);
		put(8, cardFlags, 2);
		put(10, cardVersion, 2);
		put(12, statusExtra, 2);
		put(14, statusCode, 1);
		return HexUtil.toHex(raw);
	}
}
