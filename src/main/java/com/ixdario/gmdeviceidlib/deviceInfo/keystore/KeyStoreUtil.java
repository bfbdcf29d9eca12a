/*
 * Creates or loads one RSA key pair under a fixed alias in the Android key store, and exposes it
 * as a base64 public key, as signatures, as a certificate chain, as a unique-id field and as a
 * security-level verdict. Each public method, once its early checks pass, calls initKey, which
 * generates the key on first use (with an attestation challenge where the platform allows it), so
 * later calls reuse the same key. Attestation data is read by a hand-written DER walker:
 * extractAttestationDescription steps through the key description extension field by field,
 * parseAuthorizationList decodes the tagged authorization entries, and verifySecure compares the
 * result against a fixed set of expectations. The class caches nothing, so each call reopens the
 * key store.
 */
package com.ixdario.gmdeviceidlib.deviceInfo.keystore;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.ixdario.gmdeviceidlib.deviceInfo.keystore.assertion.AuthorizationList;
import com.ixdario.gmdeviceidlib.deviceInfo.keystore.assertion.KeyDescription;
import com.ixdario.gmdeviceidlib.deviceInfo.keystore.bean.KeyStoreInfo;
import com.ixdario.gmdeviceidlib.deviceInfo.keystore.bean.KeyStoreLevel;
import com.ixdario.gmdeviceidlib.deviceInfo.keystore.bean.KeyStoreStatus;
import com.ixdario.gmdeviceidlib.util.ByteUtil;
import com.ixdario.gmdeviceidlib.util.Logger;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;

/**
 * The annotation only silences lint about API 23 calls. Lower API levels are still handled at
 * runtime by the SDK_INT checks in each public method and in initKey.
 */
@TargetApi(Build.VERSION_CODES.M)
public class KeyStoreUtil {
    /**
     * Single-byte universal ASN.1 tags as they appear in DER: INTEGER, constructed SEQUENCE
     * (0x30), OCTET STRING, NULL, ENUMERATED and constructed SET (0x31). The parsers compare each
     * raw tag byte against these values.
     */
    public static byte TAG_ASN1_INT = 2;
    public static byte TAG_ASN1_SEQUENCE = 48;
    public static byte TAG_ASN1_OCTETSTRING = 4;
    public static byte TAG_ASN1_NULL = 5;
    public static byte TAG_ASN1_ENUM = 10;
    public static byte TAG_ASN1_SET = 49;
    /**
     * Single alias shared by every method, so all exports describe the same key pair.
     */
    private static final String KEY_NAME = "gmdevicekeystore";
    /**
     * Object identifier of the X.509 extension that carries the key description read by
     * extractAttestationDescription.
     */
    private static final String KEY_DESCRIPTION_OID = "1.3.6.1.4.1.11129.2.1.17";
    private static final String TAG = KeyStoreUtil.class.getSimpleName();
    /**
     * Challenge that initKey bakes into attestation at key generation. verifySecure requires the
     * certificate to echo exactly these seven bytes, so changing them invalidates verification of
     * existing keys.
     */
    private static final byte[] CHALLENGE = {0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7};

    /**
     * Wraps the byte in a one-element array and reuses the array version, so one byte 0x0F yields
     * "0F".
     */
    private static String byte2hex(byte buffer) {
        String h = "";

        try {
            byte[] bs = new byte[1];
            bs[0] = buffer;
            h = byte2hex(bs);
        } catch (Exception e) {
            Log.e(TAG, "byte2hex:" + e.getMessage());
            h = null;
        }

        return h;
    }

    /**
     * Emits two uppercase hex digits per byte, high nibble first; for example {0x3A, 0x05} becomes
     * "3A05". An empty array gives "". A null array throws inside the try, so the result is null.
     */
    private static String byte2hex(byte[] buffer) {
        String h = null;

        try {
            StringBuilder sb = new StringBuilder(buffer.length * 2);
            String str = "0123456789ABCDEF";

            for (byte b : buffer) {
                // Masking before the shift keeps a negative byte from spreading sign bits: 0xC4
                // gives high 12 ('C') and low 4 ('4').
                int high = (b & 0xf0) >> 4;
                int low = b & 0x0f;
                sb.append(str.charAt(high)).append(str.charAt(low));
            }

            h = sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "byte2hex:" + e.getMessage());
            h = null;
        }

