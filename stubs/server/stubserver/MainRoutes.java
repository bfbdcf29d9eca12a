package stubserver;

import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the main screen's own requests: the client error log (GET ClientErrorLog.do with
 * one Message parameter of "name:value;" pairs). The last message is kept for the tests.
 */
public final class MainRoutes {

    static volatile String lastErrorLog = "";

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
    }
}
