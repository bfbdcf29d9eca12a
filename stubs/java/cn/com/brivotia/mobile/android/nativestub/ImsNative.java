/*
 * Stand-in (not the real one) for the work of the IMS SDK's native library: stubs/native/imssdk.c
 * forwards every JNI entry point here as <Class>_<method>(self, args...). Keys, certificates, PINs
 * and OTP seeds are kept in a properties file under the app's files directory; the crypto is done
 * with BouncyCastle (SM2/SM3/SM4, RSA). Jointer's collaborative functions are a two-party SM2
 * whose server share the stand-in server keeps; InfosecSocketRequest is TLS over a Java SSLSocket.
 * Written for this project from the SDK's callers.
 */
package cn.com.brivotia.mobile.android.nativestub;

import android.content.Context;
import android.util.Base64;

import cn.com.brivotia.mobile.android.IMSError;
import cn.com.brivotia.mobile.android.Jointer;
import cn.com.brivotia.mobile.android.algorithm.SM2;
import cn.com.brivotia.mobile.android.algorithm.SM3;
import cn.com.brivotia.mobile.android.algorithm.SM4;
import cn.com.brivotia.mobile.android.net.InfosecHttpParam;
import cn.com.brivotia.mobile.android.net.InfosecHttpRequest;
import cn.com.brivotia.mobile.android.net.InfosecSocketParam;
import cn.com.brivotia.mobile.android.net.InfosecSocketRequest;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jcajce.spec.SM2ParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;


public final class ImsNative {

    static final Provider BC = new BouncyCastleProvider();
    static final int PIN_OK = 10000;
    static final int MAX_TRIES = 6;
    private static File storeFile;

    private ImsNative() {
    }

    // ---------------------------------------------------------------- store

    private static synchronized Properties load() {
        Properties p = new Properties();
        if (storeFile != null && storeFile.exists()) {
            try (InputStream in = new FileInputStream(storeFile)) {
                p.load(in);
            } catch (IOException e) {
                error(-1, "store read failed", e.toString());
            }
        }
        return p;
    }

