/*
 * Wraps JCE RSA operations around keys built from hexadecimal modulus and exponent strings.
 * createPublicKey, createPrivateKey and createPrivateKeyCrt parse each hex string with BigInteger
 * and pass the resulting spec to an RSA KeyFactory, and the cipher methods build their keys
 * through them or inline in the same way. rsaCryptWithPublicKey, the only public method, pairs a
 * caller-supplied modulus with exponent 010001, runs one doFinal in the direction picked by a mode
 * byte and returns the output as hex. encryptString and decryptString use PKCS#1 v1.5 padding over
 * a fixed modulus and carry text through UTF-8 and Base64. generateKeyPair returns a two-entry map
 * keyed by the public and private name constants.
 */
package com.seltarix.apdu;

import com.seltarix.util.HexUtil;
import com.seltarix.keys.codec.Base64Decoder;
import com.seltarix.keys.codec.Base64Encoder;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaCipher {

	/**
	 * Algorithm name given to every KeyFactory and to the KeyPairGenerator here; cipher
	 * transformations are written out as separate literals.
	 */
	private static String algorithm = "RSA";
	private static String signAlgorithm = "MD5withRSA";
	/**
	 * Map keys shared by generateKeyPair, which stores the keys under them, and by the two
	 * encoded-key getters, which read them back.
	 */
	private static final String PUBLIC_KEY_NAME = "RSAPublicKey";
	private static final String PRIVATE_KEY_NAME = "RSAPrivateKey";

	private static final int number4 = 4;
	private static final int number135 = 135;

	private static boolean keyLoaded = false;
	private static String cachedKey;

	private static String className;

	static {
		// The top frame of an exception created in a static initializer belongs to that
		// initializer, so this yields this class's fully qualified name.
		className = new Exception().getStackTrace()[0].getClassName();
		new StringBuilder("<").append(className).append(">");
	}

	private String encryptString(String p_plaintext) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String result = "";

		// PKCS#1 v1.5 padding limits one block of plaintext to the modulus length in bytes minus
		// 11, so longer UTF-8 text makes doFinal throw IllegalBlockSizeException, which this
		// method passes on.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// Public exponent 0x010001 is 65537; decryptString uses the same modulus, so text from
		// here decrypts there only when its private exponent belongs to this modulus.
		PublicKey publicKey = createPublicKey("D968493489A5955A1918D524905B4C9852EEEE99C898A4462DD9C284E44FBF433FD68DC86796F8B4B0282329902F17830E2E15C86911C8E5412B6667BD3A386594B54168C3944B7AA8A4B7C2585699081CD6941B56F1977486F3A29E09DC59CE33F09696EE364CD77CC442436D41D0E9623AD16C79E23AD5F55D5336CDAC0E4B", "010001");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);

		byte[] bytes = cipher.doFinal(p_plaintext.getBytes("UTF-8"));

		Base64Encoder encoder = new Base64Encoder();
		// Removes any CRLF sequences from the encoded text so the result is a single line.
		result = encoder.encode(bytes).replaceAll("\r\n", "");

		return result;
	}

	private static String getPrivateKeyEncoded(Map p_keyPair) {
		// Expects a map from generateKeyPair; without this key privateKey is null and getEncoded
		// throws NullPointerException.
		Key privateKey = (Key) p_keyPair.get(PRIVATE_KEY_NAME);
		byte[] privateKeyEncoded = privateKey.getEncoded();
		String privateKeyHexString = null;

		return privateKeyHexString;
	}

	private static String getPublicKeyEncoded(Map p_keyPair) {
		Key publicKey = (Key) p_keyPair.get(PUBLIC_KEY_NAME);
		byte[] publicKeyEncoded = publicKey.getEncoded();
		String publicKeyHexString = null;

		return publicKeyHexString;
	}

	private static String rsaCrypt(byte[] p_dataByteArray, Byte p_operationMode, PrivateKey privateKey) {
		Cipher cipher;
		byte[] result = null;
		String resultHexString = null;

		try {
			// Plain "RSA" leaves mode and padding to the provider default, so the other side has
			// to use that same default.
			cipher = Cipher.getInstance("RSA");

			// mode 0 encrypts, mode 1 decrypts
			if (p_operationMode.byteValue() == 0)
				cipher.init(Cipher.ENCRYPT_MODE, privateKey);
			else if (p_operationMode.byteValue() == 1)
				cipher.init(Cipher.DECRYPT_MODE, privateKey);
			// A mode byte other than 0 or 1 leaves the cipher uninitialised, so doFinal throws
			// IllegalStateException; a null mode throws at byteValue instead, and either failure
			// is printed and leaves result null.
			result = cipher.doFinal(p_dataByteArray);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Converts whatever the try block left in result, null after a failure, through HexUtil.
		resultHexString = HexUtil.toHexString(result);
		return resultHexString;
	}

	public static String rsaCryptWithPublicKey(byte[] p_dataByteArray, String p_modulusHexString, Byte p_operationMode) {

		Cipher cipher;
		byte[] result = null;
		String resultHexString = null;

		PublicKey publicKey = null;
		try {
			// The modulus must be a hex string; a NumberFormatException from BigInteger or a
			// key-spec error is printed and the method returns null before any cipher is created.
			publicKey = createPublicKey(p_modulusHexString, "010001");
		}
		catch (Exception e) {
			e.printStackTrace();
			return resultHexString;
		}

		try {
			cipher = Cipher.getInstance("RSA");

			// mode 0 encrypts, mode 1 decrypts
			if (p_operationMode.byteValue() == 0)
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			else if (p_operationMode.byteValue() == 1)
				cipher.init(Cipher.DECRYPT_MODE, publicKey);
			// As in rsaCrypt, a null or unrecognised mode byte makes this block fail, which is
			// printed and leaves result null.
			result = cipher.doFinal(p_dataByteArray);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		resultHexString = HexUtil.toHexString(result);
		return resultHexString;
	}

	/**
	 * 创建私钥CRT
	 * 
	 * @param modulus
	 *            Hex String
	 * @param publicExponent_e
	 *            Hex String
	 * @param privateExponent
	 *            Hex String
	 * @param prime_P
	 *            Hex String
	 * @param prime_Q
	 *            Hex String
	 * @param primeExponent_P_dp
	 *            Hex String
	 * @param primeExponent_Q_dq
	 *            Hex String
	 * @param crtCoefficient_iq
	 *            Hex String
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	private static PrivateKey createPrivateKeyCrt(String modulus, // Hex String
			String publicExponent_e, // Hex String
			String privateExponent, // Hex String
			String prime_P, // Hex String
			String prime_Q, // Hex String
			String primeExponent_P_dp, // Hex String
			String primeExponent_Q_dq, // Hex String
			String crtCoefficient_iq) // Hex String
	throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Each component is read as base 16, so "010001" becomes 65537; a non-hex character throws
		// NumberFormatException, which is unchecked and not in the throws clause.
		BigInteger bigInteger_modulus = new BigInteger(modulus, 16);
		BigInteger bigInteger_publicExponent = new BigInteger(publicExponent_e, 16);
		BigInteger bigInteger_privateExponent = new BigInteger(privateExponent, 16);
		BigInteger bigInteger_prime_P = new BigInteger(prime_P, 16);
		BigInteger bigInteger_prime_Q = new BigInteger(prime_Q, 16);
		BigInteger bigInteger_primeExponent_P_dp = new BigInteger(primeExponent_P_dp, 16);
		BigInteger bigInteger_primeExponent_Q_dq = new BigInteger(primeExponent_Q_dq, 16);
		BigInteger bigInteger_crtCoefficient_iq = new BigInteger(crtCoefficient_iq, 16);

		// Components go in the constructor's order n, e, d, p, q, dp, dq, then qInv; swapping two
		// compiles fine but describes a different key.
		RSAPrivateCrtKeySpec privateKeySpec = new RSAPrivateCrtKeySpec(bigInteger_modulus, bigInteger_publicExponent, bigInteger_privateExponent, bigInteger_prime_P, bigInteger_prime_Q,
				bigInteger_primeExponent_P_dp, bigInteger_primeExponent_Q_dq, bigInteger_crtCoefficient_iq);
		return KeyFactory.getInstance(algorithm).generatePrivate(privateKeySpec);
	}

	/**
	 * 创建公钥
	 * 
	 * @param modulus
	 *            Hex String
	 * @param publicExponent
	 *            Hex String
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	private static PublicKey createPublicKey(String modulus, String publicExponent) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Only n and e are needed for a public key, parsed as base 16 like the CRT components.
		BigInteger bigInteger_modulus = new BigInteger(modulus, 16);
		BigInteger bigInteger_publicExponent = new BigInteger(publicExponent, 16);
		RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(bigInteger_modulus, bigInteger_publicExponent);

		return KeyFactory.getInstance(algorithm).generatePublic(publicKeySpec);
	}

	/**
	 * 创建私钥
	 * 
	 * @param modulus
	 *            Hex String
	 * @param privateExponent
	 *            Hex String
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	private static PrivateKey createPrivateKey(String modulus, String privateExponent) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Built from n and d alone, this key carries no CRT components, so private operations with
		// it cannot use the CRT shortcut.
		BigInteger bigInteger_modulus = new BigInteger(modulus, 16);
		BigInteger bigInteger_privateExponent = new BigInteger(privateExponent, 16);
		RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(bigInteger_modulus, bigInteger_privateExponent);
		return KeyFactory.getInstance(algorithm).generatePrivate(privateKeySpec);
	}

	private static Map generateKeyPair() throws NoSuchAlgorithmException {
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(algorithm); // KeyPairGenerator类用于生成公钥和私钥对，基于RSA算法生成对象
		keyPairGen.initialize(1024);// 初始化密钥对生成器，密钥大小为1024位

		KeyPair keyPair = keyPairGen.generateKeyPair(); // 生成一个密钥对，保存在keyPair中

		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
		RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
		// Storing under the two name constants is what lets getPublicKeyEncoded and
		// getPrivateKeyEncoded find the keys.
		Map keyMap = new HashMap(2);
		keyMap.put(PUBLIC_KEY_NAME, publicKey);
		keyMap.put(PRIVATE_KEY_NAME, privateKey);
		return keyMap;
	}

	private static String placeholder() {
		return null;
	}

	private String decryptString(String p_cyphertext) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		String result = "";

		// Same padding as encryptString, which its ciphertext needs in order to decrypt here.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		String modulusHexString = "D968493489A5955A1918D524905B4C9852EEEE99C898A4462DD9C284E44FBF433FD68DC86796F8B4B0282329902F17830E2E15C86911C8E5412B6667BD3A386594B54168C3944B7AA8A4B7C2585699081CD6941B56F1977486F3A29E09DC59CE33F09696EE364CD77CC442436D41D0E9623AD16C79E23AD5F55D5336CDAC0E4B";
		String privateExponentHexString = "YOUR_RSA_PRIVATE_EXPONENT_HEX";
		BigInteger bigInteger_modulus = new BigInteger(modulusHexString, 16);
		BigInteger bigInteger_privateExponent = new BigInteger(privateExponentHexString, 16);
		// Key construction sits outside the try, so a parsing or KeyFactory error propagates to
		// the caller instead of producing null.
		RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(bigInteger_modulus, bigInteger_privateExponent);

		PrivateKey privateKey = KeyFactory.getInstance(algorithm).generatePrivate(keySpec);

		try {
			cipher.init(Cipher.DECRYPT_MODE, privateKey);

			Base64Decoder decoder = new Base64Decoder();
			// Reverses encryptString: Base64 text to bytes, then a single RSA block decrypt; any
			// failure is printed and the method returns null rather than the initial empty string.
			byte[] plaintext = cipher.doFinal(decoder.decode(p_cyphertext));
			result = new String(plaintext);

		}
		catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
