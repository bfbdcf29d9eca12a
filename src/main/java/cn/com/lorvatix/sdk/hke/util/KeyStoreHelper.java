/*
 * Keeps device-bound key pairs in the Android key store under fixed aliases: an RSA pair, made
 * only when no strong EC public key can be obtained, and two P-256 EC pairs, one of which signs
 * data. Each public-key getter looks up its alias and reuses the stored certificate's public key
 * if one is there. Otherwise it generates a new pair and returns its public key Base64-encoded on
 * one line, or an empty string on failure. The constructor must load the store and the generators
 * first, because the key methods read those shared fields. API level gates each path: 18 for the
 * key store and RSA, 23 for EC work. Exceptions in the public methods are logged through Logger2
 * rather than thrown.
 */
package cn.com.lorvatix.sdk.hke.util;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.lorvatix.sdk.hke.util.log.Logger2;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * <p>操作android系统程序强密钥库的工具类</p>
 */

public class KeyStoreHelper {

    /**
     * Passed to Logger2, which logs under this class's simple name as the tag.
     */
    private static final Class<?> logTag = KeyStoreHelper.class;

    /**
     * Stays null below API 18, or when key store setup throws before it is assigned.
     */
    private KeyPairGenerator rsaGenerator;

    private Context context;

    /**
     * Android密钥库
     */
    public KeyStore keyStore;


    /**
     * Set only on API 23 and up, and only if the store and the RSA generator were obtained first,
     * since all of them share one try block.
     */
    public KeyPairGenerator ecGenerator;


    /**
     * 构造函数，加载密钥库并获取RSA密钥对生成器与椭圆曲线密钥对生成器
     *
     * @param context Android上下文
     */

