package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** The main screen's jsbridge handlers, called by name from the page through the main WebView's bridge. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeHandlersTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** The answer the page got for {@code callbackId}: the "Params" the app sends, Base64-decoded. */
    private static String params(MainPage page, String callbackId) {
        String reply = page.waitForReply("jsBridgeAnswer(\"" + callbackId + "\",");
        JsonArray args = JsonParser.parseString("[" + reply.substring(reply.indexOf('(') + 1, reply.lastIndexOf(')')) + "]")
                .getAsJsonArray();
        String params = JsonParser.parseString(args.get(1).getAsString()).getAsJsonObject().get("Params").getAsString();
        return new String(Base64.decode(params, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** The token image the bank gave for the request answered to {@code callbackId}. */
    private static String token(MainPage page, String callbackId) {
        return JsonParser.parseString(params(page, callbackId)).getAsJsonObject().get("Token").getAsString();
    }

    private static String bankToken(String query) throws Exception {
        return StubServer.call("/pmobile/GenTokenImg.do?" + query);
    }

    /** A queued page request goes to the bank; its answer reaches the page in "Params". */
    @Test
    public void pageRequestIsSentAndAnsweredThroughTheQueue() throws Exception {
        MainPage page = new MainPage();
        page.callHandler("JsBridge", "GenTokenImg.do?TokenSeq=11", "1");
        assertTrue(page.main.loading.dialog.isShowing());
        String token = token(page, "1");
        assertEquals(bankToken("TokenSeq=11"), token);
        assertTrue(token.startsWith("iVBORw0KGgo"));
    }

    /** A second request waits until the first is answered and the page asks for the next one. */
    @Test
    public void secondRequestWaitsForTheFirst() throws Exception {
        MainPage page = new MainPage();
        page.callHandler("JsBridge", "GenTokenImg.do?TokenSeq=21", "1");
        page.callHandler("JsBridge", "GenTokenImg.do?TokenSeq=22", "2");
        assertEquals(bankToken("TokenSeq=21"), token(page, "1"));
        SystemClock.sleep(300);
        assertTrue(page.lastReply().startsWith("jsBridgeAnswer(\"1\","));

        page.callHandler("GmRequest", "", "3");
        assertEquals(bankToken("TokenSeq=22"), token(page, "2"));
        assertTrue(page.main.loading.dialog.isShowing());
    }

    /**
     * When the queue is drained the loading closes, and the next request is sent at once; an
     * answer other than the token image reaches the page as the bank sent it.
     */
    @Test
    public void drainedQueueHidesLoadingAndSendsTheNextAtOnce() throws Exception {
        MainPage page = new MainPage();
        page.callHandler("JsBridge", "GenTokenImg.do?TokenSeq=31", "1");
        token(page, "1");
        page.callHandler("GmRequest", "", "2");
        StartTest.waitFor(() -> !page.main.loading.dialog.isShowing());

        page.callHandler("JsBridge", "GetPrivacyProtocol.do?PType=S&BankId=32", "3");
        JsonObject protocol = JsonParser.parseString(params(page, "3")).getAsJsonObject();
        assertEquals("服务协议32", protocol.get("SerProTitle").getAsString());
    }

    /** "Y" shows the loading dialog, anything else hides it. */
    @Test
    public void loadingShowsAndHides() {
        MainPage page = new MainPage();
        page.callHandler("Loading", "Y", "1");
        assertTrue(page.main.loading.dialog.isShowing());
        page.callHandler("Loading", "N", "2");
        assertFalse(page.main.loading.dialog.isShowing());
    }

    /** The page's number opens the dialer. */
    @Test
    public void phoneNumberOpensTheDialer() {
        MainPage page = new MainPage();
        page.callHandler("DialPhone", "95555", "1");
        Intent dial = shadowOf(page.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95555", dial.getDataString());
    }

    /** The document the page names is downloaded into help_.pdf and shown under its name. */
    @Test
    public void documentIsDownloadedAndShown() throws Exception {
        MainPage page = new MainPage();
        MainActivity main = page.main;
        page.callHandler("PdfDownload",
                "{\"documentUrl\":\"/pmobile/protocol/guide.pdf\",\"documentName\":\"开户指南\"}", "1");
        Intent[] shown = new Intent[1];
        StartTest.waitFor(() -> (shown[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(PdfActivity.class.getName(), shown[0].getComponent().getClassName());
        assertEquals("开户指南", shown[0].getStringExtra("PDFTITLE"));
        String path = shown[0].getStringExtra("PDFPATH");
        assertTrue(path.endsWith("/mobilebank_help_.pdf"));
        byte[] head = new byte[5];
        try (FileInputStream in = new FileInputStream(path)) {
            assertEquals(5, in.read(head));
        }
        assertEquals("%PDF-", new String(head, StandardCharsets.US_ASCII));
    }

    /** "GRAY" turns the page gray and is kept; any other style turns it back. */
    @Test
    public void grayStyleIsAppliedAndKept() {
        MainPage page = new MainPage();
        MainActivity main = page.main;
        View decor = main.getWindow().getDecorView();
        page.callHandler("StatusBarStyle", "GRAY", "1");
        assertEquals(1, main.getSharedPreferences("PAGE_GRAY", Activity.MODE_PRIVATE).getInt("PAGE_GRAY", 0));
        assertEquals(View.LAYER_TYPE_HARDWARE, decor.getLayerType());
        page.callHandler("StatusBarStyle", "WHITE", "2");
        assertEquals(0, main.getSharedPreferences("PAGE_GRAY", Activity.MODE_PRIVATE).getInt("PAGE_GRAY", 0));
    }
}
