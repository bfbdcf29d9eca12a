package stubserver;

import com.sun.net.httpserver.HttpsServer;

/** Stand-in bank endpoints for the app's own pages and requests (paths under /pmobile). */
final class BankRoutes {

    private BankRoutes() {
    }

    static void register(HttpsServer s) {
    }
}
