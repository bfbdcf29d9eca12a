/*
 * Stand-in (not the real one) for the work of the native library "iProtectCCFCCB-BOHLD":
 * stubs/native/iprotect.c forwards every JNI entry point of CKbdJniLib, AlgUtils, CertUtils and
 * SecKeyUtils here as <Class>_<native method>(self for instance methods, args...). Written for this
 * project from the callers in cn.zalreria.iprotect; what a caller leaves open is chosen here:
 *
 * Keyboard sessions (KbdSession) are kept by name, so every CKbdJniLib made with one name shares
 * one session and one handle. getNativeContent encrypts the typed text, encoded in the charset
 * given (UTF-8 when it names none), with the key set by publicKeyModulus/Blob/DER/ECC, else with
 * the App key: SM2 keys give SM2 C1C3C2, RSA keys PKCS#1 v1.5, as hex. getNativePinContent makes an
 * ISO 9564 PIN block (format 0 when given a card number of 13 digits or more, else format 2) and
 * encrypts it with the App key, else the other. getNativeEncryptedPinCode encrypts the text
 * followed by the challenge code the same way. getNativeMeasureValue is the hex hash (MD5, SHA1 or
 * SHA256 as set, SHA256 by default) of the hash random (or calculation factor) followed by the
 * text. A missing key, challenge or a non-digit PIN gives null and sets lastError. Messages:
 * [0] shown while a debugger is attached, [1] when a key is refused.
 *
 * AlgUtils: keys are hex, given as such or as the path of a file holding them; SM2 public keys
 * X||Y or 04||X||Y (or a certificate for verify), private keys 64 hex; SM4 keys 32 hex, ECB/PKCS#7;
 * results hex. getCipherText: algorithm SM2, SM4, AES or 3DES; reserve1 an IV in hex (CBC) or
 * empty (ECB); reserve2 not used. get3DES takes JSON {"key","data","type":"encrypt"|"decrypt",
 * "iv"?}: encrypt reads data as text, decrypt reads hex (or base64); the result is hex when isHex,
 * else base64 (decrypt: the text). getHMAC(isHex, data, key, algorithm) in the order the public
 * methods pass them. RPC/FPAAS: a device key SM4 = first 16 bytes of SM3(device id); encrypt makes a
 * session key (encData as hex, or random), and returns base64 of [8 digits length][session key
 * wrapped by the device key][8 digits length][protoData under the session key]; decrypt takes that
 * frame (giving the text) or a wrapped key alone (giving the session key in hex). Key info is saved
 * in the files directory under the device key. getNativeCiphertext: "sm2" encrypts paramsJson with
 * the SM2 key in reserve1; "rsa-rc4" RC4-encrypts it with the key subAlgKey (hex) and gives JSON
 * {"key": RSA(modulus reserve1) of that key, "data": the RC4 cipher text}.
 *
 * CertUtils: each instance keeps its own RSA (and, for "SM2", SM2) key pair. creatRequestInfo gives
 * the DER of a PKCS#10 CertificationRequestInfo for the subject DN (issuer not used);
 * creatCertSignRequest a signed PKCS#10 request (0 MD5withRSA, 1 SHA1withRSA; subject taken from the
 * certificate when empty); getBeebSign the base64 signature of the text.
 *
 * SecKeyUtils: up to 10 keys of 16 random bytes by alias, kept in the files directory under a key
 * from the serial number. The modulus check: pubModulusHmac must be the hex SHA-1 of the modulus
 * text. getCipheredSecKey gives RSA(modulus) of key || HMAC-SHA1(key, sha1Content +
 * sha1CipheredContent); SHA1WithCiphered gives HMAC-SHA1(key, sha1Content + sha1CipheredContent +
 * content); SHA1 gives the SHA-1 of the input, RSA-encrypted when a modulus is given.
 */
package cn.zalreria.iprotect.nativestub;

import static cn.zalreria.iprotect.nativestub.IProtectCrypto.hex;
import static cn.zalreria.iprotect.nativestub.IProtectCrypto.unhex;

