package com.seltarix.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvitix.util.UkeyBench;
import com.seltarix.api.DataBuffer;
import com.seltarix.bluetooth.BluetoothDeviceManager;
import com.seltarix.bluetooth.ContainerInfo;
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
    private UkeyBench bench;
    private StandInUkey key;

    @Before
    public void setUp() throws Exception {
        bench = new UkeyBench().connect();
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
        // The key's RSA container (first entry, signing slot) now holds the new pair and its certificate
        // under its own name, as the key's driver reads the container file; the old certificate is gone.
        BluetoothDeviceManager manager = bench.driver();
        assertEquals(0, manager.LoadContainerList(BluetoothDeviceManager.hbdev));
        ContainerInfo[] rsa = {new ContainerInfo(), new ContainerInfo()};
        assertEquals(1, manager.EnumContainers(BluetoothDeviceManager.hbdev, rsa, 0));
        assertEquals("RSA", new String(rsa[0].data, 0, 3, "US-ASCII"));
        assertEquals(0x10, rsa[0].signKeyId);
        DataBuffer back = new DataBuffer();
        assertEquals(0, manager.ExportCertificate(BluetoothDeviceManager.hbdev, rsa[0], back));
        assertArrayEquals(cert, Arrays.copyOfRange(back.buffer, 2, back.dataLength));
        assertNull(key.file(0x11));
        assertTrue(signsWith(cert));
    }

    @Test
    public void installsA2048BitCertificateInANewContainer() throws Exception {
        // A key that holds no RSA certificate yet: the new one gets a container of its own.
        key.dropRsaCertificate();
        CertDownloader d = downloader();
        byte[] cert = key.issue(HexUtil.hexToBytes(d.requestPublicKey("2048", false, "123456")));
        assertTrue(d.installCertificate(HexUtil.toHex(cert)));
        assertTrue(signsWith(cert));
    }

    @Test
    public void nextFileIdPast0xFFIsWrittenAsTwoBytes() {
        // The key's next free file id (EF 0004) after many allocations.
        key.file(0x04)[1] = (byte) 0xFF;
        assertTrue(downloader().requestPublicKey("1024", false, "123456") != null);
        assertArrayEquals(new byte[] {0x01, 0x00}, key.file(0x04));
    }

    /** Whether an RSA signature the page asks the key for now verifies with the certificate. */
    private boolean signsWith(byte[] cert) throws Exception {
        java.security.Signature v = java.security.Signature.getInstance("SHA256withRSA");
        v.initVerify(java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(cert)).getPublicKey());
        v.update("<T>转账</T>".getBytes("UTF-8"));
        return v.verify(bench.sign("<T>转账</T>", 2));
    }

    @Test
    public void wrongPinMakesNoKeyPair() {
        assertNull(downloader().requestPublicKey("1024", false, "654321"));
        assertNull(key.madeKey(0x10));
        assertFalse(downloader().installCertificate(""));
    }
}
