/*
 * String helpers for AES encryption and salted hashing, all producing lowercase hex. encrypt and
 * decrypt run AES in CBC mode with PKCS5 padding, take key and IV bytes from LocalJNI calls, and
 * convert through toHex and hexToBytes. sha256Hex and md5Hex feed a fixed salt string after the
 * input before digesting. signWithDigest joins the cipher text and the SHA-256 digest of the same
 * input with a bar.
 */
package com.melvitix.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
  /**
   * Indexed by a nibble value from 0 to 15 to give one lowercase hex character.
   */
  private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e",
      "f"};

  public static String encrypt(String paramString) {
    Object localObject = null;
    try {
      // AES needs a 16, 24 or 32 byte key and CBC a 16 byte IV; other lengths make init throw,
      // and, like any failure here, that yields null.
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(new LocalJNI().getBoardText(true).getBytes("UTF-8"), "AES");
      Cipher localCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      // Mode 1 is Cipher.ENCRYPT_MODE.
      localCipher.init(1, localSecretKeySpec, new IvParameterSpec(new LocalJNI().getLockText(true).getBytes("UTF-8")));
      localObject = toHex(localCipher.doFinal(paramString.getBytes("UTF-8")));
    } catch (Exception localException) {
    }
    return (String) localObject;
  }

  public static String toHex(byte[] paramArrayOfByte) {
    String str = null;
    if (paramArrayOfByte != null) {
      StringBuffer localStringBuffer = new StringBuffer(2 * paramArrayOfByte.length);
      for (int i = 0; ; i++) {
        if (i >= paramArrayOfByte.length) {
          str = localStringBuffer.toString();
          break;
        }
        // Masking before the shift keeps negative bytes in range: byte -89 (0xA7) gives (0xA0 >>
        // 4) = 10 and 0x07 = 7, so a7 is appended.
        localStringBuffer.append(HEX_DIGITS[((paramArrayOfByte[i] & 0xF0) >> 4)] + HEX_DIGITS[(paramArrayOfByte[i]
            & 0xF)]);
      }
    }
    return str;
  }

  public static String decrypt(String paramString) {
    Object localObject = null;
    try {
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(new LocalJNI().getBoardText(true).getBytes("UTF-8"), "AES");
      Cipher localCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      // Mode 2 is Cipher.DECRYPT_MODE; the input must be hex from encrypt made with the same key
      // and IV, and any failure returns null.
      localCipher.init(2, localSecretKeySpec, new IvParameterSpec(new LocalJNI().getLockText(true).getBytes("UTF-8")));
      localObject = new String(localCipher.doFinal(hexToBytes(paramString)), "UTF-8");
    } catch (Exception localException) {
    }
    return (String) localObject;
  }

  public static byte[] hexToBytes(String paramString) {
    byte[] localObject = null;
    if ((paramString != null) && (!paramString.isEmpty())) {
      // Odd-length input drops its last character: abc gives one byte, from ab.
      int i = paramString.length() / 2;
      localObject = new byte[i];
      for (int j = 0;; j++) {
        if (j >= i) {
          break;
        }
        // Each pair is parsed as base 16 and narrowed, so ff becomes byte -1; a non-hex pair
        // throws NumberFormatException to the caller.
        localObject[j] = ((byte) Integer.parseInt(paramString.substring(j * 2, j * 2 + 2), 16));
      }
    }
    return localObject;
  }

  public static String sha256Hex(String paramString) {
    Object localObject = null;
    try {
      MessageDigest localMessageDigest = MessageDigest.getInstance("SHA-256");
      localMessageDigest.update(paramString.getBytes("UTF-8"));
      // salt appended to the input before hashing
      localMessageDigest.update("DIGEST_SALT_PLACEHOLDER".getBytes("UTF-8"));
      byte[] arrayOfByte = localMessageDigest.digest();
      localObject = toHex(arrayOfByte);
    } catch (Exception localException) {
    }
    return (String) localObject;
  }

  public static String signWithDigest(String paramString) {
    // A null from either part shows up as the text null in the joined string.
    return encrypt(paramString) + "|" + sha256Hex(paramString);
  }

  public static String md5Hex(String paramString) {
    String str = null;
    // Null or empty input returns null without hashing.
    if ((paramString != null) && (!paramString.isEmpty())) {
      try {
        StringBuffer localStringBuffer = new StringBuffer().append("MD5_SALT_PLACEHOLDER");
        MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
        localMessageDigest.update(paramString.getBytes("UTF-8"));
        localMessageDigest.update(localStringBuffer.toString().getBytes("UTF-8"));
        byte[] arrayOfByte = localMessageDigest.digest();
        str = toHex(arrayOfByte);
      } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
      } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
      }
    }
    return str;
  }
}
