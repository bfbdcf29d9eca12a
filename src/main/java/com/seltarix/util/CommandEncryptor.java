package com.seltarix.util;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES / triple-DES helpers on hex strings. A 16-digit key is single DES, 32 or 48 digits triple
 * DES. With pad set, data gets 80 00.. padding to a block boundary before encrypting, and the
 * padding is removed after decrypting.
 */
public final class CommandEncryptor {

	private static byte[] desKey(String keyHex) {
		byte[] k = HexUtil.hexToBytes(keyHex);
		if (k.length == 8) {
			byte[] k3 = new byte[24];
			for (int i = 0; i < 3; i++) {
				System.arraycopy(k, 0, k3, i * 8, 8);
			}
			return k3;
		}
		if (k.length == 16) {
			byte[] k3 = new byte[24];
			System.arraycopy(k, 0, k3, 0, 16);
			System.arraycopy(k, 0, k3, 16, 8);
			return k3;
		}
		return k;
	}

	private static String run(int mode, String transformation, String dataHex, String keyHex, String ivHex) {
		try {
			Cipher c = Cipher.getInstance(transformation);
			SecretKeySpec key = new SecretKeySpec(desKey(keyHex), "DESede");
			if (ivHex != null) {
				c.init(mode, key, new IvParameterSpec(HexUtil.hexToBytes(ivHex)));
			} else {
				c.init(mode, key);
			}
			return HexUtil.toHex(c.doFinal(HexUtil.hexToBytes(dataHex)));
		} catch (Exception e) {
			return null;
		}
	}

	private static String pad(String dataHex) {
		StringBuilder sb = new StringBuilder(dataHex).append("80");
		while (sb.length() % 16 != 0) {
			sb.append("00");
		}
		return sb.toString();
	}

	private static String zeroPad(String dataHex) {
		StringBuilder sb = new StringBuilder(dataHex);
		while (sb.length() % 16 != 0) {
			sb.append("00");
		}
		return sb.toString();
	}

	private static String unpad(String dataHex) {
		if (dataHex == null) {
			return null;
		}
		int i = dataHex.toUpperCase(Locale.ROOT).lastIndexOf("80");
		while (i > 0 && i % 2 != 0) {
			i = dataHex.toUpperCase(Locale.ROOT).lastIndexOf("80", i - 1);
		}
		return i >= 0 && dataHex.substring(i + 2).matches("0*") ? dataHex.substring(0, i) : dataHex;
	}

	/** ECB encryption of dataHex under keyHex. */
	public String encrypt(String dataHex, String keyHex, boolean pad) {
		return run(Cipher.ENCRYPT_MODE, "DESede/ECB/NoPadding", pad ? pad(dataHex) : zeroPad(dataHex), keyHex, null);
	}

	public String decrypt(String dataHex, String keyHex, boolean pad) {
		String out = run(Cipher.DECRYPT_MODE, "DESede/ECB/NoPadding", dataHex, keyHex, null);
		return pad ? unpad(out) : out;
	}

	public String desEncrypt(String dataHex, String keyHex, boolean pad) {
		return encrypt(dataHex, keyHex, pad);
	}

	public String desDecrypt(String dataHex, String keyHex, boolean pad) {
		return decrypt(dataHex, keyHex, pad);
	}

	public String tripleDesEncrypt(String dataHex, String keyHex, boolean pad) {
		return encrypt(dataHex, keyHex, pad);
	}

	public String tripleDesDecrypt(String dataHex, String keyHex, boolean pad) {
		return decrypt(dataHex, keyHex, pad);
	}

	public String encryptWithMode(String keyHex, String dataHex, boolean pad) {
		return encrypt(dataHex, keyHex, pad);
	}

	/** CBC encryption with the given IV, 80 00.. padded. */
	public String encryptWithIv(String dataHex, String ivHex, String keyHex) {
		return run(Cipher.ENCRYPT_MODE, "DESede/CBC/NoPadding", pad(dataHex), keyHex, ivHex);
	}

	/** Full triple-DES CBC-MAC (ISO 9797-1 algorithm 1, padding method 2): last block. */
	public String computeMacAlt(String dataHex, String keyHex, String ivHex) {
		String c = encryptWithIv(dataHex, ivHex, keyHex);
		return c == null ? null : c.substring(c.length() - 16);
	}

	/** Retail MAC (ISO 9797-1 algorithm 3, padding method 2). */
	public String computeMac(String dataHex, String ivHex, String keyHex) {
		byte[] k = HexUtil.hexToBytes(keyHex);
		String k1 = HexUtil.toHex(k, 8);
		String c = run(Cipher.ENCRYPT_MODE, "DESede/CBC/NoPadding", pad(dataHex), k1, ivHex);
		if (c == null) {
			return null;
		}
		String last = c.substring(c.length() - 16);
		if (k.length < 16) {
			return last;
		}
		String k2 = HexUtil.toHex(new byte[] { k[8], k[9], k[10], k[11], k[12], k[13], k[14], k[15] });
		String d = run(Cipher.DECRYPT_MODE, "DESede/ECB/NoPadding", last, k2, null);
		return run(Cipher.ENCRYPT_MODE, "DESede/ECB/NoPadding", d, k1, null);
	}

	public String calculateMac(String dataHex, String ivHex, String keyHex) {
		return computeMac(dataHex, ivHex, keyHex);
	}

	/** PIN as hex text, F-padded to 16 bytes. */
	public String encodePin(String pin) {
		StringBuilder sb = new StringBuilder(HexUtil.textToHex(pin));
		while (sb.length() < 32) {
			sb.append('F');
		}
		return sb.toString();
	}

	/** PIN digits F-padded to 4 bytes. */
	public String encryptPin(String pin) {
		StringBuilder sb = new StringBuilder(pin);
		while (sb.length() < 8) {
			sb.append('F');
		}
		return sb.toString();
	}

	public String encrypt(String pin) {
		return encodePin(pin);
	}
}