        return h;
    }

    /**
     * Reads the bytes as an unsigned big-endian number; for example {0x08, 0x00} gives 2048. A
     * null array yields -1.
     */
    private static int byteArrayToInt(byte[] bytes) {
        int value = 0;

        try {

            final int n = bytes.length;

            for (int i = 0; i < n; ++i) {
                // The & 0xFF stops sign extension: without it, byte 0x80 would become 0xFFFFFF80
                // and set every higher bit of value.
                value |= (bytes[i] & 0xFF) << (8 * (n - 1 - i));
            }

        } catch (Exception e) {
            Log.e(TAG, "byteArrayToInt:" + e.getMessage());
            value = -1;
        }

        return value;
    }

    /**
     * Returns the key's certificate chain as a JSON array of base64 DER strings. It returns null
     * below API 18 or when the alias has no chain.
     */
    public static String exportCerts(Context context) {
        String exportCerts = "";

        // The AndroidKeyStore provider used by initKey needs API 18, so older devices get null
        // before any key store access.
        if (Build.VERSION.SDK_INT < 18) {
            return null;
        }

        // Ensures the key exists, so that the chain lookup below has something to find on first
        // use.
        initKey(context);
        Certificate[] certs = getCertificatesFromChain(KEY_NAME);

        if (certs == null) {
            return null;
        }

        JSONArray array = new JSONArray();

        for (int i = 0; i < certs.length; ++i) {
            Certificate cer = certs[i];

            // A certificate that fails to encode is logged and left out; the array then has fewer
            // entries than the chain.
            try {
                Log.d(TAG, "attestation:" + ByteUtil.byte2base64(cer.getEncoded()));
                array.put(ByteUtil.byte2base64(cer.getEncoded()));
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
        }

        exportCerts = ByteUtil.jsonarray2String(array);
        return exportCerts;
    }

    /**
     * Builds a status object: FAILED by default, SUCCESS with NOATTESTATION once the key exists,
     * and TEE or SOFTWARE only when attestation is requested and verifySecure accepts the
     * description.
     */
    public static KeyStoreInfo exportKeyStoreStatus(Context context, boolean needAttestation) {
        KeyStoreInfo info = null;

        if (Build.VERSION.SDK_INT < 18) {
            return null;
        }

        // FAILED is what the caller sees if the context is null or an unexpected exception occurs
        // before the success fields are set.
        info = new KeyStoreInfo(KeyStoreStatus.FAILED);

        try {
            Log.d(TAG, "RSA Key generation Begin");

            if (context == null) {
                Log.d(TAG, "context is null");
                return info;
            }

            // initKey catches its own exceptions, so control reaches the status update below even
            // when key generation fails.
            initKey(context);
            info.setStatus(KeyStoreStatus.SUCCESS);
            info.setLevel(KeyStoreLevel.NOATTESTATION);

            if (needAttestation) {
                KeyDescription keyDescription;
                keyDescription = extractAttestationDescription(KEY_NAME);

                // Without a readable key description, the method calls itself with needAttestation
                // false, which returns a SUCCESS/NOATTESTATION object instead of a partial one.
                if (keyDescription == null) {
                    Log.e(TAG, "keyDescription is null ");
                    info = exportKeyStoreStatus(context, false);
                    return info;
                }

                info.setKeymasterVersion(keyDescription.getKeymasterVersion());
                KeyStoreLevel level = keyDescription.getAttestationSecurityLevel();

                // The two branches differ only in whether verifySecure also demands a TEE
                // attestation level. Any other level leaves NOATTESTATION in place.
                if (KeyStoreLevel.TEE == level) {
                    Log.e(TAG, "verifySecure tee start");
                    boolean success = verifySecure(keyDescription, CHALLENGE, true);

                    if (success) {
                        Log.e(TAG, "verifySecure tee start is success");
                        info.setLevel(KeyStoreLevel.TEE);
                    }
                }

                if (KeyStoreLevel.SOFTWARE == level) {
                    Log.e(TAG, "verifySecure software start");
                    boolean success = verifySecure(keyDescription, CHALLENGE, false);

                    if (success) {
                        Log.e(TAG, "verifySecure software start is success");
                        info.setLevel(KeyStoreLevel.SOFTWARE);
                    }
                }
            }
        } catch (ProviderException e) {
            Log.e(TAG, " Key generation failed: " + e.getMessage());
            info = exportKeyStoreStatus(context, false);
        } catch (Exception e) {
            Log.e(TAG, " Key generation Exception: " + e.getMessage());
        }

        return info;
    }

    /**
     * Returns base64 of the 256 raw modulus bytes followed by the public exponent bytes, or null
     * below API 18 or when no key entry exists.
     */
    public static String exportPubkey(Context context) {
        String str = null;

        if (Build.VERSION.SDK_INT < 18) {
            return null;
        }

        KeyStore.Entry entry = initKey(context);

        if (entry != null) {
            // initKey only stores RSA key pairs under this alias, so the entry is read as a
            // private key entry whose certificate holds the RSA public key.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
            RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();
            // BigInteger.toByteArray adds a leading zero when the top bit is set, so a 2048-bit
            // modulus usually comes back as 257 bytes.
            byte[] modulus = publicKey.getModulus().toByteArray();
            byte[] exponent = publicKey.getPublicExponent().toByteArray();
            byte[] key = new byte[256 + exponent.length];

            // Accepts 257 bytes only if the extra byte is that zero sign byte. The copies below
            // also need at least 256 bytes.
            if (modulus.length > 257 || (modulus.length == 257 && modulus[0] != 0)) {
                throw new IllegalStateException("Modulus of RSA public key has wrong size.");
            }

            // Drops the sign byte so the key always starts with exactly 256 modulus bytes.
            if (modulus.length == 257) {
                System.arraycopy(modulus, 1, key, 0, 256);
            }
            else {
                System.arraycopy(modulus, 0, key, 0, 256);
            }

            // The exponent follows the modulus unchanged; for 65537 it is {0x01, 0x00, 0x01},
            // giving a 259-byte key.
            System.arraycopy(exponent, 0, key, 256, exponent.length);
            str = ByteUtil.byte2base64(key);
        }

        return str;
    }

    /**
     * Base64 wrapper over exportSignatureBytes that passes null through when signing fails.
     */
    public static String exportSignature(Context context, byte[] src) {
        Logger.d(TAG, "exportSignature");
        byte[] signature = exportSignatureBytes(context, src);
        Logger.d(TAG, "exportSignature signature:" + ByteUtil.byte2base64(signature));
        return signature == null ? null : ByteUtil.byte2base64(signature);
    }

    /**
     * Signs src with the stored private key, using SHA-256 and PKCS#1 v1.5 padding, the digest and
     * padding the key is generated with. It returns null below API 18, without a key entry, or on
     * any listed signing exception.
     */
    public static byte[] exportSignatureBytes(Context context, byte[] src) {
        byte[] sign = null;

        if (Build.VERSION.SDK_INT < 18) {
            return null;
        }

        KeyStore.Entry entry = initKey(context);

        if (entry == null) {
            return null;
        }

        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
            s.update(src);
            sign = s.sign();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }

        return sign;
    }

    /**
     * Returns base64 of the reserved field of the attestation description, or null when there is
     * no attestation extension or that field was absent from it.
     */
    public static String exportUniqueId(Context context) {
        String str = null;

        if (Build.VERSION.SDK_INT < 18) {
            return null;
        }

        initKey(context);
        KeyDescription keyDescription = extractAttestationDescription(KEY_NAME);

        if (keyDescription != null && keyDescription.getReserved() != null) {
            str = ByteUtil.byte2base64(keyDescription.getReserved());
        }

        return str;
    }

    /**
     * Parses the key description extension (KEY_DESCRIPTION_OID) of the leaf certificate
     * of the given alias; returns null if it is missing or malformed.
     */
    private static KeyDescription extractAttestationDescription(String alias) {
        byte[] attestationKey = null;
        Certificate[] certs = getCertificatesFromChain(alias);
        int length = -1;
        KeyDescription keyDescription = new KeyDescription();
        byte tempByte;


        try {
            // The leaf certificate is first in the chain returned by the key store. A null chain
            // throws here and is caught below, giving null.
            X509Certificate attest = (X509Certificate) certs[0];
            // getExtensionValue returns the extension value still wrapped in a DER OCTET STRING,
            // so the first header read must be that wrapper.
            attestationKey = attest.getExtensionValue(KEY_DESCRIPTION_OID);

            if (attestationKey == null || attestationKey.length == 0) {
                return null;
            }

            byte[] bytes = null;
            ByteBuffer buffer = ByteBuffer.wrap(attestationKey);
            // Only single bytes and byte arrays are read from this buffer, so the byte order
            // setting has no effect on any value.
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            tempByte = (byte) getASN1Tag(buffer);
            length = getASN1Length(buffer);

            // The wrapper must be an OCTET STRING whose declared length covers exactly the rest of
            // the buffer, which rejects truncated or padded data.
            if (tempByte != TAG_ASN1_OCTETSTRING
                    || !buffer.hasRemaining()
                    || buffer.remaining() != length) {
                Log.e(TAG, "is not attestation extension by root , maybe not der");
                return null;
            }

            // Only the SEQUENCE header is consumed; the buffer then sits at its first member, and
            // the fields are read in their fixed order.
            tempByte = (byte) getASN1Tag(buffer);
            length = getASN1Length(buffer);

            if (length != 0 && (tempByte != TAG_ASN1_SEQUENCE || !buffer.hasRemaining())) {
                Log.e(TAG, "is not attestion extension by root sequence");
                return null;
            }

            // Reads the attestation version INTEGER. A length of -1 from getASN1Length makes the
            // array allocation throw, which ends parsing with null.
            tempByte = (byte) getASN1Tag(buffer);
            bytes = new byte[getASN1Length(buffer)];
            buffer.get(bytes);

            if (tempByte != TAG_ASN1_INT) {
                Log.e(TAG, "is not attestion extension by attestation version");
                return null;
            }

            // Only the first content byte is used, so a one-byte INTEGER such as {0x03} yields 3.
            int attestatinVersion = bytes[0] & 0xff;

            keyDescription.setAttestationVersion(attestatinVersion);

            tempByte = (byte) getASN1Tag(buffer);
            bytes = new byte[getASN1Length(buffer)];
            buffer.get(bytes);

            if (tempByte != TAG_ASN1_ENUM) {
                Log.e(TAG, "is not attestion extension by tmp1");
                return null;
            }

            // The attestation security level is an ENUMERATED value, again taken from its first
            // content byte.
            keyDescription.setAttestationSecurityLevel(bytes[0] & 0xff);
            tempByte = (byte) getASN1Tag(buffer);
            length = getASN1Length(buffer);

            // A zero-length keymaster version is skipped without checking its tag, and no version
            // is set.
            if (length != 0) {
                bytes = new byte[length];
                buffer.get(bytes);

                if (tempByte != TAG_ASN1_INT) {
                    Log.e(TAG, "is not attestion extension by tmp2");
                    return null;
                }

                keyDescription.setKeymasterVersion(bytes[0] & 0xff);
            }

            // The keymaster security level is mandatory here; any tag other than ENUMERATED
            // rejects the whole description.
            tempByte = (byte) getASN1Tag(buffer);
            bytes = new byte[getASN1Length(buffer)];
            buffer.get(bytes);

            if (tempByte != TAG_ASN1_ENUM) {
                Log.e(TAG, "is not attestion extension by keymaster security");
                return null;
            }

            keyDescription.setKeymasterSecurityLevel(bytes[0] & 0xff);
            tempByte = (byte) getASN1Tag(buffer);
            length = getASN1Length(buffer);

            // The attestation challenge is stored raw so that verifySecure can compare it byte for
            // byte with CHALLENGE.
            if (length != 0) {
                bytes = new byte[length];
                buffer.get(bytes);

                if (tempByte != TAG_ASN1_OCTETSTRING) {
                    Log.e(TAG, "is not attestion extension by challenge");
                    return null;
                }

                keyDescription.setAttestationChallenge(bytes);
            }

            tempByte = (byte) getASN1Tag(buffer);
            length = getASN1Length(buffer);

            // The reserved OCTET STRING is stored raw and is what exportUniqueId encodes.
            if (length != 0) {
                bytes = new byte[length];
                buffer.get(bytes);

                if (tempByte != TAG_ASN1_OCTETSTRING) {
                    Log.e(TAG, "is not attestion extension by tmp2");
                    return null;
                }

                keyDescription.setReserved(bytes);
            }

            // parse softwareenforced
            tempByte = (byte) getASN1Tag(buffer);
            length = getASN1Length(buffer);

            if (length != 0) {
                bytes = new byte[length];
                // bytes now holds the SEQUENCE contents without their header, which is the form
                // parseAuthorizationList expects.
                buffer.get(bytes);

                if (tempByte != TAG_ASN1_SEQUENCE) {
                    Log.e(TAG, "is not attestion extension by sw");
                    return null;
                }

                Log.e(TAG, "check softwareEnforced");
                AuthorizationList swEnforcedList = parseAuthorizationList(bytes);
                keyDescription.setSoftwareEnforced(swEnforcedList);
                Log.e(TAG, "swEnforcedList:" + swEnforcedList.toString());
            }

            // parse teeEnforced
            tempByte = (byte) getASN1Tag(buffer);
            length = getASN1Length(buffer);

            if (length != 0) {
                bytes = new byte[length];
                // The TEE-enforced list is the one verifySecure inspects. If it is empty or
                // absent, no list is set on the description.
                buffer.get(bytes);

                if (tempByte != TAG_ASN1_SEQUENCE) {
                    Log.e(TAG, "is not attestion extension by tee");
                    return null;
                }

                Log.e(TAG, "check teeEnforced");
                AuthorizationList teeEnforcedList = parseAuthorizationList(bytes);
                keyDescription.setTeeEnforced(teeEnforcedList);
                Log.e(TAG, "teeEnforcedList:" + teeEnforcedList.toString());
            }

            Log.d(TAG, "keydescription:" + keyDescription);
        } catch (Exception e) {
            // Any runtime failure, such as reading past the buffer end or a negative length,
            // discards the partial result and returns null.
            Log.e(TAG, "extractAttestationDescription:" + e.getMessage());
            keyDescription = null;
        }

        return keyDescription;
    }

    /**
     * Decodes a DER length: short form when the top bit is clear, otherwise the low seven bits
     * count the big-endian length bytes that follow. It returns -1 for more than four such bytes
     * or on read failure.
     */
    private static int getASN1Length(ByteBuffer buffer) {
        int i = -1;

        try {
            byte b = buffer.get();

            // Short form: 0x05 gives 5. A byte such as 0x82 is negative here, but its 0x80 bit
            // still tests as set.
            i = b;

            // long form: the low bits give the number of following length bytes
            if ((i & 0x80) != 0) {
                byte[] bytes;

                i = b & 0x7f;

                // More than four length bytes cannot fit in an int, so -1 is returned. Callers
                // that allocate with it then fail.
                if (i > 4) {
                    i = -1;
                } else {
                    bytes = new byte[i];
                    buffer.get(bytes);

                    // For 0x82 0x01 0x00, two bytes follow and the length is 256. For 0x81 0x80 it
                    // is 128.
                    i = byteArrayToInt((bytes));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getASN1Length:" + e.getMessage());
            i = -1;
        }

        return i;
    }

    /**
     * Returns the next byte as a signed int. Callers cast back to byte before comparing with the
     * TAG_ASN1 constants, so 0x30 matches TAG_ASN1_SEQUENCE.
     */
    private static int getASN1Tag(ByteBuffer buffer) {
        int tag;
        byte b = buffer.get();

        tag = b;

        return tag;
    }

    /**
     * Reads a context-specific tag number, including the multi-byte high tag number form.
     */
    private static int getAbsoulteASN1Tag(ByteBuffer buffer) {
        int tag = -1;

        byte b = buffer.get();
        Log.e(TAG, "getAbsoulteASN1Tag:" + byte2hex(b));

        // Low five bits all set mark the high tag number form; otherwise the tag number is those
        // five bits, e.g. 0xA1 gives 1.
        if (((b & 0x1f) ^ 0x1f) == 0) {
            Log.e(TAG, "getAbsoulteASN1Tag high");
            List<Byte> list = new ArrayList<>();
            byte bt;

            // Each following byte contributes seven bits, and a set top bit means another byte
            // follows.
            do {
                bt = buffer.get();
                list.add(bt);
            } while ((bt & 0x80) != 0);

            int n = list.size();
            int intTag = 0;

            for (int i = 0; i < n; i++) {
                // For 0xBF 0x83 0x78, the bytes 0x83 and 0x78 give (3 << 7) | 0x78 = 504, the
                // number handled as "auth type".
                intTag |= (((int) list.get(i) & 0x7f) << (7 * (n - 1 - i)));
            }

            tag = intTag;
        } else {
            Log.e(TAG, "getAbsoulteASN1Tag low");
            tag = b & 0x1f;
        }

        return tag;
    }

    /**
     * Returns the chain stored under alias, or null when the alias has none or the key store
     * cannot be opened.
     */
    private static Certificate[] getCertificatesFromChain(String alias) {
        Certificate[] certs = null;

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore provider is loaded with a null parameter; there is no file or
            // password to supply.
            keyStore.load(null);
            certs = keyStore.getCertificateChain(alias);
        } catch (Exception e) {
            Log.e(TAG, "getCertificatesFromChain: " + e.getMessage());
        }

        return certs;
    }

    /**
     * Returns the entry under KEY_NAME, generating an RSA key pair first if none exists. All
     * exceptions are logged, and the result is then whatever entry was read, possibly null.
     */
    private static KeyStore.Entry initKey(Context context) {
        KeyStore.Entry entry = null;

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            entry = keyStore.getEntry(KEY_NAME, null);

            // Generation happens only when the alias is empty, so the key persists across calls
            // and the first successful spec decides its properties.
            if (entry == null) {
                KeyPairGenerator generater = KeyPairGenerator.getInstance (KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

                // From API 24 the key is generated with the attestation challenge. Any failure
                // there falls back to the same spec without attestation.
                if (Build.VERSION.SDK_INT >= 24) {
                    try {
                        AlgorithmParameterSpec spec = new KeyGenParameterSpec.Builder(
                                KEY_NAME,
                                KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_DECRYPT)
                                .setDigests(KeyProperties.DIGEST_SHA256)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                                .setAttestationChallenge(CHALLENGE)
                                .build();

                        generater.initialize(spec);
                        generater.generateKeyPair();
                    } catch (Exception e) {
                        // retry without attestation
                        AlgorithmParameterSpec spec = new KeyGenParameterSpec.Builder(
                                KEY_NAME,
                                KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_DECRYPT)
                                .setDigests(KeyProperties.DIGEST_SHA256)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                                .build();

                        generater.initialize(spec);
                        generater.generateKeyPair();
                    }
                } else if (Build.VERSION.SDK_INT >= 23) {
                    AlgorithmParameterSpec spec = new KeyGenParameterSpec.Builder(
                            KEY_NAME,
                            KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_DECRYPT)
                            .setDigests(KeyProperties.DIGEST_SHA256)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                            .build();

                    generater.initialize(spec);
                    generater.generateKeyPair();
                } else if (Build.VERSION.SDK_INT >= 18) {
                    // API 18 to 22 uses the older spec: a self-signed certificate with serial
                    // number 1, valid from now until a fixed number of milliseconds ahead.
                    AlgorithmParameterSpec spec = new KeyPairGeneratorSpec.Builder (context)
                            .setAlias(KEY_NAME)
                            .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(new Date())
                            .setEndDate(new Date(System.currentTimeMillis() + 547002368L))
                            .build();

                    generater.initialize(spec);
                    generater.generateKeyPair();
                }

                // The entry is read again after generation, because generateKeyPair's return value
                // is not kept.
                entry = keyStore.getEntry(KEY_NAME, null);
                Log.d(TAG, "Key generation complete");
            } else {
                Log.d(TAG, "Key generation complete by already exist");
            }

        } catch (Exception e) {
            Log.e(TAG, "Key generation Exception: " + e.getMessage());
        }
        return entry;
    }

    /**
     * Reports whether the stored private key lives inside secure hardware. It returns false for a
     * null context or any of the caught checked exceptions.
     */
    public static boolean isHardware(Context context) {
        boolean bret = false;

        if (context == null) {
            Log.d(TAG, "context is null");
            return bret;
        }

        try {
            initKey(context);

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore
                    .getEntry(KEY_NAME, null);

            PrivateKey privateKey = privateKeyEntry.getPrivateKey();

            // KeyInfo can only be obtained through a KeyFactory of the AndroidKeyStore provider
            // for the key's own algorithm.
            KeyFactory factory = KeyFactory.getInstance(privateKey.getAlgorithm(), "AndroidKeyStore");
            KeyInfo keyInfo = factory.getKeySpec(privateKey, KeyInfo.class);

            bret = keyInfo.isInsideSecureHardware();
            return bret;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Walks a sequence of context-tagged entries, each wrapping one universal element, and fills
     * an AuthorizationList with the tag numbers it recognizes. Unknown tag numbers are consumed
     * and ignored.
     */
    private static AuthorizationList parseAuthorizationList(byte[] bytes) {
        AuthorizationList list = new AuthorizationList();
        ByteBuffer buffer;
        Log.e(TAG, "parseAuthorizationList:" + byte2hex(bytes));

        buffer = ByteBuffer.wrap(bytes);

        while (buffer.hasRemaining()) {
            int tag = getAbsoulteASN1Tag(buffer);
            // The entry length is taken from the outer buffer, so copying exactly that many bytes
            // below moves the outer position to the next entry even when the inner checks give up.
            int length = getASN1Length(buffer);

            // An empty entry carries no value; its header is already consumed, so the loop simply
            // moves on.
            if (length == 0) {
                continue;
            }

            byte[] tmpbuffer = new byte[length];
            buffer.get(tmpbuffer);

            ByteBuffer tmp = ByteBuffer.wrap(tmpbuffer);
            int tmptag;

            if (tag == 1) {
                Log.e(TAG, "purpose:" + byte2hex(tmpbuffer));
                // Purpose is a SET of INTEGERs. Only the SET header is read, and its length is
                // ignored because the loop below runs to the end of the entry.
                tmptag = getASN1Tag(tmp);
                getASN1Length(tmp);

                if (tmptag != TAG_ASN1_SET) {
                    Log.e(TAG, "is not attestion extension by purpose set");
                    continue;
                }

                List<Integer> list1 = new ArrayList<>();

                while (tmp.hasRemaining()) {
                    tmptag = getASN1Tag(tmp);
                    byte[] tmp1 = new byte[getASN1Length(tmp)];
                    tmp.get(tmp1);

                    // This continue only skips the current member, and its bytes are already
                    // consumed, so the remaining members are still read.
                    if (tmptag != TAG_ASN1_INT) {
                        Log.e(TAG, "is not attestion extension by purpose int");
                        continue;
                    }

                    list1.add(tmp1[0] & 0xff);
                }

                int[] purpose = new int[list1.size()];

                for (int i = 0; i < list1.size(); i++) {
                    purpose[i] = list1.get(i);
                }

                list.setPurpose(purpose);
            }

            if (tag == 2) {
                Log.e(TAG, "algorithm");
                tmptag = getASN1Tag(tmp);
                byte[] tmp1 = new byte[getASN1Length(tmp)];
                tmp.get(tmp1);
                if (tmptag != TAG_ASN1_INT) {
                    Log.e(TAG, "is not attestion extension by algorithm");
                    continue;
                }
                // Like most small values here, only the first content byte is kept.
                list.setAlgorithm(tmp1[0] & 0xff);
            }

            if (tag == 3) {
                Log.e(TAG, "keysize");
                tmptag = getASN1Tag(tmp);
                byte[] tmp1 = new byte[getASN1Length(tmp)];
                tmp.get(tmp1);
                if (tmptag != TAG_ASN1_INT) {
                    Log.e(TAG, "is not attestion extension by keysize");
                    continue;
                }
                // Key size can need two bytes, so it is read with byteArrayToInt: {0x08, 0x00}
                // gives 2048.
                list.setKeySize(byteArrayToInt(tmp1));
            }

            // Digest is parsed like purpose, as a SET of INTEGERs, and stored through setDigest.
            if (tag == 5) {
                Log.e(TAG, "digest");
                tmptag = getASN1Tag(tmp);
                getASN1Length(tmp);

                if (tmptag != TAG_ASN1_SET) {
                    Log.e(TAG, "is not attestion extension by digest set");
                    continue;
                }

                List<Integer> list1 = new ArrayList<>();

                while (tmp.hasRemaining()) {
                    tmptag = getASN1Tag(tmp);
                    byte[] tmp1 = new byte[getASN1Length(tmp)];
                    tmp.get(tmp1);

                    if (tmptag != TAG_ASN1_INT) {
                        Log.e(TAG, "is not attestion extension by digest int");
                        continue;
                    }

                    list1.add(tmp1[0] & 0xff);
                }

                int[] purpose = new int[list1.size()];

                for (int i = 0; i < list1.size(); i++) {
                    purpose[i] = list1.get(i);
                }

                list.setDigest(purpose);
            }

            if (tag == 10) {
                Log.e(TAG, "ecc");
                tmptag = getASN1Tag(tmp);
                byte[] tmp1 = new byte[getASN1Length(tmp)];
                tmp.get(tmp1);
                if (tmptag != TAG_ASN1_INT) {
                    Log.e(TAG, "is not attestion extension by ecc");
                    continue;
                }
                list.setEcCurve(tmp1[0] & 0xff);
            }

            // Tag numbers 504, 505, 503, 600 and the 7xx values use the high tag number form
            // decoded by getAbsoulteASN1Tag.
            if (tag == 504) {
                Log.e(TAG, "auth type");
                tmptag = getASN1Tag(tmp);
                byte[] tmp1 = new byte[getASN1Length(tmp)];
                tmp.get(tmp1);
                if (tmptag != TAG_ASN1_INT) {
                    Log.e(TAG, "is not attestion extension by auth type");
                    continue;
                }
                list.setUserAuthType(tmp1[0] & 0xff);
            }

            if (tag == 505) {
                Log.e(TAG, "auth timeout");
                tmptag = getASN1Tag(tmp);
                byte[] tmp1 = new byte[getASN1Length(tmp)];
                tmp.get(tmp1);
                if (tmptag != TAG_ASN1_INT) {
                    Log.e(TAG, "is not attestion extension by auth type");
                    continue;
                }
                list.setAuthTimeout(tmp1[0] & 0xff);
            }

            // For these flags, the presence of a NULL element is itself the value, so only its tag
            // is checked and no length is read.
            if (tag == 503) {
                Log.e(TAG, "auth required");
                tmptag = getASN1Tag(tmp);
                if (tmptag != TAG_ASN1_NULL) {
                    Log.e(TAG, "is not attestion extension by no auth required");
                    continue;
                }
                list.setNoAuthRequired(true);
            }

            if (tag == 600) {
                Log.e(TAG, "all applications");
                tmptag = getASN1Tag(tmp);
                if (tmptag != TAG_ASN1_NULL) {
                    Log.e(TAG, "is not attestion extension by all application");
                    continue;
                }
                list.setAllApplications(true);
            }

            if (tag == 702) {
                Log.e(TAG, "origin");
                tmptag = getASN1Tag(tmp);
                byte[] tmp1 = new byte[getASN1Length(tmp)];
                tmp.get(tmp1);
                if (tmptag != TAG_ASN1_INT) {
                    Log.e(TAG, "is not attestion extension by origin");
                    continue;
                }
                list.setOrigin(tmp1[0] & 0xff);
            }

            // The identifier fields from 710 to 717 are OCTET STRINGs stored as raw bytes.
            if (tag == 710) {
                Log.e(TAG, "brand");
                tmptag = getASN1Tag(tmp);
                byte[] tmp1 = new byte[getASN1Length(tmp)];
                tmp.get(tmp1);
                if (tmptag != TAG_ASN1_OCTETSTRING) {
                    Log.e(TAG, "is not attestion extension by id brand");
                    continue;
                }
                list.setIdBrand(tmp1);
            }

            if (tag == 711) {
                Log.e(TAG, "device");
                tmptag = getASN1Tag(tmp);
                byte[] tmp1 = new byte[getASN1Length(tmp)];
                tmp.get(tmp1);
                if (tmptag != TAG_ASN1_OCTETSTRING) {
                    Log.e(TAG, "is not attestion extension by id device");
                    continue;
                }
                list.setIdDevice(tmp1);
            }

            if (tag == 714) {
                Log.e(TAG, "imei");
                tmptag = getASN1Tag(tmp);
                byte[] tmp1 = new byte[getASN1Length(tmp)];
                tmp.get(tmp1);
                if (tmptag != TAG_ASN1_OCTETSTRING) {
                    Log.e(TAG, "is not attestion extension by id imei");
                    continue;
                }
                list.setIdImei(tmp1);
            }

            if (tag == 715) {
                Log.e(TAG, "meid");
                tmptag = getASN1Tag(tmp);
                byte[] tmp1 = new byte[getASN1Length(tmp)];
                tmp.get(tmp1);
                if (tmptag != TAG_ASN1_OCTETSTRING) {
                    Log.e(TAG, "is not attestion extension by id imei");
                    continue;
                }
                list.setIdMeid(tmp1);
            }

            if (tag == 716) {
                Log.e(TAG, "manufacturer");
                tmptag = getASN1Tag(tmp);
                byte[] tmp1 = new byte[getASN1Length(tmp)];
                tmp.get(tmp1);
                if (tmptag != TAG_ASN1_OCTETSTRING) {
                    Log.e(TAG, "is not attestion extension by id manufacturer");
                    continue;
                }
                list.setIdManufacturer(tmp1);
            }

            if (tag == 717) {
                Log.e(TAG, "model");
                tmptag = getASN1Tag(tmp);
                byte[] tmp1 = new byte[getASN1Length(tmp)];
                tmp.get(tmp1);
                if (tmptag != TAG_ASN1_OCTETSTRING) {
                    Log.e(TAG, "is not attestion extension by id model");
                    continue;
                }
                list.setIdModel(tmp1);
            }

            if (tag == 712) {
                Log.e(TAG, "product");
                tmptag = getASN1Tag(tmp);
                byte[] tmp1 = new byte[getASN1Length(tmp)];
                tmp.get(tmp1);
                if (tmptag != TAG_ASN1_OCTETSTRING) {
                    Log.e(TAG, "is not attestion extension by id product");
                    continue;
                }
                list.setIdProduct(tmp1);
            }

            if (tag == 713) {
                Log.e(TAG, "serial");
                tmptag = getASN1Tag(tmp);
                byte[] tmp1 = new byte[getASN1Length(tmp)];
                tmp.get(tmp1);
                if (tmptag != TAG_ASN1_OCTETSTRING) {
                    Log.e(TAG, "is not attestion extension by id serial");
                    continue;
                }
                list.setIdSerial(tmp1);
            }
        }

        return list;
    }

    /**
     * Accepts the description only if every check passes in turn: the echoed challenge, the TEE
     * levels, a TEE-enforced list whose purpose is exactly {2}, user auth type 2, auth timeout 0,
     * user auth not waived, the key not shared with all applications, and origin 0.
     */
    private static boolean verifySecure(KeyDescription keyDescription, byte[] challenge, boolean checksecuritylevel) {
        try {
            if (keyDescription == null) {
                Log.e(TAG, "KeyDescription is null");
                return false;
            }

            // Arrays.equals is false for a null challenge, so a description without a challenge
            // fails here.
            if (false == Arrays.equals(challenge, keyDescription.getAttestationChallenge())) {
                Log.e(TAG, "key is not fit challenge");
                return false;
            }

            if (checksecuritylevel && keyDescription.getAttestationSecurityLevel() != KeyStoreLevel.TEE) {
                Log.e(TAG, "AttestationSecurity is not tee");
                return false;
            }

            // The keymaster level must be TEE even when checksecuritylevel is false, so the
            // software path still needs a TEE keymaster.
            if (keyDescription.getKeymasterSecurityLevel() != KeyStoreLevel.TEE) {
                Log.e(TAG, "KeymasterSecurityLevel is not tee");
                return false;
            }

            // A missing TEE-enforced list makes the next call throw, and the catch below turns
            // that into false.
            AuthorizationList list = keyDescription.getTeeEnforced();

            if (list.getPurpose() == null) {
                Log.e(TAG, "purpose is not sign,else");
                return false;
            } else {
                if (list.getPurpose().length != 1) {
                    Log.e(TAG, "purpose is not sign,else");
                    return false;
                }

                // With a single-element array, binarySearch returns 0 only when that element is 2,
                // and -1 or -2 otherwise, so any result other than 0 fails.
                int n = Arrays.binarySearch(list.getPurpose(), 2);

                if (n >= 1 || n <= -1) {
                    Log.e(TAG, "purpose is not sign");
                    return false;
                }
            }

            if (list.getUserAuthType() != 2) {
                Log.e(TAG, "user authtype is not fit");
                return false;
            }

            if (list.getAuthTimeout() != 0) {
                Log.e(TAG, "user auth timeout is not 0");
                return false;
            }

            if (list.isNoAuthRequired()) {
                Log.e(TAG, "user auth required is not true");
                return false;
            }

            if (list.isAllApplications()) {
                Log.e(TAG, "all applications is not granted");
                return false;
            }

            if (list.getOrigin() != 0) {
                Log.e(TAG, "key is need generate");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "verifySecure: " + e.getMessage());
            return false;
        }

        return true;
    }
}
