/*
 * Exposes native cryptographic routines through thin static wrappers: SM2, SM3, SM4, 3DES, HMAC,
 * signing, upstream and downstream RPC encryption, and key-info storage. The native library is
 * loaded once in the static initializer, before any wrapper can run. Most methods return an int
 * status and write their output into a StringBuffer that the caller supplies. encryptUpStream and
 * decryptDownStream also do framing in Java. The upstream result is Base64-decoded and split into
 * two length-prefixed parts, which are returned as upper-case hex. The downstream key is converted
 * from hex to Base64 before the native call.
 */
package cn.zalreria.iprotect.utils;

import android.content.Context;
import android.util.Base64;

public class AlgUtils {
	public static final String MD5WithRSA = "MD5WithRSA_BC";
	public static final String SHA1WithRSA = "SHA1WithRSA_BC";

	static {
		// Loading the library here makes every native method below callable. If the library cannot
		// be loaded, UnsatisfiedLinkError is thrown when the class initializes.
		System.loadLibrary(CBuildConfig.loadLibraryName);
	}

	private static native String getNativeSM3(byte[] bytes);

	private static native String getNativeSign(boolean isSingleSign, String privatePath, byte[] bytes);

	private static native boolean getNativeVerify(boolean isSingleSign, String signValue, byte[] bytes, String cert);
	
	private static native int getNativeDecryptSM2(String privatePath, String cipherText, StringBuffer plainText);

	private static native int getNativeDecryptSM4(String sm4Key, String cipherText, StringBuffer plainText);

	private static native int getNativeEncryptSM2(String text, String pubPath, StringBuffer cipherText);

	private static native int getNativeEncryptSM4(String text, String sm4Key,StringBuffer cipherText);

	private native static int getNativeCipherText(String algorithm, String reserve1, String reserve2,
			String key, String data, StringBuffer cipherText);
	
	private static native String getNative3DES(boolean isHex, String resultType);
	private static native String getNativeHMAC(boolean isHex, String resultType, String data ,String key);
	
	public static int encryptSM2(String text, String pubPath, StringBuffer cipherText) {
		return getNativeEncryptSM2(text, pubPath, cipherText);
	}

	public static int decryptSM2(String privatePath, String cipherText, StringBuffer plainText) {
		return getNativeDecryptSM2(privatePath, cipherText, plainText);
	}

	public static int encryptSM4(String text, String sm4Key, StringBuffer cipherText) {
		return getNativeEncryptSM4(text, sm4Key, cipherText);
	}

	public static int decryptSM4(String sm4Key, String cipherText, StringBuffer plainText) {
		return getNativeDecryptSM4(sm4Key, cipherText, plainText);
	}

	public static int getCipherText(String algorithm, String reserve1, String reserve2,
			String key, String data, StringBuffer cipherText) {
		return getNativeCipherText(algorithm, reserve1, reserve2, key, data, cipherText);
	}

	/**
	 * The shorter overloads fill the unused reserve arguments with null, so the native side always
	 * receives the same six-argument call.
	 */
	public static int getCipherText(String algorithm, String reserve1,
			String key, String data, StringBuffer cipherText) {
		return getNativeCipherText(algorithm, reserve1, null, key, data, cipherText);
	}

	public static int getCipherText(String algorithm, String key, String data, StringBuffer cipherText) {
		return getNativeCipherText(algorithm, null, null, key, data, cipherText);
	}

	/**
	 * Without an isHex argument, the native call receives false.
	 */
	public static String get3DES(String params) {
		return getNative3DES(false, params);
	}

	public static String get3DES(boolean isHex, String params) {
		return getNative3DES(isHex, params);
	}
	public static String getHMAC(String data, String key, String algorithm) {
		return getNativeHMAC(false, data, key, algorithm);
	}

	public static String getHMAC(boolean isHex, String data, String key, String algorithm) {
		return getNativeHMAC(isHex, data, key, algorithm);
	}
	public static String getSM3(byte[] bytes) {
		return getNativeSM3(bytes);
	}

	public static String getSignData(boolean isSingleSign, String privatePath, byte[] bytes) {
		return getNativeSign(isSingleSign, privatePath, bytes);
	}

	public static boolean getVerifyData(boolean isSingleSign, String signValue, byte[] bytes, String cert) {
		return getNativeVerify(isSingleSign, signValue, bytes, cert);
	}
	
	public static int getFPAASEncrypt(String params, String plainText, StringBuffer cipherText) {
		// Passes an empty encData, whereas encryptUpStream forwards its own. The raw native result
		// goes straight into cipherText, without the upstream framing decode.
		return getNativeRPCEncrypt(params, "", plainText, cipherText);
	}
	public static int getFPAASDecrypt(String params, String cipherText, StringBuffer plainText) {
		return getNativeRPCDecrypt(params, cipherText, plainText);
	}
	

	private native static int getNativeCiphertext(String cipherType,
			String reserve1, String subAlgKey, String paramsJson,
			StringBuffer cipherData);

