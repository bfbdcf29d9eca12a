package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsServer;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the face-recognition protocol endpoint that FaceAuthProtocolListener posts
 * {"Protocol":"Y"|"N"} to as JSON. The answer has CreatorTime (when this protocol document was
 * made, so it changes only with the document) and InfoName (the title); with Protocol other than
 * "N" it also carries the protocol HTML as pContext, or, when the protocol is offered as a PDF,
 * its path on the bank server as pUrl (served by BankRoutes' /pmobile/protocol/).
 */
final class FaceRoutes {

    static final String TITLE = "人脸识别服务协议";
    static final String CREATOR_TIME = "20261201093000";

    /** When set, the protocol is offered as a PDF (pUrl) instead of inline HTML. */
    static volatile boolean protocolAsPdf;

    private FaceRoutes() {
    }

    static void register(HttpsServer s) {
        StubServer.route(s, "/pmobile/GetFaceRecognitionprotocol.do", exchange -> {
            String body = new String(StubServer.readBody(exchange), StandardCharsets.UTF_8);
            JsonObject request = new Gson().fromJson(body, JsonObject.class);
            String protocol = request != null && request.has("Protocol") ? request.get("Protocol").getAsString() : "";
            JsonObject answer = new JsonObject();
            answer.addProperty("CreatorTime", CREATOR_TIME);
            answer.addProperty("InfoName", TITLE);
            if (!"N".equals(protocol) && protocolAsPdf) {
                answer.addProperty("pUrl", "/pmobile/protocol/face-recognition.pdf");
            } else if (!"N".equals(protocol)) {
                answer.addProperty("pContext", "<html><body><h3>" + TITLE + "</h3>"
                        + "<p>本人同意通过人脸识别核验身份。</p></body></html>");
            }
            StubServer.reply(exchange, "application/json;charset=utf-8", answer.toString());
        });
        // Test control: /stub/faceProtocolAsPdf?value=true|false
        StubServer.route(s, "/stub/faceProtocolAsPdf", exchange -> {
            protocolAsPdf = Boolean.parseBoolean(StubServer.params(exchange).get("value"));
            StubServer.reply(exchange, "text/plain", String.valueOf(protocolAsPdf));
        });
    }
}
