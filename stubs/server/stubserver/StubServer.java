package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the bank's HTTPS servers (not the real ones, which cannot be had here): one small
 * server on 127.0.0.1 that answers each request the app and its SDKs send, building every answer
 * from the request. Each area registers its paths in {@link #start()}. Its certificate is the key
 * store that the build makes (target/stub-keystore.p12), which the test JVM trusts.
 */
public final class StubServer {

    public static final int PORT = 8443;
    public static final String KEYSTORE = "target/stub-keystore.p12";
    public static final char[] PASSWORD = "changeit".toCharArray();

    private static HttpsServer server;

    private StubServer() {
    }

    /**
     * Makes sure the server answers: when nothing listens on its port yet, it is started in a child
     * JVM (outside Robolectric's sandbox), which ends with this one.
     */
    public static synchronized void start() throws Exception {
        if (listening()) {
            return;
        }
        Process process = new ProcessBuilder(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                StubServer.class.getName())
                .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 200 && !listening(); i++) {
            Thread.sleep(50);
        }
    }

    /** GET on the server (tests use it to set the stand-in's state), returning the body. */
    public static String call(String pathAndQuery) throws IOException {
        try (InputStream in = new java.net.URL("https://127.0.0.1:" + PORT + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Serves in this JVM until it ends. */
    static synchronized void serve() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        BankRoutes.register(s);
        ImsRoutes.register(s);
        MapRoutes.register(s);
        FaceRoutes.register(s);
        HkeRoutes.register(s);
        RiskRoutes.register(s);
        OtpRoutes.register(s);
        FidoRoutes.register(s);
        MainRoutes.register(s);
        MainPageRoutes.register(s);
        JsBridgeRoutes.register(s);
        s.start();
        server = s;
    }

    /** Serves until its standard input ends, which happens when the JVM that started it ends. */
    public static void main(String[] args) throws Exception {
        serve();
        System.out.println("stub server on https://127.0.0.1:" + PORT);
        while (System.in.read() != -1) {
            // wait
        }
        System.exit(0);
    }

    /** Query and form parameters of a request, in order. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readBody(exchange), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** Bodies already read, per exchange (exchange attributes are shared by all requests of a path). */
    private static final Map<HttpExchange, byte[]> BODIES = Collections.synchronizedMap(new WeakHashMap<>());

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        byte[] cached = BODIES.get(exchange);
        if (cached == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(out);
            cached = out.toByteArray();
            BODIES.put(exchange, cached);
        }
        return cached;
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void reply(HttpExchange exchange, String contentType, String body) throws IOException {
        reply(exchange, 200, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A handler whose failures answer 500 instead of closing the connection. */
    public interface Route {
        void handle(HttpExchange exchange) throws Exception;
    }

    public static void route(HttpsServer s, String path, Route route) {
        s.createContext(path, (HttpHandler) exchange -> {
            try {
                route.handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }
}
