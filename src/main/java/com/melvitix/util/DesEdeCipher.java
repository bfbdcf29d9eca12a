/*
 * Encrypts and decrypts strings with Triple DES in CBC mode, using a key and IV held as constants,
 * and carries the ciphertext as Base64 text through Base64Codec. Each call rebuilds the key, IV
 * and cipher, so nothing is shared between calls. Decryption only succeeds on text produced with
 * the same key, IV and mode.
 */
package com.melvitix.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加密工具类
 */
public class DesEdeCipher {

    // 密钥
    private final static String SECRET_KEY = "REPLACE_WITH_3DES_KEY_24";
    // 向量
    private final static String IV = "12345678";
    // 加解密统一使用的编码方式
    private final static String ENCODING = "utf-8";

    public static String encrypt3Des(String plainText) throws
            UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // DESedeKeySpec uses the first 24 bytes of the key. getBytes() here uses the platform
        // default charset, not ENCODING, and fewer than 24 bytes throws InvalidKeyException.
        DESedeKeySpec dks = new DESedeKeySpec(SECRET_KEY.getBytes());
        SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(dks);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS7Padding");

        // 设置向量（IV）
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
        // The IV must be exactly 8 bytes, one DES block, or init throws
        // InvalidAlgorithmParameterException.
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);

        // Padding rounds the output up to whole 8-byte blocks: a 5-byte UTF-8 input gives 8 bytes,
        // and an input of exactly 8 bytes gives 16.
        byte[] encryptData = cipher.doFinal(plainText.getBytes(ENCODING));
      
        return Base64Codec.encode(encryptData);
    }

    public static String decrypt3Des(String encryptText)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        DESedeKeySpec dks = new DESedeKeySpec(SECRET_KEY.getBytes());
        SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(dks);
        // 指定加密算法的模式以及填充方式
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS7Padding");

        // 设置向量
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        // A wrong key, a wrong IV or altered ciphertext usually surfaces here as
        // BadPaddingException when the padding check fails.
        byte[] decryptData = cipher.doFinal(Base64Codec.decode(encryptText));

        // Decodes with the same ENCODING that encrypt3Des used to turn the plaintext into bytes.
        return new String(decryptData, ENCODING);

    }
}
