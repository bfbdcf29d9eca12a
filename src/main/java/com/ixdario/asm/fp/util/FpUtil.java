package com.ixdario.asm.fp.util;

import android.content.Context;

import com.ixdario.asm.fp.assestation.KeyASecurityType;
import com.ixdario.asm.fp.authenticator.FpCryptoStoreUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Key attestation checks of the fingerprint authenticator. A probe key is made under the
 * challenge as alias; its attestation record tells where the key store keeps keys.
 */
public class FpUtil {
    private static final String TAG = FpUtil.class.getSimpleName();
    private static final String KEY_DESCRIPTION_OID = "1.3.6.1.4.1.11129.2.1.17";

    /**
     * @return whether a key made with the challenge carries a key attestation record
     */
    public static boolean checkSupport(Context context, String challenge) {
        if (!FpCryptoStoreUtils.generateKsEcdsaKeyPair(challenge,
                challenge.getBytes(StandardCharsets.UTF_8), context)) {
            return false;
        }
        if (attestationRecord(challenge) == null) {
            FpCryptoStoreUtils.removeKey(challenge);
            return false;
        }
        return true;
    }

    /**
     * Reads the attestation security level of the probe key made by checkSupport, then removes it.
     *
     * @return the level, or null without an attestation record
     */
    public static KeyASecurityType getASecurityLevel(String challenge) {
        byte[] record = attestationRecord(challenge);
        FpCryptoStoreUtils.removeKey(challenge);
        if (record == null) {
            return null;
        }
        try {
            // OCTET STRING { SEQUENCE { INTEGER attestationVersion, ENUMERATED securityLevel, ...
            int[] pos = {0};
            enter(record, pos, 0x04);
            enter(record, pos, 0x30);
            skip(record, pos, 0x02);
            int len = enter(record, pos, 0x0A);
            int level = 0;
            for (int i = 0; i < len; i++) {
                level = (level << 8) | (record[pos[0] + i] & 0xff);
            }
            return KeyASecurityType.valueOf(level);
        } catch (Exception e) {
            Logger.e(TAG, "attestation record not readable: " + e.getMessage());
            return null;
        }
    }

    private static byte[] attestationRecord(String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Certificate[] chain = keyStore.getCertificateChain(alias);
            if (chain == null || chain.length == 0) {
                return null;
            }
            return ((X509Certificate) chain[0]).getExtensionValue(KEY_DESCRIPTION_OID);
        } catch (Exception e) {
            Logger.e(TAG, "attestationRecord: " + e.getMessage());
            return null;
        }
    }

    /** Reads the tag and length at pos and leaves pos at the contents; returns the length. */
    private static int enter(byte[] der, int[] pos, int tag) throws Exception {
        if ((der[pos[0]++] & 0xff) != tag) {
            throw new Exception("unexpected tag");
        }
        int len = der[pos[0]++] & 0xff;
        if (len > 0x80) {
            int n = len - 0x80;
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (der[pos[0]++] & 0xff);
            }
        }
        return len;
    }

    private static void skip(byte[] der, int[] pos, int tag) throws Exception {
        int len = enter(der, pos, tag);
        pos[0] += len;
    }
}
