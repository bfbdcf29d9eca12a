package com.seltarix.cert;

import static org.junit.Assert.assertArrayEquals;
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
import com.seltarix.api.DataBuffer;
import com.seltarix.bluetooth.BluetoothDeviceManager;
import com.seltarix.util.HexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import stubshadows.StandInUkey;

/** Certificate download on the connected key: a key pair made on the key, the issued certificate installed. */
@RunWith(RobolectricTestRunner.class)
public class CertDownloaderUkeyTest {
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

    private CertDownloader downloader() {
        return new CertDownloader(BluetoothDeviceManager.apduProvider, BluetoothDeviceManager.hbdev);
    }

    @Test
    public void makesAKeyPairAndInstallsTheIssuedCertificate() throws Exception {
        CertDownloader d = downloader();
        String pub = d.requestPublicKey("1024", false, "123456");
        // The public key file of the pair the key made under private key id 10.
        RSAPublicKey made = (RSAPublicKey) key.madeKey(0x10).getPublic();
        assertEquals(HexUtil.toHex(Arrays.copyOf(key.file(0x30), 135)), pub);
        assertEquals(made.getModulus(), new java.math.BigInteger(1, Arrays.copyOfRange(HexUtil.hexToBytes(pub), 2, 130)));

        byte[] cert = key.issue(HexUtil.hexToBytes(pub));
        assertTrue(d.installCertificate(HexUtil.toHex(cert)));
        // The container file names the certificate's file (third entry, second slot); the file holds
        // the length, then the certificate, and reads back from the key.
        DataBuffer containers = new DataBuffer();
        assertEquals(0, BluetoothDeviceManager.apduProvider.readFileMultiBlock(BluetoothDeviceManager.hbdev, 0x02, 0,
                228, containers, false));
        com.seltarix.data.CardInfo entry = new com.seltarix.data.CardInfo(Arrays.copyOfRange(containers.buffer, 152, 228));
        entry.parse();
        assertEquals("80", entry.statusCode);
        DataBuffer back = new DataBuffer();
        assertEquals(0, BluetoothDeviceManager.apduProvider.readFileMultiBlock(BluetoothDeviceManager.hbdev,
                Integer.parseInt(entry.statusExtra, 16), 0, 100, back, true));
        assertArrayEquals(cert, Arrays.copyOfRange(back.buffer, 2, back.dataLength));
    }

    @Test
    public void wrongPinMakesNoKeyPair() {
        assertNull(downloader().requestPublicKey("1024", false, "654321"));
        assertNull(key.madeKey(0x10));
        assertFalse(downloader().installCertificate(""));
    }
}
