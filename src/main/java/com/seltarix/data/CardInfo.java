package com.seltarix.data;

import com.seltarix.util.HexUtil;

/**
 * One 76-byte entry of the key's certificate container file (0002), laid out as
 * BluetoothDeviceManager.LoadContainerList reads it: a 64-byte name (all FF for a free entry),
 * then two key slots of five bytes each: private key file id, key reference (00: the key signs
 * with it), certificate file id, public key file id and the algorithm tag (80 RSA1024, 04 RSA2048,
 * 15 SM2, FF none), then two more bytes. The first slot, at 64 (cardFlags, cardVersion, statusExtra, statusCode), is
 * BluetoothDeviceManager's signing pair; the second, at 69 (cardSerial, cardType, statusHigh,
 * statusLow), its encryption pair. The rest is kept as read.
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
		return HexUtil.toHex(new byte[] { raw[offset] });
	}

	/** Reads the fields from the bytes; always succeeds for a 76-byte entry. */
	public boolean parse() {
		if (raw.length < 76) {
			return false;
		}
		parsed = !freeName();
		cardFlags = id(64);
		cardVersion = id(67);
		statusExtra = id(66);
		statusCode = id(68);
		cardSerial = id(69);
		cardType = id(72);
		statusHigh = id(71);
		statusLow = id(73);
		updateFlags();
		return true;
	}

	private boolean freeName() {
		for (int i = 0; i < 64; i++) {
			if (raw[i] != (byte) 0xFF) {
				return false;
			}
		}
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

	/** Takes one slot (second when secondSlot) from src and marks this entry used. */
	public void copyFrom(boolean secondSlot, CardInfo src) {
		if (secondSlot) {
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

	/** The entry as 76 bytes of hex, the form written back to file 0002; a used entry keeps its name. */
	@Override
	public String toString() {
		if (!parsed) {
			java.util.Arrays.fill(raw, 0, 64, (byte) 0xFF);
		} else if (freeName()) {
			// A new container: marked used, its keys used by reference 00.
			raw[0] = 0x01;
			raw[65] = 0;
			raw[70] = 0;
		}
		put(64, cardFlags, 1);
		put(67, cardVersion, 1);
		put(66, statusExtra, 1);
		put(68, statusCode, 1);
		put(69, cardSerial, 1);
		put(72, cardType, 1);
		put(71, statusHigh, 1);
		put(73, statusLow, 1);
		return HexUtil.toHex(raw);
	}
}
