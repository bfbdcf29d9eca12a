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
 * opens the serial-port link to the key, sets up the session and reports the connect; the key
 * then answers the manager's calls over that link.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicConnectUkeyTest {
    private StandInUkey key;
    private BluetoothDeviceManager manager;
    private Context context;
    private volatile String result;

    @Before
    public void setUp() throws Exception {
        UkeyBench.freshApp();
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        key = StandInUkey.switchOn("HB20240001");
        CCFCCB_HB_BtKey driver = new CCFCCB_HB_BtKey();
        driver.initialize(context, (code, o) -> { });
        manager = driver;
        manager.setReurnResultInfterface((code, s, s2, s3) -> result = code + ":" + s + ":" + s3);
    }

    /**
     * Disconnects, waits until the link is down and lets the session's last state changes reach the
     * main thread, so that nothing of this test's session acts on the next test's.
     */
    @After
    public void tearDown() {
        manager.disConnectBth();
        UkeyBench.waitFor(() -> !key.linked());
        long settled = System.currentTimeMillis() + 300;
        UkeyBench.waitFor(() -> System.currentTimeMillis() > settled);
        key.switchOff();
    }

    /** Waits for the connect's report, then reads the key's serial number over the link. */
    private void connectedAndReadsTheSerialNumber() {
        UkeyBench.waitFor(() -> result != null);
        assertEquals("0:null:", result);
        assertTrue(key.linked());
        result = null;
        new Thread(manager::getdevSN).start();
        UkeyBench.waitFor(() -> result != null);
        assertEquals("0:null:HB20240001", result);
    }

    @Test
    public void connectByAddressOpensAnRfcommLinkToTheKey() {
        assertTrue(manager.initializeDev(true));
        manager.connect(context, 10, "8C:DE:52:00:00:01");
        connectedAndReadsTheSerialNumber();
    }

    /**
     * A bonded classic device last used and saved under the name asked for, whose address is not
     * the bank's key's: its bond is removed before it is paired again with the PIN 0000.
     */
    @Test
    public void savedClassicDeviceIsUnpairedBeforeItIsPairedAgain() {
        android.bluetooth.BluetoothDevice other = android.bluetooth.BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice("00:11:22:33:44:55");
        shadowOf(other).setName("HB20249999");
        shadowOf(other).setCreatedBond(true);
        shadowOf(other).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Set.of(other));
        com.seltarix.ble.DeviceController.writePreference(context, BluetoothDeviceManager.DEVICETYPE, BluetoothDeviceManager.BTH);
        com.seltarix.ble.DeviceController.writePreference(context, BluetoothDeviceManager.DEVICENAME, "HB20249999");
        com.seltarix.ble.DeviceController.writePreference(context, BluetoothDeviceManager.DEVICEMAC, "00:11:22:33:44:55");
        try {
            manager.scanAllTypeDeviceAndConnect(context, 10, "HB20249999");
            assertEquals(android.bluetooth.BluetoothDevice.BOND_NONE, other.getBondState());
            assertEquals("0000", new String(shadowOf(other).getPin()));
        } finally {
            com.seltarix.util.CardState.finished = false;
        }
    }

    @Test
    public void scanAndConnectFindsTheKeyByNameAndOpensAnRfcommLink() {
        manager.scanAllTypeDeviceAndConnect(context, 10, "HB20240001");
        connectedAndReadsTheSerialNumber();
        assertEquals(256, BluetoothDeviceManager.hbdev.type);
        assertEquals("8C:DE:52:00:00:01", BluetoothDeviceManager.hbdev.label);
        assertFalse(android.bluetooth.BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    /**
     * The link service behind the classic connect: a second connect while the first still waits
     * goes through when the cancelled first one fails, a link the key drops sends the service
     * back to listening, and a device whose socket can't be made ends the attempt.
     */
    @Test
    public void theLinkServiceTakesASecondConnectListensAgainAfterADropAndEndsOneWithoutASocket() throws Exception {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        android.bluetooth.BluetoothDevice waiting = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(waiting.createRfcommSocketToServiceRecord(
                java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).blockConnect();
        com.seltarix.ble.ChatService service = new com.seltarix.ble.ChatService(context,
                new android.os.Handler(android.os.Looper.getMainLooper()));
        service.connect(waiting);
        Thread.sleep(200);
        service.connect(adapter.getRemoteDevice("8C:DE:52:00:00:01"));
        UkeyBench.waitFor(() -> service.state == 3);
        Thread.sleep(300);
        assertEquals(3, service.state);
        key.switchOff();
        UkeyBench.waitFor(() -> service.state == 1);
        service.stop2();

        android.bluetooth.BluetoothDevice refused = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(refused).setShouldThrowSecurityExceptions(true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.BLUETOOTH_CONNECT");
        service.connect(refused);
        UkeyBench.waitFor(() -> service.state == 0);
        service.stop2();
    }
}
