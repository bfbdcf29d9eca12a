/*
 * Declares an encrypt and decrypt pair for strings, decrypt taking hex ciphertext.
 */
package com.seltarix.apdu;

/**
 * description: String 字符串加解密接口，实现对String的加解密算法
 */
public interface StringCrypto {

	String encrypt(String plainText);

	String decrypt(String ecrptogramHexStr);

}
