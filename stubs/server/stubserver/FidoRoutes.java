package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the bank's FIDO UAF server, whose messages the bank page hands to the app:
 * /fido/reg, /fido/auth and /fido/dereg (?username=) issue UAF 1.0 requests with a fresh
 * challenge and a policy taking the fingerprint authenticator (AAID 004A#01AD; for auth and
 * dereg, the user's registered keys); /fido/response (uafResponse=) checks a Reg or Auth response:
 * the challenge must be one it issued, the final challenge hash must match fcParams, and the
 * assertion's ECDSA P-256 signature must verify (Reg: over the KRD with the new key, Auth: over
 * the signed data with the registered key). It answers {"statusCode":1200,...} or 1498 with a
 * reason.
 */
final class FidoRoutes {
    static final String APP_ID = "https://127.0.0.1:8443/fido/facets";
    static final String AAID = "004A#01AD";

    /** challenge -> username, for challenges issued and not yet answered. */
    private static final Map<String, String> CHALLENGES = new ConcurrentHashMap<>();
    /** username -> (keyID -> X9.62 public key). */
    private static final Map<String, Map<String, byte[]>> KEYS = new ConcurrentHashMap<>();

    private FidoRoutes() {
    }

    static void register(HttpsServer s) {
        for (final String op : new String[]{"Reg", "Auth", "Dereg"}) {
            StubServer.route(s, "/fido/" + op.toLowerCase(), exchange -> {
                String user = StubServer.params(exchange).get("username");
                if (user == null || user.isEmpty()) {
                    StubServer.reply(exchange, 400, "text/plain", "username missing".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                StubServer.reply(exchange, "application/json; charset=utf-8", request(op, user));
            });
        }
        StubServer.route(s, "/fido/response", exchange -> {
            String response = StubServer.params(exchange).get("uafResponse");
            JsonObject result = new JsonObject();
            try {
                result.addProperty("op", check(response));
                result.addProperty("statusCode", 1200);
            } catch (Exception e) {
                result.addProperty("statusCode", 1498);
                result.addProperty("reason", String.valueOf(e.getMessage()));
            }
            StubServer.reply(exchange, "application/json; charset=utf-8", result.toString());
        });
    }

    static String request(String op, String user) {
        Map<String, byte[]> keys = KEYS.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
        JsonObject header = new JsonObject();
        JsonObject upv = new JsonObject();
        upv.addProperty("major", 1);
        upv.addProperty("minor", 0);
        header.add("upv", upv);
        header.addProperty("op", op);
        header.addProperty("appID", APP_ID);
        header.addProperty("serverData", b64(random(16)));
        JsonObject req = new JsonObject();
        req.add("header", header);
        if ("Dereg".equals(op)) {
            JsonArray authenticators = new JsonArray();
            for (String keyID : new ArrayList<>(keys.keySet())) {
                JsonObject a = new JsonObject();
                a.addProperty("aaid", AAID);
                a.addProperty("keyID", keyID);
                authenticators.add(a);
                keys.remove(keyID);
            }
            req.add("authenticators", authenticators);
        } else {
            String challenge = b64(random(32));
            CHALLENGES.put(challenge, user);
            req.addProperty("challenge", challenge);
            req.addProperty("username", user);
            JsonObject criteria = new JsonObject();
            JsonArray aaids = new JsonArray();
            aaids.add(AAID);
            criteria.add("aaid", aaids);
            if ("Auth".equals(op)) {
                JsonArray keyIDs = new JsonArray();
                keys.keySet().forEach(keyIDs::add);
                criteria.add("keyIDs", keyIDs);
            }
            JsonArray set = new JsonArray();
            set.add(criteria);
            JsonArray accepted = new JsonArray();
            accepted.add(set);
            JsonObject policy = new JsonObject();
            policy.add("accepted", accepted);
            req.add("policy", policy);
        }
        JsonArray message = new JsonArray();
        message.add(req);
        return message.toString();
    }

    /** @return the checked operation; throws with the reason when the response does not hold */
    static String check(String uafResponse) throws Exception {
        JsonObject resp = JsonParser.parseString(uafResponse).getAsJsonArray().get(0).getAsJsonObject();
        String op = resp.getAsJsonObject("header").get("op").getAsString();
        String fcParams = resp.get("fcParams").getAsString();
        JsonObject fc = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(fcParams),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String user = CHALLENGES.remove(fc.get("challenge").getAsString());
        if (user == null) {
            throw new Exception("challenge not issued");
        }
        byte[] fcHash = MessageDigest.getInstance("SHA-256").digest(fcParams.getBytes(StandardCharsets.UTF_8));
        byte[] assertion = Base64.getUrlDecoder().decode(
                resp.getAsJsonArray("assertions").get(0).getAsJsonObject().get("assertion").getAsString());
        Map<Integer, byte[]> outer = tlvs(value(assertion, 0));
        Map<String, byte[]> keys = KEYS.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
        if ("Reg".equals(op)) {
            byte[] krdTlv = whole(value(assertion, 0), 0x3E03);
            Map<Integer, byte[]> krd = tlvs(value(krdTlv, 0));
            expect(krd, fcHash);
            byte[] pub = krd.get(0x2E0C);
            byte[] signature = tlvs(outer.get(0x3E07)).get(0x2E06);
            verify(pub, krdTlv, signature);
            keys.put(new String(krd.get(0x2E09), StandardCharsets.US_ASCII), pub);
        } else if ("Auth".equals(op)) {
            byte[] signedTlv = whole(value(assertion, 0), 0x3E04);
            Map<Integer, byte[]> signed = tlvs(value(signedTlv, 0));
            expect(signed, fcHash);
            byte[] pub = keys.get(new String(signed.get(0x2E09), StandardCharsets.US_ASCII));
            if (pub == null) {
                throw new Exception("key not registered");
            }
            verify(pub, signedTlv, outer.get(0x2E06));
        } else {
            throw new Exception("unexpected op " + op);
        }
        return op;
    }

    private static void expect(Map<Integer, byte[]> fields, byte[] fcHash) throws Exception {
        if (!AAID.equals(new String(fields.get(0x2E0B), StandardCharsets.US_ASCII))) {
            throw new Exception("wrong AAID");
        }
        if (!Arrays.equals(fcHash, fields.get(0x2E0A))) {
            throw new Exception("final challenge mismatch");
        }
    }

    private static void verify(byte[] x962, byte[] data, byte[] rawSignature) throws Exception {
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        params.init(new ECGenParameterSpec("secp256r1"));
        ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(x962, 1, 33)),
                new BigInteger(1, Arrays.copyOfRange(x962, 33, 65)));
        PublicKey key = KeyFactory.getInstance("EC").generatePublic(
                new ECPublicKeySpec(w, params.getParameterSpec(ECParameterSpec.class)));
        Signature sig = Signature.getInstance("SHA256withECDSA");
        sig.initVerify(key);
        sig.update(data);
        if (!sig.verify(der(rawSignature))) {
            throw new Exception("signature does not verify");
        }
    }

