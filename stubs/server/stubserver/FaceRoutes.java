package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsServer;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the face-recognition protocol endpoint that FaceAuthProtocolListener posts
 * {"Protocol":"Y"|"N"} to as JSON. The answer has CreatorTime and InfoName (the title); with
 * Protocol other than "N" it also carries the protocol HTML as pContext (the app's HttpPostTask
 * takes pUrl instead when the protocol is a PDF).
 */
final class FaceRoutes {

    static final String TITLE = "人脸识别服务协议";

    private FaceRoutes() {
    }

    static void register(HttpsServer s) {
        StubServer.route(s, "/pmobile/GetFaceRecognitionprotocol.do", exchange -> {
            String body = new String(StubServer.readBody(exchange), StandardCharsets.UTF_8);
            JsonObject request = new Gson().fromJson(body, JsonObject.class);
            String protocol = request != null && request.has("Protocol") ? request.get("Protocol").getAsString() : "";
            JsonObject answer = new JsonObject();
            answer.addProperty("CreatorTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            answer.addProperty("InfoName", TITLE);
            if (!"N".equals(protocol)) {
                answer.addProperty("pContext", "<html><body><h3>" + TITLE + "</h3>"
                        + "<p>本人同意通过人脸识别核验身份。</p></body></html>");
            }
            StubServer.reply(exchange, "application/json;charset=utf-8", answer.toString());
        });
    }
}
