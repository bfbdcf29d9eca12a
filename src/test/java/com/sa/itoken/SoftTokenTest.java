package com.sa.itoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Soft token through iTokenOTPIntrf, bound by the stand-in bank, which also checks its OTPs. */
@RunWith(RobolectricTestRunner.class)
public class SoftTokenTest {

    /** Server seconds in the middle of a 60-second step. */
    static final int BASE = 1800000030;

    private Activity activity;
    private String path;
    private iTokenOTPIntrf token;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        path = new File(activity.getFilesDir(), "fido-" + System.nanoTime() + ".txt").getPath();
        token = new iTokenOTPIntrf();
    }

    @After
    public void tearDown() {
        token.uninitialize();
    }

    private String sn() {
        StringBuffer sn = new StringBuffer();
        assertEquals(0, token.getSN(sn));
        return sn.toString();
    }

    private void initAndBind() throws Exception {
        assertEquals(0, token.initialize(activity, path, "1480938085"));
        token.setOTPAlgorithm(iTokenOTPIntrf.OTP_ALG_HMAC_WITH_SHA1);
        StringBuffer request = new StringBuffer();
        assertEquals(0, token.createBindingRequest(request));
        assertEquals(0, token.bind(StubServer.call("/stub/itoken/bind?request=" + URLEncoder.encode(request.toString(), "UTF-8"))));
    }

    /** The OTP as digits, read back from the digit images getOTPValue gives (asset d.png is digit d). */
    private String otp() throws Exception {
        String[] images = token.getOTPValue();
        List<String> digits = new ArrayList<>();
        for (int d = 0; d < 10; d++) {
            try (InputStream in = activity.getAssets().open(d + ".png")) {
                digits.add(Base64.encodeToString(in.readAllBytes(), Base64.DEFAULT));
            }
        }
        StringBuilder otp = new StringBuilder();
        for (String image : images) {
            otp.append(digits.indexOf(image));
        }
        return otp.toString();
    }

    private boolean bankAccepts(String otp, int time, int alg, String challenge) throws Exception {
        return Boolean.parseBoolean(StubServer.call("/stub/itoken/verify?sn=" + sn() + "&otp=" + otp + "&time=" + time
                + "&alg=" + alg + (challenge == null ? "" : "&challenge=" + challenge)));
    }

    private static int color(String pngAsset, Activity activity) throws Exception {
        try (InputStream in = activity.getAssets().open(pngAsset)) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    @Test
    public void initializesBindsAndShowsOtpThatChangesWithTime() throws Exception {
        assertEquals(0, token.initialize(activity, path, "1480938085"));
        assertFalse(token.isBinded());
        StringBuffer request = new StringBuffer();
        assertEquals(0, token.createBindingRequest(request));
        assertFalse(request.toString().contains("\n"));
        assertEquals(0, token.bind(StubServer.call("/stub/itoken/bind?request=" + URLEncoder.encode(request.toString(), "UTF-8"))));
        assertTrue(token.isBinded());

        assertEquals(0, token.syncServTime(BASE));
        String first = otp();
        assertTrue(first.matches("\\d{6}"));
        assertTrue(bankAccepts(first, BASE, 0, null));
        assertEquals(0, token.syncServTime(BASE + 60));
        String next = otp();
        assertNotEquals(first, next);
        assertTrue(bankAccepts(next, BASE + 60, 0, null));
        assertFalse(bankAccepts(first, BASE + 60, 0, null));
    }

    @Test
    public void bindingSurvivesAReinitializeAndEndsWithUnbind() throws Exception {
        initAndBind();
        String sn = sn();
        assertEquals(0, token.uninitialize());
        token = new iTokenOTPIntrf();
        assertEquals(0, token.initialize(activity, path, "1480938099"));
        assertTrue(token.isBinded());
        assertEquals(sn, sn());
        // a second bind of a bound token, or a bind answer for another token, is refused
        assertNotEquals(0, token.bind("response"));

        StringBuffer request = new StringBuffer();
        assertEquals(0, token.createUnbindingRequest(request));
        assertEquals(0, token.unbind(StubServer.call("/stub/itoken/unbind?request=" + URLEncoder.encode(request.toString(), "UTF-8"))));
        assertFalse(token.isBinded());
        assertNull(token.getOTPValue());
        assertTrue(token.lastError().startsWith("22"));
    }

    @Test
    public void timeStepAndUnbindOnTheDeviceAlone() throws Exception {
        initAndBind();
        assertEquals(60, token.getTimeStep());
        assertEquals(0, token.unbind());
        assertFalse(token.isBinded());
        // nothing left to unbind
        assertEquals(22, token.unbind());
    }

    @Test
    public void foreignLicenceFileIsRefusedUntilDeleted() throws Exception {
        try (FileWriter w = new FileWriter(path)) {
            w.write("LICENSE=0123456789ABCDEF\n");
        }
        // as MainActivity's JS interface does: result 17 deletes the file and initializes again
        int result = token.initialize(activity, path, "1480938085");
        assertEquals(17, result);
        assertEquals(3, token.showTokenValueUI());
        assertTrue(new File(path).delete());
        assertEquals(0, token.initialize(activity, path, "1480938085"));
        assertFalse(token.isBinded());
    }

    @Test
    public void algorithmAndChallengeCodeEnterTheOtp() throws Exception {
        initAndBind();
        assertEquals(0, token.syncServTime(BASE));
        token.setOTPAlgorithm(iTokenOTPIntrf.OTP_ALG_SM3);
        String sm3 = otp();
        assertTrue(bankAccepts(sm3, BASE, 1, null));
        token.setOTPAlgorithm(7);            // ignored: stays SM3
        assertEquals(sm3, otp());

        token.setChallengeCode("884211");
        assertTrue(bankAccepts(otp(), BASE, 1, "884211"));
        token.setChallengeCode("");          // ignored: the code stays
        assertTrue(bankAccepts(otp(), BASE, 1, "884211"));
        assertFalse(bankAccepts(otp(), BASE, 1, null));
    }

    @Test
    public void otpImageNeedsABoundTokenAndHoldsSevenSlots() throws Exception {
        assertEquals(0, token.initialize(activity, path, "1480938085"));
        try {
            token.getValueUsingBase64();
            fail("unbound token gave an OTP image");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not bound"));
        }
        StringBuffer request = new StringBuffer();
        assertEquals(0, token.createBindingRequest(request));
        assertEquals(0, token.bind(StubServer.call("/stub/itoken/bind?request=" + URLEncoder.encode(request.toString(), "UTF-8"))));
        assertEquals(0, token.syncServTime(BASE));
        byte[] png = Base64.decode(token.getValueUsingBase64(), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(7 * 232, image.getWidth());
        assertEquals(296, image.getHeight());
    }

    @Test
    public void tokenScreenShowsTheOtpDigits() throws Exception {
        initAndBind();
        assertEquals(0, token.syncServTime(BASE));
        assertEquals(0, token.showTokenValueUI());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(iTokenOTPActivity.class.getName(), started.getComponent().getClassName());

        iTokenOTPActivity screen = Robolectric.buildActivity(iTokenOTPActivity.class, started).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup digits = (ViewGroup) root.getChildAt(0);
        String otp = otp();
        for (int i = 0; i < 6; i++) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) digits.getChildAt(i)).getDrawable()).getBitmap();
            assertEquals(color(otp.charAt(i) + ".png", activity), shown.getPixel(0, 0));
        }
    }

    @Test
    public void callbackThreadReportsRemainingSecondsUntilUnregistered() throws Exception {
        initAndBind();
        assertEquals(0, token.syncServTime(BASE));
        CountDownLatch ticks = new CountDownLatch(2);
        AtomicInteger calls = new AtomicInteger();
        int[] last = new int[1];
        assertEquals(0, token.registerServiceCallback(remain -> {
            last[0] = remain;
            calls.incrementAndGet();
            ticks.countDown();
            return 0;
        }));
        assertTrue(ticks.await(5, TimeUnit.SECONDS));
        assertTrue(last[0] > 0 && last[0] <= 30);
        token.unregisterServiceCallback();
        Thread.sleep(1200);
        int stopped = calls.get();
        Thread.sleep(1500);
        assertEquals(stopped, calls.get());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tokenScreenShowsTheSentOtpAtItsTextSize() {
        ActivityController<iTokenActivity> controller = Robolectric.buildActivity(iTokenActivity.class).setup();
        iTokenActivity screen = controller.get();
        float size = screen.otp_value.getTextSize();
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("com.sa.itoken.otp").putExtra("OTPValue", "123456"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("123456", screen.otp_value.getText().toString());
        assertEquals(size, screen.otp_value.getTextSize(), 0f);
        controller.pause().stop().destroy();
    }
}