    private static synchronized void save(Properties p) {
        if (storeFile == null) {
            return;
        }
        storeFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(storeFile)) {
            p.store(out, null);
        } catch (IOException e) {
            error(-1, "store write failed", e.toString());
        }
    }

    private static void removePrefix(Properties p, String prefix) {
        for (Object key : new ArrayList<>(p.keySet())) {
            if (((String) key).startsWith(prefix)) {
                p.remove(key);
            }
        }
    }

    private static void error(int code, String message, String detail) {
        IMSError.errCode = code;
        IMSError.errMessage = message;
        IMSError.errDetail = detail;
    }

    private static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] unb64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    private static String pinHash(String pin) {
        return b64(new SM3().digest(String.valueOf(pin).getBytes()));
    }

    /** 10000 when the PIN matches; else tries left after this miss (0 once used up); -1 when absent. */
    private static int checkPin(Properties p, String prefix, String pin) {
        String stored = p.getProperty(prefix + "pin");
        if (stored == null) {
            error(-1, "no such key", prefix);
            return -1;
        }
        int tries = Integer.parseInt(p.getProperty(prefix + "tries", String.valueOf(MAX_TRIES)));
        if (tries <= 0) {
            return 0;
        }
        if (stored.equals(pinHash(pin))) {
            p.setProperty(prefix + "tries", String.valueOf(MAX_TRIES));
            save(p);
            return PIN_OK;
        }
        tries--;
        p.setProperty(prefix + "tries", String.valueOf(tries));
        save(p);
        return tries;
    }

    // ---------------------------------------------------------------- IMSSdk, InfosecUtils

    public static void IMSSdk_initializationNative(Object self, Context context) {
        storeFile = new File(new File(context.getFilesDir(), "ims_native"), "store.properties");
    }

    /** Key from a password: SM3 applied times times over the password. */
    public static byte[] InfosecUtils_deriveKeyFromPlainNative(Object self, byte[] plain, int times) {
        if (times < 0) {
            error(-1, "bad iteration count", String.valueOf(times));
            return null;
        }
        byte[] key = plain;
        for (int i = 0; i < times; i++) {
            key = new SM3().digest(key);
        }
        return key;
    }

    // ---------------------------------------------------------------- OTP

    public static String InfosecOTP_getPubKeyNative(Object self, String alias) {
        Properties p = load();
        String pub = p.getProperty("otp." + alias + ".pub");
        if (pub == null) {
            android.util.SparseArray<byte[]> pair = new SM2().generateKeyPair(alias);
            pub = b64(pair.get(1));
            p.setProperty("otp." + alias + ".prk", b64(pair.get(0)));
            p.setProperty("otp." + alias + ".pub", pub);
            save(p);
        }
        return pub;
    }

    /** Seed encrypted (SM2, C1C3C2, Base64) to the alias' protection key, stored under the PIN. */
    public static boolean InfosecOTP_writeSeedNative(Object self, String alias, String encSeed, String pin) {
        Properties p = load();
        String prk = p.getProperty("otp." + alias + ".prk");
        if (prk == null || encSeed == null) {
            error(-1, "no protection key", alias);
            return false;
        }
        byte[] seed = new SM2().decodeNative(unb64(prk), unb64(encSeed));
        if (seed == null) {
            error(-2, "seed does not decrypt", alias);
            return false;
        }
        p.setProperty("otp." + alias + ".seed", b64(seed));
        p.setProperty("otp." + alias + ".pin", pinHash(pin));
        p.setProperty("otp." + alias + ".tries", String.valueOf(MAX_TRIES));
        save(p);
        return true;
    }

    public static boolean InfosecOTP_checkSeedNative(Object self, String alias) {
        return load().getProperty("otp." + alias + ".seed") != null;
    }

    public static boolean InfosecOTP_clearDataNative(Object self, String alias) {
        Properties p = load();
        boolean had = p.getProperty("otp." + alias + ".seed") != null;
        removePrefix(p, "otp." + alias + ".");
        save(p);
        return had;
    }

    public static int InfosecOTP_verifyPINNative(Object self, String alias, String pin) {
        return checkPin(load(), "otp." + alias + ".", pin);
    }

    public static boolean InfosecOTP_changePINNative(Object self, String alias, String oldPin, String newPin) {
        Properties p = load();
        if (checkPin(p, "otp." + alias + ".", oldPin) != PIN_OK) {
            return false;
        }
        p.setProperty("otp." + alias + ".pin", pinHash(newPin));
        save(p);
        return true;
    }

    /**
     * Time-based OTP after GM/T 0021 (SM3): T = time / period; S = SM3(seed || T(8 bytes) ||
     * challenge); the eight big-endian words of S are added mod 2^32 and the sum taken mod
     * 10^digits. The SDK passes the algorithm or app name third and the challenge (a QR code's
     * random, or null) fifth. Null when the PIN does not match or there is no seed.
     */
    public static String InfosecOTP_getOTPNative(Object self, String alias, String pin, String algorithm, long time, String challenge, int digits, int period) {
        Properties p = load();
        String seed = p.getProperty("otp." + alias + ".seed");
        if (seed == null || checkPin(p, "otp." + alias + ".", pin) != PIN_OK) {
            error(-3, "no seed or wrong PIN", alias);
            return null;
        }
        return otp(unb64(seed), time, period, challenge, digits);
    }

    public static String otp(byte[] seed, long time, int period, String challenge, int digits) {
        long t = time / period;
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        in.write(seed, 0, seed.length);
        for (int i = 7; i >= 0; i--) {
            in.write((int) (t >>> (8 * i)) & 0xff);
        }
        if (challenge != null) {
            byte[] c = challenge.getBytes();
            in.write(c, 0, c.length);
        }
        byte[] s = new SM3().digest(in.toByteArray());
        long od = 0;
        for (int i = 0; i < 8; i++) {
            od += ((s[4 * i] & 0xffL) << 24) | ((s[4 * i + 1] & 0xffL) << 16) | ((s[4 * i + 2] & 0xffL) << 8) | (s[4 * i + 3] & 0xffL);
        }
        od &= 0xffffffffL;
        long mod = 1;
        for (int i = 0; i < digits; i++) {
            mod *= 10;
        }
        return String.format(Locale.US, "%0" + digits + "d", od % mod);
    }

    // ---------------------------------------------------------------- certificates

    static boolean isSm2(String algorithm) {
        return algorithm == null || algorithm.toUpperCase(Locale.US).contains("SM2");
    }

    static String sigAlg(boolean sm2) {
        return sm2 ? "SM3withSM2" : "SHA256withRSA";
    }

    static AlgorithmIdentifier sigAlgId(boolean sm2) {
        return new AlgorithmIdentifier(sm2 ? GMObjectIdentifiers.sm2sign_with_sm3 : PKCSObjectIdentifiers.sha256WithRSAEncryption);
    }

    static KeyPair generate(String algorithm, int keyLength) throws Exception {
        if (isSm2(algorithm)) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
            g.initialize(new ECGenParameterSpec("sm2p256v1"));
            return g.generateKeyPair();
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", BC);
        g.initialize(keyLength);
        return g.generateKeyPair();
    }

    static byte[] sign(PrivateKey key, byte[] data) throws Exception {
        boolean sm2 = !"RSA".equals(key.getAlgorithm());
        Signature s = Signature.getInstance(sigAlg(sm2), BC);
        s.initSign(key);
        s.update(data);
        return s.sign();
    }

    static boolean verify(SubjectPublicKeyInfo info, byte[] data, byte[] signature) {
        try {
            PublicKey key = publicKey(info);
            Signature s = Signature.getInstance(sigAlg(!"RSA".equals(key.getAlgorithm())), BC);
            s.initVerify(key);
            s.update(data);
            return s.verify(signature);
        } catch (Exception e) {
            error(-4, "verify failed", e.toString());
            return false;
        }
    }

    static PublicKey publicKey(SubjectPublicKeyInfo info) throws Exception {
        boolean rsa = PKCSObjectIdentifiers.rsaEncryption.equals(info.getAlgorithm().getAlgorithm());
        return KeyFactory.getInstance(rsa ? "RSA" : "EC", BC).generatePublic(new X509EncodedKeySpec(info.getEncoded()));
    }

    static PrivateKey privateKey(String pkcs8, String algorithm) throws Exception {
        return KeyFactory.getInstance(isSm2(algorithm) ? "EC" : "RSA", BC).generatePrivate(new PKCS8EncodedKeySpec(unb64(pkcs8)));
    }

    /** A certificate from Base64 DER, or the first certificate of a Base64 PKCS#7 SignedData. */
    static Certificate parseCert(String b64) {
        if (b64 == null) {
            return null;
        }
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(unb64(b64));
            if (seq.getObjectAt(0) instanceof ASN1ObjectIdentifier) {
                SignedData sd = SignedData.getInstance(ContentInfo.getInstance(seq).getContent());
                return Certificate.getInstance(sd.getCertificates().getObjectAt(0));
            }
            return Certificate.getInstance(seq);
        } catch (Exception e) {
            return null;
        }
    }

    /** The named user's certificate, or the text itself when it is a certificate. */
    static Certificate certOf(Properties p, String aliasOrCert) {
        String stored = aliasOrCert == null ? null : p.getProperty("cert." + aliasOrCert + ".cert");
        return parseCert(stored != null ? stored : aliasOrCert);
    }

    /** P10 (Base64 DER) for a new key pair; the key waits, under the PIN, for its certificate. */
    public static String InfosecCert_createP10Native(Object self, String dn, String pin, String algorithm, int keyLength, boolean genOnServer) {
        try {
            KeyPair pair = generate(algorithm, keyLength);
            SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded());
            CertificationRequestInfo info = new CertificationRequestInfo(new X500Name("CN=" + dn), spki, new DERSet());
            byte[] signature = sign(pair.getPrivate(), info.getEncoded());
            CertificationRequest p10 = new CertificationRequest(info, sigAlgId(isSm2(algorithm)), new DERBitString(signature));
            Properties p = load();
            String id = b64(new SM3().digest(spki.getEncoded()));
            p.setProperty("pending." + id + ".key", b64(pair.getPrivate().getEncoded()));
            p.setProperty("pending." + id + ".pin", pinHash(pin));
            p.setProperty("pending." + id + ".alg", isSm2(algorithm) ? "SM2" : "RSA");
            save(p);
            return b64(p10.getEncoded());
        } catch (Exception e) {
            error(-5, "P10 failed", e.toString());
            return null;
        }
    }

    /** Stores the certificate (Base64 DER or PKCS#7) under the name, with the key made for it. */
    public static boolean InfosecCert_importCertNative(Object self, String p7b, String alias) {
        Certificate cert = parseCert(p7b);
        if (cert == null) {
            error(-6, "not a certificate", p7b);
            return false;
        }
        try {
            Properties p = load();
            String id = b64(new SM3().digest(cert.getSubjectPublicKeyInfo().getEncoded()));
            String key = p.getProperty("pending." + id + ".key");
            if (key == null) {
                key = p.getProperty("cert." + alias + ".key");
                if (key == null) {
                    error(-7, "no key for certificate", alias);
                    return false;
                }
            } else {
                p.setProperty("cert." + alias + ".key", key);
                p.setProperty("cert." + alias + ".pin", p.getProperty("pending." + id + ".pin"));
                p.setProperty("cert." + alias + ".alg", p.getProperty("pending." + id + ".alg"));
                p.setProperty("cert." + alias + ".tries", String.valueOf(MAX_TRIES));
                removePrefix(p, "pending." + id + ".");
            }
            p.setProperty("cert." + alias + ".cert", b64(cert.getEncoded()));
            save(p);
            return true;
        } catch (IOException e) {
            error(-6, "not a certificate", e.toString());
            return false;
        }
    }

    public static int InfosecCert_checkPINNative(Object self, String alias, String pin) {
        return checkPin(load(), "cert." + alias + ".", pin);
    }

    public static boolean InfosecCert_changePINNative(Object self, String alias, String oldPin, String newPin) {
        Properties p = load();
        if (checkPin(p, "cert." + alias + ".", oldPin) != PIN_OK) {
            return false;
        }
        p.setProperty("cert." + alias + ".pin", pinHash(newPin));
        save(p);
        return true;
    }

    public static boolean InfosecCert_deleteCertNative(Object self, String alias) {
        return InfosecCert_clearDataNative(self, alias);
    }

    public static boolean InfosecCert_clearDataNative(Object self, String alias) {
        Properties p = load();
        boolean had = p.getProperty("cert." + alias + ".cert") != null;
        String homo = p.getProperty("cert." + alias + ".homo");
        if (homo != null) {
            removePrefix(p, "homo." + homo + ".");
        }
        removePrefix(p, "cert." + alias + ".");
        save(p);
        return had;
    }

    public static boolean InfosecCert_checkCertExistNative(Object self, String alias) {
        return load().getProperty("cert." + alias + ".cert") != null;
    }

    public static String[] InfosecCert_getAliasNative(Object self) {
        List<String> aliases = new ArrayList<>();
        for (String key : load().stringPropertyNames()) {
            if (key.startsWith("cert.") && key.endsWith(".cert")) {
                aliases.add(key.substring(5, key.length() - 5));
            }
        }
        return aliases.isEmpty() ? null : aliases.toArray(new String[0]);
    }

    /** The named user's certificate, or the certificate given (as the other lookups take either). */
    public static String[] InfosecCert_getCertNative(Object self, String alias, int type) {
        Certificate cert = certOf(load(), alias);
        try {
            return cert == null ? null : new String[]{b64(cert.getEncoded())};
        } catch (IOException e) {
            return null;
        }
    }

    public static String[] InfosecCert_getCertsNative(Object self) {
        Properties p = load();
        List<String> certs = new ArrayList<>();
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("cert.") && key.endsWith(".cert")) {
                certs.add(p.getProperty(key));
            }
        }
        return certs.isEmpty() ? null : certs.toArray(new String[0]);
    }

    public static String InfosecCert_getPublicKeyNative(Object self, String alias) {
        try {
            Certificate cert = certOf(load(), alias);
            return cert == null ? null : b64(cert.getSubjectPublicKeyInfo().getEncoded());
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] InfosecCert_getPublicKeyWithCertNative(Object self, String certB64) {
        try {
            Certificate cert = certOf(load(), certB64);
            return cert == null ? null : cert.getSubjectPublicKeyInfo().getEncoded();
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] InfosecCert_getP10RequestPublicKeyNative(Object self, String alias) {
        error(-9, "not provided by the stand-in", "getP10RequestPublicKey");
        return null;
    }

    /**
     * Certificate field by number: 0 serial (hex), 1 subject, 2 issuer, 3 not before, 4 not
     * after, 5 public key algorithm, 8 signature algorithm (e.g. SM3withSM2).
     */
    public static String InfosecCert_getCertInfoNative(Object self, String aliasOrCert, int field) {
        Certificate cert = certOf(load(), aliasOrCert);
        if (cert == null) {
            error(-8, "no certificate", aliasOrCert);
            return null;
        }
        boolean sm2 = GMObjectIdentifiers.sm2sign_with_sm3.equals(cert.getSignatureAlgorithm().getAlgorithm());
        switch (field) {
            case 0:
                return cert.getSerialNumber().getValue().toString(16).toUpperCase(Locale.US);
            case 1:
                return cert.getSubject().toString();
            case 2:
                return cert.getIssuer().toString();
            case 3:
                return cert.getStartDate().getTime();
            case 4:
                return cert.getEndDate().getTime();
            case 5:
                return PKCSObjectIdentifiers.rsaEncryption.equals(cert.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm()) ? "RSA" : "SM2";
            case 8:
                return sm2 ? "SM3withSM2" : "SHA256withRSA";
            default:
                error(-8, "unknown field", String.valueOf(field));
                return null;
        }
    }

    /** The encryption certificate of a pair, else the user's one certificate. */
    public static String InfosecCert_getEncryptCertNative(Object self, String alias) {
        Properties p = load();
        return p.getProperty("cert." + alias + ".enccert", p.getProperty("cert." + alias + ".cert"));
    }

    /** SM2 (C1C3C2) or RSA PKCS#1 encryption to the certificate's key. */
    public static byte[] InfosecCert_certEncryptDataNative(Object self, String certB64, byte[] plain) {
        try {
            Certificate cert = certOf(load(), certB64);
            return encrypt(cert.getSubjectPublicKeyInfo(), plain);
        } catch (Exception e) {
            error(-10, "encrypt failed", e.toString());
            return null;
        }
    }

    static byte[] encrypt(SubjectPublicKeyInfo info, byte[] plain) throws Exception {
        if (PKCSObjectIdentifiers.rsaEncryption.equals(info.getAlgorithm().getAlgorithm())) {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
            c.init(Cipher.ENCRYPT_MODE, publicKey(info));
            return c.doFinal(plain);
        }
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(info), new SecureRandom()));
        return engine.processBlock(plain, 0, plain.length);
    }

    /** With the encryption key of a pair, else the user's one key. */
    static byte[] decrypt(Properties p, String alias, byte[] cipher) throws Exception {
        String alg = p.getProperty("cert." + alias + ".alg");
        return decrypt(privateKey(p.getProperty("cert." + alias + ".enckey", p.getProperty("cert." + alias + ".key")), alg), alg, cipher);
    }

    static byte[] decrypt(PrivateKey key, String alg, byte[] cipher) throws Exception {
        if (!isSm2(alg)) {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
            c.init(Cipher.DECRYPT_MODE, key);
            return c.doFinal(cipher);
        }
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, PrivateKeyFactory.createKey(key.getEncoded()));
        return engine.processBlock(cipher, 0, cipher.length);
    }

    /** Decrypts with the user's key after the PIN (first argument, as the SDK calls it). */
    public static byte[] InfosecCert_certDecryptCipherNative(Object self, String pin, String alias, byte[] cipher) {
        Properties p = load();
        if (checkPin(p, "cert." + alias + ".", pin) != PIN_OK) {
            error(-11, "wrong PIN", alias);
            return null;
        }
        try {
            return decrypt(p, alias, cipher);
        } catch (Exception e) {
            error(-12, "decrypt failed", e.toString());
            return null;
        }
    }

    public static String[] InfosecCert_genP10PubKeyNative(Object self, String alias, int type, int signLen, String dnString, String keyinfo) {
        error(-9, "not provided by the stand-in", "genP10PubKey");
        return null;
    }

    public static byte[] InfosecCert_exportPFXNative(Object self, String alias, String pin) {
        error(-9, "not provided by the stand-in", "exportPFX");
        return null;
    }

    public static boolean InfosecCert_importPfxCertNative(Object self, String alias, String data, String originPin) {
        error(-9, "not provided by the stand-in", "importPfxCert");
        return false;
    }

    /**
     * Paired certificates, called as (dn, pin, algorithm, keyLength): the signing key's P10 and a
     * protection public key (Base64 SubjectPublicKeyInfo) to which the CA encrypts the key that
     * wraps the encryption key it makes.
     */
    public static String[] InfosecCert_createP10DoubleNative(Object self, String dn, String pin, String algorithm, int keyLength, boolean genOnServer) {
        String p10 = InfosecCert_createP10Native(self, dn, pin, algorithm, keyLength, genOnServer);
        if (p10 == null) {
            return null;
        }
        try {
            KeyPair protection = generate(algorithm, keyLength);
            Properties p = load();
            String id = b64(new SM3().digest(CertificationRequest.getInstance(unb64(p10)).getCertificationRequestInfo().getSubjectPublicKeyInfo().getEncoded()));
            p.setProperty("pending." + id + ".prot", b64(protection.getPrivate().getEncoded()));
            save(p);
            return new String[]{p10, b64(protection.getPublic().getEncoded())};
        } catch (Exception e) {
            error(-5, "P10 failed", e.toString());
            return null;
        }
    }

    /**
     * Called as (p7b, p7dataenc, encprivatekey, tempukey, alias, pin): imports the signing
     * certificate, opens tempukey (SM4 key and IV) with the protection key, unwraps the encryption
     * key (PKCS#8, SM4-CBC) and keeps it with the encryption certificate.
     */
    public static boolean InfosecCert_importDoubleCertNative(Object self, String p7b, String p7dataenc, String encPrivateKey, String tempUKey, String alias, String pin) {
        Certificate sign = parseCert(p7b);
        Certificate enc = parseCert(p7dataenc);
        if (sign == null || enc == null) {
            error(-6, "not a certificate", p7b);
            return false;
        }
        try {
            Properties p = load();
            String id = b64(new SM3().digest(sign.getSubjectPublicKeyInfo().getEncoded()));
            String prot = p.getProperty("pending." + id + ".prot");
            String alg = p.getProperty("pending." + id + ".alg");
            if (prot == null || !pinHash(pin).equals(p.getProperty("pending." + id + ".pin"))) {
                error(-7, "no key for certificate", alias);
                return false;
            }
            byte[] wrap = decrypt(privateKey(prot, alg), alg, unb64(tempUKey));
            byte[] key = new SM4().decodeNative(Arrays.copyOf(wrap, 16), Arrays.copyOfRange(wrap, 16, 32), unb64(encPrivateKey));
            if (key == null || !InfosecCert_importCertNative(self, p7b, alias)) {
                error(-7, "encryption key does not open", alias);
                return false;
            }
            p = load();
            p.setProperty("cert." + alias + ".enccert", b64(enc.getEncoded()));
            p.setProperty("cert." + alias + ".enckey", b64(key));
            save(p);
            return true;
        } catch (Exception e) {
            error(-7, "encryption key does not open", e.toString());
            return false;
        }
    }

    // ---------------------------------------------------------------- signing (InfosecSign)

    /** Raw signature (Base64) over data with the user's key, after the PIN. */
    public static String sign(byte[] data, String alias, String pin) {
        Properties p = load();
        if (checkPin(p, "cert." + alias + ".", pin) != PIN_OK) {
            error(-11, "wrong PIN", alias);
            return null;
        }
        try {
            return b64(sign(privateKey(p.getProperty("cert." + alias + ".key"), p.getProperty("cert." + alias + ".alg")), data));
        } catch (Exception e) {
            error(-13, "sign failed", e.toString());
            return null;
        }
    }

    /** PKCS#7 SignedData (Base64) around a raw signature, with the content when given. */
    public static String makeSignedData(byte[] content, String certB64, String signatureB64) {
        Certificate cert = parseCert(certB64);
        if (cert == null || signatureB64 == null) {
            error(-14, "no certificate or signature", certB64);
            return null;
        }
        boolean sm2 = !PKCSObjectIdentifiers.rsaEncryption.equals(cert.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm());
        AlgorithmIdentifier digest = new AlgorithmIdentifier(sm2 ? GMObjectIdentifiers.sm3 : NISTObjectIdentifiers.id_sha256);
        ASN1ObjectIdentifier dataType = sm2 ? new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1") : PKCSObjectIdentifiers.data;
        SignerInfo signer = new SignerInfo(new ASN1Integer(1), new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getValue()),
                digest, null, sigAlgId(sm2), new DEROctetString(unb64(signatureB64)), null);
        ContentInfo encap = new ContentInfo(dataType, content == null ? null : new DEROctetString(content));
        SignedData sd = new SignedData(new ASN1Integer(1), new DERSet(digest), encap, new DERSet(cert), null, new DERSet(signer));
        try {
            return b64(new ContentInfo(sm2 ? new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2") : PKCSObjectIdentifiers.signedData, sd).getEncoded());
        } catch (IOException e) {
            return null;
        }
    }

    /** Checks a SignedData; returns its content (or the given one) when the signature holds. */
    public static byte[] verifySignedData(String p7b64, byte[] detachedContent) {
        try {
            SignedData sd = SignedData.getInstance(ContentInfo.getInstance(unb64(p7b64)).getContent());
            Certificate cert = Certificate.getInstance(sd.getCertificates().getObjectAt(0));
            SignerInfo signer = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
            ASN1Encodable inner = sd.getContentInfo().getContent();
            byte[] content = inner != null ? ASN1OctetString.getInstance(inner).getOctets() : detachedContent;
            if (content == null) {
                return null;
            }
            return verify(cert.getSubjectPublicKeyInfo(), content, signer.getEncryptedDigest().getOctets()) ? content : null;
        } catch (Exception e) {
            error(-4, "verify failed", e.toString());
            return null;
        }
    }

    public static boolean rawVerify(byte[] data, String aliasOrCert, String signatureB64) {
        Certificate cert = certOf(load(), aliasOrCert);
        if (cert == null || signatureB64 == null) {
            error(-8, "no certificate", aliasOrCert);
            return false;
        }
        return verify(cert.getSubjectPublicKeyInfo(), data, unb64(signatureB64));
    }

    /** Envelope: SEQUENCE { key encrypted to the certificate, IV, SM4-CBC ciphertext }, Base64. */
    public static String makeEnvelope(String alias, byte[] plain) {
        try {
            Certificate cert = parseCert(InfosecCert_getEncryptCertNative(null, alias));
            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(key);
            new SecureRandom().nextBytes(iv);
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new DEROctetString(encrypt(cert.getSubjectPublicKeyInfo(), key)));
            v.add(new DEROctetString(iv));
            v.add(new DEROctetString(new SM4().encodeNative(key, iv, plain)));
            return b64(new DERSequence(v).getEncoded());
        } catch (Exception e) {
            error(-15, "envelope failed", e.toString());
            return null;
        }
    }

    public static byte[] openEnvelope(String pin, String alias, String envelope) {
        Properties p = load();
        if (checkPin(p, "cert." + alias + ".", pin) != PIN_OK) {
            error(-11, "wrong PIN", alias);
            return null;
        }
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(unb64(envelope));
            byte[] key = decrypt(p, alias, ASN1OctetString.getInstance(seq.getObjectAt(0)).getOctets());
            byte[] iv = ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets();
            return new SM4().decodeNative(key, iv, ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets());
        } catch (Exception e) {
            error(-16, "envelope does not open", e.toString());
            return null;
        }
    }

    // ---------------------------------------------------------------- HTTP (InfosecHttpRequest)

    private static final AtomicLong FORM_IDS = new AtomicLong();
    private static final Map<Long, List<Object[]>> FORMS = new HashMap<>();

    public static synchronized long InfosecHttpRequest_formAddBufferNative(Object self, long formHandle, String name, byte[] buf, String fileName, String contentType) {
        long handle = formHandle != 0 ? formHandle : FORM_IDS.incrementAndGet();
        FORMS.computeIfAbsent(handle, k -> new ArrayList<>()).add(new Object[]{name, buf, fileName, contentType});
        return handle;
    }

    public static synchronized long InfosecHttpRequest_formAddFileNative(Object self, long formHandle, String name, String fileName, String contentType) {
        long handle = formHandle != 0 ? formHandle : FORM_IDS.incrementAndGet();
        FORMS.computeIfAbsent(handle, k -> new ArrayList<>()).add(new Object[]{name, new File(fileName), new File(fileName).getName(), contentType});
        return handle;
    }

    public static synchronized long InfosecHttpRequest_formFreeNative(Object self, long formHandle) {
        FORMS.remove(formHandle);
        return 0;
    }

    public static byte[] InfosecHttpRequest_performGetNative(Object self, InfosecHttpParam param) {
        return perform((InfosecHttpRequest) self, param, "GET", 0, null);
    }

    public static byte[] InfosecHttpRequest_performPostNative(Object self, InfosecHttpParam param, long formHandle) {
        return perform((InfosecHttpRequest) self, param, "POST", formHandle, null);
    }

    /** Downloads to the param's file path; 0 on success. */
    public static int InfosecHttpRequest_performDownloadNative(Object self, InfosecHttpParam param) {
        byte[] body = perform((InfosecHttpRequest) self, param, "GET", 0, new File(param.getFilePath()));
        return body != null ? 0 : Math.max(1, (Integer) get(self, "errNo"));
    }

    private static byte[] perform(InfosecHttpRequest self, InfosecHttpParam param, String method, long formHandle, File target) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(param.getServerURL()).openConnection();
            c.setConnectTimeout(param.getConnectTimeout());
            c.setReadTimeout(param.getRequestTimeout());
            c.setRequestMethod(method);
            if (param.getHeaders() != null) {
                for (Map.Entry<String, String> h : param.getHeaders().entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            List<Object[]> form;
            synchronized (ImsNative.class) {
                form = FORMS.get(formHandle);
            }
            if ("POST".equals(method) && form != null) {
                String boundary = "----ims" + Long.toHexString(System.nanoTime());
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = c.getOutputStream()) {
                    for (Object[] part : form) {
                        byte[] data = part[1] instanceof File ? java.nio.file.Files.readAllBytes(((File) part[1]).toPath()) : (byte[]) part[1];
                        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\""
                                + (part[2] != null ? "; filename=\"" + part[2] + "\"" : "") + "\r\n"
                                + (part[3] != null ? "Content-Type: " + part[3] + "\r\n" : "") + "\r\n";
                        out.write(head.getBytes("UTF-8"));
                        out.write(data);
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                    out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                }
            } else if ("POST".equals(method) && param.getPostField() != null) {
                c.setDoOutput(true);
                if (param.getHeaders() == null || !param.getHeaders().containsKey("Content-Type")) {
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write(param.getPostField());
                }
            }
            int code = c.getResponseCode();
            StringBuilder header = new StringBuilder();
            for (int i = 0; ; i++) {
                String value = c.getHeaderField(i);
                if (value == null) {
                    break;
                }
                String key = c.getHeaderFieldKey(i);
                header.append(key == null ? value : key + ": " + value).append("\r\n");
            }
            set(self, "header", header.toString().getBytes("UTF-8"));
            set(self, "responseCode", code);
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            long total = c.getContentLengthLong();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            OutputStream sink = target != null ? new FileOutputStream(target) : body;
            long done = 0;
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    sink.write(buffer, 0, n);
                    done += n;
                    self.progressCallback(done, total, total > 0 ? done * 100f / total : 0f);
                }
                in.close();
            }
            if (target != null) {
                sink.close();
            }
            if (code >= 400) {
                set(self, "errNo", code);
                set(self, "errMsg", "HTTP " + code);
                return null;
            }
            set(self, "errNo", 0);
            set(self, "errMsg", null);
            return target != null ? new byte[0] : body.toByteArray();
        } catch (IOException e) {
            set(self, "errNo", 7);
            set(self, "errMsg", String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private static void set(Object target, String name, Object value) {
        try {
            Field f = InfosecHttpRequest.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Object target, String name) {
        try {
            Field f = InfosecHttpRequest.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- two-party SM2 (Jointer)

    /*
     * The device holds the share d1 of a key whose other share d2 the server holds; the joint
     * public key is P = (d1*d2)^-1*G - G, the device's part P1 = d1^-1*G and the server's
     * P2 = d2^-1*G, so P = d1^-1*P2 - G = d2^-1*P1 - G. A signature (r, s) under P is made in
     * two rounds: the initiator picks k1 and sends Q1 = k1*G with the digest e; the responder
     * picks k2, k3, takes x1 of k3*Q1 + k2*G, answers r = e + x1, s2 = d*k3, s3 = d*(r + k2)
     * with its share d; the initiator ends with s = dI*k1*s2 + dI*s3 - r. The device starts
     * its own signatures (signPlainInit/signHashInit, then signFinal) and answers the server's
     * (doSignForServer, for the P10 the server makes). Decryption to P: the server sends
     * d2^-1*C1, the device ends d*C1 = d1^-1*(d2^-1*C1) - C1. Shares are kept under
     * "homo.<label>." with a PIN; points go as Base64 of the uncompressed encoding. No
     * homomorphic key is needed here: createHomoKeyNative only hands out a handle.
     */
    static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    static final BigInteger N = CURVE.getN();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, BigInteger[]> SESSIONS = new HashMap<>();
    private static final Map<Long, Boolean> HOMO_KEYS = new HashMap<>();

    static BigInteger scalar() {
        BigInteger k;
        do {
            k = new BigInteger(256, RANDOM);
        } while (k.signum() == 0 || k.compareTo(N) >= 0);
        return k;
    }

    static byte[] fixed(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(32, b.length);
        System.arraycopy(b, b.length - n, out, 32 - n, n);
        return out;
    }

    static String point(ECPoint q) {
        return b64(q.normalize().getEncoded(false));
    }

    /** A point from its Base64 encoding, or from a Base64 SubjectPublicKeyInfo. */
    static ECPoint point(String b64) {
        byte[] raw = unb64(b64);
        if (raw.length != 65) {
            raw = SubjectPublicKeyInfo.getInstance(raw).getPublicKeyData().getBytes();
        }
        return CURVE.getCurve().decodePoint(raw);
    }

    /** Z of GM/T 0003 for the default signer id, as SM3withSM2 takes it. */
    static byte[] z(ECPoint pub) {
        pub = pub.normalize();
        SM3Digest d = new SM3Digest();
        byte[] id = "1234567812345678".getBytes();
        d.update((byte) (id.length * 8 >> 8));
        d.update((byte) (id.length * 8));
        d.update(id, 0, id.length);
        BigInteger[] values = {CURVE.getCurve().getA().toBigInteger(), CURVE.getCurve().getB().toBigInteger(),
                CURVE.getG().getAffineXCoord().toBigInteger(), CURVE.getG().getAffineYCoord().toBigInteger(),
                pub.getAffineXCoord().toBigInteger(), pub.getAffineYCoord().toBigInteger()};
        for (BigInteger v : values) {
            d.update(fixed(v), 0, 32);
        }
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    /** The share under the label (or the user's certificate's label) once the PIN matches. */
    private static BigInteger share(String user, String label, String pin) {
        Properties p = load();
        String l = label != null ? label : p.getProperty("cert." + user + ".homo");
        String d = l == null ? null : p.getProperty("homo." + l + ".d1");
        if (d == null) {
            error(-17, "no collaborative key", String.valueOf(l));
            return null;
        }
        if (checkPin(p, "homo." + l + ".", pin) != PIN_OK) {
            error(-11, "wrong PIN", l);
            return null;
        }
        return new BigInteger(d, 16);
    }

    public static synchronized long Jointer_createHomoKeyNative(Object self, int nHomoId) {
        long handle = RANDOM.nextLong() & Long.MAX_VALUE | 1L;
        HOMO_KEYS.put(handle, Boolean.TRUE);
        return handle;
    }

    public static synchronized void Jointer_deleteHomoKeyNative(Object self, long lHomoKeyHandle) {
        HOMO_KEYS.remove(lHomoKeyHandle);
    }

    /** New share under the PIN: [label, P1] or, given the server's P2, [label, P1, P]. */
    public static String[] Jointer_genHomoP10PubKeyNative(Object self, String pin, String serverPub) {
        BigInteger d1 = scalar();
        byte[] id = new byte[8];
        RANDOM.nextBytes(id);
        String label = "H" + new BigInteger(1, id).toString(16);
        Properties p = load();
        p.setProperty("homo." + label + ".d1", d1.toString(16));
        p.setProperty("homo." + label + ".pin", pinHash(pin));
        p.setProperty("homo." + label + ".tries", String.valueOf(MAX_TRIES));
        save(p);
        ECPoint p1 = CURVE.getG().multiply(d1.modInverse(N));
        if (serverPub == null) {
            return new String[]{label, point(p1)};
        }
        return new String[]{label, point(p1), point(point(serverPub).multiply(d1.modInverse(N)).subtract(CURVE.getG()))};
    }

    public static boolean Jointer_deleteHomoP10KeyNative(Object self, String pin, String label) {
        if (share(null, label, pin) == null) {
            return false;
        }
        Properties p = load();
        removePrefix(p, "homo." + label + ".");
        save(p);
        return true;
    }

    /** CertificationRequestInfo (DER) for CN=dn and the joint public key. */
    public static byte[] Jointer_genSM2P10RequestInfoNative(Object self, String dn, String pub, boolean isNeedRawSign) {
        try {
            SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
                    GMObjectIdentifiers.sm2p256v1), point(pub).getEncoded(false));
            return new CertificationRequestInfo(new X500Name("CN=" + dn), spki, new DERSet()).getEncoded();
        } catch (Exception e) {
            error(-5, "P10 failed", e.toString());
            return null;
        }
    }

    /** P10 (Base64) from the request info and its joint signature. */
    public static String Jointer_makeSM2P10Native(Object self, byte[] info, String signature) {
        try {
            return b64(new CertificationRequest(CertificationRequestInfo.getInstance(info), sigAlgId(true),
                    new DERBitString(unb64(signature))).getEncoded());
        } catch (Exception e) {
            error(-5, "P10 failed", e.toString());
            return null;
        }
    }

    /** Starts a joint signature over Z(P) || data: [session, Q1 || e]. */
    public static byte[][] Jointer_signPlainInitNative(Object self, long homoKeyHandle, byte[] in, String pub) {
        try {
            SM3Digest d = new SM3Digest();
            d.update(z(point(pub)), 0, 32);
            d.update(in, 0, in.length);
            byte[] e = new byte[32];
            d.doFinal(e, 0);
            return signInit(homoKeyHandle, e);
        } catch (RuntimeException e) {
            error(-13, "sign failed", e.toString());
            return null;
        }
    }

    /** Starts a joint signature over a digest already taken (e = the 32-byte hash). */
    public static byte[][] Jointer_signHashInitNative(Object self, long homoKeyHandle, byte[] hashValue) {
        if (hashValue == null || hashValue.length != 32) {
            error(-13, "sign failed", "hash must be 32 bytes");
            return null;
        }
        return signInit(homoKeyHandle, hashValue);
    }

    private static synchronized byte[][] signInit(long handle, byte[] e) {
        if (handle != 0 && !HOMO_KEYS.containsKey(handle)) {
            error(-17, "no collaborative key", String.valueOf(handle));
            return null;
        }
        BigInteger k1 = scalar();
        byte[] session = new byte[16];
        RANDOM.nextBytes(session);
        SESSIONS.put(b64(session), new BigInteger[]{k1, new BigInteger(1, e)});
        byte[] q1 = CURVE.getG().multiply(k1).normalize().getEncoded(false);
        byte[] init = Arrays.copyOf(q1, q1.length + 32);
        System.arraycopy(e, 0, init, q1.length, 32);
        return new byte[][]{session, init};
    }

    /** Ends a joint signature with the server's r || s2 || s3: DER signature, Base64. */
    public static String Jointer_signFinalNative(Object self, String user, String label, long handle, String pin, byte[] session, String serverPart, boolean needQRCode) {
        BigInteger[] started;
        synchronized (ImsNative.class) {
            started = session == null ? null : SESSIONS.remove(b64(session));
        }
        BigInteger d1 = share(user, label, pin);
        if (started == null || d1 == null || serverPart == null) {
            error(-13, "sign failed", "no session, share or server part");
            return null;
        }
        byte[] part = unb64(serverPart);
        if (part.length != 96) {
            error(-13, "sign failed", "server part of " + part.length + " bytes");
            return null;
        }
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(part, 0, 32));
        BigInteger s2 = new BigInteger(1, Arrays.copyOfRange(part, 32, 64));
        BigInteger s3 = new BigInteger(1, Arrays.copyOfRange(part, 64, 96));
        BigInteger s = d1.multiply(started[0]).multiply(s2).add(d1.multiply(s3)).subtract(r).mod(N);
        if (s.signum() == 0 || s.add(r).equals(N)) {
            error(-13, "sign failed", "degenerate signature");
            return null;
        }
        try {
            return b64(new DERSequence(new ASN1Encodable[]{new ASN1Integer(r), new ASN1Integer(s)}).getEncoded());
        } catch (IOException e) {
            return null;
        }
    }

    /** Answers the server's Q1 || e (Base64) with r || s2 || s3 (Base64). */
    public static String Jointer_doSignForServerNative(Object self, String user, String label, String pin, String serverInit) {
        BigInteger d1 = share(user, label, pin);
        if (d1 == null || serverInit == null) {
            return null;
        }
        byte[] init = unb64(serverInit);
        if (init.length != 97) {
            error(-13, "sign failed", "server init of " + init.length + " bytes");
            return null;
        }
        ECPoint q1 = CURVE.getCurve().decodePoint(Arrays.copyOf(init, 65));
        BigInteger e = new BigInteger(1, Arrays.copyOfRange(init, 65, 97));
        BigInteger r;
        BigInteger k2;
        BigInteger k3;
        do {
            k2 = scalar();
            k3 = scalar();
            BigInteger x1 = q1.multiply(k3).add(CURVE.getG().multiply(k2)).normalize().getAffineXCoord().toBigInteger();
            r = e.add(x1).mod(N);
        } while (r.signum() == 0 || r.add(k2).equals(N));
        byte[] out = new byte[96];
        System.arraycopy(fixed(r), 0, out, 0, 32);
        System.arraycopy(fixed(d1.multiply(k3).mod(N)), 0, out, 32, 32);
        System.arraycopy(fixed(d1.multiply(r.add(k2)).mod(N)), 0, out, 64, 32);
        return b64(out);
    }

    /** Keeps the certificate when its key is the joint one of this share and P2. */
    public static boolean Jointer_importHomoSignCertNative(Object self, String p7b, String user, String pin, String label, String serverPub) {
        Certificate cert = parseCert(p7b);
        BigInteger d1 = share(null, label, pin);
        if (cert == null || d1 == null || serverPub == null) {
            error(-6, "not a certificate", p7b);
            return false;
        }
        ECPoint joint = point(serverPub).multiply(d1.modInverse(N)).subtract(CURVE.getG()).normalize();
        ECPoint key = CURVE.getCurve().decodePoint(cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes()).normalize();
        if (!joint.equals(key)) {
            error(-7, "certificate is not for the joint key", user);
            return false;
        }
        try {
            Properties p = load();
            String old = p.getProperty("cert." + user + ".homo");
            if (old != null && !old.equals(label)) {
                removePrefix(p, "homo." + old + ".");
            }
            removePrefix(p, "cert." + user + ".");
            p.setProperty("cert." + user + ".cert", b64(cert.getEncoded()));
            p.setProperty("cert." + user + ".homo", label);
            p.setProperty("cert." + user + ".pin", p.getProperty("homo." + label + ".pin"));
            p.setProperty("cert." + user + ".alg", "SM2");
            p.setProperty("cert." + user + ".tries", String.valueOf(MAX_TRIES));
            save(p);
            return true;
        } catch (IOException e) {
            error(-6, "not a certificate", e.toString());
            return false;
        }
    }

    /** Decrypts an SM2 (C1C3C2) ciphertext to the joint key with the server's d2^-1*C1. */
    public static byte[] Jointer_decryptCipherNative(Object self, String user, String label, String pin, String serverPart, byte[] cipher) {
        BigInteger d1 = share(user, label, pin);
        if (d1 == null || serverPart == null || cipher == null || cipher.length <= 97) {
            error(-12, "decrypt failed", String.valueOf(label));
            return null;
        }
        ECPoint c1 = CURVE.getCurve().decodePoint(Arrays.copyOf(cipher, 65));
        ECPoint s = point(serverPart).multiply(d1.modInverse(N)).subtract(c1).normalize();
        byte[] x2 = fixed(s.getAffineXCoord().toBigInteger());
        byte[] y2 = fixed(s.getAffineYCoord().toBigInteger());
        byte[] c2 = Arrays.copyOfRange(cipher, 97, cipher.length);
        byte[] t = new byte[c2.length];
        KDF2BytesGenerator kdf = new KDF2BytesGenerator(new SM3Digest());
        byte[] shared = Arrays.copyOf(x2, 64);
        System.arraycopy(y2, 0, shared, 32, 32);
        kdf.init(new KDFParameters(shared, null));
        kdf.generateBytes(t, 0, t.length);
        for (int i = 0; i < t.length; i++) {
            t[i] ^= c2[i];
        }
        SM3Digest d = new SM3Digest();
        d.update(x2, 0, 32);
        d.update(t, 0, t.length);
        d.update(y2, 0, 32);
        byte[] c3 = new byte[32];
        d.doFinal(c3, 0);
        if (!Arrays.equals(c3, Arrays.copyOfRange(cipher, 65, 97))) {
            error(-12, "decrypt failed", "check value differs");
            return null;
        }
        return t;
    }

    /** Keeps the encryption certificate and its key, which comes SM4-CBC under the key and IV given. */
    public static boolean Jointer_importHomoEncCertNative(Object self, String user, String label, String pin, String p7dataenc, String encPrivateKey, byte[] wrap) {
        Certificate enc = parseCert(p7dataenc);
        if (enc == null || wrap == null || wrap.length < 32 || share(null, label, pin) == null) {
            error(-7, "encryption key does not open", user);
            return false;
        }
        byte[] key = new SM4().decodeNative(Arrays.copyOf(wrap, 16), Arrays.copyOfRange(wrap, 16, 32), unb64(encPrivateKey));
        if (key == null) {
            error(-7, "encryption key does not open", user);
            return false;
        }
        try {
            Properties p = load();
            p.setProperty("cert." + user + ".enccert", b64(enc.getEncoded()));
            p.setProperty("cert." + user + ".enckey", b64(key));
            save(p);
            return true;
        } catch (IOException e) {
            error(-6, "not a certificate", e.toString());
            return false;
        }
    }

    // ---------------------------------------------------------------- not provided

    private static <T> T none(String what, T value) {
        error(-9, "not provided by the stand-in", what);
        return value;
    }

    public static String Jointer_setServerKeyNative(Object self, String pin, String lable, String key_b64) {
        return none("setServerKey", null);
    }

    // ---------------------------------------------------------------- SSL socket (InfosecSocketRequest)

    /*
     * TLS over a Java SSLSocket. The trust certificate, when it is a Base64 certificate, is the only
     * one trusted; other names fall back to the platform's trust. A client certificate comes from
     * the store (alias and PIN) or is given with its PKCS#8 key; TLS here takes RSA keys only, so
     * SM2 keys and the collaborative (Jointer) signature are refused (ISECE_UNSUPPORT). Timeouts
     * are in seconds; errNo takes the SDK's codes (0 success, 0x23 SSL error).
     */
    private static final AtomicLong SSL_IDS = new AtomicLong();
    private static final Map<Long, Object[]> SSL = new HashMap<>();
    private static final int ISECE_SUCCESS = 0;
    private static final int ISECE_INVALID_PARAM = 0x02;
    private static final int ISECE_UNSUPPORT = 0x1b;
    private static final int ISECE_ERROR_HANDLE = 0x22;
    private static final int ISECE_ERROR_SSL = 0x23;

    private static <T> T status(Object self, int errNo, String message, T value) {
        InfosecSocketRequest request = (InfosecSocketRequest) self;
        request.errNo = errNo;
        request.errMessage = message;
        return value;
    }

    private static synchronized Object[] ssl(long handle) {
        return SSL.get(handle);
    }

    public static long InfosecSocketRequest_initSSLClientNative(Object self, InfosecSocketParam param, Jointer jointer) {
        try {
            KeyManager[] keys = null;
            PrivateKey key = null;
            Certificate cert = null;
            if (param.getCertAlias() != null) {
                Properties p = load();
                String prefix = "cert." + param.getCertAlias() + ".";
                if (jointer != null || p.getProperty(prefix + "homo") != null || isSm2(p.getProperty(prefix + "alg"))) {
                    return status(self, ISECE_UNSUPPORT, "TLS client keys must be RSA", 0L);
                }
                if (checkPin(p, prefix, param.getCertPIN()) != PIN_OK) {
                    return status(self, ISECE_INVALID_PARAM, "wrong PIN", 0L);
                }
                key = privateKey(p.getProperty(prefix + "key"), "RSA");
                cert = parseCert(p.getProperty(prefix + "cert"));
            } else if (param.getSignCert() != null && param.getSignKey() != null) {
                key = privateKey(param.getSignKey(), "RSA");
                cert = parseCert(param.getSignCert());
            }
            if (key != null) {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(null, null);
                ks.setKeyEntry("client", key, new char[0], new java.security.cert.Certificate[]{
                        java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(cert.getEncoded()))});
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, new char[0]);
                keys = kmf.getKeyManagers();
            }
            TrustManager[] trust = null;
            Certificate ca = param.getCaFile() == null || param.getCaFile().length == 0 ? null : parseCert(param.getCaFile()[0]);
            if (ca != null) {
                KeyStore ts = KeyStore.getInstance("PKCS12");
                ts.load(null, null);
                ts.setCertificateEntry("ca", java.security.cert.CertificateFactory.getInstance("X.509")
                        .generateCertificate(new java.io.ByteArrayInputStream(ca.getEncoded())));
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ts);
                trust = tmf.getTrustManagers();
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys, trust, null);
            long handle = SSL_IDS.incrementAndGet();
            synchronized (ImsNative.class) {
                SSL.put(handle, new Object[]{context, param, null});
            }
            return status(self, ISECE_SUCCESS, null, handle);
        } catch (Exception e) {
            return status(self, ISECE_ERROR_SSL, e.toString(), 0L);
        }
    }

    public static synchronized int InfosecSocketRequest_releaseSSLNative(Object self, long sslContext) {
        return SSL.remove(sslContext) != null ? 0 : -1;
    }

    public static int InfosecSocketRequest_connectWithIPNative(Object self, long sslContext, String hostIP, int hostPort) {
        Object[] ssl = ssl(sslContext);
        if (ssl == null) {
            return status(self, ISECE_ERROR_HANDLE, "no SSL handle", -1);
        }
        InfosecSocketParam param = (InfosecSocketParam) ssl[1];
        try {
            SSLSocket socket = (SSLSocket) ((SSLContext) ssl[0]).getSocketFactory().createSocket();
            socket.connect(new java.net.InetSocketAddress(hostIP, hostPort), seconds(param.getConnectTimeout()));
            socket.setSoTimeout(seconds(param.getResponseTimeout()));
            socket.startHandshake();
            ssl[2] = socket;
            return status(self, ISECE_SUCCESS, null, 0);
        } catch (IOException e) {
            return status(self, ISECE_ERROR_SSL, e.toString(), -1);
        }
    }

    /** Seconds as milliseconds; none set waits 30 seconds. */
    private static int seconds(int s) {
        return (s > 0 ? s : 30) * 1000;
    }

    public static int InfosecSocketRequest_writeSSLDataNative(Object self, long sslContext, byte[] data) {
        Object[] ssl = ssl(sslContext);
        if (ssl == null || ssl[2] == null) {
            return status(self, ISECE_ERROR_HANDLE, "not connected", -1);
        }
        try {
            OutputStream out = ((SSLSocket) ssl[2]).getOutputStream();
            out.write(data);
            out.flush();
            return status(self, ISECE_SUCCESS, null, data.length);
        } catch (IOException e) {
            return status(self, ISECE_ERROR_SSL, e.toString(), -1);
        }
    }

    /** Up to dataLen bytes, waiting for the first; an empty array at the end of the stream. */
    public static byte[] InfosecSocketRequest_readSSLDataNative(Object self, long sslContext, long dataLen) {
        Object[] ssl = ssl(sslContext);
        if (ssl == null || ssl[2] == null) {
            return status(self, ISECE_ERROR_HANDLE, "not connected", null);
        }
        try {
            byte[] buffer = new byte[(int) Math.min(dataLen, 1 << 20)];
            int n = ((SSLSocket) ssl[2]).getInputStream().read(buffer);
            return status(self, ISECE_SUCCESS, null, n <= 0 ? new byte[0] : Arrays.copyOf(buffer, n));
        } catch (IOException e) {
            return status(self, ISECE_ERROR_SSL, e.toString(), null);
        }
    }

    public static int InfosecSocketRequest_sslPendingNative(Object self, long sslContext) {
        Object[] ssl = ssl(sslContext);
        try {
            return ssl == null || ssl[2] == null ? -1 : ((SSLSocket) ssl[2]).getInputStream().available();
        } catch (IOException e) {
            return -1;
        }
    }

    public static int InfosecSocketRequest_sslShutdownNative(Object self, long sslContext) {
        Object[] ssl = ssl(sslContext);
        if (ssl == null || ssl[2] == null) {
            return -1;
        }
        try {
            ((SSLSocket) ssl[2]).close();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    // The fd-level natives (own socket descriptors, select) are declared but no SDK code calls them.

    public static long InfosecSocketRequest_getSocketNative(Object self, long sslContext) {
        return none("native SSL socket", 0L);
    }

    public static int InfosecSocketRequest_connectWithSynSocketNative(Object self, long sslContext, long socketFd) {
        return none("native SSL socket", -1);
    }

    public static long InfosecSocketRequest_socketNewFdsetNative(Object self, long socketFd) {
        return none("native SSL socket", 0L);
    }

    public static int InfosecSocketRequest_socketDeleteFdsetNative(Object self, long fdSet) {
        return 0;
    }

    public static int InfosecSocketRequest_socketSelectNative(Object self, long readSet, long writeSet, long exceptionSet, int timeout) {
        return none("native SSL socket", -1);
    }

    public static boolean InfosecSocketRequest_socketCanReadWriteNative(Object self, long sslContext, long fdSet) {
        return none("native SSL socket", false);
    }

    public static int InfosecSocketRequest_connectWithAsynSocketNative(Object self, long sslContext, long socketFd) {
        return none("native SSL socket", -1);
    }
}
