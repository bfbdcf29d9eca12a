/*
 * Converts bytes to standard Base64 text with '=' padding and back. encode packs each three bytes
 * into a 24-bit value and emits four 6-bit symbols from ALPHABET; decode reverses that through
 * charToIndex and collects the bytes in a ByteArrayOutputStream.
 */
package com.melvitix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {
	private static final char[] ALPHABET = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcd"
			+ "efghijklmnopqrstuvwxyz0123456789+/").toCharArray();

	/**
	 * Maps a symbol to its 6-bit value, e.g. 'a' gives 26 and '9' gives 61; '=' counts as 0 so
	 * padded groups still combine, and any other character throws.
	 */
	private static int charToIndex(char ch) {
		int r = 0;
		if (ch >= 'A' && ch <= 'Z') {
			r = ch - 'A';
		} else if (ch >= 'a' && ch <= 'z') {
			r = ch - 'a' + 26;
		} else if (ch >= '0' && ch <= '9') {
			r = ch - '0' + 26 + 26;
		} else {
			switch (ch) {
			case '+':
				r = 62;
				break;
			case '/':
				r = 63;
				break;
			case '=':
				r = 0;
				break;
			default:
				throw new RuntimeException("unexpected code: " + ch);
			}
		}
		return r;
	}

	/**
	 * 编码
	 * 
	 * @return 编码后字符串
	 */
	public static String encode(final byte[] data) {
		final int len = data.length;

		final StringBuffer result = new StringBuffer(data.length * 3 / 2);
		int pos = 0;
		int lineNo = 0;
		while (pos <= len - 3) {
			// E.g. bytes 0x4D 0x61 0x6E form 0x4D616E, whose 6-bit slices 19, 22, 5, 46 give
			// "TWFu".
			final int dw = ((data[pos++] & 0xff) << 16)
					| ((data[pos++] & 0xff) << 8) | (data[pos++] & 0xff);
			result.append(ALPHABET[(dw >> 18) & 0x3f]);
			result.append(ALPHABET[(dw >> 12) & 0x3f]);
			result.append(ALPHABET[(dw >> 6) & 0x3f]);
			result.append(ALPHABET[dw & 0x3f]);
			if (lineNo++ >= 14) {
				lineNo = 0;
				result.append("");
			}
		}
		// Two leftover bytes yield three symbols plus one '=', e.g. 0x4D 0x61 gives "TWE="; one
		// leftover byte yields two symbols plus "==".
		if (pos == len - 2) {
			final int dw = ((data[pos++] & 0xff) << 16)
					| ((data[pos++] & 0xff) << 8);
			result.append(ALPHABET[(dw >> 18) & 0x3f]);
			result.append(ALPHABET[(dw >> 12) & 0x3f]);
			result.append(ALPHABET[(dw >> 6) & 0x3f]);
			result.append("=");
		} else if (pos == len - 1) {
			final int dw = ((data[pos++] & 0xff) << 16);
			result.append(ALPHABET[(dw >> 18) & 0x3f]);
			result.append(ALPHABET[(dw >> 12) & 0x3f]);
			result.append("==");
		}
		return result.toString();
	}

	/**
	 * 解码
	 * 
	 * @throws IOException
	 */
	private static void decodeTo(String data, OutputStream output)
			throws IOException {
		int i = 0;
		int len = data.length();

		for (;;) {
			// Whitespace and control characters are skipped only between four-character groups,
			// and each group must be complete or charAt throws.
			while (i < len && data.charAt(i) <= ' ') {
				i++;
			}
			if (i == len) {
				break;
			}
			int tri = (charToIndex(data.charAt(i)) << 18)
					+ (charToIndex(data.charAt(i + 1)) << 12)
					+ (charToIndex(data.charAt(i + 2)) << 6)
					+ (charToIndex(data.charAt(i + 3)));
			output.write((tri >> 16) & 255);
			// A '=' in the third slot means the group carried one byte, in the fourth slot two
			// bytes; decoding stops there.
			if (data.charAt(i + 2) == '=') {
				break;
			}
			output.write((tri >> 8) & 255);
			if (data.charAt(i + 3) == '=') {
				break;
			}
			output.write(tri & 255);
			i += 4;
		}
	}

	/**
	 * 解码
	 */
	public static byte[] decode(String data) {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			decodeTo(data, output);
		} catch (IOException e) {
			throw new RuntimeException();
		}
		byte[] res = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			System.err.println("Error while decoding BASE64: " + e.toString());
		}
		return res;
	}

}