import android.content.Context;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class IProtectNative {

    private IProtectNative() {
    }

    // ---------------------------------------------------------------- keyboard sessions

    private static final Map<String, KbdSession> BY_NAME = new HashMap<String, KbdSession>();
    private static final Map<Integer, KbdSession> BY_HANDLE = new HashMap<Integer, KbdSession>();
    private static int nextHandle = 1;

    private static synchronized KbdSession s(int handle) {
        KbdSession k = BY_HANDLE.get(handle);
        return k != null ? k : new KbdSession("", handle);
    }

    public static synchronized int CKbdJniLib_createNativeSession(Object self, String name) {
        String key = name == null ? "" : name;
        KbdSession k = BY_NAME.get(key);
        if (k == null) {
            k = new KbdSession(key, nextHandle++);
            BY_NAME.put(key, k);
            BY_HANDLE.put(k.handle, k);
        }
        return k.handle;
    }

    public static synchronized void CKbdJniLib_destroyNativeSession(Object self, int handle) {
        KbdSession k = BY_HANDLE.remove(handle);
        if (k != null) {
            k.text.setLength(0);
            BY_NAME.remove(k.name);
        }
    }

    public static void CKbdJniLib_setNativeSurfaceCreated(Object self, int h) {
        KbdSession k = s(h);
        k.surfaceOpen = true;
        k.relayout();
    }

    public static void CKbdJniLib_setNativeSurfaceChanged(Object self, int h, int w, int ht, int vertical) {
        KbdSession k = s(h);
        k.width = w;
        k.height = ht;
        k.vertical = vertical;
    }

    public static void CKbdJniLib_setNativeConfirmStyle(Object self, int h, short v) { s(h).confirmStyle = v; }
    public static void CKbdJniLib_setNativeSurfaceClose(Object self, int h) { s(h).surfaceOpen = false; }
    public static void CKbdJniLib_setNativeDrawFrame(Object self, int h) { }
    public static void CKbdJniLib_setNativeInputSurfaceCreated(Object self, int h) { }
    public static void CKbdJniLib_setNativeInputSurfaceChanged(Object self, int h, int w, int ht) { }
    public static void CKbdJniLib_setNativeInputDrawFrame(Object self, int h) { }
    public static void CKbdJniLib_setNativePopSurfaceCreated(Object self, int h) { }
    public static void CKbdJniLib_setNativePopSurfaceChanged(Object self, int h, int w, int ht) { }
    public static void CKbdJniLib_setNativePopDrawFrame(Object self, int h, boolean show) { }
    public static void CKbdJniLib_setNativePopTopSurfaceCreated(Object self, int h) { }
    public static void CKbdJniLib_setNativePopTopSurfaceChanged(Object self, int h, int w, int ht) { }
    public static void CKbdJniLib_setNativePopTopDrawFrame(Object self, int h) { }

    public static void CKbdJniLib_setNativeKbdStyle(Object self, int h, short v) { s(h).kbdStyle = v; s(h).relayout(); }
    public static void CKbdJniLib_setNativeKbdType(Object self, int h, short v) { s(h).kbdType = v; s(h).relayout(); }
    public static void CKbdJniLib_setNativeFinishMode(Object self, int h, short v) { s(h).finishMode = v; }
    public static void CKbdJniLib_setNativeContentType(Object self, int h, int v) { s(h).contentType = v; }
    public static void CKbdJniLib_setNativeAccepts(Object self, int h, String v) { s(h).accepts = v; }
    public static void CKbdJniLib_setNativeMaxLength(Object self, int h, short v) { s(h).maxLength = v; }
    public static void CKbdJniLib_setNativeMinLength(Object self, int h, short v) { s(h).minLength = v; }
    public static void CKbdJniLib_setNativeKbdRandom(Object self, int h, boolean v) { s(h).random = v; s(h).relayout(); }
    public static void CKbdJniLib_setNativeKbdRandomType(Object self, int h, short v) { s(h).randomType = v; s(h).relayout(); }
    public static void CKbdJniLib_setNativeSwitchMode(Object self, int h, short v) { s(h).switchMode = v; }
    public static void CKbdJniLib_setNativeKbdMode(Object self, int h, short v) { s(h).kbdMode = v; }
    public static void CKbdJniLib_setNativeMode(Object self, int h, short v) { s(h).mode = v; }
    public static void CKbdJniLib_setNativePopMode(Object self, int h, boolean v) { s(h).popMode = v; }
    public static void CKbdJniLib_setNativeDarkMode(Object self, int h, boolean v) { s(h).darkMode = v; }
    public static void CKbdJniLib_switchNativeLogo(Object self, int h, short v) { s(h).logo = v; }
    public static void CKbdJniLib_setNativeKbdVibrator(Object self, int h, boolean v) { s(h).vibrator = v; }
    public static boolean CKbdJniLib_getNativeKbdVibrator(Object self, int h) { return s(h).vibrator; }

    public static synchronized int CKbdJniLib_setNativeTouchPos(Object self, int h, int action, float x, float y) {
        return s(h).touch(action, x, y);
    }

    public static String CKbdJniLib_getNativeContent(Object self, int h, String charset) {
        KbdSession k = s(h);
        Object key = k.serverKey != null ? k.serverKey : k.appKey;
        if (key == null) {
            k.lastError = "no public key set";
            return null;
        }
        Charset cs = StandardCharsets.UTF_8;
        try {
            if (charset != null && charset.length() > 0 && Charset.isSupported(charset)) {
                cs = Charset.forName(charset);
            }
        } catch (RuntimeException ignored) {
            // not a charset name: UTF-8
        }
        try {
            return hex(IProtectCrypto.encrypt(key, k.text.toString().getBytes(cs)));
        } catch (Exception e) {
            k.lastError = "encryption failed: " + e.getMessage();
            return null;
        }
    }

    public static String CKbdJniLib_getNativePinContent(Object self, int h, String format) {
        KbdSession k = s(h);
        Object key = k.appKey != null ? k.appKey : k.serverKey;
        String pin = k.text.toString();
        if (key == null) {
            k.lastError = "no public key set";
            return null;
        }
        if (!pin.matches("[0-9]{4,12}")) {
            k.lastError = "the PIN must be 4 to 12 digits";
            return null;
        }
        boolean withPan = format != null && format.matches("[0-9]{13,19}");
        StringBuilder block = new StringBuilder().append(withPan ? '0' : '2').append(Integer.toHexString(pin.length()).toUpperCase()).append(pin);
        while (block.length() < 16) {
            block.append('F');
        }
        byte[] pinBlock = unhex(block.toString());
        if (withPan) {
            byte[] pan = unhex("0000" + format.substring(format.length() - 13, format.length() - 1));
            for (int i = 0; i < 8; i++) {
                pinBlock[i] ^= pan[i];
            }
        }
        try {
            return hex(IProtectCrypto.encrypt(key, pinBlock));
        } catch (Exception e) {
            k.lastError = "encryption failed: " + e.getMessage();
            return null;
        }
    }

    public static short CKbdJniLib_getNativeContentLen(Object self, int h) { return (short) s(h).text.length(); }
    public static char CKbdJniLib_getNativeDegree(Object self, int h) { return s(h).degree(); }

    public static int CKbdJniLib_clearNativePlaintext(Object self, int h) {
        s(h).text.setLength(0);
        return 0;
    }

    public static short CKbdJniLib_getNativeVerify(Object self, int h) { return s(h).verify(); }
    public static short CKbdJniLib_getNativeEncryptType(Object self, int h) { return 0; }
    public static String CKbdJniLib_getNativeLastError(Object self, int h) { return s(h).lastError; }

    public static String[] CKbdJniLib_getNativeMessages(Object self) {
        return new String[]{"A debugger is attached: the keyboard may be observed.", "This key is not accepted here."};
    }

    public static long CKbdJniLib_getNativeVersion(Object self, int h) { return 0x010000L; }

    public static void CKbdJniLib_setNativeDictionaryFilter(Object self, int h, String dict, int count) {
        s(h).dictionary = dict;
        s(h).dictionaryCount = count;
    }

    public static void CKbdJniLib_setNativeKbdFactor(Object self, int h, String v) { s(h).calcFactor = v; }

    public static String CKbdJniLib_getNativeMeasureValue(Object self, int h) {
        KbdSession k = s(h);
        String factor = k.hashRandom != null ? k.hashRandom : k.calcFactor != null ? k.calcFactor : "";
        try {
            return hex(IProtectCrypto.digest(k.hashAlgorithm, (factor + k.text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            k.lastError = e.getMessage();
            return null;
        }
    }

    public static void CKbdJniLib_setNativeChallengeCode(Object self, int h, byte[] code) { s(h).challenge = code; }
    public static void CKbdJniLib_setNativeAlgorithmCode(Object self, int h, String code) { s(h).algorithmCode = code; }

    public static byte[] CKbdJniLib_getNativeEncryptedPinCode(Object self, int h) {
        KbdSession k = s(h);
        Object key = k.appKey != null ? k.appKey : k.serverKey;
        if (key == null || k.challenge == null) {
            k.lastError = key == null ? "no public key set" : "no challenge code set";
            return null;
        }
        byte[] text = k.text.toString().getBytes(StandardCharsets.UTF_8);
        byte[] data = Arrays.copyOf(text, text.length + k.challenge.length);
        System.arraycopy(k.challenge, 0, data, text.length, k.challenge.length);
        try {
            return IProtectCrypto.encrypt(key, data);
        } catch (Exception e) {
            k.lastError = "encryption failed: " + e.getMessage();
            return null;
        }
    }

    public static short CKbdJniLib_getNativeHeightType(Object self) { return 0; }
    public static boolean CKbdJniLib_setNativeBEEBStyle(Object self, int h, short a, short b) { return true; }
    public static void CKbdJniLib_setNativeHashAlgorithm(Object self, int h, int v) { s(h).hashAlgorithm = v; }
    public static void CKbdJniLib_setNativeHashRandom(Object self, int h, String v) { s(h).hashRandom = v; }

    private interface KeyParser {
        Object parse() throws Exception;
    }

    private static boolean setKey(int h, boolean app, KeyParser p) {
        KbdSession k = s(h);
        try {
            Object key = p.parse();
            if (app) {
                k.appKey = key;
            } else {
                k.serverKey = key;
            }
            return true;
        } catch (Exception e) {
            k.lastError = "bad public key: " + e.getMessage();
            return false;
        }
    }

    public static boolean CKbdJniLib_setNativePublicKeyECC(Object self, int h, final String x, final String y) {
        return setKey(h, false, new KeyParser() {
            public Object parse() throws Exception {
                return IProtectCrypto.sm2Public(x + y);
            }
        });
    }

    public static boolean CKbdJniLib_setNativePublicKeyModulus(Object self, int h, final String modulus) {
        return setKey(h, false, new KeyParser() {
            public Object parse() throws Exception {
                return IProtectCrypto.rsaModulus(modulus);
            }
        });
    }

    public static boolean CKbdJniLib_setNativePublicKeyBlob(Object self, int h, final String blob) {
        return setKey(h, false, new KeyParser() {
            public Object parse() throws Exception {
                return IProtectCrypto.asKey(IProtectCrypto.publicKey(blob));
            }
        });
    }

    public static boolean CKbdJniLib_setNativePublicKeyDER(Object self, int h, String der) {
        return CKbdJniLib_setNativePublicKeyBlob(self, h, der);
    }

    public static boolean CKbdJniLib_setNativePublicKeyAppModulus(Object self, int h, final String modulus) {
        return setKey(h, true, new KeyParser() {
            public Object parse() throws Exception {
                return IProtectCrypto.isHex(modulus, 128) || IProtectCrypto.isHex(modulus, 130)
                        ? IProtectCrypto.sm2Public(modulus) : IProtectCrypto.rsaModulus(modulus);
            }
        });
    }

    public static boolean CKbdJniLib_setNativePublicKeyAppBlob(Object self, int h, final String blob) {
        return setKey(h, true, new KeyParser() {
            public Object parse() throws Exception {
                return IProtectCrypto.asKey(IProtectCrypto.publicKey(blob));
            }
        });
    }

    public static boolean CKbdJniLib_setNativePublicKeyAppDER(Object self, int h, String der) {
        return CKbdJniLib_setNativePublicKeyAppBlob(self, h, der);
    }

    // ---------------------------------------------------------------- AlgUtils

    public static String AlgUtils_getNativeSM3(byte[] bytes) {
        return bytes == null ? null : hex(IProtectCrypto.sm3(bytes));
    }

    public static String AlgUtils_getNativeSign(boolean single, String privatePath, byte[] bytes) {
        try {
            return hex(IProtectCrypto.sm2Sign(IProtectCrypto.sm2Private(IProtectCrypto.keyText(privatePath)), bytes, single));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean AlgUtils_getNativeVerify(boolean single, String sign, byte[] bytes, String cert) {
        try {
            return IProtectCrypto.sm2Verify(IProtectCrypto.sm2Public(IProtectCrypto.keyText(cert)), bytes, unhex(sign), single);
        } catch (Exception e) {
            return false;
        }
    }

    public static int AlgUtils_getNativeDecryptSM2(String privatePath, String cipherText, StringBuffer out) {
        try {
            byte[] p = IProtectCrypto.sm2Decrypt(IProtectCrypto.sm2Private(IProtectCrypto.keyText(privatePath)), unhex(cipherText));
            out.append(new String(p, StandardCharsets.UTF_8));
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public static int AlgUtils_getNativeDecryptSM4(String key, String cipherText, StringBuffer out) {
        try {
            out.append(new String(IProtectCrypto.block("SM4", false, unhex(IProtectCrypto.keyText(key)), null, unhex(cipherText)), StandardCharsets.UTF_8));
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public static int AlgUtils_getNativeEncryptSM2(String text, String pubPath, StringBuffer out) {
        try {
            out.append(hex(IProtectCrypto.encrypt(IProtectCrypto.sm2Public(IProtectCrypto.keyText(pubPath)), text.getBytes(StandardCharsets.UTF_8))));
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public static int AlgUtils_getNativeEncryptSM4(String text, String key, StringBuffer out) {
        try {
            out.append(hex(IProtectCrypto.block("SM4", true, unhex(IProtectCrypto.keyText(key)), null, text.getBytes(StandardCharsets.UTF_8))));
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public static int AlgUtils_getNativeCipherText(String algorithm, String reserve1, String reserve2, String key, String data, StringBuffer out) {
        if (algorithm == null || key == null || data == null || out == null) {
            return 100;
        }
        try {
            byte[] plain = data.getBytes(StandardCharsets.UTF_8);
            if (algorithm.equalsIgnoreCase("SM2")) {
                out.append(hex(IProtectCrypto.encrypt(IProtectCrypto.sm2Public(key), plain)));
            } else if (algorithm.equalsIgnoreCase("SM4") || algorithm.equalsIgnoreCase("AES")
                    || algorithm.equalsIgnoreCase("3DES") || algorithm.equalsIgnoreCase("DESede")) {
                byte[] iv = reserve1 == null || reserve1.length() == 0 ? null : unhex(reserve1);
                out.append(hex(IProtectCrypto.block(algorithm, true, unhex(key), iv, plain)));
            } else {
                return 101;
            }
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public static String AlgUtils_getNative3DES(boolean isHex, String params) {
        try {
            JSONObject p = new JSONObject(params);
            byte[] key = unhex(p.getString("key"));
            byte[] iv = p.has("iv") ? unhex(p.getString("iv")) : null;
            String data = p.getString("data");
            if ("decrypt".equalsIgnoreCase(p.optString("type", "encrypt"))) {
                byte[] c = data.matches("[0-9a-fA-F]+") && data.length() % 2 == 0 ? unhex(data) : Base64.getDecoder().decode(data);
                return new String(IProtectCrypto.block("DESede", false, key, iv, c), StandardCharsets.UTF_8);
            }
            byte[] c = IProtectCrypto.block("DESede", true, key, iv, data.getBytes(StandardCharsets.UTF_8));
            return isHex ? hex(c) : Base64.getEncoder().encodeToString(c);
        } catch (Exception e) {
            return null;
        }
    }

    public static String AlgUtils_getNativeHMAC(boolean isHex, String data, String key, String algorithm) {
        try {
            byte[] mac = IProtectCrypto.hmac(algorithm, key.getBytes(StandardCharsets.UTF_8), data.getBytes(StandardCharsets.UTF_8));
            return isHex ? hex(mac) : Base64.getEncoder().encodeToString(mac);
        } catch (Exception e) {
            return null;
        }
    }

    public static int AlgUtils_getNativeCiphertext(String type, String reserve1, String subAlgKey, String paramsJson, StringBuffer out) {
        try {
            byte[] data = paramsJson.getBytes(StandardCharsets.UTF_8);
            if (type.equalsIgnoreCase("sm2")) {
                out.append(hex(IProtectCrypto.encrypt(IProtectCrypto.sm2Public(reserve1), data)));
                return 0;
            }
            byte[] rc4Key = unhex(subAlgKey);
            JSONObject r = new JSONObject();
            r.put("key", hex(IProtectCrypto.encrypt(IProtectCrypto.rsaModulus(reserve1), rc4Key)));
            r.put("data", hex(IProtectCrypto.rc4(rc4Key, data)));
            out.append(r.toString());
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    private static byte[] deviceKey(String devID) {
        return Arrays.copyOf(IProtectCrypto.sm3((devID == null ? "" : devID).getBytes(StandardCharsets.UTF_8)), 16);
    }

    private static byte[] frame(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += 8 + p.length;
        }
        byte[] r = new byte[n];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(String.format("%08d", p.length).getBytes(StandardCharsets.US_ASCII), 0, r, at, 8);
            System.arraycopy(p, 0, r, at + 8, p.length);
            at += 8 + p.length;
        }
        return r;
    }

    public static int AlgUtils_getNativeRPCEncrypt(String devID, String encData, String protoData, StringBuffer out) {
        try {
            byte[] sk = encData != null && encData.length() == 32 ? unhex(encData) : new byte[16];
            if (encData == null || encData.length() != 32) {
                IProtectCrypto.RANDOM.nextBytes(sk);
            }
            byte[] wrapped = IProtectCrypto.block("SM4", true, deviceKey(devID), null, sk);
            byte[] enc = IProtectCrypto.block("SM4", true, sk, null, (protoData == null ? "" : protoData).getBytes(StandardCharsets.UTF_8));
            out.append(Base64.getEncoder().encodeToString(frame(wrapped, enc)));
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public static int AlgUtils_getNativeRPCDecrypt(String devID, String data, StringBuffer out) {
        try {
            byte[] raw = Base64.getMimeDecoder().decode(data);
            String head = raw.length > 8 ? new String(raw, 0, 8, StandardCharsets.US_ASCII) : "";
            if (head.matches("[0-9]{8}") && raw.length >= 16 + Integer.parseInt(head)) {
                int n = Integer.parseInt(head);
                byte[] sk = IProtectCrypto.block("SM4", false, deviceKey(devID), null, Arrays.copyOfRange(raw, 8, 8 + n));
                int m = Integer.parseInt(new String(raw, 8 + n, 8, StandardCharsets.US_ASCII));
                byte[] p = IProtectCrypto.block("SM4", false, sk, null, Arrays.copyOfRange(raw, 16 + n, 16 + n + m));
                out.append(new String(p, StandardCharsets.UTF_8));
            } else {
                out.append(hex(IProtectCrypto.block("SM4", false, deviceKey(devID), null, raw)));
            }
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public static int AlgUtils_readNativeKeyInfo(Context context, String deviceId, StringBuffer out) {
        File f = new File(context.getFilesDir(), "iprotect_keyinfo");
        if (!f.isFile()) {
            return 5;
        }
        try {
            byte[] c = unhex(new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII));
            out.append(new String(IProtectCrypto.block("SM4", false, deviceKey(deviceId), null, c), StandardCharsets.UTF_8));
            return 0;
        } catch (Exception e) {
            return 6;
        }
    }

    public static int AlgUtils_saveNativeKeyInfo(Context context, String deviceId, String data) {
        try {
            byte[] c = IProtectCrypto.block("SM4", true, deviceKey(deviceId), null, data.getBytes(StandardCharsets.UTF_8));
            Files.write(new File(context.getFilesDir(), "iprotect_keyinfo").toPath(), hex(c).getBytes(StandardCharsets.US_ASCII));
            return 0;
        } catch (Exception e) {
            return 5;
        }
    }

    // ---------------------------------------------------------------- CertUtils

    private static final Map<Object, Map<String, KeyPair>> CERT_KEYS = new WeakHashMap<Object, Map<String, KeyPair>>();

    private static synchronized KeyPair certKey(Object self, String alg) throws Exception {
        Map<String, KeyPair> keys = CERT_KEYS.get(self);
        if (keys == null) {
            keys = new HashMap<String, KeyPair>();
            CERT_KEYS.put(self, keys);
        }
        String kind = "SM2".equalsIgnoreCase(alg) ? "SM2" : "RSA";
        KeyPair kp = keys.get(kind);
        if (kp == null) {
            if (kind.equals("SM2")) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("EC", IProtectCrypto.BC);
                g.initialize(new ECGenParameterSpec("sm2p256v1"));
                kp = g.generateKeyPair();
            } else {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                kp = g.generateKeyPair();
            }
            keys.put(kind, kp);
        }
        return kp;
    }

    public static byte[] CertUtils_creatNativeRequestInfo(Object self, byte[] subject, byte[] issuer, String algorithm) {
        try {
            KeyPair kp = certKey(self, algorithm);
            return new CertificationRequestInfo(new X500Name(new String(subject, StandardCharsets.UTF_8)),
                    SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()), new DERSet()).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] CertUtils_creatNativeCertSignRequest(Object self, byte[] subject, byte[] certificate, int algorithm) {
        try {
            X500Name name;
            if (subject != null && subject.length > 0) {
                name = new X500Name(new String(subject, StandardCharsets.UTF_8));
            } else {
                X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(certificate));
                name = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
            }
            KeyPair kp = certKey(self, "RSA");
            CertificationRequestInfo info = new CertificationRequestInfo(name,
                    SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()), new DERSet());
            Signature sig = Signature.getInstance(algorithm == 0 ? "MD5withRSA" : "SHA1withRSA");
            sig.initSign(kp.getPrivate());
            sig.update(info.getEncoded());
            AlgorithmIdentifier algId = new AlgorithmIdentifier(algorithm == 0
                    ? PKCSObjectIdentifiers.md5WithRSAEncryption : PKCSObjectIdentifiers.sha1WithRSAEncryption);
            return new CertificationRequest(info, algId, new DERBitString(sig.sign())).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }

    public static String CertUtils_getNativeBeebSign(Object self, String text, int algorithm) {
        try {
            Signature sig = Signature.getInstance(algorithm == 0 ? "MD5withRSA" : "SHA1withRSA");
            sig.initSign(certKey(self, "RSA").getPrivate());
            sig.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sig.sign());
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- SecKeyUtils

    private static final int MAX_KEYS = 10;
    private static File secKeyFile;
    private static byte[] secKeyStoreKey;
    private static int secKeyError;

    private static Map<String, byte[]> loadSecKeys() throws Exception {
        Map<String, byte[]> keys = new LinkedHashMap<String, byte[]>();
        if (secKeyFile != null && secKeyFile.isFile()) {
            for (String line : Files.readAllLines(secKeyFile.toPath(), StandardCharsets.UTF_8)) {
                int eq = line.lastIndexOf('=');
                if (eq > 0) {
                    keys.put(line.substring(0, eq), IProtectCrypto.block("SM4", false, secKeyStoreKey, null, unhex(line.substring(eq + 1))));
                }
            }
        }
        return keys;
    }

    private static void saveSecKeys(Map<String, byte[]> keys) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, byte[]> e : keys.entrySet()) {
            sb.append(e.getKey()).append('=').append(hex(IProtectCrypto.block("SM4", true, secKeyStoreKey, null, e.getValue()))).append('\n');
        }
        Files.write(secKeyFile.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean modulusOk(String modulus, String modulusHmac) throws Exception {
        String sum = hex(MessageDigest.getInstance("SHA-1").digest(modulus.getBytes(StandardCharsets.UTF_8)));
        if (modulusHmac == null || !sum.equalsIgnoreCase(modulusHmac)) {
            secKeyError = 13;
            return false;
        }
        return true;
    }

    public static synchronized void SecKeyUtils_initNativeSecKeyUtils(Context context, String serialNumber) {
        secKeyFile = new File(context.getFilesDir(), "iprotect_seckeys");
        secKeyStoreKey = Arrays.copyOf(IProtectCrypto.sm3(String.valueOf(serialNumber).getBytes(StandardCharsets.UTF_8)), 16);
        secKeyError = 0;
    }

    public static synchronized String[] SecKeyUtils_getNativeAllSecKeyAlias() {
        try {
            List<String> names = new ArrayList<String>(loadSecKeys().keySet());
            return names.toArray(new String[0]);
        } catch (Exception e) {
            secKeyError = 6;
            return null;
        }
    }

    public static synchronized int SecKeyUtils_getNativeSecKeyNumber() {
        String[] all = SecKeyUtils_getNativeAllSecKeyAlias();
        return all == null ? 0 : all.length;
    }

    public static synchronized int SecKeyUtils_generateNativeSecKey(String alias) {
        if (secKeyFile == null) {
            return secKeyError = 10;
        }
        if (alias == null || alias.length() == 0 || alias.contains("=") || alias.contains("\n")) {
            return secKeyError = 1;
        }
        try {
            Map<String, byte[]> keys = loadSecKeys();
            if (keys.containsKey(alias)) {
                return secKeyError = 16;
            }
            if (keys.size() >= MAX_KEYS) {
                return secKeyError = 12;
            }
            byte[] k = new byte[16];
            IProtectCrypto.RANDOM.nextBytes(k);
            keys.put(alias, k);
            saveSecKeys(keys);
            return secKeyError = 0;
        } catch (Exception e) {
            return secKeyError = 5;
        }
    }

    private static byte[] secKey(String alias) throws Exception {
        if (secKeyFile == null) {
            secKeyError = 10;
            return null;
        }
        byte[] k = loadSecKeys().get(alias);
        if (k == null) {
            secKeyError = 14;
        }
        return k;
    }

    public static synchronized String SecKeyUtils_getNativeCipheredSecKey(String alias, String sha1Content, String modulus, String modulusHmac, String sha1Ciphered) {
        try {
            byte[] k = secKey(alias);
            if (k == null || !modulusOk(modulus, modulusHmac)) {
                return null;
            }
            byte[] mac = IProtectCrypto.hmac("SHA1", k, (String.valueOf(sha1Content) + String.valueOf(sha1Ciphered)).getBytes(StandardCharsets.UTF_8));
            byte[] data = Arrays.copyOf(k, k.length + mac.length);
            System.arraycopy(mac, 0, data, k.length, mac.length);
            secKeyError = 0;
            return hex(IProtectCrypto.encrypt(IProtectCrypto.rsaModulus(modulus), data));
        } catch (Exception e) {
            secKeyError = -1;
            return null;
        }
    }

    public static synchronized void SecKeyUtils_removeNativeSecKey(String alias) {
        try {
            Map<String, byte[]> keys = loadSecKeys();
            if (keys.remove(alias) != null) {
                saveSecKeys(keys);
                secKeyError = 0;
            } else {
                secKeyError = 14;
            }
        } catch (Exception e) {
            secKeyError = 5;
        }
    }

    public static synchronized int SecKeyUtils_nativeLastError() {
        return secKeyError;
    }

    public static synchronized String SecKeyUtils_nativeSHA1(String input, String modulus, String modulusHmac) {
        try {
            byte[] sum = MessageDigest.getInstance("SHA-1").digest(input.getBytes(StandardCharsets.UTF_8));
            if (modulus == null || modulus.length() == 0) {
                secKeyError = 0;
                return hex(sum);
            }
            if (!modulusOk(modulus, modulusHmac)) {
                return null;
            }
            secKeyError = 0;
            return hex(IProtectCrypto.encrypt(IProtectCrypto.rsaModulus(modulus), sum));
        } catch (Exception e) {
            secKeyError = 1;
            return null;
        }
    }

    public static synchronized String SecKeyUtils_nativeSHA1WithCiphered(String alias, String sha1Content, String sha1Ciphered, String modulus, String modulusHmac, String content) {
        try {
            byte[] k = secKey(alias);
            if (k == null) {
                return null;
            }
            if (modulus != null && modulus.length() > 0 && !modulusOk(modulus, modulusHmac)) {
                return null;
            }
            secKeyError = 0;
            return hex(IProtectCrypto.hmac("SHA1", k, (String.valueOf(sha1Content) + String.valueOf(sha1Ciphered) + String.valueOf(content)).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            secKeyError = -1;
            return null;
        }
    }
}
