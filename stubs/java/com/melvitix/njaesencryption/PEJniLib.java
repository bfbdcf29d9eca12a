package com.melvitix.njaesencryption;

/**
 * Stand-in for the bank's native field-encryption library (a JNI library that cannot be had
 * here): keeps the key format the app sets at start-up; encrypts a field with SM2 for the given
 * public key (hex, uncompressed point), giving hex (C1C3C2). The bank's private key is not here,
 * so decryption gives null, which the caller reads as "not decrypted".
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

public class PEJniLib {

    private static int keyFormat;
    private static boolean keyIsHex;
    private static boolean padding;

    public static void setTelecomAesKeyFormat(int format, boolean hex, boolean pad) {
        keyFormat = format;
        keyIsHex = hex;
        padding = pad;
    }

    public String telecomSMEncrypt(String data, String publicKeyHex) {
        try {
            X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
            ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN());
            ECPublicKeyParameters key = new ECPublicKeyParameters(
                    curve.getCurve().decodePoint(Hex.decode(publicKeyHex)), domain);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
            byte[] plain = data.getBytes(StandardCharsets.UTF_8);
            return Hex.toHexString(engine.processBlock(plain, 0, plain.length));
        } catch (Exception e) {
            return null;
        }
    }

    public String telecomSMDecrypt(String data) {
        return null;
    }
}
