package com.melvitix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.melvitix.domain.DBConfigReader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Server OTP through AuthClient: IMS SDK requests go through the bank's forwarder MBankOTPReqForward.do. */
@RunWith(RobolectricTestRunner.class)
public class AuthClientTest {

    private Context context;
    private String user;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        user = "u" + System.nanoTime();
    }

    /** The forwarder's address as the JS interface's setOtpStr builds it. */
    private static String forwarder() {
        return DBConfigReader.getLocalMapAddr_XML().replace("MBankMapQry.do", "MBankOTPReqForward.do");
    }

    /** Runs a call and the main looper until its callback gives a value. */
    static <T> T await(Consumer<Consumer<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(result::set);
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    private AuthClient client(Map<String, Object> extras) {
        AuthClient client = new AuthClient(context, forwarder(), extras);
        Boolean ok = await(done -> client.initSdk("imei-7", new StatusCallback() {
            public void onSuccess() {
                done.accept(true);
            }

            public void onFailure() {
                done.accept(false);
            }
        }));
        assertTrue("initSdk failed", ok);
        return client;
    }

    private AuthClient client() {
        Map<String, Object> extras = new HashMap<>();
        extras.put("UserId", "100200");
        return client(extras);
    }

    @Test
    public void downloadsSeedThroughForwarderAndProducesOtp() {
        AuthClient otp = client();
        assertFalse(otp.isSeedExist2(user));
        assertEquals(1, (int) await(done -> otp.requestSeed2(user, "135790", done::accept)));
        assertTrue(otp.isSeedExist2(user));
        assertEquals(0, (int) await(done -> otp.checkSeedStatus(user, done::accept)));

        Map token = await(done -> otp.requestOtp(user, "135790", "GUOMI", System.currentTimeMillis() / 1000L, "8842", 6, 60,
                done::accept));
        assertTrue(String.valueOf(token.get("TOKEN")).matches("\\d{6}"));
        assertEquals("imei-7", token.get("IMEI"));
    }

    @Test
    public void signUpAndUserStatusOnline() throws Exception {
        AuthClient otp = client();
        // the bank has added the user, and the platform gives it a sign-up code (out of band)
        StubServer.call("/MAuthServer/user/newUser.do?realname=U&username=" + user);
        String code = new JSONObject(StubServer.call("/MAuthServer/user/refreshCode.do?flag=1&username=" + user)).getString("code");
        assertEquals("100002", await(done -> otp.signUp2(user, code.equals("000000") ? "111111" : "000000", done::accept)));
        assertEquals("000000", await(done -> otp.signUp2(user, code, done::accept)));
        JSONObject status = new JSONObject((String) await(done -> otp.checkUserOnline(user, done::accept)));
        assertEquals("000000", status.getString("resultID"));
        // no seed yet: the token state online is not "seed issued"
        assertEquals(-1, (int) await(done -> otp.checkSeedStatus(user, done::accept)));
    }

    @Test
    public void refusalsComeBackAsCodes() {
        AuthClient otp = client();
        assertEquals(2, (int) await(done -> otp.requestSeed2(user, "", done::accept)));
        assertEquals(1, (int) await(done -> otp.requestSeed2(user, "135790", done::accept)));
        Map token = await(done -> otp.requestOtp(user, "000000", "GUOMI", System.currentTimeMillis() / 1000L, "", 6, 60,
                done::accept));
        assertEquals("IE1010", token.get("TOKEN"));
    }

    @Test
    public void forwarderWithoutUserIdFailsInit() {
        AuthClient client = new AuthClient(context, forwarder(), new HashMap<>());
        Boolean ok = await(done -> client.initSdk("imei-7", new StatusCallback() {
            public void onSuccess() {
                done.accept(true);
            }

            public void onFailure() {
                done.accept(false);
            }
        }));
        assertFalse(ok);
    }
}
