package com.melvitix.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.melvitix.mobilebank.MainActivity;
import com.raldalia.mobilebank.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import stubshadows.StandInUkey;

@RunWith(RobolectricTestRunner.class)
public class UkeyUtilTest {
    private MainActivity main;
    private UkeyUtil ukey;
    private StandInUkey key;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        java.lang.reflect.Field lf = com.seltarix.logging.Logger2.class.getDeclaredField("logEnabled");
        lf.setAccessible(true);
        lf.set(null, true); // DEBUG
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ukey = UkeyUtil.getInstance(main);
        key = StandInUkey.switchOn("HB20240001");
    }

    @After
    public void tearDown() {
        key.switchOff();
    }

    private String reply() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) main.findViewById(R.id.main_webview)).getLastEvaluatedJavascript();
    }

    private static void waitFor(BooleanSupplier c) {
        long end = System.currentTimeMillis() + 30000;
        while (!c.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Real time and the main looper's clock move together, so the key's timeouts keep
            // their length while the work on other threads runs.
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    private String waitForReply(String part) {
        waitFor(() -> reply() != null && reply().contains(part));
        return reply();
    }

    private void connect() {
        ukey.connectIkey("HB20240001", "HB");
        waitForReply("('0','成功')");
    }

    @Test
    public void connectsTheKeyBySerialNumber() {
        connect();
    }

    @Test
    public void getsTheCertificateBySerialNumber() {
        connect();
        ukey.getCert("1234");
        waitForReply("('0','MII");
    }
}
