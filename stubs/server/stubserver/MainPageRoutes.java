package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the bank endpoint a banner page names for its merchant login (the main screen's
 * GetBanLoginUrl POSTs the page's JSON to it): answers with the merchant's login address, whose
 * ticket is the SHA-256 of the posted JSON, and the user id the JSON carries.
 */
final class MainPageRoutes {

    private MainPageRoutes() {
    }

    static void register(HttpsServer s) {
        StubServer.route(s, "/pmobile/BannerLogin.do", exchange -> {
            byte[] body = StubServer.readBody(exchange);
            JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            StringBuilder ticket = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(body)) {
                ticket.append(String.format("%02x", b));
            }
            JsonObject out = new JsonObject();
            out.addProperty("userId", in.has("userId") ? in.get("userId").getAsString() : "");
            out.addProperty("loginUrl", "https://127.0.0.1:" + StubServer.PORT + "/mall/login.html?ticket=" + ticket);
            StubServer.reply(exchange, "application/json; charset=utf-8", out.toString());
        });
    }
}
