package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device-risk server that com.dradevex uploads to. The app points the SDK at
 * /pmobile/BQSCollectDevice.do, which takes both the device-info upload (deviceInfo and, when
 * present, supplyInfo) and the status upload (status). Each text carries one filler character at
 * ignoreIndex, dropped here before the Base64 is decoded. The answer is resultCode RDFS0000 with
 * resultData.upInterval, or RDFS0001 with the reason when the upload cannot be read. The TCP
 * report session (one raw JSON object, answered with a writeUTF message) is served on
 * 127.0.0.1:{@value #TCP_PORT}. What arrived is kept per tokenKey; /stub/risk/records?tokenKey=X
 * lists it.
 */
final class RiskRoutes {

    static final int TCP_PORT = 9080;
    static final int UP_INTERVAL = 600000;
    static final Map<String, JsonArray> RECORDS = new ConcurrentHashMap<>();

    private RiskRoutes() {
    }

    static void register(HttpsServer s) {
        StubServer.route(s, "/pmobile/BQSCollectDevice.do", exchange -> {
            String body = new String(StubServer.readBody(exchange), StandardCharsets.UTF_8);
            JsonObject answer = new JsonObject();
            try {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                String tokenKey = text(request, "tokenKey");
                if (tokenKey.isEmpty() || text(request, "partnerId").isEmpty()) {
                    throw new IllegalArgumentException("tokenKey and partnerId are required");
                }
                int ignore = request.get("ignoreIndex").getAsInt();
                JsonObject record = request.deepCopy();
                if (request.has("deviceInfo")) {
                    record.addProperty("kind", "device");
                    record.add("deviceInfo", decode(text(request, "deviceInfo"), ignore));
                    if (request.has("supplyInfo")) {
                        record.add("supplyInfo", decode(text(request, "supplyInfo"), ignore));
                    }
                } else if (request.has("status")) {
                    record.addProperty("kind", "status");
                    record.add("status", decode(text(request, "status"), ignore));
                } else {
                    throw new IllegalArgumentException("neither deviceInfo nor status");
                }
                keep(tokenKey, record);
                answer.addProperty("resultCode", "RDFS0000");
                answer.addProperty("resultDesc", "success");
                JsonObject data = new JsonObject();
                data.addProperty("upInterval", UP_INTERVAL);
                answer.add("resultData", data);
            } catch (RuntimeException e) {
                answer.addProperty("resultCode", "RDFS0001");
                answer.addProperty("resultDesc", String.valueOf(e.getMessage()));
            }
            StubServer.reply(exchange, "application/json;charset=utf-8", answer.toString());
        });
        // test hook: what arrived for one tokenKey, oldest first
        StubServer.route(s, "/stub/risk/records", exchange -> {
            JsonArray list = RECORDS.get(String.valueOf(StubServer.params(exchange).get("tokenKey")));
            String json = "[]";
            if (list != null) {
                // TCP report threads add to the list while this reads it
                synchronized (list) {
                    json = list.toString();
                }
            }
            StubServer.reply(exchange, "application/json;charset=utf-8", json);
        });
        ServerSocket tcp;
        try {
            tcp = new ServerSocket(TCP_PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (java.io.IOException e) {
            // the HTTPS routes still serve; the SDK then logs onConnectFailed
            System.err.println("risk TCP port " + TCP_PORT + ": " + e);
            return;
        }
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = tcp.accept();
                    new Thread(() -> report(socket)).start();
                } catch (Exception e) {
                    return;
                }
            }
        }, "risk-tcp");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Reads until the bytes form one JSON object, keeps it, answers with writeUTF and closes. */
    private static void report(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            JsonObject report = null;
            int count;
            while (report == null && (count = in.read(buffer)) != -1) {
                got.write(buffer, 0, count);
                try {
                    JsonElement parsed = JsonParser.parseString(got.toString(StandardCharsets.UTF_8));
                    report = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
                } catch (RuntimeException incomplete) {
                    // wait for more bytes
                }
            }
            JsonObject answer = new JsonObject();
            if (report != null && !text(report, "tokenKey").isEmpty()) {
                report.addProperty("kind", "tcp");
                keep(text(report, "tokenKey"), report);
                answer.addProperty("resultCode", "RDFS0000");
            } else {
                answer.addProperty("resultCode", "RDFS0001");
            }
            new DataOutputStream(s.getOutputStream()).writeUTF(answer.toString());
        } catch (Exception e) {
            // the client went away
        }
    }

    private static void keep(String tokenKey, JsonObject record) {
        JsonArray list = RECORDS.computeIfAbsent(tokenKey, k -> new JsonArray());
        synchronized (list) {
            list.add(record);
        }
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonElement decode(String wire, int ignore) {
        String base64 = wire.substring(0, ignore) + wire.substring(ignore + 1);
        return JsonParser.parseString(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8));
    }
}
