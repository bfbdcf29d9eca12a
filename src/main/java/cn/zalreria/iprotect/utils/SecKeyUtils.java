/*
 * Manages named secret keys, called aliases, that are held by the native library. It lists,
 * counts, generates and deletes them, encrypts with a key, and computes SHA1-based digests.
 * Constructing an instance initializes the native side with the Activity behind the given Context
 * and a device serial, so the constructor must run before the other methods. Each instance keeps a
 * public modulus and its HMAC, set through setPublicModulus and passed to getCipheredSecKey and
 * SHA1WithCiphered. Until they are set, both are empty strings. Helper methods convert values
 * between hex and Base64 for callers.
 */
package cn.zalreria.iprotect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.Base64;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 生存密钥 查询、使用、删除
 * 密钥称为 alias
 */

public class SecKeyUtils {
	
	public static int ERROR_NO 				= 0;
	public static int ERROR_PARAM 			= 1;
	public static int ERROR_SYSCALL 		= 2;
	public static int ERROR_FAILUE 			= -1;
	public static int ERROR_MEMORY 			= 3;
	public static int ERROR_PADDING 		= 4;
	public static int ERROR_FILE_OPEN 		= 5;
	public static int ERROR_FILE_CONT 		= 6;
	public static int ERROR_NOT_INITIAL 	= 10;
	public static int ERROR_DATA_ABNORMA 	= 11;
	public static int ERROR_IS_FULL 		= 12;
	public static int ERROR_MODULUS_HMAC	= 13;
	public static int ERROR_NOT_FOUND 		= 14;
	public static int ERROR_KEY_CONTENT 	= 15;
	public static int ERROR_KEY_EXIST 		= 16;
	
	private String pubModulus = "";
	private String pubModulusHmac = "";
	
	static {
		System.loadLibrary(CBuildConfig.loadLibraryName);
	}

	public SecKeyUtils(Context context) {
		String serialNumber = getSerialNumber();
		// A null Context reaches native init as null. A chain that ends in a non-Activity context
		// that is not a wrapper makes getActivity throw ClassCastException.
		initNativeSecKeyUtils(getActivity(context), serialNumber);
	}

	private static native void initNativeSecKeyUtils(Context context, String serialNumber);
	private static native String[] getNativeAllSecKeyAlias();
	private static native int getNativeSecKeyNumber();
	private static native int generateNativeSecKey(String alias);
	private static native String getNativeCipheredSecKey(String alias, String sha1Content, 
			String pubModulus, String pubModulusHmac, String sha1CipheredContent);
	private static native void removeNativeSecKey(String alias);
	private static native int nativeLastError();
	private static native String nativeSHA1(String input, String modulus, String modulusHmac);
	private static native String nativeSHA1WithCiphered(String alias, String content,String lastSHA1, 
			String pubModulus, String pubModulusHmac, String option);
	
	
	private static Activity getActivity(Context context) {
		// Unwraps base contexts in a loop until it reaches an Activity or a context that is not a
		// ContextWrapper.
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (context instanceof Activity) {
			return (Activity) context;
		}
		return (Activity) context;
	}
	
	private static String getSerialNumber() {
		// Builds a fallback seed: "35" followed by 13 digits, each digit being the length mod 10
		// of one Build field. For example, a BRAND of length 6 contributes the digit 6.
		StringBuffer serialNumber = new StringBuffer();
		serialNumber.append("35");
		serialNumber.append(Build.BOARD.length() % 10);
		serialNumber.append(Build.BRAND.length() % 10);
		serialNumber.append(Build.CPU_ABI.length() % 10);
		serialNumber.append(Build.DEVICE.length() % 10);
		serialNumber.append(Build.DISPLAY.length() % 10);
		serialNumber.append(Build.HOST.length() % 10);
		serialNumber.append(Build.ID.length() % 10);
		serialNumber.append(Build.MANUFACTURER.length() % 10);
		serialNumber.append(Build.MODEL.length() % 10);
		serialNumber.append(Build.PRODUCT.length() % 10);
		serialNumber.append(Build.TAGS.length() % 10);
		serialNumber.append(Build.TYPE.length() % 10);
		serialNumber.append(Build.USER.length() % 10);

		String uuid = "";
		try {
            // Build.SERIAL is read by reflection. Any exception switches to the derived UUID,
            // including a NullPointerException when the value is null and toString is called on
            // it.
            Field field_SERIAL = Build.class.getField("SERIAL");
            uuid = field_SERIAL.get(null).toString();
    
		} catch (Exception e) {
			// Both halves of this UUID come from string hash codes, so it is the same on every
			// call for a given device build.
			uuid = new UUID(serialNumber.toString().hashCode(),
					"serial".hashCode()).toString();
		}
		
		return uuid;
	}
	
