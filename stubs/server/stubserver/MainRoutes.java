package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the main screen's own requests: the client error log (GET ClientErrorLog.do with
 * one Message parameter of "name:value;" pairs; the last message is kept for the tests) and the
 * version check (POST Version.do), whose latest version and forced flag tests set through
 * /stub/latestVersion.
 */
public final class MainRoutes {

    static volatile String lastErrorLog = "";
    static volatile String latestVersion = "1.0";
    static volatile String forceUpgrade = "no";

    /**
     * Key and IV of the app's field encryption (CryptoUtils: AES/CBC, hex): the values that the
     * stand-in library stubs/native/csiitext.c gives, not the bank's.
     */
    private static final byte[] FIELD_KEY = "StandInBoardTxt0".getBytes(StandardCharsets.UTF_8);
    private static final byte[] FIELD_IV = "StandInLockText0".getBytes(StandardCharsets.UTF_8);

    private MainRoutes() {
    }

    static void register(HttpsServer s) {
        StubServer.route(s, "/pmobile/ClientErrorLog.do", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            lastErrorLog = query == null ? "" : query.replaceFirst("^Message=", "");
            StubServer.reply(exchange, "text/plain; charset=utf-8", "OK");
        });
        // Test control: /stub/lastErrorLog gives the last Message received
        StubServer.route(s, "/stub/lastErrorLog", exchange ->
                StubServer.reply(exchange, "text/plain; charset=utf-8", lastErrorLog));
        StubServer.route(s, "/pmobile/Version.do", exchange ->
                StubServer.reply(exchange, "application/json; charset=utf-8", versionJson(exchange)));
        // Test control: /stub/latestVersion?version=2.0&force=no|yes
        StubServer.route(s, "/stub/latestVersion", exchange -> {
            java.util.Map<String, String> p = StubServer.params(exchange);
            latestVersion = p.getOrDefault("version", "1.0");
            forceUpgrade = p.getOrDefault("force", "no");
            StubServer.reply(exchange, "text/plain", latestVersion + "," + forceUpgrade);
        });
    }

    /**
     * The update notice as the app parses it: an AndroidClient object whose version, download
     * url, server host list ({"HostInfo":[...]}, here the host the request reached) and field
     * encryption public key (SM2, hex point) are encrypted with the field key. The app strips all
     * white space from it, so the texts hold none.
     */
    static String versionJson(HttpExchange exchange) throws Exception {
        StubServer.readBody(exchange);
        String host = exchange.getRequestHeaders().getFirst("Host");
        String hostName = host == null ? "127.0.0.1" : host.replaceFirst(":\\d+$", "");
        String url = "https://" + (host == null ? "127.0.0.1:" + StubServer.PORT : host)
                + "/pmobile/download/mbank-" + latestVersion + ".apk";
        return "{\"AndroidClient\":{"
                + "\"id\":\"" + latestVersion.replace(".", "") + "\","
                + "\"desc\":\"新版本" + latestVersion + "：功能优化。\","
                + "\"forceupgrade\":\"" + forceUpgrade + "\","
                + "\"version\":\"" + encrypt(latestVersion) + "\","
                + "\"url\":\"" + encrypt(url) + "\","
                + "\"hostNames\":\"" + encrypt("{\"HostInfo\":[\"" + hostName + "\"]}") + "\","
                + "\"PackPublicKey\":\"" + encrypt(fieldPublicKey()) + "\"}}";
    }

    private static String publicKeyHex;

    /** An SM2 public key (uncompressed point, hex) made once per server run. */
    private static synchronized String fieldPublicKey() throws Exception {
        if (publicKeyHex == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC",
                    new org.bouncycastle.jce.provider.BouncyCastleProvider());
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            ECPublicKey key = (ECPublicKey) generator.generateKeyPair().getPublic();
            publicKeyHex = "04" + hex32(key.getW().getAffineX()) + hex32(key.getW().getAffineY());
        }
        return publicKeyHex;
    }

    private static String hex32(java.math.BigInteger value) {
        String hex = value.toString(16);
        return "0".repeat(64 - hex.length()) + hex;
    }

    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(FIELD_KEY, "AES"), new IvParameterSpec(FIELD_IV));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
