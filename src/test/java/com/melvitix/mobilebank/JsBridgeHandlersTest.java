package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** The main screen's jsbridge handlers, called through their own entry as the page's bridge calls them. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeHandlersTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** What the page's answer function received. */
    private static final class Answer {
        volatile String data;

        com.github.lzyzsd.jsbridge.CallBackFunction function() {
            return reply -> data = reply;
        }

        /** The "Params" the app sends, Base64-decoded. */
        String params() {
            StartTest.waitFor(() -> data != null);
            String params = JsonParser.parseString(data).getAsJsonObject().get("Params").getAsString();
            return new String(Base64.decode(params, Base64.DEFAULT), StandardCharsets.UTF_8);
        }

        /** The token image the bank gave for the request. */
        String token() {
            JsonObject answer = JsonParser.parseString(params()).getAsJsonObject();
            return answer.get("Token").getAsString();
        }
    }

    private static String bankToken(String query) throws Exception {
        return StubServer.call("/pmobile/GenTokenImg.do?" + query);
    }

    /** A queued page request goes to the bank; its answer reaches the page in "Params". */
    @Test
    public void pageRequestIsSentAndAnsweredThroughTheQueue() throws Exception {
        MainActivity main = new MainPage().main;
        Answer answer = new Answer();
        new JsBridgeHandler(main).handler("GenTokenImg.do?TokenSeq=11", answer.function());
        assertTrue(main.loading.dialog.isShowing());
        String token = answer.token();
        assertEquals(bankToken("TokenSeq=11"), token);
        assertTrue(token.startsWith("iVBORw0KGgo"));
    }

    /** A second request waits until the first is answered and the page asks for the next one. */
    @Test
    public void secondRequestWaitsForTheFirst() throws Exception {
        MainActivity main = new MainPage().main;
        Answer first = new Answer();
        Answer second = new Answer();
        new JsBridgeHandler(main).handler("GenTokenImg.do?TokenSeq=21", first.function());
        new JsBridgeHandler(main).handler("GenTokenImg.do?TokenSeq=22", second.function());
        assertEquals(bankToken("TokenSeq=21"), first.token());
        SystemClock.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(second.data);

        new GmRequestHandler(main).handler("", null);
        assertEquals(bankToken("TokenSeq=22"), second.token());
        assertTrue(main.loading.dialog.isShowing());
    }

    /**
     * When the queue is drained the loading closes, and the next request is sent at once; an
     * answer other than the token image reaches the page as the bank sent it.
     */
    @Test
    public void drainedQueueHidesLoadingAndSendsTheNextAtOnce() throws Exception {
        MainActivity main = new MainPage().main;
        Answer first = new Answer();
        new JsBridgeHandler(main).handler("GenTokenImg.do?TokenSeq=31", first.function());
        first.token();
        new GmRequestHandler(main).handler("", null);
        StartTest.waitFor(() -> !main.loading.dialog.isShowing());

        Answer next = new Answer();
        new JsBridgeHandler(main).handler("GetPrivacyProtocol.do?PType=S&BankId=32", next.function());
        JsonObject protocol = JsonParser.parseString(next.params()).getAsJsonObject();
        assertEquals("服务协议32", protocol.get("SerProTitle").getAsString());
    }

    /** "Y" shows the loading dialog, anything else hides it. */
    @Test
    public void loadingShowsAndHides() {
        MainActivity main = new MainPage().main;
        new LoadingHandler(main).handler("Y", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.loading.dialog.isShowing());
        new LoadingHandler(main).handler("N", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.loading.dialog.isShowing());
    }

    /** The page's number opens the dialer. */
    @Test
    public void phoneNumberOpensTheDialer() {
        MainActivity main = new MainPage().main;
        new DialPhoneHandler(main).handler("95555", null);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95555", dial.getDataString());
    }

    /** The document the page names is downloaded into help_.pdf and shown under its name. */
    @Test
    public void documentIsDownloadedAndShown() throws Exception {
        MainActivity main = new MainPage().main;
        new PdfDownloadHandler(main).handler(
                "{\"documentUrl\":\"/pmobile/protocol/guide.pdf\",\"documentName\":\"开户指南\"}", null);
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
        MainActivity main = new MainPage().main;
        View decor = main.getWindow().getDecorView();
        new StatusBarStyleHandler(main).handler("GRAY", null);
        assertEquals(1, main.getSharedPreferences("PAGE_GRAY", Activity.MODE_PRIVATE).getInt("PAGE_GRAY", 0));
        assertEquals(View.LAYER_TYPE_HARDWARE, decor.getLayerType());
        new StatusBarStyleHandler(main).handler("WHITE", null);
        assertEquals(0, main.getSharedPreferences("PAGE_GRAY", Activity.MODE_PRIVATE).getInt("PAGE_GRAY", 0));
    }
}
