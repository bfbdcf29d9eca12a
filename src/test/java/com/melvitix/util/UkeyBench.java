package com.melvitix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.melvitix.mobilebank.MainActivity;
import com.raldalia.mobilebank.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubshadows.StandInUkey;

/** The Bluetooth-key tests' bench: a fresh app, the stand-in key switched on, waits in real time. */
public class UkeyBench {
    public final MainActivity main;
    public final UkeyUtil ukey;
    public final StandInUkey key;
    private String lastSeen;

    /** Opens the main screen on a fresh app and switches the stand-in key on. */
    public UkeyBench() throws Exception {
        freshApp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ukey = UkeyUtil.getInstance(main);
        key = StandInUkey.switchOn("HB20240001");
    }

    /**
     * Clears the singletons that hold the last test's activity, key session and GATT link, and lets
     * the app use Bluetooth LE and location.
     */
    public static void freshApp() throws Exception {
        clear(UkeyUtil.class, "ukeyUtil");
        clear(com.seltarix.bluetooth.BluetoothDeviceManager.class, "hbdev");
        clear(com.seltarix.apdu.SecureCardReader.class, "instance");
        clear(com.seltarix.ble.BleConnection.class, "instance");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled("gps", true);
    }

    private static void clear(Class<?> c, String field) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Connects the key by serial number as the page asks and waits for the page's reply. */
    public UkeyBench connect() {
        ukey.connectIkey("HB20240001", "HB");
        waitForReply("('0','成功')");
        return this;
    }

    /** The PIN as the page sends it: SHA-256 check code, then the encrypted block that holds it. */
    public static String encodePin(String pin, String transactionKey) {
        String block = "1" + Integer.toString(pin.length(), 17) + new StringBuilder(pin).reverse() + "x";
        return CryptoUtils.sha256Hex(block + transactionKey) + CryptoUtils.encrypt(block);
    }

    /** Signs the text with the algorithm the page names; the key asks for its button, which is pressed. */
    public byte[] sign(String text, int algorithm) {
        ukey.signAsync(text, encodePin("123456", "T1"), algorithm, "T1");
        assertEquals("csii__callback[null]('31','按键提示')", waitForReply("('31','"));
        key.pressButton();
        String r = waitForReply("('0','");
        return android.util.Base64.decode(r.substring(r.indexOf("('0','") + 6, r.length() - 2), 0);
    }

    /** The key driver that UkeyUtil loaded. */
    public com.seltarix.bluetooth.BluetoothDeviceManager driver() throws Exception {
        java.lang.reflect.Field f = UkeyUtil.class.getDeclaredField("ukeyProxy");
        f.setAccessible(true);
        return (com.seltarix.bluetooth.BluetoothDeviceManager) f.get(ukey);
    }

    public String reply() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) main.findViewById(R.id.main_webview)).getLastEvaluatedJavascript();
    }

    /** Waits for a new reply to the page (not the one seen last) and returns it. */
    public String waitForReply(String part) {
        String before = lastSeen;
        waitFor(() -> reply() != null && reply() != before && reply().contains(part));
        return lastSeen = reply();
    }

    /** Waits in real time, moving the main looper's clock as far, so the key's timeouts keep their length. */
    public static void waitFor(BooleanSupplier c) {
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
}
