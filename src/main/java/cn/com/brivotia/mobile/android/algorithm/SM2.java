package cn.com.brivotia.mobile.android.algorithm;

import android.util.Base64;
import android.util.SparseArray;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2 on the sm2p256v1 curve. Private keys are the 32-byte scalar, public keys the 65-byte
 * uncompressed point (04||X||Y), ciphertexts C1||C3||C2 (or C1||C2||C3 when asked).
 */
public class SM2 {

    static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    /**
     * New key pair; index 0 holds the private key, index 1 the public key.
     */
    public SparseArray<byte[]> generateKeyPair(String id) {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        SparseArray<byte[]> keys = new SparseArray<>(2);
        keys.put(0, BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD()));
        keys.put(1, ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false));
        return keys;
    }

    /**
     * Decrypts a C1||C3||C2 ciphertext; null when it does not decrypt.
     */
    public byte[] decodeNative(byte[] prk, byte[] cipher) {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, prk), DOMAIN));
        try {
            return engine.processBlock(cipher, 0, cipher.length);
        } catch (InvalidCipherTextException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encrypts data to the public key; the ciphertext comes back as Base64 (no line breaks).
     */
    public String encrypt(byte[] pub, byte[] data, boolean c1c2c3) {
        SM2Engine engine = new SM2Engine(c1c2c3 ? SM2Engine.Mode.C1C2C3 : SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(CURVE.getCurve().decodePoint(pub), DOMAIN), new SecureRandom()));
        try {
            return Base64.encodeToString(engine.processBlock(data, 0, data.length), Base64.NO_WRAP);
        } catch (InvalidCipherTextException e) {
            e.printStackTrace();
            return null;
        }
    }
}