    public KeyStoreHelper(Context context) {
        this.context = context;
        if (isKeyStoreSupported()) {
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                // The Android key store must be loaded, here with a null parameter, before getKey,
                // getCertificate or deleteEntry can be called on it.
                keyStore.load(null);
                rsaGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                if (isEccSupported()) {
                    ecGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
                }
            } catch (Exception e) {
                // A failure here leaves keyStore or the generators null, depending on which step
                // threw.
                Logger2.errorFormat(logTag, "KeyStoreException failed:", e.getLocalizedMessage());
            }
        }
    }


    /**
     * 加载椭圆曲线私钥，不存在时生成新的密钥对
     *
     * @param alias key store的key alias
     * @return private key
     */
    private PrivateKey loadPrivateKey(final String alias) {
        if (isEccSupported()) {
            try {
                // A null password is what the Android key store takes; a null result means nothing
                // is stored under the alias.
                final Key key = keyStore.getKey(alias, null);
                if (key != null) {
                    // If the entry under the alias is not a private key, the cast throws and the
                    // catch below makes the method return null.
                    return (PrivateKey) key;
                }

                // No key yet, so a fresh EC pair is generated under the same alias: the first call
                // creates it and later calls find it.
                final KeyPair keyPair = createEccKeyPair(alias);

                if (keyPair != null) {
                    return keyPair.getPrivate();
                }
            } catch (Exception e) {
                Logger2.errorWithThrowable(logTag, "SEPubKey failed: " + e.getLocalizedMessage(), e);
            }
        }

        return null;
    }

    private KeyPair createEccKeyPair(final String alias) {
        if (isEccSupported()) {
            try {
                // SHA-256 must be in the digest list because the key store refuses
                // SHA256withECDSA, as used by strongSign, with a key not authorised for that
                // digest.
                final AlgorithmParameterSpec spec =
                        new KeyGenParameterSpec.Builder(alias,
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                                        | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                                .setDigests(KeyProperties.DIGEST_SHA1,
                                        KeyProperties.DIGEST_SHA256,
                                        KeyProperties.DIGEST_NONE)
                                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                                .build();

                ecGenerator.initialize(spec);
                // Only InvalidAlgorithmParameterException is caught here; runtime exceptions from
                // generation reach the callers, and each of them catches Exception.
                return ecGenerator.generateKeyPair();
            } catch (InvalidAlgorithmParameterException e) {
                Logger2.errorWithThrowable(logTag, "createEccKeyPair failed: " + e.getLocalizedMessage(), e);
            }
        }

        return null;
    }

    private static boolean isKeyStoreSupported() {
        // The AndroidKeyStore provider first exists at API 18.
        return Build.VERSION.SDK_INT >= 18;
    }

    private static boolean isEccSupported() {
        // KeyGenParameterSpec and KeyInfo need API 23, so every EC path checks this first.
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * 创建2048位RSA密钥对在密钥库中，有效期20年
     *
     * @return 密钥对
     */
    private KeyPair createRsaKeyPair() {
        KeyPair keyPair = null;

        if (isKeyStoreSupported()) {
            final Date startDate = new Date();
            final Calendar endCalendar = Calendar.getInstance();
            endCalendar.clear();
            endCalendar.setTime(startDate);
            // setTime after clear() fills every field from the current instant, then 20 years are
            // added to give the certificate's end date.
            endCalendar.add(Calendar.YEAR, 20);
            final Date endDate = endCalendar.getTime();

            try {
                // The self-signed certificate gets a fixed subject and serial number 1; the alias
                // must match the one getRsaPublicKey reads back.
                final KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias("CFCA_HKE_KEY_STORE")
                        .setSubject(new X500Principal("CN=CFCA Acquisition, O=CFCA, C=CN"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(startDate)
                        .setEndDate(endDate);

                // setAlgorithmParameterSpec on this builder exists from API 19, so on API 18 the
                // provider's default RSA parameters apply; F4 is public exponent 65537.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    builder.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));
                }

                rsaGenerator.initialize(builder.build());
            } catch (InvalidAlgorithmParameterException e) {
                Logger2.errorWithThrowable(logTag, "createRsaKeyPair failed: " + e.getLocalizedMessage(), e);
                // A rejected spec returns null without generating anything.
                return keyPair;
            }

            // Exceptions thrown by generation are not caught here and reach the catch in
            // getRsaPublicKey.
            keyPair = rsaGenerator.generateKeyPair();
        }

        return keyPair;
    }


    /**
     * 从密钥库获取RSA公钥，已有强椭圆密钥时返回空串
     *
     * @return 公钥的Base64字符串
     */
    public final String getRsaPublicKey() {
        // The empty string is returned on unsupported devices, on any failure, or when RSA
        // creation is skipped.
        String rsaKeyPubB64 = "";

        if (isKeyStoreSupported()) {
            KeyPair keyPair;
            try {
                Certificate cert = null;
                // The certificate is read only when a key exists under the alias.
                final Key key = keyStore.getKey("CFCA_HKE_KEY_STORE", null);
                if (key != null) {
                    cert = keyStore.getCertificate("CFCA_HKE_KEY_STORE");
                }

                if (cert != null) {
                    // NO_WRAP gives the X.509-encoded public key as one Base64 line with no
                    // newline characters.
                    rsaKeyPubB64 = Base64.encodeToString(cert.getPublicKey().getEncoded(), Base64.NO_WRAP);
                } else {
                    // This call also creates the strong EC pair on API 23 and up; RSA is generated
                    // only when it returns empty, for example below API 23 or when EC generation
                    // failed.
                    if (TextUtils.isEmpty(getStrongSePublicKey())) {
                        keyPair = createRsaKeyPair();
                        if (keyPair != null) {
                            rsaKeyPubB64 = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.errorWithThrowable(logTag, "KeyStorePubKey failed: " + e.getLocalizedMessage(), e);
            }
        }

        return rsaKeyPubB64;
    }


    /**
     * 强签名数据
     *
     * @param data 被签名的数据
     * @return 签名数据
     */
    public final byte[] strongSign(final byte[] data) {
        // Stays null when EC is unsupported, when the key cannot be loaded, or when signing fails.
        byte[] signData = null;

        if (isEccSupported()) {
            try {
                // Generates the strong key on first use, so signing works without a prior
                // getStrongSePublicKey call.
                final PrivateKey privateKey = loadPrivateKey("CFCA_HKE_STRONG_SE_KEY_STORE");

                if (privateKey != null) {
                    // ECDSA over a SHA-256 digest of all of data; the DER-encoded result varies in
                    // length from call to call.
                    final Signature signature = Signature.getInstance("SHA256withECDSA");
                    signature.initSign(privateKey);
                    signature.update(data);
                    signData = signature.sign();
                }
            } catch (GeneralSecurityException e) {
                Logger2.errorWithThrowable(logTag, "strongSign failed" + e.getLocalizedMessage(), e);
                try {
                    // A security failure deletes the strong key, so the next call's loadPrivateKey
                    // generates a fresh pair whose public key differs from any handed out before.
                    keyStore.deleteEntry("CFCA_HKE_STRONG_SE_KEY_STORE");
                } catch (KeyStoreException e1) {
                    Logger2.errorWithThrowable(logTag, "deleteEntry failed" + e1.getLocalizedMessage(), e1);
                }
            } catch (Exception e) {
                // Other exceptions are only logged, and the key entry is kept.
                Logger2.errorWithThrowable(logTag, "strongSign failed" + e.getLocalizedMessage(), e);
            }
        }

        return signData;
    }


    /**
     * 获取密钥库中椭圆密钥的公钥
     *
     * @return 公钥
     */
    public final String getSePublicKey() {
        // Same lookup-or-create flow as getStrongSePublicKey, but on its own alias, so the two EC
        // pairs are independent.
        String seKeyPubB64 = "";

        if (isEccSupported()) {
            try {
                Certificate cert = null;
                final Key keyStoreKey = keyStore.getKey("CFCA_HKE_SE_KEY_STORE", null);

                if (keyStoreKey != null) {
                    cert = keyStore.getCertificate("CFCA_HKE_SE_KEY_STORE");
                }

                if (cert != null) {
                    seKeyPubB64 = Base64.encodeToString(cert.getPublicKey().getEncoded(), Base64.NO_WRAP);
                } else {
                    // No certificate was found, so a pair is generated and stored; an empty string
                    // comes back if generation fails.
                    final KeyPair seKeyPair = createEccKeyPair("CFCA_HKE_SE_KEY_STORE");
                    if (seKeyPair != null) {
                        seKeyPubB64 = Base64.encodeToString(seKeyPair.getPublic().getEncoded(), Base64.NO_WRAP);
                    }
                }
            } catch (Exception e) {
                Logger2.errorWithThrowable(logTag, "SEPubKey failed: " + e.getLocalizedMessage(), e);
            }
        }

        return seKeyPubB64;
    }


    /**
     * 获取密钥库中强签名椭圆密钥的公钥
     *
     * @return 公钥
     */
    public final String getStrongSePublicKey() {
        // Besides returning the key, this call creates the strong pair if it is absent, which
        // getRsaPublicKey relies on to decide whether RSA is needed.
        String seKeyPubB64 = "";

        if (isEccSupported()) {
            try {
                Certificate cert = null;
                final Key keyStoreKey = keyStore.getKey("CFCA_HKE_STRONG_SE_KEY_STORE", null);

                if (keyStoreKey != null) {
                    cert = keyStore.getCertificate("CFCA_HKE_STRONG_SE_KEY_STORE");
                }

                if (cert != null) {
                    seKeyPubB64 = Base64.encodeToString(cert.getPublicKey().getEncoded(), Base64.NO_WRAP);
                } else {
                    final KeyPair seKeyPair = createEccKeyPair("CFCA_HKE_STRONG_SE_KEY_STORE");
                    if (seKeyPair != null) {
                        seKeyPubB64 = Base64.encodeToString(seKeyPair.getPublic().getEncoded(), Base64.NO_WRAP);
                    }
                }
            } catch (Exception e) {
                Logger2.errorWithThrowable(logTag, "SEPubKey failed: " + e.getLocalizedMessage(), e);
            }
        }

        return seKeyPubB64;
    }


    /**
     * 获取密钥库中椭圆密钥是否位于安全硬件中
     *
     * @return 是否位于安全硬件中
     */
    public final boolean isSeInsideSecureHardware() {
        boolean isInsideSecureHardware = false;
        if (isEccSupported()) {
            // Reads the plain SE key, not the strong one, and creates it if absent; null means the
            // EC setup failed.
            final PrivateKey key = loadPrivateKey("CFCA_HKE_SE_KEY_STORE");
            if (key == null) {
                return false;
            }

            try {
                // KeyInfo is produced only by a KeyFactory from the AndroidKeyStore provider, for
                // a key stored there.
                final KeyFactory keyFact = KeyFactory.getInstance(key.getAlgorithm(), "AndroidKeyStore");
                final KeyInfo keyInfo = keyFact.getKeySpec(key, KeyInfo.class);
                // True when the key material is held in secure hardware; any failure leaves false.
                isInsideSecureHardware = keyInfo.isInsideSecureHardware();
            } catch (Exception e) {
                Logger2.errorWithThrowable(logTag, "GetKeyInfo failed: " + e.getLocalizedMessage(), e);
            }
        }

        return isInsideSecureHardware;
    }
}
