/*
 * Stores the given key and creates a PEJniLib instance at construction.
 */
package com.melvitix.ssl;

import com.melvitix.njaesencryption.PEJniLib;

public class EncryptionHelper {

	private PEJniLib jniLib;

	private String key;

	public EncryptionHelper(String key) {
		this.key = key;
		jniLib = new PEJniLib();
	}
}
