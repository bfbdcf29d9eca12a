package stubserver;

import com.sun.net.httpserver.HttpsServer;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the bank's branch-map query (UrlMap, /pmobile/MBankMapQry.do?BankId=...): answers
 * the MapAnnotation XML that core.parser.MapAnnotationParser reads (attributes id, title, type,
 * lat, lon, address1, address2, description, phone, fax, email, website, misc, pin). The points of
 * a bank are laid out around its city centre, one ring of branches and ATMs; ids and names are
 * built from the requested BankId. Without a BankId it answers 400.
 */
final class MapRoutes {

    /** City centre of the stand-in bank's branches (the app's configured map centre). */
    static final double CENTER_LAT = 39.9087;
    static final double CENTER_LON = 116.3975;
    /** Branch/ATM pairs per bank. */
    static final int PAIRS = 3;

    private MapRoutes() {
    }

    static void register(HttpsServer s) {
        StubServer.route(s, "/pmobile/MBankMapQry.do", exchange -> {
            Map<String, String> p = StubServer.params(exchange);
            String bankId = p.get("BankId");
            if (bankId == null || bankId.isEmpty()) {
                StubServer.reply(exchange, 400, "text/plain", "BankId missing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StubServer.reply(exchange, "text/xml; charset=utf-8", points(bankId));
        });
    }

    static String points(String bankId) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<MapAnnotations bankId=\"")
                .append(esc(bankId)).append("\">\n");
        String tail = bankId.length() > 4 ? bankId.substring(bankId.length() - 4) : bankId;
        for (int i = 0; i < PAIRS * 2; i++) {
            boolean atm = i % 2 == 1;
            int n = i / 2 + 1;
            // Spread over a ring of 0.002..0.004 degrees around the centre.
            double angle = Math.PI * 2 * i / (PAIRS * 2);
            double r = 0.002 + 0.0004 * i;
            String lat = String.format(Locale.ROOT, "%.6f", CENTER_LAT + r * Math.sin(angle));
            String lon = String.format(Locale.ROOT, "%.6f", CENTER_LON + r * Math.cos(angle));
            xml.append("  <MapAnnotation");
            if (atm) {
                // ATMs carry no id: the details screen finds them by title.
                attr(xml, "title", "ATM " + tail + "-" + n);
                attr(xml, "type", "atm");
                attr(xml, "pin", "MKPinAnnotationColorGreen");
                attr(xml, "address1", "自助银行" + n + "号");
                attr(xml, "address2", "");
                attr(xml, "description", "24小时自助服务");
            } else {
                attr(xml, "id", bankId + "-" + n);
                attr(xml, "title", "支行 " + tail + "-" + n);
                attr(xml, "type", "branch");
                attr(xml, "pin", "MKPinAnnotationColorRed");
                attr(xml, "address1", "营业部" + n + "号");
                attr(xml, "address2", "第" + n + "层");
                attr(xml, "description", "对公对私业务");
                attr(xml, "phone", "010-" + tail + n);
                attr(xml, "fax", "010-" + tail + n + "9");
                attr(xml, "email", "branch" + n + "@" + tail + ".example");
                attr(xml, "website", "https://127.0.0.1/" + bankId + "/" + n);
                attr(xml, "misc", "周一至周五|9:00-17:00||周六|10:00-16:00");
            }
            attr(xml, "lat", lat);
            attr(xml, "lon", lon);
            xml.append("/>\n");
        }
        return xml.append("</MapAnnotations>\n").toString();
    }

    private static void attr(StringBuilder xml, String name, String value) {
        xml.append(' ').append(name).append("=\"").append(esc(value)).append('"');
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
