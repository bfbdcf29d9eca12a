package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * Stand-in for the main screen's own requests: the client error log (GET ClientErrorLog.do with
 * one Message parameter of "name:value;" pairs; the last message is kept, decoded, for the tests) and the
 * version check (POST Version.do), whose latest version and forced flag tests set through
 * /stub/latestVersion, and the SSL-check address (UrlCheckSSlCert) on its own port, see
 * {@link #sslCheckListener()}.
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

    static void register(HttpsServer s) throws Exception {
        StubServer.route(s, "/pmobile/ClientErrorLog.do", exchange -> {
            String query = exchange.getRequestURI().getQuery();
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
        sslCheckListener();
        // Test control: /stub/sslCheck/renew gives the SSL-check address a new certificate
        StubServer.route(s, "/stub/sslCheck/renew", exchange -> {
            sslCheck.stop(0);
            sslCheckListener();
            StubServer.reply(exchange, "text/plain", "renewed");
        });
    }

    /** Port of the SSL-check address in the app's settings (UrlCheckSSlCert). */
    static final int SSL_CHECK_PORT = 8445;
    private static HttpsServer sslCheck;

    /**
     * The SSL-check address: a listener whose certificate (a chain of two, from the stand-in CA,
     * made at start and again on renewal) names the bank but not the address the app's settings
     * give, as a bank's certificate does for an app set up with addresses. The host check then
     * rests on the app's own host verifier, which keeps the chain of the connection.
     */
    private static synchronized void sslCheckListener() throws Exception {
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", SSL_CHECK_PORT), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(sslCheckContext()));
        StubServer.route(s, "/pmobile/CheckSSlCert.do", exchange -> StubServer.reply(exchange, "text/plain", "OK"));
        s.start();
        sslCheck = s;
    }

    /** A new RSA key and certificate for CN=bank, issued by the stand-in CA (target/stub-ca.p12). */
    private static SSLContext sslCheckContext() throws Exception {
        KeyStore caStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub-ca.p12")) {
            caStore.load(in, StubServer.PASSWORD);
        }
        X509Certificate ca = (X509Certificate) caStore.getCertificate("ca");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair key = generator.generateKeyPair();
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(
                ImsRoutes.certify(X500Name.getInstance(ca.getSubjectX500Principal().getEncoded()),
                        (PrivateKey) caStore.getKey("ca", StubServer.PASSWORD), new X500Name("CN=bank"),
                        SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()), false).getEncoded()));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("bank", key.getPrivate(), StubServer.PASSWORD, new Certificate[]{cert, ca});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(store, StubServer.PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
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
