/*
 * Stand-in (not the real one) for the work of the HKE SDK's native library "hke":
 * stubs/native/hke.c forwards every JNI entry point here as <Class>_<first 8 characters of the
 * method name>(self, args...). It keeps what the library keeps (settings given at init, the
 * server address, the session, a log) and sends each operation as JSON over HTTPS to the HKE
 * server, which here is the stand-in server's /hke routes (stubs/server/stubserver/HkeRoutes).
 * Without a debug address or a service list it uses that server on 127.0.0.1:8443. Results come
 * back as the JniResult, AuthenticateInfo, CFCACertificate, BatchSignResult and HKESignature the
 * Java side expects; what native code reaches past Java access (CFCACertificate.Builder,
 * NativeApiConnection.strongSign) is reached by reflection. Written for this project from the
 * SDK's callers.
 */
package cn.com.lorvatix.sdk.hke.nativestub;

import android.content.Context;
import android.util.Base64;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.BatchSignResult;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.HKEService;
import cn.com.lorvatix.sdk.hke.data.HKESignature;
import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.util.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class HkeNative {

    /** Code of a failed exchange with the server (no answer, or an answer that is not JSON). */
    static final int NETWORK_ERROR = -1;
    static final String DEFAULT_HOST = "127.0.0.1";
    static final int DEFAULT_PORT = 8443;

    private static final StringBuilder log = new StringBuilder();
    private static List<HKEService> services = new ArrayList<>();
    private static String debugHost = "";
    private static int debugPort;

    private static String appId = "";
    private static String appSecret = "";
    private static String deviceId = "";
    private static String strongPublicKey = "";
    private static int serviceType;
    private static String sessionId = "";

    private HkeNative() {
    }

    // ---- HKEServer

    public static synchronized void HKEServer_0d60f0a7(Object self, List<HKEService> list) {
        services = list == null ? new ArrayList<>() : new ArrayList<>(list);
        log("services: " + services.size());
    }

    public static synchronized int HKEServer_18499f3d(Object self) {
        return debugPort;
    }

    public static synchronized String HKEServer_47a68b9f(Object self) {
        return log.toString();
    }

    public static synchronized String HKEServer_5165aacf(Object self) {
        return debugHost;
    }

    public static synchronized int HKEServer_7a2b92cb(Object self, String host, int port) {
        if (host == null || host.trim().isEmpty()) {
            return Constants.HKE_ERROR_SERVER_IP_INVALID;
        }
        if (port <= 0 || port > 65535) {
            return Constants.HKE_ERROR_SERVER_PORT_INVALID;
        }
        debugHost = host.trim();
        debugPort = port;
        log("debug server " + debugHost + ":" + debugPort);
        return 0;
    }

    // ---- NativeApiConnection

    public static int NativeApiConnection_38d00a8f(Object self) {
        return 10000;
    }

    public static String NativeApiConnection_3f32cb1c(Object self) {
        return "1.0.0-standin";
    }

    public static synchronized void NativeApiConnection_4728f278(Object self, Context context,
            String spId, String secret, String devId, String rsaPK, String sePK, String strongSePK,
            int type, int lang, int osVer, boolean lib) {
        appId = orEmpty(spId);
        appSecret = orEmpty(secret);
        deviceId = orEmpty(devId);
        strongPublicKey = orEmpty(strongSePK);
        serviceType = type;
        sessionId = "";
        log("init app " + appId + " type " + type + " os " + osVer + " tee " + lib);
    }

    public static synchronized String NativeApiConnection_3e24ecf5(Object self) {
        return sessionId;
    }

    /** Change password, as HKEWithPasswordApi.changePassword fills it: app id, user id, old password, new password. */
    public static JniResult<Void> NativeApiConnection_0148f589(Object self, String appId,
            String userId, String oldPassword, String newPassword) {
        return voidResult(session("password/change", new Object[]{"oldPassword", oldPassword,
                "password", newPassword}));
    }

    public static JniResult<AuthenticateInfo> NativeApiConnection_ec7ae9b5(Object self, String token) {
        String strongSignature = strongSign(self, orEmpty(token).getBytes(StandardCharsets.UTF_8));
        JSONObject answer = call("authenticate", fields(new Object[]{"token", token,
                "strongPublicKey", strongPublicKey, "strongSignature", strongSignature}));
        int code = answer.optInt("code", NETWORK_ERROR);
        if (code != 0) {
            return new JniResult<>(code, null, answer.optString("message"));
        }
        synchronized (HkeNative.class) {
            sessionId = answer.optString("sessionId");
        }
        try {
            AuthenticateInfo info = new AuthenticateInfo(certificates(answer.optJSONArray("certificates")),
                    answer.optInt("pinState"), answer.optString("pinServerRandom"));
            info.setNoCertificateReasonCode(answer.optInt("noCertificateReason"));
            info.setServerFingerprintState(answer.optInt("fingerprintState"));
            info.setFingerprintPublicKey(answer.optString("fingerprintPublicKey"));
            info.setCanRenewCert(answer.optBoolean("canRenewCert"));
            return new JniResult<>(0, info, "");
        } catch (Exception e) {
            return new JniResult<>(NETWORK_ERROR, null, String.valueOf(e));
        }
    }

    public static JniResult<List<CFCACertificate>> NativeApiConnection_bfcc3f73(Object self) {
        return NativeApiConnection_ff7843ed(self, "");
    }

    public static JniResult<List<CFCACertificate>> NativeApiConnection_ff7843ed(Object self, String filter) {
        JSONObject answer = session("certificates", new Object[]{"filter", filter});
        int code = answer.optInt("code", NETWORK_ERROR);
        if (code != 0) {
            return new JniResult<>(code, null, answer.optString("message"));
        }
        try {
            return new JniResult<>(0, certificates(answer.optJSONArray("certificates")), "");
        } catch (Exception e) {
            return new JniResult<>(NETWORK_ERROR, null, String.valueOf(e));
        }
    }

    /** Decrypt with the fingerprint (decryptSM2EnvelopeByFingerPrint): envelope, session id, certificate id, fingerprint signature. */
    public static JniResult<byte[]> NativeApiConnection_173e92ea(Object self, byte[] data,
            String sessionId, String certId, String biometricSignature) {
        return bytesResult(session("decrypt", new Object[]{"data", base64(data), "sessionId", sessionId,
                "keyId", certId, "biometricSignature", biometricSignature}));
    }

    /**
     * Decrypt, filled in two shapes: HKEApi.decryptSM2Envelope gives envelope, certificate key id,
     * PIN and two empty strings; decryptSM2EnvelopeByPassword gives envelope, session id,
     * certificate id, user id and password (the last one filled).
     */
    public static JniResult<byte[]> NativeApiConnection_278fa680(Object self, byte[] data,
            String keyAlias, String password, String algorithm, String extra) {
        return bytesResult(session("decrypt", orEmpty(extra).isEmpty()
                ? new Object[]{"data", base64(data), "keyId", keyAlias, "password", password}
                : new Object[]{"data", base64(data), "sessionId", keyAlias, "keyId", password, "password", extra}));
    }

    public static JniResult<Void> NativeApiConnection_de544035(Object self) {
        return voidResult(session("fingerprint/reset", new Object[0]));
    }

    public static JniResult<byte[]> NativeApiConnection_ff65391a(Object self, byte[] data) {
        return bytesResult(session("encrypt", new Object[]{"data", base64(data)}));
    }

    public static JniResult<Void> NativeApiConnection_99c5d954(Object self, String clientRandom, String password) {
        return voidResult(session("password/set", new Object[]{"clientRandom", clientRandom, "password", password}));
    }

    public static JniResult<Void> NativeApiConnection_d5535e52(Object self, String clientRandom, String password) {
        return voidResult(session("password/verify", new Object[]{"clientRandom", clientRandom, "password", password}));
    }

    public static JniResult<Void> NativeApiConnection_12fb6930(Object self, String publicKey, String signature) {
        return voidResult(session("fingerprint/activate", new Object[]{"publicKey", publicKey,
                "biometricSignature", signature}));
    }

    /** The challenge a fingerprint signature covers; empty when there is none to be had. */
    public static String NativeApiConnection_bd30642e(Object self) {
        JSONObject answer = session("challenge", new Object[0]);
        return answer.optInt("code", NETWORK_ERROR) == 0 ? answer.optString("challenge") : "";
    }

    /** Batch sign: business texts (a JSON array) and their signature, client random and password, fingerprint signature. */
    public static JniResult<BatchSignResult> NativeApiConnection_67a78828(Object self, String text,
            String textSignature, String clientRandom, String password, String biometricSignature) {
        JSONObject answer = session("batchsign", new Object[]{"text", text, "textSignature", textSignature,
                "clientRandom", clientRandom, "password", password, "biometricSignature", biometricSignature});
        int code = answer.optInt("code", NETWORK_ERROR);
        if (code != 0) {
            return new JniResult<>(code, null, answer.optString("message"));
        }
        List<HKESignature> list = new ArrayList<>();
        JSONArray array = answer.optJSONArray("signatures");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            list.add(new HKESignature(item.optString("businessRunningNo"), item.optString("signature")));
        }
        return new JniResult<>(0, new BatchSignResult(list), "");
    }

    /** Sign: business text and its signature, client random and password (may be empty). */
    public static JniResult<String> NativeApiConnection_9bad4d69(Object self, String text,
            String textSignature, String clientRandom, String password) {
        return stringResult(session("sign", new Object[]{"text", text, "textSignature", textSignature,
                "clientRandom", clientRandom, "password", password}), "signature");
    }

    /** Server random for the user's identity, the device and the optional caller and encrypted data. */
    public static JniResult<String> NativeApiConnection_fd6c1064(Object self, String userName,
            String identityType, String identityNumber, String subscriberIdentity, String devId,
            String caller, String encryptedData, String encryptedKey, String deviceInfo,
            String unused1, String unused2) {
        return stringResult(call("random", fields(new Object[]{"userName", userName,
                "identityType", identityType, "identityNumber", identityNumber,
                "subscriberIdentity", subscriberIdentity, "deviceId", devId, "caller", caller,
                "encryptedData", encryptedData, "encryptedKey", encryptedKey,
                "deviceInfo", deviceInfo})), "random");
    }

    /** Sign with the fingerprint (signBusinessMessageByFingerprint): session id, message, fingerprint signature. */
    public static JniResult<String> NativeApiConnection_6b24966b(Object self, String sessionId,
            String message, String biometricSignature) {
        return stringResult(session("sign", new Object[]{"sessionId", sessionId, "text", message,
                "biometricSignature", biometricSignature}), "signature");
    }

    /** No caller in the SDK: gives an empty answer. */
    public static String NativeApiConnection_32dd96f7(Object self, String a, String b, String c,
                                                      String d, String e) {
        log("operation not provided by the stand-in");
        return "";
    }

    // ---- util.Installation

    public static synchronized void Installation_ee7f9761(Object self, boolean error, String message) {
        log((error ? "E " : "I ") + message);
    }

    /** A random id kept in the app's files directory, made on first use. */
    public static synchronized String Installation_id(Object self, Context context) {
        File file = new File(context.getFilesDir(), "HKE_INSTALLATION");
        try {
            if (!file.exists()) {
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            log("E installation id: " + e);
            return "";
        }
    }

    // ---- helpers

    private static void log(String line) {
        synchronized (HkeNative.class) {
            log.append(line).append('\n');
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String base64(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The app's settings and the session, then the pairs (a session id the caller gives replaces the library's). */
    private static JSONObject fields(Object[] pairs) {
        JSONObject json = new JSONObject();
        try {
            synchronized (HkeNative.class) {
                json.put("appId", appId);
                json.put("appSecret", appSecret);
                json.put("devId", deviceId);
                json.put("sessionId", sessionId);
            }
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** An operation of the signed-in user: refused here, as the library does, before authenticate. */
    private static JSONObject session(String operation, Object[] pairs) {
        synchronized (HkeNative.class) {
            if (sessionId.isEmpty()) {
                JSONObject json = new JSONObject();
                try {
                    json.put("code", Constants.HKE_ERROR_USER_ID_INVALID);
                    json.put("message", Constants.getErrorMessage(Constants.HKE_ERROR_USER_ID_INVALID));
                } catch (Exception ignored) {
                }
                return json;
            }
        }
        return call(operation, fields(pairs));
    }

    /** Server address: the debug one for the DEBUG service type, else the service of highest priority. */
    private static synchronized String baseUrl() {
        if (serviceType == 1 && !debugHost.isEmpty()) {
            return "https://" + debugHost + ":" + debugPort;
        }
        HKEService best = null;
        for (HKEService service : services) {
            if (service != null && (best == null || service.getPriority() > best.getPriority())) {
                best = service;
            }
        }
        if (best == null) {
            return "https://" + DEFAULT_HOST + ":" + DEFAULT_PORT;
        }
        boolean hasIp = best.getIp() != null && !best.getIp().isEmpty();
        return "https://" + (hasIp ? best.getIp() + ":" + best.getPort()
                : best.getDomain() + ":" + best.getDomainPort());
    }

    private static JSONObject call(String operation, JSONObject request) {
        String url = baseUrl() + "/hke/" + operation;
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(HKEService.DEFAULT_CONNECT_TIMEOUT);
            http.setReadTimeout(HKEService.DEFAULT_SEND_RECV_TIMEOUT);
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = http.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = http.getResponseCode();
            InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(body);
                }
            }
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            int code = answer.optInt("code", NETWORK_ERROR);
            log((code == 0 ? "I " : "E ") + operation + " -> " + code
                    + (code == 0 ? "" : " " + answer.optString("message")));
            return answer;
        } catch (Exception e) {
            log("E " + operation + " -> " + e);
            JSONObject json = new JSONObject();
            try {
                json.put("code", NETWORK_ERROR);
                json.put("message", "HKE server not reached: " + e);
            } catch (Exception ignored) {
            }
            return json;
        }
    }

    private static JniResult<Void> voidResult(JSONObject answer) {
        return new JniResult<>(answer.optInt("code", NETWORK_ERROR), null, answer.optString("message"));
    }

    private static JniResult<String> stringResult(JSONObject answer, String key) {
        int code = answer.optInt("code", NETWORK_ERROR);
        return new JniResult<>(code, code == 0 ? answer.optString(key) : null, answer.optString("message"));
    }

    private static JniResult<byte[]> bytesResult(JSONObject answer) {
        int code = answer.optInt("code", NETWORK_ERROR);
        byte[] data = code == 0 ? Base64.decode(answer.optString("data"), Base64.NO_WRAP) : null;
        return new JniResult<>(code, data, answer.optString("message"));
    }

    /** Builds each certificate through CFCACertificate.Builder, as native code does. */
    private static List<CFCACertificate> certificates(JSONArray array) throws Exception {
        List<CFCACertificate> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        Class<?> builderClass = Class.forName(CFCACertificate.class.getName() + "$Builder");
        Constructor<?> create = builderClass.getDeclaredConstructor();
        create.setAccessible(true);
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Object builder = create.newInstance();
            invoke(builder, "SN", String.class, json.optString("serialNumber"));
            invoke(builder, "issuerDN", String.class, json.optString("issuerDN"));
            invoke(builder, "subjectDN", String.class, json.optString("subjectDN"));
            invoke(builder, "subjectCN", String.class, json.optString("subjectCN"));
            invoke(builder, "notBefore", long.class, json.optLong("notBefore"));
            invoke(builder, "notAfter", long.class, json.optLong("notAfter"));
            invoke(builder, "certType", int.class, json.optInt("certType"));
            invoke(builder, "usage", int.class, json.optInt("usage"));
            invoke(builder, "content", byte[].class, Base64.decode(json.optString("content"), Base64.NO_WRAP));
            list.add((CFCACertificate) invoke(builder, "build", null, null));
        }
        return list;
    }

    private static Object invoke(Object target, String name, Class<?> type, Object arg) throws Exception {
        Method method = type == null ? target.getClass().getDeclaredMethod(name)
                : target.getClass().getDeclaredMethod(name, type);
        method.setAccessible(true);
        return type == null ? method.invoke(target) : method.invoke(target, arg);
    }

    /** NativeApiConnection.strongSign: the device's strong key signs what is sent. */
    private static String strongSign(Object self, byte[] data) {
        try {
            Method method = self.getClass().getDeclaredMethod("strongSign", byte[].class);
            method.setAccessible(true);
            return (String) method.invoke(self, (Object) data);
        } catch (Exception e) {
            log("E strongSign: " + e);
            return "";
        }
    }
}
