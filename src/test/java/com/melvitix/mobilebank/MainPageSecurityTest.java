package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.melvitix.domain.DBConfigReader;
import com.melvitix.gesturelock.GestureEditActivity;
import com.melvitix.gesturelock.GestureLoginVerifyActivity;
import com.melvitix.gesturelock.widget.GestureView;
import com.melvitix.util.GestureUtils;
import com.melvitix.util.PreferenceStore;
import com.raldalia.mobilebank.R;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import stubserver.StubServer;

/** The page's security calls on the main screen: gesture lock, fingerprint (FIDO), soft token and server OTP. */
@RunWith(RobolectricTestRunner.class)
public class MainPageSecurityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Replies the app loads as a javascript: URL (handler code 20191212 and 20200104). */
    private static String lastLoaded(MainPage page) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page.webView()).getLastLoadedUrl();
    }

    /** Gesture login, the drawn gesture to the page and the page's verdict back to the screen. */
    @Test
    public void gestureLoginRoundTrip() {
        MainPage page = new MainPage();
        page.bridge.NativeCall("LoginByGesture", "3", "0");
        assertTrue(page.lastReply().contains("CSII.LoginGesture(csii__biomOpen)"));

        page.bridge.LoginGesture("Y");
        Intent open = shadowOf(page.main).getNextStartedActivity();
        assertEquals(GestureLoginVerifyActivity.class.getName(), open.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<GestureLoginVerifyActivity> controller =
                Robolectric.buildActivity(GestureLoginVerifyActivity.class, open).setup();
        GestureLoginVerifyActivity screen = controller.get();

        Intent drawn = new Intent(page.main.getPackageName() + ".gestureCallBack").putExtra("GestureCode", "14789");
        LocalBroadcastManager.getInstance(screen).sendBroadcast(drawn);
        assertEquals("javascript:csii__callback[3]('14789')", lastLoaded(page));

        page.bridge.closeActivity("0");
        assertEquals("javascript:csii__callback[3]('ok')", lastLoaded(page));
        assertTrue(screen.isFinishing());
        controller.destroy();
    }

    /** User, flags, track line, close and set a new gesture, as the page drives them. */
    @Test
    public void gestureSettingsThroughThePage() {
        MainPage page = new MainPage();
        PreferenceStore store = new PreferenceStore(page.main);
        page.bridge.Native_SetGetureFlag("1|alice,1001");
        assertEquals("1001", MainActivity.currentUserSeq);
        page.bridge.GestureUpdateFlagAfterLogin("Y|x");
        assertEquals("N", store.getGestureLockStatus("1001"));

        page.bridge.NativeCall("GetGestureLoginState", "4");
        assertEquals("javascript:csii__callback[4]('1')", lastLoaded(page));
        assertTrue(page.lastReply().contains("csii__userNameAndSeq='alice,1001'"));

        page.bridge.NativeCall("SetDrawLineVisible", "5", "2");
        assertTrue(page.lastReply().contains("CSII.Native_Gesture(csii__data[2])"));
        page.bridge.Native_Gesture("false");
        assertEquals("csii__callback[5]('0')", page.lastReply());
        assertEquals("1", GestureUtils.getGestureFlag(page.main, "1001"));
        page.bridge.Native_Gesture("maybe");
        assertEquals("csii__callback[5]('1')", page.lastReply());

        page.bridge.NativeCall("CloseGestureLock", "6", "0");
        page.bridge.doCloseGesture("1");
        assertEquals("csii__callback[6]('1')", page.lastReply());
        assertEquals("N", store.getGestureLoginFlag("1001"));

        page.bridge.doClearGestureIfnewUser("bob,2002");
        page.bridge.LoginGesture("N");
        assertEquals("bob", shadowOf(page.main).getNextStartedActivity().getStringExtra("PARAM_USERNAMEANDUSERSEQ"));
    }

    /** A finger on the top-left dot of a gesture screen, slid across the top row: the lines the screen then paints. */
    private static int trackLines(Class<? extends Activity> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(type, intent).setup();
        Activity screen = controller.get();
        GestureView view = (GestureView) ((ViewGroup) screen.findViewById(R.id.gesture_container)).getChildAt(0);
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float x = (view.getWidth() - 3 * cell) / 2 + cell / 2;
        float y = (view.getHeight() - 3 * cell) / 2 + cell / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 2 * cell, y, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        controller.destroy();
        return shadowOf(canvas).getLinePaintHistoryCount();
    }

    /** With the page's track-line switch off its gesture screens paint no track, with it on they do. */
    @Test
    public void trackLineSwitchDecidesWhetherTheGestureScreensPaintTheTrack() {
        MainPage page = new MainPage();
        page.bridge.doClearGestureIfnewUser("alice,1001");
        page.bridge.Native_Gesture("false");
        page.lastReply();
        page.bridge.doModifyGesture("1");
        Intent edit = shadowOf(page.main).getNextStartedActivityForResult().intent;
        assertEquals(0, trackLines(GestureEditActivity.class, edit));

        page.bridge.Native_Gesture("true");
        page.lastReply();
        page.bridge.LoginGesture("N");
        Intent login = shadowOf(page.main).getNextStartedActivity();
        assertEquals(2, trackLines(GestureLoginVerifyActivity.class, login));
    }

    /** The gesture set screen's new pattern reaches the page (its result was handled by nothing). */
    @Test
    public void newGestureFromSetScreenReachesThePage() {
        MainPage page = new MainPage();
        page.bridge.NativeCall("ModGestureLock", "7", "0");
        assertTrue(page.lastReply().contains("CSII.doModifyGesture(csii__data[0])"));
        page.bridge.doModifyGesture("1");
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(GestureEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(201506011, edit.requestCode);

        shadowOf(page.main).receiveResult(edit.intent, 201506011, new Intent().putExtra("password", "03678"));
        assertEquals("csii__callback[7]('1','03678')", page.lastReply());
    }

    private static void fingerprint(int enrolled) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(enrolled);
    }

    private static final String CHECK = "{\"uafRequest\":\"[{\\\"policy\\\":{\\\"accepted\\\":[[{\\\"aaid\\\":[\\\"004A#01AD\\\"]}]]}}]\"}";

    /** Support check, fingerprint unlock switch and the scene's tip, each answered to the page. */
    @Test
    public void fidoCallsAnswerThePage() {
        fingerprint(1);
        MainPage page = new MainPage();
        page.bridge.NativeCall("FidoCheckSupport", "8", "1");
        assertTrue(page.lastReply().contains("CSII.FidoCheckSupport(csii__data[1])"));
        page.bridge.FidoCheckSupport(CHECK);
        assertEquals("csii__callback[8]('0','0')", page.lastReply());

        page.bridge.fidoUnlock("1");
        assertEquals("csii__callback[8]('1')", page.lastReply());
        assertEquals("1", new PreferenceStore(page.main).getFidoUnlock());

        page.bridge.getfidoTip("2");
        String tip = Base64.encodeToString("请验证已有的指纹，用于支付".getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        assertEquals("csii__callback[8]('" + tip + "')", page.lastReply());
    }

    /** Without an enrolled finger the device is reported unfit, whatever the server accepts. */
    @Test
    public void fidoCheckWithoutEnrolledFingerSaysNo() {
        fingerprint(0);
        MainPage page = new MainPage();
        page.bridge.NativeCall("FidoCheckPaySupport", "9", "1");
        page.bridge.FidoCheckPaySupport(CHECK);
        assertEquals("csii__callback[9]('1','1')", page.lastReply());
    }

    /** The soft token set up from the page for body; its files go afterwards. */
    private static void withSoftToken(MainPage page, Runnable body) {
        String id = "fido" + System.nanoTime();
        // The app keeps the token under the phone's /data/data/<package>; here that is the host's path.
        File token = new File("/data/data/" + page.main.getApplicationInfo().packageName + "/" + id + ".txt");
        boolean hadData = new File("/data").exists();
        try {
            page.bridge.NativeCall("SetUser", "3", "0");
            assertTrue(page.lastReply().contains("CSII.Native_setupIToken(csii__data[0])"));
            page.bridge.Native_setupIToken(id);
            assertEquals("csii__callback[3]('1')", page.lastReply());
            body.run();
        } finally {
            page.bridge.NativeCall("ReleaseTokenTimerHandler");
            page.lastReply();
            page.main.otpService.uninitialize();
            new File(token.getPath() + ".dvc").delete();
            token.delete();
            if (!hadData) {
                token.getParentFile().delete();
                new File("/data/data").delete();
                new File("/data").delete();
            }
        }
    }

    /** The soft token's bind state, the timer ticks to the page's timer callback and the seconds left on request. */
    @Test
    public void softTokenSetupAndTimer() {
        MainPage page = new MainPage();
        withSoftToken(page, () -> {
            page.bridge.NativeCall("IsBinded", "4");
            assertEquals("csii__callback[4]('0')", page.lastReply());

            page.bridge.NativeCall("SetTokenTimerHandler", "5");
            assertTrue(page.waitForReply("csii__callback[5]('").matches("csii__callback\\[5\\]\\('\\d+'\\)"));
            int seconds = Integer.parseInt(page.bridge.getOTPSecond());
            assertTrue(seconds > 0 && seconds <= 60);
        });
    }

    /** The bank's answer (stand-in /stub/itoken/bind or /unbind) to the token's request that a page callback carries. */
    private static String bankAnswer(String path, String reply) {
        String request = reply.substring(reply.indexOf("('") + 2, reply.lastIndexOf("')"));
        try {
            return StubServer.call(path + "?request=" + URLEncoder.encode(request, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The page binds the soft token with the bank's answer and unbinds it with the bank's release. */
    @Test
    public void softTokenBindAndUnbindFromThePage() {
        MainPage page = new MainPage();
        withSoftToken(page, () -> {
            page.bridge.NativeCall("CreateBindingRequest", "4");
            String activation = bankAnswer("/stub/itoken/bind", page.lastReply());
            page.bridge.NativeCall("Bind", "5", "1");
            assertTrue(page.lastReply().contains("CSII.Native_otpBind(csii__data[1])"));
            page.bridge.Native_otpBind(activation);
            assertEquals("csii__callback[5]('1')", page.lastReply());
            page.bridge.NativeCall("IsBinded", "6");
            assertEquals("csii__callback[6]('1')", page.lastReply());

            page.bridge.NativeCall("CreateUnbindingRequest", "7");
            String release = bankAnswer("/stub/itoken/unbind", page.lastReply());
            page.bridge.NativeCall("Unbind", "8", "2");
            assertTrue(page.lastReply().contains("CSII.Native_otpUnbind(csii__data[2])"));
            page.bridge.Native_otpUnbind(release);
            assertEquals("csii__callback[8]('1')", page.lastReply());
            page.bridge.NativeCall("IsBinded", "9");
            assertEquals("csii__callback[9]('0')", page.lastReply());
        });
    }

    /** Server OTP; the FIDO device id the page stored is the one the OTP server sees. */
    @Test
    public void serverOtpWithStoredDeviceId() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainPage page = new MainPage();
        String user = "u" + System.nanoTime();
        page.bridge.FidoDevUpFlag("dev-" + user);

        page.bridge.NativeCall("OtpInitialization", "3", "0");
        assertTrue(page.lastReply().contains("CSII.setOtpStr(csii__data[0])"));
        page.bridge.setOtpStr("{\"tuserId\":\"100200\"}");
        page.waitForReply("csii__callback[3]('1')");

        page.bridge.OtpCheckSeed("{\"UserName\":\"" + user + "\"}");
        assertEquals("csii__callback[3]({\"flag\":\"N\"})", page.lastReply());

        String account = "{\"UserName\":\"" + user + "\",\"PINCode\":\"135790\",\"Challenge\":\"8842\"}";
        try {
            page.bridge.downOtpSeed(account);
            page.waitForReply("csii__callback[3](1)");
            page.bridge.getOTP(account);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        String reply = page.waitForReply("\"imei\"");
        assertTrue(reply, reply.matches("csii__callback\\[3\\]\\(\\{\"token\":\"\\d{6}\",\"imei\":\"dev-" + user + "\"\\}\\)"));

        page.bridge.getUserStatusOnLine(user);
        assertTrue(page.waitForReply("resultcode").startsWith("csii__callback[3]({\"resultcode\":"));
    }
}
