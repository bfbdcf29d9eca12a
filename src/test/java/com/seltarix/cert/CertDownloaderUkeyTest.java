package com.seltarix.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvitix.util.UkeyBench;
import com.seltarix.api.DataBuffer;
import com.seltarix.bluetooth.BluetoothDeviceManager;
import com.seltarix.util.HexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import stubshadows.StandInUkey;

/** Certificate download on the connected key: a key pair made on the key, the issued certificate installed. */
@RunWith(RobolectricTestRunner.class)
public class CertDownloaderUkeyTest {
    private StandInUkey key;

    @Before
    public void setUp() throws Exception {
        UkeyBench bench = new UkeyBench().connect();
        key = bench.key;
    }

    @After
    public void tearDown() {
        key.switchOff();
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
