/*
 * Checks whether the device can use biometrics and manages a keystore EC signing key that needs
 * user authentication. The calls go in this order: createKeyPair, then initSignature, then
 * calculateSignature on that same Signature; getPublicKey reads the public half at any time after
 * creation. Every failure is logged and rethrown as FingerprintSecurityException. A security
 * failure in initSignature or calculateSignature also deletes the key under the alias, so it must
 * be created again.
 */
package cn.com.lorvatix.sdk.hke.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import cn.com.lorvatix.sdk.hke.FingerprintSecurityException;
import cn.com.lorvatix.sdk.hke.util.log.Logger2;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;

public class BiometricKeyHelper {

    /**
     * 0 可用, 1 系统版本不支持, 2 无硬件, 3 未设置锁屏或未录入指纹
     */
    public static int getBiometricStatus(Context context) {
        int status;

        // Fingerprint APIs and KeyGenParameterSpec need API 23, so older releases report 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            status = 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 BiometricManager decides: no enrolled biometric maps to 3, and every
            // other error, including hardware that is present but unavailable, maps to 2.
            BiometricManager biometricManager =
                    (BiometricManager) context.getSystemService(Context.BIOMETRIC_SERVICE);
            if (biometricManager != null) {
                switch(biometricManager.canAuthenticate()) {
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        status = 0;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        status = 3;
                        break;
                    default:
                        status = 2;
                        break;
                }
            } else {
                status = 2;
            }
        } else {
            // API 23 to 28 checks in order: a missing service or no hardware gives 2, then an
            // unsecured lock screen or no enrolled fingerprint gives 3.
            FingerprintManager fingerprintManager =
                    (FingerprintManager)context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager == null) {
                status = 2;
            } else if (!fingerprintManager.isHardwareDetected()) {
                status = 2;
            } else {
                KeyguardManager keyguardManager =
                        (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguardManager == null || !keyguardManager.isDeviceSecure()) {
                    status = 3;
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    status = 3;
                } else {
                    status = 0;
                }
            }
        }
        return status;
    }

    /**
     * Returns the certificate's encoded public key as single-line Base64, or an empty string when
     * the alias has no certificate; a failure here is rethrown but never deletes the key.
     */
    public static String getPublicKey(KeyStore keyStore, String keyAlias)
            throws FingerprintSecurityException {
        try {
            Certificate certificate = keyStore.getCertificate(keyAlias);
            return (null != certificate) ?
                    Base64.encodeToString(certificate.getPublicKey().getEncoded(),
                    Base64.NO_WRAP) : "";
        } catch (GeneralSecurityException e) {
            Logger2.errorWithThrowable(BiometricKeyHelper.class, "publicKey failed", e);
            throw new FingerprintSecurityException();
        } catch (Exception e) {
            Logger2.errorWithThrowable(BiometricKeyHelper.class, "publicKey failed", e);
            throw new FingerprintSecurityException();
        }
    }

    public static void createKeyPair(KeyPairGenerator keyPairGenerator, String keyAlias)
            throws FingerprintSecurityException {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Logger2.error(BiometricKeyHelper.class, "Biometry not support");
                throw new FingerprintSecurityException();
            }

            // Signing-only EC key on the P-256 curve with SHA-256; since user authentication is
            // required and no validity period is set, each use of the private key needs a fresh
            // authentication.
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setUserAuthenticationRequired(true)
                    .build();
            keyPairGenerator.initialize(keySpec);
            // The returned pair is discarded; the keystore behind the generator keeps it under
            // keyAlias, where getKey and getCertificate later find it.
            keyPairGenerator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            Logger2.errorWithThrowable(BiometricKeyHelper.class, "initKeyPair failed", e);
            throw new FingerprintSecurityException();
        } catch (Exception e) {
            Logger2.errorWithThrowable(BiometricKeyHelper.class, "initKeyPair failed", e);
            throw new FingerprintSecurityException();
        }
    }

    public static void initSignature(KeyStore keyStore, Signature signature, String keyAlias)
            throws FingerprintSecurityException {
        try {
            // Keystore keys take no password, hence null; calculateSignature can only run after
            // this initSign succeeds.
            PrivateKey privateKey = (PrivateKey)keyStore.getKey(keyAlias, null);
            signature.initSign(privateKey);
        } catch (GeneralSecurityException e) {
            Logger2.errorWithThrowable(BiometricKeyHelper.class, "initSignature failed", e);
            // A security failure, such as a key invalidated after the enrolled fingerprints
            // change, deletes the key so the next attempt must create a fresh pair; other
            // exceptions keep it.
            deleteKeyPair(keyStore, keyAlias);
            throw new FingerprintSecurityException();
        } catch (Exception e) {
            Logger2.errorWithThrowable(BiometricKeyHelper.class, "initSignature failed", e);
            throw new FingerprintSecurityException();
        }
    }

    public static String calculateSignature(KeyStore keyStore, Signature signature,
                                            byte[] challenge, String keyAlias)
            throws FingerprintSecurityException {
        try {
            // Signs the whole challenge in one update and sign pass on the Signature that
            // initSignature prepared; the result is single-line Base64.
            signature.update(challenge);
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Logger2.errorWithThrowable(BiometricKeyHelper.class, "calculateSignature failed", e);
            // As in initSignature, a security failure drops the key pair before rethrowing.
            deleteKeyPair(keyStore, keyAlias);
            throw new FingerprintSecurityException();
        } catch (Exception e) {
            Logger2.errorWithThrowable(BiometricKeyHelper.class, "initSignature failed", e);
            throw new FingerprintSecurityException();
        }
    }

    /**
     * Swallows KeyStoreException after logging, so the caller still throws its own
     * FingerprintSecurityException.
     */
    private static void deleteKeyPair(KeyStore keyStore, String keyAlias) {
        try {
            keyStore.deleteEntry(keyAlias);
        } catch (KeyStoreException e) {
            Logger2.errorWithThrowable(BiometricKeyHelper.class, "deleteKeyPair failed", e);
        }
    }
}
