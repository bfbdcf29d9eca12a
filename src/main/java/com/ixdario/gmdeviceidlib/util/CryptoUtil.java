package com.ixdario.gmdeviceidlib.util;

import java.security.MessageDigest;

public class CryptoUtil {

    /**
     * @return the SHA-256 digest of data, or null for null data
     */
    public static byte[] sha256(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            Logger.e("CryptoUtil", "sha256:" + e.getMessage());
            return null;
        }
    }
}
