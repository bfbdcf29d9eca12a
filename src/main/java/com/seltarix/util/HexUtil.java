package com.seltarix.util;

import java.nio.charset.Charset;

/**
 * Hex, TLV and frame helpers shared by the key SDK. Hex output is upper case, two digits a byte.
 */
public final class HexUtil {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private HexUtil() {
	}

	public static String toHex(byte[] data, int len) {
		if (data == null) {
			return "";
		}
		len = Math.min(len, data.length);
		char[] out = new char[len * 2];
		for (int i = 0; i < len; i++) {
			out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
			out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
		}
		return new String(out);
	}

	public static String toHex(byte[] data) {
		return data == null ? "" : toHex(data, data.length);
	}

	/** value as hex, left-padded with zeros to width digits (only the low width digits kept). */
	public static String toHex(int value, int width) {
		String s = Long.toHexString(value & 0xFFFFFFFFL).toUpperCase();
		if (s.length() > width) {
			return s.substring(s.length() - width);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}

	public static String bytesToHex(byte[] data) {
		return toHex(data);
	}

	public static String bytesToHex(byte[] data, int len) {
		return toHex(data, len);
	}

	public static String bytesToHexPart(byte[] data, int len) {
		return toHex(data, len);
	}

	public static String bytesToHexString(byte[] data) {
		return toHex(data);
	}

	public static String bytesToHexString(byte[] data, int len) {
		return toHex(data, len);
	}

	public static String toHexString(byte[] data) {
		return toHex(data);
	}

	public static String toHexString(byte[] data, int len) {
		return toHex(data, len);
	}

	/** value in hex without leading zeros, lower case (Integer.toHexString). */
	public static String toHexString(int value) {
		return Integer.toHexString(value);
	}

	public static String hexOf(byte[] data) {
		return toHex(data);
	}

	public static String hexString(byte[] data) {
		return toHex(data);
	}

	public static void printHex(String label, String hex) {
		android.util.Log.d("HexUtil", label + hex);
	}

	public static String intToHex(int value, int width) {
		return toHex(value, width);
	}

	public static String intToPaddedHex(int value, int width) {
		return toHex(value, width);
	}

	public static String toPaddedHex(int value, int width) {
		return toHex(value, width);
	}

	public static String padHex(int value, int width) {
		return toHex(value, width);
	}

	public static byte[] hexToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		int n = hex.length() / 2;
		byte[] out = new byte[n];
		for (int i = 0; i < n; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return out;
	}

	public static int hexToInt(String hex) {
		return (int) Long.parseLong(hex, 16);
	}

	/** Big-endian value of the bytes. */
	public static int bytesToInt(byte[] data) {
		int v = 0;
		for (byte b : data) {
			v = (v << 8) | (b & 0xFF);
		}
		return v;
	}

	/** Two bytes, high first. */
	public static byte[] lengthBytes(int length) {
		return new byte[] { (byte) (length >> 8), (byte) length };
	}

	public static String textToHex(String text) {
		return text == null ? "" : toHex(text.getBytes(Charset.forName("UTF-8")));
	}

	public static String asciiToHex(String text) {
		return textToHex(text);
	}

	public static String stringToHex(String text) {
		return textToHex(text);
	}

	public static String encodeHex(String text) {
		return textToHex(text);
	}

	public static String encodeField(String text) {
		return textToHex(text);
	}

	public static String hexToText(String hex) {
		return new String(hexToBytes(hex), Charset.forName("UTF-8"));
	}

	public static String decodeHex(String hex) {
		return hexToText(hex);
	}

	public static String xorHex(String a, String b) {
		byte[] x = hexToBytes(a);
		byte[] y = hexToBytes(b);
		byte[] out = new byte[Math.min(x.length, y.length)];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) (x[i] ^ y[i]);
		}
		return toHex(out);
	}

	/** Status word: the two bytes before len, high first. */
	public static int readStatusWord(byte[] data, int len) {
		if (data == null || len < 2) {
			return 0;
		}
		return ((data[len - 2] & 0xFF) << 8) | (data[len - 1] & 0xFF);
	}

	public static int statusWord(byte[] data, int len) {
		return readStatusWord(data, len);
	}

	public static int checksum(byte[] data, int len) {
		return readStatusWord(data, len);
	}

	public static void copyBytes(byte[] dst, byte[] src, int dstOff, int srcOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}

	public static void copyData(byte[] dst, byte[] src, int dstOff, int srcOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}

	/** BER length in hex for len bytes. */
	private static String berLength(int len) {
		if (len < 128) {
			return toHex(len, 2);
		} else if (len < 256) {
			return "81" + toHex(len, 2);
		}
		return "82" + toHex(len, 4);
	}

	public static String tlv(String tag, String valueHex) {
		if (valueHex == null) {
			valueHex = "";
		}
		return tag + berLength(valueHex.length() / 2) + valueHex;
	}

	public static String buildTlv(String tag, String valueHex) {
		return tlv(tag, valueHex);
	}

	public static String toTlv(String tag, String valueHex) {
		return tlv(tag, valueHex);
	}

	private static int tagLength(String s, int pos) {
		return (Integer.parseInt(s.substring(pos, pos + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
	}

	/** Offset (in hex digits) of the length field's value start, or -1. Returns {valueStart, valueLen}. */
	private static int[] lengthAt(String s, int pos) {
		int k = Integer.parseInt(s.substring(pos, pos + 2), 16);
		pos += 2;
		if (k == 0x81) {
			k = Integer.parseInt(s.substring(pos, pos + 2), 16);
			pos += 2;
		} else if (k == 0x82) {
			k = Integer.parseInt(s.substring(pos, pos + 4), 16);
			pos += 4;
		}
		return new int[] { pos, k };
	}

	private static int find(String s, int from, int to, String tag, String parent, String enclosing) {
		int pos = from;
		while (pos + 4 <= to) {
			int tl = tagLength(s, pos);
			String t = s.substring(pos, pos + tl);
			int[] lv = lengthAt(s, pos + tl);
			int end = lv[0] + lv[1] * 2;
			if (end > to) {
				return -1;
			}
			if (t.equalsIgnoreCase(tag) && (parent == null || parent.isEmpty() || parent.equalsIgnoreCase(enclosing))) {
				return pos;
			}
			if ((Integer.parseInt(t.substring(0, 2), 16) & 0x20) != 0) {
				int r = find(s, lv[0], end, tag, parent, t);
				if (r >= 0) {
					return r;
				}
			}
			pos = end;
		}
		return -1;
	}

	/** Offset in hex digits of tag within the TLV string src (searched through constructed tags), or -1. */
	public static int findTag(String src, String tag, String parent) {
		try {
			return find(src, 0, src.length(), tag, parent, "");
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public static int findTlvTag(String src, String tag, String parent) {
		return findTag(src, tag, parent);
	}

	/** Value (hex) of the TLV starting at pos. */
	public static String tlvValue(String src, int pos) {
		int[] lv = lengthAt(src, pos + tagLength(src, pos));
		return src.substring(lv[0], lv[0] + lv[1] * 2);
	}

	/** Amount text to yuan: plain digits are read as fen, text with a point as yuan. */
	public static Float parseAmount(String amount) {
		if (amount == null || amount.isEmpty()) {
			return 0f;
		}
		if (amount.indexOf('.') >= 0) {
			return Float.parseFloat(amount);
		}
		return Long.parseLong(amount) / 100f;
	}

	/** Yuan amount text to fen digits in the given format, e.g. "2.00", "%014d" -> 00000000000200. */
	public static String formatDigits(String amount, String format) {
		long fen = Math.round(Double.parseDouble(amount) * 100);
		return String.format(format, fen);
	}

	/** PAN from tag 5A: trailing F padding removed. */
	public static String formatPan(String pan) {
		int end = pan.length();
		while (end > 0 && (pan.charAt(end - 1) == 'F' || pan.charAt(end - 1) == 'f')) {
			end--;
		}
		return pan.substring(0, end);
	}

	/**
	 * Frame: start, head, tag, length of data (two bytes, low first), data, end; the same layout
	 * BleEventHandler reads back (header of 5 bytes + length + end byte).
	 */
	public static byte[] buildApdu(byte start, byte end, byte head, byte tag, byte[] data) {
		byte[] out = new byte[data.length + 6];
		out[0] = start;
		out[1] = head;
		out[2] = tag;
		out[3] = (byte) data.length;
		out[4] = (byte) (data.length >> 8);
		System.arraycopy(data, 0, out, 5, data.length);
		out[5 + data.length] = end;
		return out;
	}

	public static byte[] wrapPacket(byte start, byte end, byte head, byte tag, byte[] data) {
		return buildApdu(start, end, head, tag, data);
	}
}
