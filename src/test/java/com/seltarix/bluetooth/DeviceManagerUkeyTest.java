package com.seltarix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvitix.util.UkeyBench;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubshadows.StandInUkey;

/** BluetoothDeviceManager's own calls on a key connected over BLE as UkeyUtil connects it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerUkeyTest {
    private StandInUkey key;
    private BluetoothDeviceManager manager;
    private volatile String result;

    @Before
    public void setUp() throws Exception {
        UkeyBench bench = new UkeyBench().connect();
        key = bench.key;
        manager = bench.driver();
    }

    @After
    public void tearDown() {
        key.switchOff();
    }

    /** Runs the call off the main thread (it talks to the key) and returns "code:data:text" it reports. */
    private String call(Runnable r) {
        result = null;
        manager.setReurnResultInfterface((code, s, s2, s3) -> result = code + ":" + s + ":" + s3);
        new Thread(r).start();
        UkeyBench.waitFor(() -> result != null);
        return result;
    }

    @Test
    public void readsCertificateNamesAndSerialNumber() throws Exception {
        String der = android.util.Base64.encodeToString(key.sm2Cert.getEncoded(), android.util.Base64.DEFAULT);
        assertEquals("0:" + der + ":", call(manager::getCert));
        assertEquals("0:null:HB20240001 SM2", call(manager::getCN));
        assertEquals("0:null:HB20240001 RSA-HB20240001 RSA", call(() -> manager.getdevCertCN(2)));
        assertEquals("0:null:HB20240001", call(manager::getdevSN));
    }

    @Test
    public void verifiesThePin() {
        assertEquals("0:null:null", call(() -> manager.verifyPassword("123456")));
        assertEquals("3:null:5", call(() -> manager.verifyPassword("654321")));
    }

    @Test
    public void resetsThePinToTheInitialOne() {
        assertEquals("0::", call(manager::isInitializedPin));
        assertEquals("0::", call(manager::keyPinReset));
        assertTrue(key.hasPin("4C384948"));
        assertEquals("15::", call(manager::isInitializedPin));
    }

    @Test
    public void runsAnApduAndDesCalls() throws Exception {
        String out = manager.ExcuteAPDU("8029000001");
        assertEquals("0;0;9000;5A", out);
        String enc = manager.desEncrypt("1122334455667788", "0123456789ABCDEFFEDCBA9876543210", false, (byte) 0);
        assertEquals("1122334455667788", manager.desEncrypt(enc, "0123456789ABCDEFFEDCBA9876543210", false, (byte) 1));
        // Method 0: the last block of the triple-DES CBC of the 80-padded data.
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/CBC/NoPadding");
        byte[] k = com.seltarix.util.HexUtil.hexToBytes("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(k, "DESede"),
                new javax.crypto.spec.IvParameterSpec(new byte[8]));
        byte[] cbc = c.doFinal(com.seltarix.util.HexUtil.hexToBytes("11223344556677888000000000000000"));
        assertEquals(com.seltarix.util.HexUtil.toHex(java.util.Arrays.copyOfRange(cbc, 8, 16)),
                manager.desMac("1122334455667788", "0123456789ABCDEFFEDCBA9876543210", "0000000000000000", (byte) 0));
    }

    /** A sign asked for while the key is not connected gets the one "not connected" result. */
    @Test
    public void signWhileNotConnectedReportsOnce() {
        java.util.List<String> results = new java.util.ArrayList<>();
        manager.setReurnResultInfterface((code, s, s2, s3) -> results.add(code + ":" + s3));
        BluetoothDeviceManager.hbdev.flags = 4;
        manager.signAsync("<T>转账</T>", "123456", -1, -1);
        assertEquals(java.util.List.of("48:null"), results);
    }

    @Test
    public void stopsScanning() {
        manager.stopScanAll();
    }
}
