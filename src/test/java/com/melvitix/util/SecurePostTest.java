package com.melvitix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvitix.domain.DBConfigReader;
import com.melvitix.mobilebank.MyApp;
import com.melvitix.ssl.SslHostnameVerifier;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** JSON posts to the bank over TLS (AsyncRequest through SslUtil, RequestUtil) and the host check. */
@RunWith(RobolectricTestRunner.class)
public class SecurePostTest {

    private final List<String> calls = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        MyApp.myhost = null;
        MyApp.hostNames = null;
    }

    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 400 && calls.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, calls.size());
    }

    private static String faceProtocolUrl() {
        return DBConfigReader.getLocalMapAddr_XML().replace("MBankMapQry.do", "GetFaceRecognitionprotocol.do");
    }

    @Test
    public void asyncRequestPostsAndItsAnswerParsesIntoProtocolFlags() throws Exception {
        String url = DBConfigReader.getLocalMapAddr_XML().replace("MBankMapQry.do", "GetPrivacyProtocol.do") + "&PType=P";
        new AsyncRequest(url, null, new RequestResultCallback() {
            public void onFailure(String code, String msg) {
                calls.add("failure " + msg);
            }

            public void onSuccess(String code, String result) {
                calls.add(code + " " + result);
            }
        }).start3();
        await(1);
        assertTrue(calls.get(0), calls.get(0).startsWith("0 {"));
        AsyncRequest.parseProtocol(calls.get(0).substring(2), "&PType=P", new ProtocolMapCallback() {
            public void onParsed(boolean tip, boolean title, boolean serTitle, boolean hasUrl, boolean content,
                    Map<String, String> map) {
                calls.add(tip + " " + title + " " + serTitle + " " + hasUrl + " " + content + " " + map.get("ProTitle"));
            }

            public void onEmpty() {
                calls.add("empty");
            }
        });
        assertEquals("false true false false true 隐私政策100000000001", calls.get(1));
    }

    private ResultCallback recorder() {
        return new ResultCallback() {
            public void onDone(boolean isSecure, String contentType, String charset, String pUrl, String creatorTime) {
                calls.add("done " + isSecure + " " + contentType + " " + charset.contains("<h3>") + " " + pUrl
                        + " " + creatorTime.matches("\\d{14}"));
            }

            public void onSuccess(String creatorTime, String requestParams) {
                calls.add("success " + creatorTime + " " + requestParams.matches("\\d{14}"));
            }

            public void onCancel() {
                calls.add("cancel");
            }
        };
    }

    @Test
    public void requestUtilGivesTitleAndContentOrTitleOnly() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("Protocol", "Y");
        new RequestUtil(faceProtocolUrl(), recorder()).execute(params);
        await(1);
        assertEquals("done false 人脸识别服务协议 true  true", calls.get(0));

        params.put("Protocol", "N");
        new RequestUtil(faceProtocolUrl(), recorder()).execute(params);
        await(2);
        assertEquals("success 人脸识别服务协议 true", calls.get(1));
    }

    @Test
    public void requestUtilCancelsWithoutProtocolOrServer() throws Exception {
        new RequestUtil(faceProtocolUrl(), recorder()).execute(new HashMap<>());
        await(1);
        new RequestUtil("https://127.0.0.1:1/none", recorder()).execute(Map.of("Protocol", "Y"));
        await(2);
        assertEquals(List.of("cancel", "cancel"), calls);
    }

    @Test
    public void requestUtilCancelsOnAnErrorStatus() throws Exception {
        new RequestUtil("https://127.0.0.1:" + StubServer.PORT + "/none", recorder()).execute(Map.of("Protocol", "Y"));
        await(1);
        assertEquals(List.of("cancel"), calls);
    }

    private static boolean reachable(String host) {
        try {
            HttpsURLConnection conn = (HttpsURLConnection) new URL("https://" + host + ":" + StubServer.PORT
                    + "/pmobile/index.html?BankId=1").openConnection();
            conn.setHostnameVerifier(new SslHostnameVerifier());
            // a fresh connection each time: a kept-alive one would skip the verifier
            conn.setRequestProperty("Connection", "close");
            conn.getResponseCode();
            conn.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void hostVerifierTakesTheConfiguredHostAndTheServersList() {
        // The stand-in's certificate names 127.0.0.1 only, so "localhost" rests on the verifier.
        MyApp.myhost = "127.0.0.2";
        assertFalse(reachable("localhost"));
        MyApp.hostNames = new ArrayList<>(List.of("bank.example", "localhost"));
        assertTrue(reachable("localhost"));
        MyApp.hostNames = new ArrayList<>(List.of("bank.example"));
        assertFalse(reachable("localhost"));
        MyApp.hostNames = null;
        MyApp.myhost = "localhost";
        assertTrue(reachable("localhost"));
    }
}
