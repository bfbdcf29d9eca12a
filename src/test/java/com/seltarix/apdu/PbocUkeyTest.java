package com.seltarix.apdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.melvitix.mobilebank.MainActivity;
import com.melvitix.util.UkeyUtil;
import com.raldalia.mobilebank.R;
import com.seltarix.bluetooth.BluetoothDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubshadows.StandInUkey;

/** E-cash on the connected key: balance, issuer script, details from the key's log. */
@RunWith(RobolectricTestRunner.class)
public class PbocUkeyTest {
    private MainActivity main;
    private StandInUkey key;

    @Before
    public void setUp() throws Exception {
        clear(UkeyUtil.class, "ukeyUtil");
        clear(BluetoothDeviceManager.class, "hbdev");
        clear(com.seltarix.apdu.SecureCardReader.class, "instance");
        clear(com.seltarix.ble.BleConnection.class, "instance");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        key = StandInUkey.switchOn("HB20240001");
        UkeyUtil.getInstance(main).connectIkey("HB20240001", "HB");
        waitFor(() -> reply() != null && reply().contains("('0','成功')"));
    }

    private static void clear(Class<?> c, String field) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() {
        key.switchOff();
    }

    private String reply() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) main.findViewById(R.id.main_webview)).getLastEvaluatedJavascript();
    }

    private static void waitFor(java.util.function.BooleanSupplier c) {
        long end = System.currentTimeMillis() + 30000;
        while (!c.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    @Test
    public void readsTheBalanceRunsAnIssuerScriptAndReadsTheLog() {
        new PbocProcessor(0, main);
        assertEquals("000000012345", PbocProcessor.getBalance(false));
        // The issuer's script sets a new balance (PUT DATA 9F79, then its MAC); the key logs the load.
        assertTrue(PbocProcessor.executeScript("04DA9F790A" + "000000020000" + "11223344"));
        assertEquals(20000, key.balance());
        com.seltarix.util.EcashResult result = new com.seltarix.util.EcashResult();
        String log = PbocProcessor.readEcashDetails(result);
        assertEquals("000000020000", result.balance);
        assertEquals(StandInUkey.PAN, result.cardNumber);
        String[] records = log.split(";");
        assertEquals(1, records.length);
        assertTrue(records[0], records[0].matches("[0-9]{12}000000007655000000000000015601566390 00".replace(" ", "")));
    }

    @Test
    public void refusedScriptLeavesTheBalance() {
        new PbocProcessor(0, main);
        assertFalse(PbocProcessor.executeScript("04DA9F7702" + "0000"));
        assertEquals("000000012345", PbocProcessor.getBalance(false));
        assertNull(PbocProcessor.issuerAuthorize("1122334455667788"));
    }
}
