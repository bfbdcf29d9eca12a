package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the HKE cloud-certificate server that the HKE SDK's native library talks to (paths
 * under /hke, JSON in and out, {"code":0,...} on success, else a code and a message). It keeps, in
 * memory, the users known from server-random requests, their SM2 signing and encryption keys and
 * the certificates its own SM2 CA issues on download, their password (the PIN of their keys) and
 * their fingerprint key. The business server vouches for a server random or a business text with
 * {@link #businessSignature}: Base64 HMAC-SHA256 keyed by the app secret. An envelope opens with
 * the key of the certificate that keyId names (its serial number) and the user's password or
 * fingerprint; signing by fingerprint names the user's session and needs no business signature.
 * Codes: 8000 + retries left for a wrong password, 823192 for a fingerprint signature that fails,
 * 0x100A0003 for an unknown session, 1001 no password set, 1002 business signature wrong, 1003
 * unknown server random, 1004 no certificate, 1006 an envelope not made for the named key.
 */
final class HkeRoutes {

    static final int RETRIES = 6;

    private static final Provider BC = new BouncyCastleProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CA_DN = "CN=HKE Stand-in SM2 CA,O=Stand-in,C=CN";
    private static KeyPair caKey;

    /** Outstanding server randoms: random -> user key. */
    private static final Map<String, String> randoms = new HashMap<>();
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, User> sessions = new HashMap<>();

    private static final class User {
        String name;
        String identityNumber;
        KeyPair signKey;
        KeyPair encryptKey;
        JsonArray certificates = new JsonArray();
        String passwordHash;
        int retries = RETRIES;
        String fingerprintKey = "";
        String challenge = "";
    }

    private HkeRoutes() {
    }

    static void register(HttpsServer s) {
        StubServer.route(s, "/hke/", HkeRoutes::handle);
    }

    /** What the business server sends for a server random or a business text. */
    static String businessSignature(String appSecret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static void handle(HttpExchange exchange) throws Exception {
        String op = exchange.getRequestURI().getPath().substring("/hke/".length());
        JsonObject in = JsonParser.parseString(
                new String(StubServer.readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject out;
        synchronized (HkeRoutes.class) {
            out = answer(op, in);
        }
        if (!out.has("code")) {
            out.addProperty("code", 0);
        }
        StubServer.reply(exchange, "application/json", out.toString());
    }

    private static JsonObject answer(String op, JsonObject in) throws Exception {
        switch (op) {
            case "random":
                return random(in);
            case "authenticate":
                return authenticate(in);
            default:
                break;
        }
        User user = sessions.get(str(in, "sessionId"));
        if (user == null) {
            return error(0x100A0003, "unknown session");
        }
        switch (op) {
            case "certificates":
                return certificates(user, str(in, "filter"));
            case "challenge":
                user.challenge = hex(bytes(16));
                JsonObject challenge = new JsonObject();
                challenge.addProperty("challenge", user.challenge);
                return challenge;
            case "password/set":
                user.passwordHash = hash(str(in, "password"));
                user.retries = RETRIES;
                return new JsonObject();
            case "password/verify": {
                JsonObject refused = checkPassword(user, str(in, "password"));
                return refused != null ? refused : new JsonObject();
            }
            case "password/change": {
                JsonObject refused = checkPassword(user, str(in, "oldPassword"));
                if (refused != null) {
                    return refused;
                }
                user.passwordHash = hash(str(in, "password"));
                return new JsonObject();
            }
            case "fingerprint/activate":
                if (!verifyFingerprint(str(in, "publicKey"), user.challenge, str(in, "biometricSignature"))) {
                    return error(823192, "fingerprint signature does not verify");
                }
                user.fingerprintKey = str(in, "publicKey");
                user.challenge = "";
                return new JsonObject();
            case "fingerprint/reset":
                user.fingerprintKey = "";
                return new JsonObject();
            case "encrypt": {
                if (user.encryptKey == null) {
                    return error(1004, "no certificate");
                }
                Cipher cipher = Cipher.getInstance("SM2", BC);
                cipher.init(Cipher.ENCRYPT_MODE, user.encryptKey.getPublic());
                return data(cipher.doFinal(Base64.getDecoder().decode(str(in, "data"))));
            }
            case "decrypt":
                return decrypt(user, in);
            default:
                break;
        }
        // the rest sign with the user's certificate a business text the business server signed,
        // with the user's proof; signing by fingerprint has the fingerprint in place of the former
        if (user.signKey == null) {
            return error(1004, "no certificate");
        }
        boolean byFingerprint = "sign".equals(op) && !str(in, "biometricSignature").isEmpty();
        JsonObject refused = byFingerprint ? checkUser(user, in) : checkBusiness(user, in);
        if (refused != null) {
            return refused;
        }
        switch (op) {
            case "sign": {
                JsonObject signed = new JsonObject();
                signed.addProperty("signature", sign(user, str(in, "text")));
                return signed;
            }
            case "batchsign": {
                JsonArray list = new JsonArray();
                for (JsonElement item : JsonParser.parseString(str(in, "text")).getAsJsonArray()) {
                    JsonObject signature = new JsonObject();
                    signature.addProperty("businessRunningNo",
                            item.getAsJsonObject().get("businessRunningNo").getAsString());
                    signature.addProperty("signature", sign(user, item.toString()));
                    list.add(signature);
                }
                JsonObject batch = new JsonObject();
                batch.add("signatures", list);
                return batch;
            }
            default:
                return error(404, "no operation " + op);
        }
    }

    private static JsonObject random(JsonObject in) {
        String key = str(in, "identityType") + "|" + str(in, "identityNumber");
        User user = users.get(key);
        if (user == null) {
            user = new User();
            users.put(key, user);
        }
        user.name = str(in, "userName");
        user.identityNumber = str(in, "identityNumber");
        String random = hex(bytes(32));
        randoms.put(random, key);
        JsonObject out = new JsonObject();
        out.addProperty("random", random);
        return out;
    }

    private static JsonObject authenticate(JsonObject in) throws Exception {
        String secret = str(in, "appSecret");
        String token = str(in, "token");
        String userKey = null;
        for (Iterator<Map.Entry<String, String>> it = randoms.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (businessSignature(secret, entry.getKey()).equals(token)) {
                userKey = entry.getValue();
                it.remove();
                break;
            }
        }
        if (userKey == null) {
            return error(1003, "server random signature matches no server random");
        }
        String strongKey = str(in, "strongPublicKey");
        if (!strongKey.isEmpty() && !verify(strongKey, token.getBytes(StandardCharsets.UTF_8),
                str(in, "strongSignature"))) {
            return error(1005, "device signature does not verify");
        }
        User user = users.get(userKey);
        String sessionId = hex(MessageDigest.getInstance("SHA-256")
                .digest((userKey + "|" + str(in, "devId")).getBytes(StandardCharsets.UTF_8))).substring(0, 32);
        sessions.put(sessionId, user);
        JsonObject out = new JsonObject();
        out.addProperty("sessionId", sessionId);
        out.add("certificates", user.certificates);
        out.addProperty("noCertificateReason", user.certificates.size() == 0 ? 1 : 0);
        out.addProperty("pinState", user.passwordHash == null ? 1 : user.retries == 0 ? 3 : 2);
        out.addProperty("pinServerRandom", hex(bytes(16)));
        // 1: no fingerprint key; 2: a key, which the device compares with its own
        out.addProperty("fingerprintState", user.fingerprintKey.isEmpty() ? 1 : 2);
        out.addProperty("fingerprintPublicKey", user.fingerprintKey);
        return out;
    }

    /** Issues the user's SM2 encryption and signing certificates on first download. */
    private static JsonObject certificates(User user, String filter) throws Exception {
        if (user.certificates.size() == 0) {
            user.encryptKey = sm2KeyPair();
            user.signKey = sm2KeyPair();
            user.certificates.add(certificate(user, user.encryptKey.getPublic(), 2,
                    KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
            user.certificates.add(certificate(user, user.signKey.getPublic(), 1,
                    KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        }
        JsonArray list = new JsonArray();
        for (JsonElement cert : user.certificates) {
            if (filter.isEmpty() || filter.equalsIgnoreCase(cert.getAsJsonObject().get("serialNumber").getAsString())) {
                list.add(cert);
            }
        }
        JsonObject out = new JsonObject();
        out.add("certificates", list);
        return out;
    }

    private static JsonObject certificate(User user, PublicKey key, int usage, int keyUsage) throws Exception {
        if (caKey == null) {
            caKey = sm2KeyPair();
        }
        BigInteger serial = new BigInteger(64, RANDOM).abs().add(BigInteger.ONE);
        long notBefore = System.currentTimeMillis() / 1000;
        long notAfter = notBefore + 2L * 365 * 24 * 3600;
        String subjectCN = user.name + "@" + user.identityNumber;
        String subjectDN = "CN=" + subjectCN + ",OU=Individual,O=Stand-in,C=CN";
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(serial));
        tbs.setSignature(algorithm);
        tbs.setIssuer(new X500Name(CA_DN));
        tbs.setSubject(new X500Name(subjectDN));
        tbs.setStartDate(new Time(new Date(notBefore * 1000)));
        tbs.setEndDate(new Time(new Date(notAfter * 1000)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        tbs.setExtensions(extensions.generate());
        TBSCertificate body = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SM3withSM2", BC);
        signer.initSign(caKey.getPrivate());
        signer.update(body.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector cert = new ASN1EncodableVector();
        cert.add(body);
        cert.add(algorithm);
        cert.add(new DERBitString(signer.sign()));
        JsonObject out = new JsonObject();
        out.addProperty("serialNumber", serial.toString(16).toUpperCase());
        out.addProperty("issuerDN", CA_DN);
        out.addProperty("subjectDN", subjectDN);
        out.addProperty("subjectCN", subjectCN);
        out.addProperty("notBefore", notBefore);
        out.addProperty("notAfter", notAfter);
        out.addProperty("certType", 2);
        out.addProperty("usage", usage);
        out.addProperty("content", Base64.getEncoder().encodeToString(
                new DERSequence(cert).getEncoded(ASN1Encoding.DER)));
        return out;
    }

    /** Opens the envelope with the key of the named certificate, once the user's PIN or fingerprint is proven. */
    private static JsonObject decrypt(User user, JsonObject in) throws Exception {
        KeyPair key = null;
        for (JsonElement cert : user.certificates) {
            if (cert.getAsJsonObject().get("serialNumber").getAsString().equalsIgnoreCase(str(in, "keyId"))) {
                key = cert.getAsJsonObject().get("usage").getAsInt() == 2 ? user.encryptKey : user.signKey;
            }
        }
        if (key == null) {
            return error(1004, "no certificate " + str(in, "keyId"));
        }
        JsonObject refused = checkUser(user, in);
        if (refused != null) {
            return refused;
        }
        Cipher cipher = Cipher.getInstance("SM2", BC);
        cipher.init(Cipher.DECRYPT_MODE, key.getPrivate());
        try {
            return data(cipher.doFinal(Base64.getDecoder().decode(str(in, "data"))));
        } catch (GeneralSecurityException e) {
            return error(1006, "envelope not made for the key of " + str(in, "keyId"));
        }
    }

    /** Business signature, then the user's proof when one is given. */
    private static JsonObject checkBusiness(User user, JsonObject in) throws Exception {
        if (!businessSignature(str(in, "appSecret"), str(in, "text")).equals(str(in, "textSignature"))) {
            return error(1002, "business text signature does not verify");
        }
        boolean proof = !str(in, "biometricSignature").isEmpty() || !str(in, "password").isEmpty();
        return proof ? checkUser(user, in) : null;
    }

    /** The user's proof: the fingerprint signature when given, else the password. */
    private static JsonObject checkUser(User user, JsonObject in) throws Exception {
        String biometric = str(in, "biometricSignature");
        if (!biometric.isEmpty()) {
            boolean ok = verifyFingerprint(user.fingerprintKey, user.challenge, biometric);
            user.challenge = "";
            return ok ? null : error(823192, "fingerprint signature does not verify");
        }
        return checkPassword(user, str(in, "password"));
    }

    private static JsonObject checkPassword(User user, String password) throws Exception {
        if (user.passwordHash == null) {
            return error(1001, "no password set");
        }
        if (user.retries == 0) {
            return error(8000, "password locked");
        }
        if (!user.passwordHash.equals(hash(password))) {
            user.retries--;
            return error(8000 + user.retries, "wrong password");
        }
        user.retries = RETRIES;
        return null;
    }

    private static boolean verifyFingerprint(String publicKey, String challenge, String signature) {
        return !publicKey.isEmpty() && !challenge.isEmpty()
                && verify(publicKey, challenge.getBytes(StandardCharsets.UTF_8), signature);
    }

    /** SHA256withECDSA over data with an X.509-encoded EC public key (Base64). */
    private static boolean verify(String publicKey, byte[] data, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static String sign(User user, String text) throws Exception {
        Signature signer = Signature.getInstance("SM3withSM2", BC);
        signer.initSign(user.signKey.getPrivate());
        signer.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    private static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
        return generator.generateKeyPair();
    }

    private static String hash(String password) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
    }

    private static JsonObject data(byte[] bytes) {
        JsonObject out = new JsonObject();
        out.addProperty("data", Base64.getEncoder().encodeToString(bytes));
        return out;
    }

    private static JsonObject error(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        // "code:text", the form of the SDK's own error messages, from which the app reads the code
        out.addProperty("message", (code < 0x10000000 ? String.valueOf(code) : Integer.toHexString(code)) + ":" + message);
        return out;
    }

    private static String str(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
