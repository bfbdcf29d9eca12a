/*
 * Manages P-256 ECDSA signing keys in the Android Keystore, each addressed by an alias string and
 * created so that using the private key needs user authentication. Generation can embed an
 * attestation challenge, and the attestation certificate chain can then be exported as a JSON
 * array of Base64 strings. The public key is exported as fixed-size, length-prefixed X and Y
 * coordinates. Keystore DER signatures are converted to a 64-byte r||s form, and keys can be
 * deleted. No state is kept between calls: each method opens and loads "AndroidKeyStore" itself,
 * so an alias must be generated before it is exported, used for signing or removed.
 */
package com.ixdario.asm.fp.authenticator;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.util.Base64;

import com.dorrotro.android.client.utils.Logger;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONException;

public class FpCryptoStoreUtils {

    private static final String CRYPTO_KEY_ALIAS = "CalKsCryptoKey";
    private static final String CIPHER_ALG = "AESPKCS7Padding";
    public static final String TAG = FpCryptoStoreUtils.class.getSimpleName();
    public static final short EC_KEY_SIZE = 32;

    /**
     * Each byte is masked with 255 to get 0..255, then written as two lowercase hex digits, so
     * byte -1 becomes "ff" and byte 10 becomes "a", padded to "0a". A null array returns null and
     * an empty array returns "".
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            StringBuilder ret = new StringBuilder();
            byte[] array = bytes;
            int length = bytes.length;

            for (int i = 0; i < length; ++i) {
                byte aByte = array[i];
                String hex = Integer.toHexString(aByte & 255);
                if (hex.length() == 1) {
                    ret.append("0");
                }

                ret.append(hex);
            }

            return ret.toString();
        }
    }

    /**
     * Probes the device by generating a throwaway key under a random UUID alias and trying
     * initSign on its private key. The result of the generation call is not checked: if it failed,
     * getEntry finds nothing and the method returns false. UserNotAuthenticatedException also
     * gives false, while any other exception gives true. The finally block deletes the probe alias
     * on every path, including the early return.
     */
    public static boolean checkSupport(Context context) {
        UUID uuid = UUID.randomUUID();
        generateKsEcdsaKeyPair(uuid.toString(), context);
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded before getEntry; an unloaded KeyStore throws
            // KeyStoreException.
            keyStore.load((KeyStore.LoadStoreParameter)null);
            KeyStore.Entry keyEntry = keyStore.getEntry(uuid.toString(), null);
            if (keyEntry == null) {
                Logger.e(TAG,  "Failed to get key entry for uuid " + uuid.toString());
                return false;
            }

            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(((KeyStore.PrivateKeyEntry) keyEntry).getPrivateKey());
            return true;
        } catch (UserNotAuthenticatedException e) {
            return false;
        }
        catch (Exception e) {
            return true;
        } finally {
            removeKey(uuid.toString());
        }
    }

    /**
     * Below API 24 this returns "p". On success it returns a JSON array holding the Base64 DER
     * encoding of each certificate, leaf first, as KeyStore.getCertificateChain orders them. Any
     * of the five caught checked exceptions prints a stack trace and returns "a"; other runtime
     * exceptions propagate to the caller.
     */
    public static String exportKeyAttestation(String uiKeyId) {
        StringBuilder stringBuilder = new StringBuilder();
        if (Build.VERSION.SDK_INT < 24) {
            stringBuilder.append("p");
            return stringBuilder.toString();
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            Certificate[] certificates = keyStore.getCertificateChain(uiKeyId);
            if (certificates == null) {
                // An unknown alias yields a null chain, and throwing here routes that case into
                // the "a" result.
                throw new KeyStoreException("No certificate chain for alias " + uiKeyId);
            }
            String[] string = new String[certificates.length];
            int x = 0;

            Certificate[] chain = certificates;
            int chainLength = certificates.length;
            for (int i = 0; i < chainLength; ++i) {
                Certificate certificate = chain[i];
                byte[] cert = certificate.getEncoded();
                // Flag 0 is Base64.DEFAULT, which inserts line breaks and a trailing newline, so
                // each string carries newline characters that appear escaped inside the JSON.
                string[x++] = new String(Base64.encode(cert, 0));
            }
            stringBuilder.append(new JSONArray(string).toString());

            return stringBuilder.toString();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stringBuilder.append("a");
        return stringBuilder.toString();
    }

    /**
     * Creates a sign-only P-256 key with a SHA-256 digest and a self-signed certificate with
     * subject CN=alias, OU=package name and serial 1. The certificate is valid from now until
     * twenty years later. Returns false, after logging, on any exception.
     */
    @TargetApi(23)
    public static boolean generateKsEcdsaKeyPair(String uiKeyId, Context context) {
        Logger.d(TAG,  "ECDSA Key generation Begin");
        boolean result = true;
        KeyPairGenerator keyPairGenerator;
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 20);
        try {
            keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(uiKeyId, KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("prime256v1"))
                    .setCertificateSubject(new X500Principal(String.format("CN=%s, OU=%s", uiKeyId, context.getPackageName())))
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .setCertificateNotBefore(start.getTime())
                    .setCertificateNotAfter(end.getTime())
                    .setUserAuthenticationRequired(true)
                    .build());
            keyPairGenerator.generateKeyPair();
            Logger.d(TAG,  "Algorithm used to generate: "+keyPairGenerator.getAlgorithm());
            Logger.d(TAG,  "ECDSA Key generation complete");
        } catch (Exception ex) {
            Logger.e(TAG, "ECDSA Key generation failed , reason:" + ex.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Same key settings as the two-argument overload, plus fc set as the attestation challenge,
     * which then appears in the chain read by exportKeyAttestation.
     */
    @TargetApi(24)
    public static boolean generateKsEcdsaKeyPair(String uiKeyId, byte[] fc, Context context) {
        Logger.d(TAG,  "ECDSA Key generation Begin");
        boolean result = true;
        KeyPairGenerator keyPairGenerator;
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 20);
        try {
            Logger.d(TAG,  "ECDSA Key generation Begin  fc" +Base64.encodeToString(fc,Base64.NO_WRAP));
            keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(uiKeyId, KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("prime256v1"))
                    .setCertificateSubject(new X500Principal(String.format("CN=%s, OU=%s", uiKeyId, context.getPackageName())))
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .setCertificateNotBefore(start.getTime())
                    .setCertificateNotAfter(end.getTime())
                    .setUserAuthenticationRequired(true)
                    .setAttestationChallenge(fc)
                    .build());
            keyPairGenerator.generateKeyPair();
            Logger.d(TAG,  "Algorithm used to generate: "+keyPairGenerator.getAlgorithm());
            Logger.d(TAG,  "ECDSA Key generation complete");
        }
        catch (ProviderException ex) {
            Logger.e(TAG, "ECDSA Key generation failed , reason:" + ex.getMessage());
            Logger.e(TAG, "try build without fc");

            // A ProviderException makes this retry under the same alias without a challenge and
            // return that call's result. The caller then gets a key whose attestation lacks fc,
            // with no separate signal that this happened.
            result = generateKsEcdsaKeyPair(uiKeyId, context);
        } catch (Exception ex) {
            Logger.e(TAG, "ECDSA Key generation failed , reason:" + ex.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * The output is 68 bytes: the little-endian short 32 (bytes 0x20 0x00), 32 bytes of X, the
     * same short again, then 32 bytes of Y. Throws if the alias has no entry.
     */
    public static byte[] getFpsKsEcdsaPublicKey(final String uiKeyId) throws Exception {

        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        final KeyStore.Entry keyEntry = keyStore.getEntry(uiKeyId, null);
        if (keyEntry == null) {
            final String message = "Unable to get the signing key by name " + uiKeyId;
            throw new Exception(message);
        }
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyEntry;
        ECPublicKey publicKey = (ECPublicKey) privateKeyEntry.getCertificate().getPublicKey();
        // BigInteger.toByteArray is minimal two's complement. A coordinate whose top bit is set
        // gets a leading 0x00 and becomes 33 bytes, while a small coordinate can be shorter than
        // 32. getRawData normalises both cases, and anything longer than 33 bytes is rejected
        // below.
        byte[] x = publicKey.getW().getAffineX().toByteArray();
        byte[] y = publicKey.getW().getAffineY().toByteArray();
        if (x.length > 33) {
            Logger.e(TAG, "Export EC public key failed: Incorrect length of x");
            throw new Exception("Export EC public key failed: Incorrect length of x");
        }

        if (y.length > 33) {
            Logger.e(TAG, "Export EC public key failed: Incorrect length of y");
            throw new Exception("Export EC public key failed: Incorrect length of y");
        }
        // 2 + 32 + 2 + 32 = 68 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(2 + EC_KEY_SIZE + 2 + EC_KEY_SIZE);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort(EC_KEY_SIZE);
        byteBuffer.put(getRawData(x));
        byteBuffer.putShort(EC_KEY_SIZE);
        byteBuffer.put(getRawData(y));

        return byteBuffer.array();
    }

    /**
     * Normalises a big-endian unsigned value to exactly 32 bytes. Shorter input is right-aligned
     * with zero padding: a 31-byte input fills offsets 1..31, and offset 0 stays 0. A 32-byte
     * input is copied unchanged. For longer input only bytes 1..32 are copied, so callers must
     * first reject anything over 33 bytes.
     */
    protected static byte[] getRawData(byte[] data) {
        byte[] rawData = new byte[EC_KEY_SIZE];
        Arrays.fill(rawData, (byte) 0);

        if (data.length > EC_KEY_SIZE) {
            //因为多余位数的最高位必为0
            System.arraycopy(data, 1, rawData, 0, rawData.length);
        } else {
            System.arraycopy(data, 0, rawData, rawData.length - data.length, data.length);
        }

        return rawData;
    }

    /**
     * Returns a Signature already initialised for signing with the alias's private key; the caller
     * must still call update and sign. It returns null when the entry is absent or a listed
     * exception occurs. UserNotAuthenticatedException is a subclass of InvalidKeyException, so an
     * authentication failure also yields null here.
     */
    public static Signature initKsEcdsaSignature(String akid) {
        Signature signature = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            final KeyStore.Entry keyEntry = keyStore.getEntry(akid, null);
            if (keyEntry == null) {
                Logger.e(TAG,  "Failed to get key entry for uuid " + akid);
            } else {
                signature = Signature.getInstance("SHA256withECDSA");
                signature.initSign(((KeyStore.PrivateKeyEntry) keyEntry).getPrivateKey());
            }
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | UnrecoverableEntryException | IOException | InvalidKeyException e) {
            Logger.e(TAG,  "init ECDSA Signature failed , reason:" + e.getMessage());
        }
        return signature;
    }

    /**
     * @param signature der Signature
     * @return R|S
     * @throws Exception
     */
    public static byte[] packageKsEcdsaSignedData(final byte[] signature) throws Exception {
        // Parses the DER layout 0x30 len 0x02 rLen r 0x02 sLen s, where reading rLen at index 3
        // assumes a one-byte sequence length. That holds for P-256 signatures, which are at most
        // 72 bytes. Example: with rLen 33, r occupies indexes 4..36, rcIndex becomes 3 + 33 + 2 =
        // 38 and holds sLen, and s starts at 39. A length of 33 is accepted and getRawData drops
        // its leading zero byte.
        Logger.i(TAG, "packageKsEcdsaSignedData");
        int rcIndex = 3;
        //这里每一个截图前面+1 因为，0x02是一个固定位 用于宣告紧接着的整数长度
        byte rLen = signature[rcIndex];
        if (rLen > EC_KEY_SIZE + 1) {
            throw new Exception("Invalid ECDSA signature: incorrect length of r");
        }
        byte[] ecR = Arrays.copyOfRange(signature, 4, rLen + 4/*索引从零开始*/);
        ecR = getRawData(ecR);
        rcIndex += rLen + 2/*跳过R数据和0x02固定位，指向s的长度*/;
        byte sLen = signature[rcIndex];
        if (sLen > EC_KEY_SIZE + 1) {
            throw new Exception("Invalid ECDSA signature: incorrect length of s");
        }
        byte[] ecS = Arrays.copyOfRange(signature, rcIndex + 1, rcIndex + 1 + sLen);
        ecS = getRawData(ecS);
        // The result is always 64 bytes: 32 for r, then 32 for s.
        byte[] result = new byte[ecR.length + ecS.length];
        System.arraycopy(ecR, 0, result, 0, ecR.length);
        System.arraycopy(ecS, 0, result, ecR.length, ecS.length);
        final String signatureStr = FpCryptoStoreUtils.bytesToHexString(result);
        Logger.d(TAG,  "Data Signing complete , len = " + result.length + "   Signature: " + signatureStr);
        return result;
    }

    /**
     * Deletes the alias. Failures are only logged, never thrown, so the caller cannot tell whether
     * the key is gone. checkSupport relies on this to clean up its probe key.
     */
    public static void removeKey(String akid) {
        Logger.i(TAG, "removeKey");
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(akid);
            Logger.i(TAG, "Successfully removed the key from KeyStore");
        } catch (final NoSuchAlgorithmException | CertificateException | KeyStoreException | IOException e) {
            Logger.e(TAG,  "Failed to remove the key from KeyStore", e);
        }
    }

    /**
     * Signs data with the alias's key, then converts the DER output to 64-byte r||s with the same
     * parsing as packageKsEcdsaSignedData. Returns null for a missing key, an out-of-range r or s
     * length, or any listed exception.
     */
    public static byte[] signDataUsingUnAuthenticatedKsEcdsaKey(final String uiKeyId, final byte[] data) {
        Logger.i(TAG, "signDataWithECDSA");
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Signature signature = Signature.getInstance("SHA256withECDSA");
            // A missing alias gives null, which passes the cast and is checked next.
            final KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(uiKeyId, null);
            if (privateKeyEntry == null) {
                Logger.e(TAG,  "Unable to get the signing key by name " + uiKeyId);
                return null;
            }
            signature.initSign(privateKeyEntry.getPrivateKey());
            signature.update(data);
            byte[] signature1 = signature.sign();
            int rcIndex = 3;
            //这里每一个截图前面+1 因为，0x02是一个固定位 用于宣告紧接着的整数长度
            byte rLen = signature1[rcIndex];
            if (rLen > EC_KEY_SIZE + 1) {
                Logger.e(TAG, "Invalid ECDSA signature: incorrect length of r");
                return null;
            }
            byte[] ecR = Arrays.copyOfRange(signature1, 4, rLen + 4/*索引从零开始*/);
            ecR = getRawData(ecR);
            rcIndex += rLen + 2/*跳过R数据和0x02固定位，指向s的长度*/;
            byte sLen = signature1[rcIndex];
            if (sLen > EC_KEY_SIZE + 1) {
                Logger.e(TAG, "Invalid ECDSA signature: incorrect length of s");
                return null;
            }
            byte[] ecS = Arrays.copyOfRange(signature1, rcIndex + 1, rcIndex + 1 + sLen);
            ecS = getRawData(ecS);
            byte[] result = new byte[ecR.length + ecS.length];
            System.arraycopy(ecR, 0, result, 0, ecR.length);
            System.arraycopy(ecS, 0, result, ecR.length, ecS.length);
            final String signatureStr = FpCryptoStoreUtils.bytesToHexString(result);
            Logger.d(TAG,  "Data Signing complete , len = " + result.length + "   Signature: " + signatureStr);
            return result;
        } catch (CertificateException | InvalidKeyException | NoSuchAlgorithmException | KeyStoreException | SignatureException | UnrecoverableEntryException | IOException e) {
            Logger.e(TAG,  "Failed to sign Data with ECDSA", e);
        }
        return null;
    }
}
