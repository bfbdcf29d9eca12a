/*
 * Holds three public strings: cnName, publicKey and rsaPublicKey. publicKey has no setter, and
 * toString prints the values under the labels str_CN, publicKey1 and rsaPublicKey1.
 */
package com.melvitix.util;

public class KeyEntry {
	public String cnName;
	public String publicKey;
	public String rsaPublicKey;

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public void setRsaPublicKey(String rsaPublicKey) {
		this.rsaPublicKey = rsaPublicKey;
	}

	@Override
	public String toString() {
		return "key [str_CN=" + this.cnName + ", publicKey1=" + this.publicKey + ", rsaPublicKey1=" + this.rsaPublicKey + "]";
	}


}
