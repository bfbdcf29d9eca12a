package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.util.Base64;

import com.ixdario.appsdk.FidoAppSDKTest;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import stubserver.StubServer;
import stubshadows.FakeAndroidKeyStore;

/** The page's FIDO process calls, fingerprint user and server OTP seed check on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainPageFidoTest {

    private ShadowFingerprintManager fingerprint;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        fingerprint = FidoAppSDKTest.fingerprintPhone();
    }

    @After
    public void tearDown() {
        FakeAndroidKeyStore.uninstall();
    }

    /** The page's request argument: the UAF request the FIDO server gave it. */
    private static String uafRequest(String op, String user) throws Exception {
        return new JSONObject().put("uafRequest", StubServer.call("/fido/" + op + "?username=" + user)).toString();
    }

    /** What the page posts back to the FIDO server: the base64 UAF response of its callback. */
    private static String serverVerdict(String reply, int callback) throws Exception {
        String prefix = "csii__callback[" + callback + "]('0','";
        assertTrue(reply, reply.startsWith(prefix));
        String response = new String(Base64.decode(reply.substring(prefix.length(), reply.length() - 2), Base64.NO_WRAP), "UTF-8");
        return StubServer.call("/fido/response?uafResponse=" + URLEncoder.encode(response, "UTF-8"));
    }

    /** Register, authenticate and deregister, from the page through the FIDO SDK to the server and back. */
    @Test
    public void fidoRegisterAuthenticateDeregister() throws Exception {
        MainPage page = new MainPage();
        String user = "f" + System.nanoTime();

        page.bridge.NativeCall("FidoRegist", "3", "0");
        assertTrue(page.lastReply().contains("CSII.fidoprocess(csii__data[0])"));
        String reg = uafRequest("reg", user);
        FidoAppSDKTest.withFinger(fingerprint, () -> page.bridge.fidoprocess(reg));
        assertEquals("{\"op\":\"Reg\",\"statusCode\":1200}", serverVerdict(page.lastReply(), 3));

        page.bridge.NativeCall("FidoAuth", "4", "1");
        assertTrue(page.lastReply().contains("CSII.fidoprocessTwo(csii__data[1])"));
        String auth = uafRequest("auth", user);
        FidoAppSDKTest.withFinger(fingerprint, () -> page.bridge.fidoprocessTwo(auth));
        assertEquals("{\"op\":\"Auth\",\"statusCode\":1200}", serverVerdict(page.lastReply(), 4));

        page.bridge.NativeCall("FidoDeregist", "5", "2");
        String dereg = uafRequest("dereg", user);
        FidoAppSDKTest.withFinger(fingerprint, () -> page.bridge.fidoprocess(dereg));
        assertTrue(page.lastReply().startsWith("csii__callback[5]('0','"));

        // the key is gone: the authenticator finds none the policy takes, and the page's error script runs
        page.bridge.NativeCall("FidoAuth", "6", "1");
        String again = uafRequest("auth", user);
        FidoAppSDKTest.withFinger(fingerprint, () -> page.bridge.fidoprocessTwo(again));
        assertEquals("gs_frGestureTwo()", page.lastReply());
    }

    /** The device facts for the FIDO server, the device flag, and the fingerprint user kept and used to log in. */
    @Test
    public void deviceInfoAndFingerprintUser() throws Exception {
        MainPage page = new MainPage();
        Settings.Secure.putString(page.main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1:b2:c3");
        page.bridge.NativeCall("FidoSetDeviceId", "3", "0");
        assertTrue(page.lastReply().contains("CSII.getfidoDevictinfo(csii__data[0])"));
        page.bridge.getfidoDevictinfo("01");
        String reply = page.lastReply();
        assertTrue(reply, reply.startsWith("csii__callback[3]('"));
        JSONObject device = new JSONObject(new String(Base64.decode(reply.substring(19, reply.length() - 2), Base64.NO_WRAP), "UTF-8"));
        assertTrue(device.getString("deviceId").matches("[0-9a-f]{64}"));

        page.bridge.NativeCall("FidoDevUpFlag", "4", "1");
        assertTrue(page.lastReply().contains("CSII.fidoDevUpFlag(csii__data[1])"));
        page.bridge.fidoDevUpFlag("1");
        assertEquals("csii__callback[4]('1')", page.lastReply());

        page.bridge.NativeCall("HandleFingerprintsUser", "5", "2");
        assertTrue(page.lastReply().contains("CSII.handleFingerprintsUser('FingerprintsUser',csii__data[2],csii__userNameAndSeq)"));
        page.bridge.handleFingerprintsUser("FingerprintsUser", "1", "alice,1001");
        assertEquals("csii__callback[5]('0')", page.lastReply());

        page.bridge.NativeCall("ValidateFingerprints", "6");
        assertTrue(page.lastReply().contains("CSII.toGetFidoText00000(csii__biomTip)"));
        page.bridge.toGetFidoText00000("tip");
        fingerprint.authenticationSucceeds();
        assertEquals("bankid+'!@#'+csii__loginToken", page.lastReply());
        shadowOf(page.webView()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"B001!@#pw\"");
        assertEquals("csii__callback[6]('0')", page.lastReply());
    }

    /** With a seed on the phone, the seed check asks the server for the seed's end date and answers the page. */
    @Test
    public void otpSeedCheckWithSeed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainPage page = new MainPage();
        String user = "s" + System.nanoTime();
        page.bridge.FidoDevUpFlag("dev-" + user);
        page.bridge.NativeCall("OtpInitialization", "3", "0");
        page.bridge.setOtpStr("{\"tuserId\":\"100200\"}");
        page.waitForReply("csii__callback[3]('1')");
        page.bridge.downOtpSeed("{\"UserName\":\"" + user + "\",\"PINCode\":\"135790\"}");
        page.waitForReply("csii__callback[3](1)");

        page.bridge.OtpCheckSeed("{\"UserName\":\"" + user + "\"}");
        assertEquals("csii__callback[3]({\"flag\":\"Y\"})", page.waitForReply("flag"));
    }
}
