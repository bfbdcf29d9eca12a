/*
 * Stand-in (not the real one) for the cryptography inside the native library
 * "iProtectCCFCCB-BOHLD", written for this project: SM2 (sm2p256v1, cipher text C1C3C2), SM3, SM4,
 * RSA, 3DES, AES, RC4 and HMAC through BouncyCastle and the JDK. Keys and cipher texts are
 * upper-case hex unless said otherwise.
 */
package cn.zalreria.iprotect.nativestub;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class IProtectCrypto {

    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters SM2_DOMAIN =
            new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());
    static final SecureRandom RANDOM = new SecureRandom();

    private IProtectCrypto() {
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    static byte[] unhex(String s) {
        s = s.trim();
        if (s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]*")) {
            throw new IllegalArgumentException("not hex");
        }
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    static boolean isHex(String s, int len) {
        return s != null && s.length() == len && s.matches("[0-9a-fA-F]*");
    }

    /** A key argument: the key itself, or the path of a file holding it. */
    static String keyText(String keyOrPath) throws Exception {
        if (keyOrPath != null && keyOrPath.length() > 0 && new File(keyOrPath).isFile()) {
            return new String(Files.readAllBytes(new File(keyOrPath).toPath()), StandardCharsets.UTF_8).trim();
        }
        return keyOrPath == null ? "" : keyOrPath.trim();
    }

    /** An SM2 public key from 128 hex (X||Y), 130 hex (04||X||Y), or a certificate or
     * SubjectPublicKeyInfo (PEM or base64). */
    static ECPublicKeyParameters sm2Public(String text) throws Exception {
        if (isHex(text, 128)) {
            text = "04" + text;
        }
        if (isHex(text, 130)) {
            return new ECPublicKeyParameters(SM2.getCurve().decodePoint(unhex(text)), SM2_DOMAIN);
        }
        PublicKey key = publicKey(text);
        if (!(key instanceof ECPublicKey)) {
            throw new IllegalArgumentException("not an SM2 key");
        }
        java.security.spec.ECPoint w = ((ECPublicKey) key).getW();
        return new ECPublicKeyParameters(SM2.getCurve().createPoint(w.getAffineX(), w.getAffineY()), SM2_DOMAIN);
    }

    static ECPrivateKeyParameters sm2Private(String text) {
        return new ECPrivateKeyParameters(new BigInteger(text, 16), SM2_DOMAIN);
    }

    /** A public key from a certificate or SubjectPublicKeyInfo, PEM, base64 or hex. */
    static PublicKey publicKey(String text) throws Exception {
        String body = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = body.matches("[0-9a-fA-F]+") && body.length() % 2 == 0 ? unhex(body) : Base64.getDecoder().decode(body);
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                    .generateCertificate(new ByteArrayInputStream(der));
            return cert.getPublicKey();
        } catch (Exception notCertificate) {
            try {
                return KeyFactory.getInstance("RSA", BC).generatePublic(new X509EncodedKeySpec(der));
            } catch (Exception notRsa) {
                return KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(der));
            }
        }
    }

    static RSAPublicKey rsaModulus(String modulusHex) throws Exception {
        BigInteger n = new BigInteger(1, unhex(modulusHex));
        if (n.bitLength() < 512) {
            throw new IllegalArgumentException("modulus too short");
        }
        return (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new RSAPublicKeySpec(n, BigInteger.valueOf(65537)));
    }

    /** Encrypts with an SM2 (ECPublicKeyParameters) or RSA key (PKCS#1 v1.5). */
    static byte[] encrypt(Object key, byte[] data) throws Exception {
        if (key instanceof ECPublicKeyParameters) {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom((ECPublicKeyParameters) key, RANDOM));
            return engine.processBlock(data, 0, data.length);
        }
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, (PublicKey) key);
        return c.doFinal(data);
    }

    /** The key object a caller's key turns into: SM2 for EC keys, RSA otherwise. */
    static Object asKey(PublicKey key) throws Exception {
        if (key instanceof ECPublicKey) {
            java.security.spec.ECPoint w = ((ECPublicKey) key).getW();
            return new ECPublicKeyParameters(SM2.getCurve().createPoint(w.getAffineX(), w.getAffineY()), SM2_DOMAIN);
        }
        return key;
    }

    static byte[] sm2Decrypt(ECPrivateKeyParameters key, byte[] data) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, key);
        return engine.processBlock(data, 0, data.length);
    }

    static byte[] sm3(byte[] data) {
        SM3Digest d = new SM3Digest();
        d.update(data, 0, data.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    /** SM2 signature with the default user id; plain r||s or DER. */
    static byte[] sm2Sign(ECPrivateKeyParameters key, byte[] data, boolean plain) throws Exception {
        SM2Signer s = new SM2Signer(plain ? PlainDSAEncoding.INSTANCE : StandardDSAEncoding.INSTANCE);
        s.init(true, new ParametersWithRandom(key, RANDOM));
        s.update(data, 0, data.length);
        return s.generateSignature();
    }

    static boolean sm2Verify(ECPublicKeyParameters key, byte[] data, byte[] sig, boolean plain) {
        SM2Signer s = new SM2Signer(plain ? PlainDSAEncoding.INSTANCE : StandardDSAEncoding.INSTANCE);
        s.init(false, key);
        s.update(data, 0, data.length);
        return s.verifySignature(sig);
    }

    /** Block cipher: SM4 (16-byte key), AES (16/24/32), DESede (16/24); CBC with an IV, else
     * ECB; PKCS#7 padding. */
    static byte[] block(String alg, boolean encrypt, byte[] key, byte[] iv, byte[] data) throws Exception {
        String name = alg.equalsIgnoreCase("SM4") ? "SM4" : alg.equalsIgnoreCase("AES") ? "AES" : "DESede";
        if (name.equals("DESede") && key.length == 16) {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            key = k;
        }
        Cipher c = Cipher.getInstance(name + (iv == null ? "/ECB/PKCS5Padding" : "/CBC/PKCS5Padding"), BC);
        SecretKeySpec spec = new SecretKeySpec(key, name);
        if (iv == null) {
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec);
        } else {
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
        }
        return c.doFinal(data);
    }

    static byte[] rc4(byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RC4", BC);
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
        return c.doFinal(data);
    }

    /** HMAC with SHA256, SHA1, MD5 or SM3 (names as "SHA256", "HmacSHA256", "SHA-256"). */
    static byte[] hmac(String alg, byte[] key, byte[] data) throws Exception {
        String a = alg == null ? "SHA256" : alg.toUpperCase().replace("HMAC", "").replace("-", "");
        Mac mac = Mac.getInstance("Hmac" + a, BC);
        mac.init(new SecretKeySpec(key, "Hmac" + a));
        return mac.doFinal(data);
    }

    static byte[] digest(int hashAlgorithm, byte[] data) throws Exception {
        String name = hashAlgorithm == 1 ? "MD5" : hashAlgorithm == 2 ? "SHA-1" : "SHA-256";
        return java.security.MessageDigest.getInstance(name).digest(data);
    }
}
