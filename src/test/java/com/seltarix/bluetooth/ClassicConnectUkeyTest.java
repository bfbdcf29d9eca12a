package com.seltarix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;

import com.garvitor.key.CCFCCB_HB_BtKey;
import com.melvitix.util.UkeyBench;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubshadows.StandInUkey;

/**
 * BluetoothDeviceManager's classic (RFCOMM) connect and scan-and-connect to the key: each entry
 * opens the serial-port link to the key and the connect's first command (session set-up, 1A)
 * reaches it there. The connect does not get further: the phone holds the session random
 * (getRandom) while that answer comes in, so the classic session's ResponseHandler takes only
 * enciphered answers and drops the key's plain one.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicConnectUkeyTest {
    private StandInUkey key;
    private BluetoothDeviceManager manager;
    private Context context;

    @Before
    public void setUp() throws Exception {
        UkeyBench.freshApp();
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        key = StandInUkey.switchOn("HB20240001");
        CCFCCB_HB_BtKey driver = new CCFCCB_HB_BtKey();
        driver.initialize(context, (code, o) -> { });
        manager = driver;
        manager.setReurnResultInfterface((code, s, s2, s3) -> { });
    }

    /**
     * Ends the connect's wait for the key's answer (it cannot take it, see the class comment),
     * waits until the connect and its clean-up have run and the link is down, and lets the
     * session's last state changes reach the main thread, so that nothing of this test's session
     * acts on the next test's.
     */
    @After
    public void tearDown() {
        java.util.concurrent.atomic.AtomicBoolean idle = new java.util.concurrent.atomic.AtomicBoolean();
        manager.connectHandler.post(() -> idle.set(true));
        UkeyBench.waitFor(() -> {
            if (!idle.get()) {
                BluetoothDeviceManager.apduProvider.prefStore.finish(BluetoothDeviceManager.hbdev);
            }
            return idle.get() && !key.linked();
        });
        long settled = System.currentTimeMillis() + 300;
        UkeyBench.waitFor(() -> System.currentTimeMillis() > settled);
        key.switchOff();
    }

    private boolean keyGot(String apdu) {
        synchronized (key.received) {
            return key.received.contains(apdu);
        }
    }

    @Test
    public void connectByAddressOpensAnRfcommLinkToTheKey() {
        assertTrue(manager.initializeDev(true));
        manager.connect(context, 10, "8C:DE:52:00:00:01");
        UkeyBench.waitFor(() -> keyGot("801A000000"));
        assertTrue(key.linked());
    }

    @Test
    public void scanAndConnectFindsTheKeyByNameAndOpensAnRfcommLink() {
        manager.scanAllTypeDeviceAndConnect(context, 10, "HB20240001");
        UkeyBench.waitFor(() -> keyGot("801A000000"));
        assertEquals(256, BluetoothDeviceManager.hbdev.type);
        assertEquals("8C:DE:52:00:00:01", BluetoothDeviceManager.hbdev.label);
        assertTrue(key.linked());
        assertFalse(android.bluetooth.BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }
}