    /** raw r|s to DER SEQUENCE { INTEGER r, INTEGER s } */
    private static byte[] der(byte[] raw) {
        byte[] r = new BigInteger(1, Arrays.copyOfRange(raw, 0, 32)).toByteArray();
        byte[] s = new BigInteger(1, Arrays.copyOfRange(raw, 32, 64)).toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        out.write(4 + r.length + s.length);
        out.write(0x02);
        out.write(r.length);
        out.write(r, 0, r.length);
        out.write(0x02);
        out.write(s.length);
        out.write(s, 0, s.length);
        return out.toByteArray();
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    /** The value of the TLV at offset. */
    private static byte[] value(byte[] b, int offset) {
        return Arrays.copyOfRange(b, offset + 4, offset + 4 + u16(b, offset + 2));
    }

    /** The TLVs in b by tag. */
    private static Map<Integer, byte[]> tlvs(byte[] b) {
        Map<Integer, byte[]> map = new ConcurrentHashMap<>();
        for (int i = 0; i + 4 <= b.length; i += 4 + u16(b, i + 2)) {
            map.putIfAbsent(u16(b, i), value(b, i));
        }
        return map;
    }

    /** The whole TLV (tag, length, value) of tag in b. */
    private static byte[] whole(byte[] b, int tag) throws Exception {
        for (int i = 0; i + 4 <= b.length; i += 4 + u16(b, i + 2)) {
            if (u16(b, i) == tag) {
                return Arrays.copyOfRange(b, i, i + 4 + u16(b, i + 2));
            }
        }
        throw new Exception("tag " + Integer.toHexString(tag) + " missing");
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return b;
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

}
