package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import standin.ITokenOTP;

/**
 * Stand-in bank endpoints for one-time passwords: the OTP forwarder MBankOTPReqForward.do, which
 * takes {UserId, dictPrams:{url, params}}, posts params (form-encoded) to the IMS platform path url
 * (ImsRoutes, on this server) and answers {"repStr": reply} with the reply's quotes as &#034;; and,
 * for tests, the bank side of the soft token (standin.ITokenOTP): /stub/itoken/bind and
 * /stub/itoken/unbind answer a token's binding/unbinding request, /stub/itoken/verify checks an OTP.
 */
final class OtpRoutes {

    /** Seed (hex) per token serial number, given out by /stub/itoken/bind. */
    static final Map<String, String> SEEDS = new ConcurrentHashMap<>();
    static final SecureRandom RANDOM = new SecureRandom();

    private OtpRoutes() {
    }

    static void register(HttpsServer s) {
        StubServer.route(s, "/pmobile/MBankOTPReqForward.do", exchange -> {
            JsonObject request = JsonParser.parseString(
                    new String(StubServer.readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!request.has("UserId") || request.get("UserId").getAsString().isEmpty()) {
                throw new IllegalArgumentException("no UserId");
            }
            JsonObject dict = request.getAsJsonObject("dictPrams");
            String url = dict.get("url").getAsString();
            if (!url.startsWith(ImsRoutes.BASE + "/")) {
                throw new IllegalArgumentException("not an IMS path: " + url);
            }
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, com.google.gson.JsonElement> e : dict.getAsJsonObject("params").entrySet()) {
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue().getAsString(), "UTF-8"));
            }
            // The server serves one request at a time: the call to the IMS path runs on its own
            // thread, which answers this exchange when the reply is in.
            new Thread(() -> {
                try {
                    String reply = post("https://127.0.0.1:" + StubServer.PORT + url, form.toString());
                    StubServer.reply(exchange, "application/json;charset=UTF-8",
                            new Gson().toJson(Collections.singletonMap("repStr", reply.replace("\"", "&#034;"))));
                } catch (Exception e) {
                    try {
                        StubServer.reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                    } catch (java.io.IOException ignored) {
                        exchange.close();
                    }
                }
            }).start();
        });
        // Test control: the bank answers a token's binding request with a new seed for its serial.
        StubServer.route(s, "/stub/itoken/bind", exchange -> {
            String[] f = decode(StubServer.params(exchange).get("request"), "BIND");
            byte[] seed = new byte[20];
            RANDOM.nextBytes(seed);
            StringBuilder hex = new StringBuilder();
            for (byte b : seed) {
                hex.append(String.format("%02x", b));
            }
            SEEDS.put(f[1], hex.toString());
            StubServer.reply(exchange, "text/plain", encode("ACTIVATE:" + f[1] + ":" + hex));
        });
        StubServer.route(s, "/stub/itoken/unbind", exchange -> {
            String[] f = decode(StubServer.params(exchange).get("request"), "UNBIND");
            SEEDS.remove(f[1]);
            StubServer.reply(exchange, "text/plain", encode("RELEASE:" + f[1]));
        });
        // Test control: /stub/itoken/verify?sn=..&otp=..&time=<server seconds>&alg=0|1[&challenge=..]
        StubServer.route(s, "/stub/itoken/verify", exchange -> {
            Map<String, String> p = StubServer.params(exchange);
            String seed = SEEDS.get(p.get("sn"));
            boolean ok = seed != null && ITokenOTP.otp(Integer.parseInt(p.get("alg")), hex(seed),
                    Long.parseLong(p.get("time")) / 60, p.getOrDefault("challenge", "")).equals(p.get("otp"));
            StubServer.reply(exchange, "text/plain", String.valueOf(ok));
        });
    }

    static String[] decode(String message, String kind) {
        String[] f = new String(Base64.getMimeDecoder().decode(message), StandardCharsets.UTF_8).split(":");
        if (!kind.equals(f[0])) {
            throw new IllegalArgumentException("not a " + kind + " request");
        }
        return f;
    }

    static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] hex(String text) {
        byte[] b = new byte[text.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** POST to this server, trusting its own certificate. */
    static String post(String url, String form) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(StubServer.KEYSTORE)) {
            keyStore.load(in, StubServer.PASSWORD);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        conn.setSSLSocketFactory(ssl.getSocketFactory());
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        int code = conn.getResponseCode();
        try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("IMS " + code + ": " + body);
            }
            return body;
        }
    }
}
