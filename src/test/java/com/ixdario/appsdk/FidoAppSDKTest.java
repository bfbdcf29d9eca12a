package com.ixdario.appsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.util.Base64;

import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.appsdk.commlib.api.FidoType;
import com.ixdario.gmdeviceidlib.DevicePrintControl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSigningInfo;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import stubshadows.FakeAndroidKeyStore;

@RunWith(RobolectricTestRunner.class)
public class FidoAppSDKTest {
    private static final String APP_ID = "https://127.0.0.1:8443/fido/facets";

    private Activity activity;
    private ShadowFingerprintManager fingerprint;

    @Before
    public void setUp() {
        fingerprint = fingerprintPhone();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The phone the FIDO tests run on: the in-memory AndroidKeyStore installed (the test uninstalls
     * it), a fingerprint sensor with one enrolled finger, the app signed. Returns the sensor.
     */
    public static ShadowFingerprintManager fingerprintPhone() {
        FakeAndroidKeyStore.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signingInfo = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(new Signature[]{new Signature("3082010a")});
        return sensor;
    }

    /** Runs the call on another thread and lays a finger on the sensor until it returns. */
    public static void withFinger(ShadowFingerprintManager sensor, Runnable call) throws InterruptedException {
        Thread worker = new Thread(call);
        worker.start();
        while (worker.isAlive()) {
            Thread.sleep(20);
            try {
                sensor.authenticationSucceeds();
            } catch (RuntimeException noPendingCheck) {
                // nothing asks for the finger yet
            }
        }
    }

    @After
    public void tearDown() {
        FakeAndroidKeyStore.uninstall();
    }

    private static String request(String op, String challenge, String policyAaid) throws Exception {
        JSONObject header = new JSONObject().put("upv", new JSONObject().put("major", 1).put("minor", 0))
                .put("op", op).put("appID", APP_ID).put("serverData", "session-1");
        JSONObject req = new JSONObject().put("header", header).put("challenge", challenge).put("username", "alice");
        req.put("policy", new JSONObject().put("accepted",
                new JSONArray().put(new JSONArray().put(new JSONObject().put("aaid", new JSONArray().put(policyAaid))))));
        return new JSONArray().put(req).toString();
    }

    /** Runs process on a worker thread and lays a finger on the sensor until it answers. */
    private FIDOReInfo processWithFinger(String uafRequest) throws Exception {
        final AtomicReference<FIDOReInfo> result = new AtomicReference<>();
        final FidoIn in = FidoIn.Builder().setFidoIn(uafRequest);
        withFinger(fingerprint, () -> result.set(FidoAppSDK.getInstance().process(activity, in)));
        return result.get();
    }

    private static byte[] assertion(FIDOReInfo info) throws Exception {
        JSONObject response = new JSONArray(info.getMfacResponse()).getJSONObject(0);
        assertEquals("session-1", response.getJSONObject("header").getString("serverData"));
        String b64 = response.getJSONArray("assertions").getJSONObject(0).getString("assertion");
        return Base64.decode(b64, Base64.URL_SAFE);
    }

    @Test
    public void deviceChecksFollowTheSensor() {
        assertEquals(FidoStatus.SUCCESS, FidoAppSDK.getInstance().initFido(activity).getStatus());
        assertEquals(FidoStatus.SUCCESS, FidoAppSDK.getInstance().checkSupport(activity, FidoType.FINGER).getStatus());
        assertEquals(FidoStatus.SUCCESS, FidoAppSDK.getInstance().isHaveFinger(activity).getStatus());

        fingerprint.setDefaultFingerprints(0);
        assertEquals(FidoStatus.FAILED, FidoAppSDK.getInstance().checkSupport(activity, FidoType.FINGER).getStatus());
        assertEquals(FidoStatus.FAILED, FidoAppSDK.getInstance().isHaveFinger(activity).getStatus());
    }

    private static String answer(FIDOReInfo info) throws Exception {
        return new JSONObject(StubServer.call("/fido/response?uafResponse="
                + URLEncoder.encode(info.getMfacResponse(), "UTF-8"))).toString();
    }

    @Test
    public void registerThenAuthenticateThroughTheServer() throws Exception {
        StubServer.start();
        FIDOReInfo reg = processWithFinger(StubServer.call("/fido/reg?username=alice"));
        assertEquals(FidoStatus.SUCCESS, reg.getStatus());
        assertEquals("{\"op\":\"Reg\",\"statusCode\":1200}", answer(reg));

        FIDOReInfo auth = processWithFinger(StubServer.call("/fido/auth?username=alice"));
        assertEquals(FidoStatus.SUCCESS, auth.getStatus());
        assertEquals("{\"op\":\"Auth\",\"statusCode\":1200}", answer(auth));
        // the same answer again is refused: its challenge is used up
        assertTrue(answer(auth).contains("1498"));

        assertEquals(FidoStatus.SUCCESS, processWithFinger(StubServer.call("/fido/dereg?username=alice")).getStatus());
        // the key is gone, so the authenticator cannot answer
        assertEquals(FidoStatus.NO_MATCH, processWithFinger(StubServer.call("/fido/auth?username=alice")).getStatus());
    }

    @Test
    public void requestsTheAuthenticatorCannotTakeFail() throws Exception {
        // the policy only takes another authenticator
        assertEquals(FidoStatus.NO_MATCH, processWithFinger(request("Reg", "c1", "0000#0000")).getStatus());
        // not a UAF message
        assertEquals(FidoStatus.PROTOCOL_ERROR, processWithFinger("{not json").getStatus());
        assertEquals(FidoStatus.INVALID_PARAM, FidoAppSDK.getInstance().process(activity, FidoIn.Builder()).getStatus());
    }

    @Test
    public void checkNetSupportReadsTheServerPolicy() throws Exception {
        String[] finger = {"00"};
        FidoIn ours = FidoIn.Builder().setCheckDeviceAbilityServerResp(request("Reg", "c", FidoAppSDK.AAID)).setAuthType(finger);
        assertEquals(FidoStatus.SUCCESS, FidoAppSDK.getInstance().checkNetSupport(activity, ours).getFpStatus());
        FidoIn other = FidoIn.Builder().setCheckDeviceAbilityServerResp(request("Reg", "c", "0000#0000")).setAuthType(finger);
        assertEquals(FidoStatus.FAILED, FidoAppSDK.getInstance().checkNetSupport(activity, other).getFpStatus());
        FidoIn broken = FidoIn.Builder().setCheckDeviceAbilityServerResp("oops").setAuthType(finger);
        assertEquals(FidoStatus.INVALID_PARAM, FidoAppSDK.getInstance().checkNetSupport(activity, broken).getFpStatus());
    }

    @Test
    public void deviceIdComesFromTheDeviceAndStaysTheSame() throws Exception {
        String id = DevicePrintControl.getInstance().getDeviceID(activity);
        assertNotNull(id);
        assertTrue(id.matches("[0-9a-f]{64}"));
        assertEquals(id, DevicePrintControl.getInstance().getDeviceID(activity));
        assertEquals(id, FidoAppSDK.getInstance().getDeviceInfo(activity, "00").getDeviceInfoMap().get("deviceId"));
    }

    /** The device's app list is read through the shell; a listing larger than the pipe comes back whole. */
    @Test(timeout = 60000)
    public void aShellListingLargerThanThePipeComesBackWhole() {
        String out = com.ixdario.gmdeviceidlib.deviceInfo.utils.CmdUtil.exec("seq 1 40000 >&2; seq 1 40000");
        assertTrue(out.startsWith("1\n2\n"));
        assertTrue(out.endsWith("\n40000\n"));
    }
}