	public static int getCiphertextNew(String cipherType, String params,
			String reserve1, String paramsJson, StringBuffer data) {

		int res = 100;
		
		// A missing type, params or output buffer returns 100, the same code used for unsupported
		// cipher types.
		if (cipherType == null || cipherType.length() == 0 || params == null
				|| params.length() == 0 || data == null) {
			return 100;// 参数错误
		}
		
		// An empty payload counts as success, and nothing is written to data.
		if (paramsJson == null || paramsJson.length() == 0) {
			return 0;
		}
		
		if (cipherType.equalsIgnoreCase("sm2")) {
			// params goes into the native reserve1 position, and reserve1 goes into the subAlgKey
			// position.
			return getNativeCiphertext("sm2", params, reserve1, paramsJson, data);
		} else if(cipherType.equalsIgnoreCase("rsa-rc4")) {
			// rsa-rc4 needs a sub-algorithm key. Without one, the call fails with 100.
			if(reserve1 != null && reserve1.length() != 0) {
				return getNativeCiphertext("rsa-rc4", params, reserve1, paramsJson, data);
			} else {
				return 100;
			}
		}

		// Any other cipher type falls through with the initial value of 100.
		return res;
	}

	private static native int getNativeRPCEncrypt(String devID, String encData, String protoData, StringBuffer cipherData);
	private static native int getNativeRPCDecrypt(String fpass, String fpassParams, StringBuffer plainText);

	private native static int readNativeKeyInfo(Context context, String deviceId, StringBuffer data);

	private native static int saveNativeKeyInfo(Context context, String deviceId, String data);

	public static int readKeyInfo(Context context, StringBuffer buf) {
		// readKeyInfo and saveKeyInfo both pass the native layer the same ID from
		// CommonUtils.getUniquePsuedoID.
		String deviceId = CommonUtils.getUniquePsuedoID();
		return readNativeKeyInfo(context, deviceId, buf);
	}

	public static int saveKeyInfo(Context context, String data) {
		String deviceId = CommonUtils.getUniquePsuedoID();
		return saveNativeKeyInfo(context, deviceId, data);
	}
	
	public static int encryptUpStream(String devID, String encData , String protoData, StringBuffer k1sk2, StringBuffer enData) {//加密
		StringBuffer dataBuffer = new StringBuffer();

		// The native output is Base64 text laid out in four parts: an 8-byte decimal length, that
		// many digest bytes, a second 8-byte decimal length, then the encrypted bytes.
		int res = getNativeRPCEncrypt(devID, encData, protoData, dataBuffer);

		if (res == 0) {
			byte[] originBuffer = Base64.decode(dataBuffer.toString(),
					Base64.NO_WRAP);

			byte[] digAndLenBuffer = new byte[8];
			System.arraycopy(originBuffer, 0, digAndLenBuffer, 0, 8);
			// Example: header bytes 00000016 parse to 16. The digest then occupies bytes 8 to 23,
			// the second length sits at bytes 24 to 31, and the encrypted data starts at byte 32.
			// A header that is not numeric throws NumberFormatException.
			int digLen = Integer.parseInt(new String(digAndLenBuffer));

			byte[] digBuffer = new byte[digLen];
			System.arraycopy(originBuffer, 8, digBuffer, 0, digLen);
			// Results are appended, so callers must pass empty buffers to get only this call's
			// output.
			k1sk2.append(Bytes2HexString(digBuffer));

			System.arraycopy(originBuffer, 8 + digLen, digAndLenBuffer, 0, 8);
			int encDataLen = Integer.parseInt(new String(digAndLenBuffer));
			byte[] encDataBuffer = new byte[encDataLen];
			System.arraycopy(originBuffer, 8 + digLen + 8, encDataBuffer, 0,
					encDataLen);
			enData.append(Bytes2HexString(encDataBuffer));

		}

		// On a nonzero status, both output buffers are left untouched.
		return res;
	}
	
	public static int decryptDownStream(String devID,String k1sk2, StringBuffer encKey){//解密
		// A blank hex key becomes null before it reaches the native decrypt.
		String keyToBase64 = hexToBase64(k1sk2);
		
		return getNativeRPCDecrypt(devID, keyToBase64, encKey);
	}
	
	/**
	 * Combines two ASCII hex digits into one byte. For example, '3' and 'F' give 0x30 XOR 0x0F =
	 * 0x3F. A character that is not hex makes Byte.decode throw NumberFormatException.
	 */
	private static byte uniteBytes(byte src0, byte src1) {
		byte _b0 = Byte.decode("0x" + new String(new byte[] { src0 }))
				.byteValue();
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[] { src1 }))
				.byteValue();
		byte ret = (byte) (_b0 ^ _b1);
		return ret;
	}

	/**
	 * Reads the string in pairs of characters, so an odd-length string loses its last character.
	 */
	private static byte[] HexString2Bytes(String src) {
		byte[] ret = new byte[src.length() / 2];
		byte[] tmp = src.getBytes();
		for (int i = 0; i < ret.length; i++) {
			ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
		}
		return ret;
	}

	/**
	 * Each byte becomes two upper-case hex digits, zero-padded, so 0x0A yields 0A.
	 */
	private static String Bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}
	
	private static boolean isBlank(String str) {
		if (str == null || str.trim().length() == 0)
			return true;
		else
			return false;
	}
	private static String hexToBase64(String hex) {
		String base64 = null;

		if (isBlank(hex)) {
			return base64;
		}

		byte[] raw = HexString2Bytes(hex);
		if (raw == null || raw.length == 0) {
			return base64;
		}

		// Base64.DEFAULT inserts line breaks and a trailing newline, unlike the NO_WRAP mode used
		// when decoding the upstream data.
		base64 = Base64.encodeToString(raw, Base64.DEFAULT);
		
		return base64;
	}
}
