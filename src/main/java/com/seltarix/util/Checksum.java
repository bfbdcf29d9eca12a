package com.seltarix.util;

/**
 * CRC-16 (CCITT polynomial 0x1021, start 0xFFFF) over bytes or a hex string; the frame check of
 * the key and audio links.
 */
public final class Checksum {
	private Checksum() {
	}

	public static int crc16(byte[] data, int len) {
		int crc = 0xFFFF;
		for (int i = 0; i < len; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int b = 0; b < 8; b++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}

	public static int crc16(String hex) {
		byte[] data = HexUtil.hexToBytes(hex);
		return crc16(data, data.length);
	}

	public static int compute(String hex) {
		return crc16(hex);
	}

	public static int computeChecksum(String hex) {
		return crc16(hex);
	}
}