	/**
	 * Decodes one hex pair into a byte, so '3' and 'F' give 0x3F.
	 */
	private byte uniteBytes(byte src0, byte src1) {
		byte _b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
		byte ret = (byte) (_b0 ^ _b1);
		return ret;
	}
	
	private byte[] HexString2Bytes(String src) {
		byte[] ret = new byte[src.length()/2];
		byte[] tmp = src.getBytes();
		for (int i = 0; i < ret.length; i++) {
			ret[i] = uniteBytes(tmp[i*2], tmp[i*2+1]);
		}
		return ret;
	}
	
	
	private String Bytes2HexString(byte[] b) {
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
	
	public String HexToBase64(String value) {
		String token = null;

		// Odd-length input is rejected here, so HexString2Bytes never drops a trailing digit on
		// this path.
		if (value == null || value.length() == 0 || value.length() % 2 != 0) {
			return null;
		}
		
		byte[] raw = HexString2Bytes(value);
		if (raw != null) {
			// NO_WRAP keeps the result on one line with no trailing newline.
			token = Base64.encodeToString(raw, Base64.NO_WRAP);
		}

		return token;
	}
	
	public String Base64ToHex(String value) {
		String hex = null;
		if (value == null || value.length() == 0) {
			return null;
		} else {
			// Malformed Base64 makes Base64.decode throw IllegalArgumentException instead of
			// returning null.
			byte[] raw = Base64.decode(value, Base64.NO_WRAP);
			if (raw != null) {
				hex =  Bytes2HexString(raw);
			}
		}
		
		return hex;
	}
	
	/**
	 *  获取所有密钥
	 */
	public List<String> getAllSecKeyAlias() {
		List<String> list = new ArrayList<String>();
		// A null native result yields an empty list, so callers never receive null.
		String[] alias = getNativeAllSecKeyAlias();
		if (alias == null) {
			return list;
		}
		
		for (int i = 0; i < alias.length; i++) {
			list.add(alias[i]);
		}
		return list;
	}
	/**
	 * 获取密钥的个数
	 */
	
	public int getSecKeyNumber() {
		return getNativeSecKeyNumber();
	}

	/**
	 * 生产密钥
	 */
	
	public int generateSecKey(String alias) {
		return generateNativeSecKey(alias);
	}
	
	/**
	 * 使用密钥加密
	 */
	public String getCipheredSecKey(String alias, String sha1Content, String sha1CipheredContent) {
		return getNativeCipheredSecKey(alias, sha1Content
				, pubModulus, pubModulusHmac, sha1CipheredContent);
	}
	/**
	 * 删除密钥
	 */

	public void removeSecKey(String alias) {
        // Null or empty aliases are ignored, and no native call is made.
        if (alias == null || alias.length() == 0) {
            return;
        }
		removeNativeSecKey(alias);
	}
	/**
	 * 获取最后的错误码
	 */
	public int lastError() {
		return nativeLastError();
	}
	/**
	 * SHA1 加密
	 */
	public String SHA1(String content, String pubModulus, String pubModulusHmac) {
		// Uses the modulus values passed as arguments, not the stored fields.
		return nativeSHA1(content, pubModulus, pubModulusHmac);
	}
	/**
	 * 密钥对SHA1 加密
	 */
	public String SHA1WithCiphered(String alias, String sha1Content, String sha1CipheredContent, String content) {
		// Reads the stored modulus fields, so setPublicModulus must be called first for them to be
		// non-empty.
		return nativeSHA1WithCiphered(alias, sha1Content
				, sha1CipheredContent, pubModulus, pubModulusHmac, content);
	}
	/**
	 * 公钥模量
	 */
	public void setPublicModulus(String modulus, String modulusHmac) {
		pubModulus = modulus;
		pubModulusHmac = modulusHmac;
	}

}
