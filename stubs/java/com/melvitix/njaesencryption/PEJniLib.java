package com.melvitix.njaesencryption;

/**
 * Stand-in for the bank's native field-encryption library (a JNI library that cannot be had
 * here). A field is sealed under a fresh AES session key: the key goes SM2-encrypted (C1C3C2) to
 * the given public key (hex, uncompressed point), the field goes AES/ECB under the key, and the
 * result is hex of the key envelope followed by the sealed field. The library keeps each session
 * key by its envelope, so it opens what is sealed under one of its keys (its own output, or the
 * bank's answer sealed under the same key and sent with the same envelope). The key format the
 * app sets at start-up: format 1, 2 or 3 gives a 128-, 192- or 256-bit key; hex carries the key in
 * the envelope as hex text instead of raw bytes; padding is PKCS#7, without it zero bytes fill the
 * last block (and are taken off again when opening).
 */
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PEJniLib {

    private static int keyFormat;
    private static boolean keyIsHex;
    private static boolean padding;

    /** Session keys by their envelope (hex). */
    private static final Map<String, byte[]> SESSIONS = new ConcurrentHashMap<>();
    /** SM2 C1C3C2 adds the point C1 (65 bytes) and the digest C3 (32 bytes) to the text. */
    private static final int SM2_OVERHEAD = 65 + 32;

    public static void setTelecomAesKeyFormat(int format, boolean hex, boolean pad) {
        keyFormat = format;
        keyIsHex = hex;
        padding = pad;
    }

    private static int keyLength() {
        return keyFormat >= 1 && keyFormat <= 3 ? 8 + 8 * keyFormat : 0;
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(padding ? "AES/ECB/PKCS5Padding" : "AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public String telecomSMEncrypt(String data, String publicKeyHex) {
        try {
            if (keyLength() == 0) {
                return null;
            }
            X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
            ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN());
            ECPublicKeyParameters key = new ECPublicKeyParameters(
                    curve.getCurve().decodePoint(Hex.decode(publicKeyHex)), domain);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
            byte[] sessionKey = new byte[keyLength()];
            new SecureRandom().nextBytes(sessionKey);
            byte[] carried = keyIsHex ? Hex.toHexString(sessionKey).getBytes(StandardCharsets.US_ASCII) : sessionKey;
            String envelope = Hex.toHexString(engine.processBlock(carried, 0, carried.length));
            byte[] plain = data.getBytes(StandardCharsets.UTF_8);
            if (!padding) {
                plain = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
            }
            String sealed = Hex.toHexString(aes(Cipher.ENCRYPT_MODE, sessionKey, plain));
            SESSIONS.put(envelope, sessionKey);
            return envelope + sealed;
        } catch (Exception e) {
            return null;
        }
    }

    public String telecomSMDecrypt(String data) {
        try {
            int envelopeLength = 2 * (SM2_OVERHEAD + keyLength() * (keyIsHex ? 2 : 1));
            if (keyLength() == 0 || data.length() <= envelopeLength) {
                return null;
            }
            byte[] sessionKey = SESSIONS.get(data.substring(0, envelopeLength).toLowerCase());
            if (sessionKey == null) {
                return null;
            }
            byte[] plain = aes(Cipher.DECRYPT_MODE, sessionKey, Hex.decode(data.substring(envelopeLength)));
            int end = plain.length;
            while (!padding && end > 0 && plain[end - 1] == 0) {
                end--;
            }
            return new String(plain, 0, end, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
