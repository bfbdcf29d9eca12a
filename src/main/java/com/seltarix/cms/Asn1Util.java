package com.seltarix.cms;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * DER building blocks: tag-length-value, byte concatenation, object identifiers.
 */
public final class Asn1Util {
	/** DER NULL, the parameters of an RSA or digest AlgorithmIdentifier. */
	public static final byte[] NULL_PARAMS = { 0x05, 0x00 };

	private Asn1Util() {
	}

	public static byte[] encodeTlv(int tag, byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int len = value.length;
		if (len < 0x80) {
			out.write(len);
		} else if (len < 0x100) {
			out.write(0x81);
			out.write(len);
		} else if (len < 0x10000) {
			out.write(0x82);
			out.write(len >> 8);
			out.write(len);
		} else {
			out.write(0x83);
			out.write(len >> 16);
			out.write(len >> 8);
			out.write(len);
		}
		out.write(value, 0, len);
		return out.toByteArray();
	}

	public static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	/** Content octets of a dotted object identifier such as "1.2.840.113549.1.7.2". */
	public static byte[] encodeOid(String oid) {
		String[] arcs = oid.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Integer.parseInt(arcs[0]) * 40 + Integer.parseInt(arcs[1]));
		for (int i = 2; i < arcs.length; i++) {
			BigInteger v = new BigInteger(arcs[i]);
			int groups = Math.max(1, (v.bitLength() + 6) / 7);
			for (int g = groups - 1; g >= 0; g--) {
				int b = v.shiftRight(g * 7).intValue() & 0x7F;
				out.write(g == 0 ? b : b | 0x80);
			}
		}
		return out.toByteArray();
	}
}
