package stubserver;

import com.sun.net.httpserver.HttpsServer;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in bank endpoints for the app's own pages and requests (paths under /pmobile): the start
 * page, the privacy and service protocol texts and the protocol PDF.
 */
public final class BankRoutes {

    /** When set, the privacy protocol is offered as a PDF link instead of inline text. */
    static volatile boolean privacyAsPdf;

    private BankRoutes() {
    }

    static void register(HttpsServer s) {
        StubServer.route(s, "/pmobile/index.html", exchange -> {
            Map<String, String> p = StubServer.params(exchange);
            StubServer.reply(exchange, "text/html; charset=utf-8", "<html><head><title>Mobile Bank "
                    + p.get("BankId") + "</title></head><body><h1>Mobile Bank</h1><p>BankId "
                    + p.get("BankId") + "</p></body></html>");
        });
        StubServer.route(s, "/pmobile/GetPrivacyProtocol.do", exchange -> {
            Map<String, String> p = StubServer.params(exchange);
            if ("GET".equals(exchange.getRequestMethod())) {
                StubServer.reply(exchange, "text/xml; charset=utf-8", protocolXml(p.get("BankId")));
            } else {
                StubServer.reply(exchange, "application/json; charset=utf-8",
                        protocolJson(p.get("BankId"), p.get("PType")));
            }
        });
        // Test control: /stub/privacyAsPdf?value=true|false
        StubServer.route(s, "/stub/privacyAsPdf", exchange -> {
            privacyAsPdf = Boolean.parseBoolean(StubServer.params(exchange).get("value"));
            StubServer.reply(exchange, "text/plain", String.valueOf(privacyAsPdf));
        });
        StubServer.route(s, "/pmobile/protocol/", exchange -> {
            String name = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
            StubServer.reply(exchange, 200, "application/pdf", pdf(name));
        });
    }

    /**
     * The app strips all white space from the reply before parsing it, so the texts hold none.
     * Without PType: the consent summary (tip, both titles and the protocol time). PType=P: the
     * privacy text, or its PDF link; PType=S: the service text.
     */
    static String protocolJson(String bankId, String type) {
        String privacyTitle = "隐私政策" + bankId;
        String serviceTitle = "服务协议" + bankId;
        StringBuilder json = new StringBuilder("{");
        if (type == null) {
            json.append(field("ProTip", "请您阅读" + privacyTitle + "和" + serviceTitle + "。")).append(',')
                .append(field("ProTitle", privacyTitle)).append(',')
                .append(field("SerProTitle", serviceTitle)).append(',')
                .append(field("ProTime", "20261201"));
        } else if ("P".equals(type) && privacyAsPdf) {
            json.append(field("ProTitle", privacyTitle)).append(',')
                .append(field("ProUrl", "/pmobile/protocol/privacy-" + bankId + ".pdf"));
        } else if ("P".equals(type)) {
            json.append(field("ProTitle", privacyTitle)).append(',')
                .append(field("ProContent", "<p>" + privacyTitle + "：我行依法保护您的个人信息。</p>"));
        } else {
            json.append(field("SerProTitle", serviceTitle)).append(',')
                .append(field("SerProContent", "<p>" + serviceTitle + "：服务条款。</p>"));
        }
        return json.append('}').toString();
    }

    /** The older consent screen GETs every protocol field at once, as one XML Client element. */
    static String protocolXml(String bankId) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result><Client>"
                + "<ProTitle>隐私政策" + bankId + "</ProTitle>"
                + "<ProContent>隐私政策" + bankId + "：我行依法保护您的个人信息。</ProContent>"
                + "<ProTip>请您阅读隐私政策" + bankId + "和服务协议" + bankId + "。</ProTip>"
                + "<SerProTitle>服务协议" + bankId + "</SerProTitle>"
                + "<SerProContent>服务协议" + bankId + "：服务条款。</SerProContent>"
                + "</Client></Result>";
    }

    private static String field(String name, String value) {
        return '"' + name + "\":\"" + value.replace("\"", "\\\"") + '"';
    }

    /** A one-page PDF (A4) whose page shows the file name. */
    static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 72 720 Td (" + title + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                    + " /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
            .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
