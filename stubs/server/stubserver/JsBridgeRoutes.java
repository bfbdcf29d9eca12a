package stubserver;

import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Stand-in for the token image the page asks for through the main screen's jsbridge queue
 * (MainActivity.sendGMrequest POSTs "GenTokenImg.do?..." under the page's context path). The app
 * passes the answer to the page as {"Token": answer}, so it is sent as one line of Base64: a PNG
 * whose four dark bars draw a code taken from the request (SHA-256 of its query and body), so the
 * same request always gets the same image and different requests different ones.
 */
public final class JsBridgeRoutes {

    private JsBridgeRoutes() {
    }

    static void register(HttpsServer s) {
        StubServer.route(s, "/pmobile/GenTokenImg.do", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(String.valueOf(query).getBytes(StandardCharsets.UTF_8));
            byte[] code = sha.digest(StubServer.readBody(exchange));
            BufferedImage image = new BufferedImage(40, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 40; x++) {
                int height = 4 * ((code[x / 10] & 0x0f) + 1);
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, x % 10 < 7 && y >= 64 - height ? 0x202020 : 0xf0f0f0);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StubServer.reply(exchange, "text/plain; charset=utf-8", Base64.getEncoder().encodeToString(png.toByteArray()));
        });
    }
}
