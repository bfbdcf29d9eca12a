package com.melvitix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubshadows.StandInUkey;

@RunWith(RobolectricTestRunner.class)
public class UkeyUtilTest {
    private UkeyBench bench;
    private UkeyUtil ukey;
    private StandInUkey key;

    @Before
    public void setUp() throws Exception {
        bench = new UkeyBench();
        ukey = bench.ukey;
        key = bench.key;
    }

    @After
    public void tearDown() {
        key.switchOff();
    }

    private void connect() {
        bench.connect();
    }

    @Test
    public void connectsTheKeyBySerialNumber() {
        connect();
        // The session key went to the key under its transport key, then the project record was read.
        assertTrue(key.received.contains("8000000002ADF1"));
        assertTrue(key.linked());
    }

    @Test
    public void getsTheCertificateBySerialNumber() throws Exception {
        connect();
        ukey.getCert("1234");
        String der = android.util.Base64.encodeToString(key.rsaCert.getEncoded(), android.util.Base64.NO_WRAP);
        assertEquals("csii__callback[null]('0','" + der + "')", bench.waitForReply("('0','"));
    }

    @Test
    public void disconnectsAndThenRefusesCertificates() {
        connect();
        ukey.disConnectBth();
        UkeyBench.waitFor(() -> !key.linked());
        ukey.getCert("1234");
        bench.waitForReply("('2','");
        ukey.safeFinalize();
    }

    @Test
    public void connectsAgainAfterEachDisconnect() {
        for (int i = 1; i <= 10; i++) {
            connect();
            // Each connect set up a new session and read the project record on the key.
            assertEquals(i, java.util.Collections.frequency(key.received, "8000000002ADF1"));
            ukey.disConnectBth();
            UkeyBench.waitFor(() -> !key.linked() && !ukey.isBluetoothKeyConnected);
        }
    }

    @Test
    public void signsWithSm2AndSm3() throws Exception {
        connect();
        byte[] rs = bench.sign("转账100元", 0);
        java.security.Signature v = java.security.Signature.getInstance("SM3withSM2", new org.bouncycastle.jce.provider.BouncyCastleProvider());
        v.initVerify(key.sm2Cert.getPublicKey());
        v.update("转账100元".getBytes("UTF-8"));
        org.bouncycastle.asn1.ASN1EncodableVector seq = new org.bouncycastle.asn1.ASN1EncodableVector();
        seq.add(new org.bouncycastle.asn1.ASN1Integer(new java.math.BigInteger(1, java.util.Arrays.copyOf(rs, 32))));
        seq.add(new org.bouncycastle.asn1.ASN1Integer(new java.math.BigInteger(1, java.util.Arrays.copyOfRange(rs, 32, 64))));
        assertTrue(v.verify(new org.bouncycastle.asn1.DERSequence(seq).getEncoded()));
    }

    @Test
    public void signsWithRsaSha1AndRsaSha256() throws Exception {
        connect();
        String[] algorithms = {null, "SHA1withRSA", "SHA256withRSA"};
        for (int algorithm = 1; algorithm <= 2; algorithm++) {
            String text = "<T>转账</T><A>" + algorithm + "00</A>";
            byte[] sig = bench.sign(text, algorithm);
            java.security.Signature v = java.security.Signature.getInstance(algorithms[algorithm]);
            v.initVerify(key.rsaCert.getPublicKey());
            v.update(text.getBytes("UTF-8"));
            assertTrue(algorithms[algorithm], v.verify(sig));
        }
    }

    @Test
    public void wrongPinTellsTheRetriesLeft() {
        connect();
        ukey.signAsync("转账100元", UkeyBench.encodePin("654321", "T1"), 0, "T1");
        assertEquals("csii__callback[null]('3','key密码错误,剩余重试次数:5')", bench.waitForReply("('3','"));
    }

    @Test
    public void changesThePin() {
        connect();
        ukey.changePin(UkeyBench.encodePin("123456", "T1"), UkeyBench.encodePin("654321", "T1"), "T1");
        assertEquals("csii__callback[null]('0','密码修改成功')", bench.waitForReply("('0','密码"));
        assertTrue(key.hasPin("654321"));
    }

    @Test
    public void readsTheSerialNumber() throws Exception {
        connect();
        // UkeyUtil offers no serial number call; the driver it loaded answers it on the callback.
        Object driver = field(ukey, "ukeyProxy");
        Class<?> cb = (Class<?>) field(ukey, "callbackClass");
        String[] got = new String[1];
        Object callback = java.lang.reflect.Proxy.newProxyInstance(cb.getClassLoader(), new Class<?>[] {cb},
                (proxy, m, args) -> got[0] = args[0] + ":" + args[1]);
        Thread t = new Thread(() -> {
            try {
                driver.getClass().getMethod("getSN", cb).invoke(driver, callback);
            } catch (ReflectiveOperationException e) {
                got[0] = e.toString();
            }
        });
        t.start();
        UkeyBench.waitFor(() -> got[0] != null);
        assertEquals("0:HB20240001", got[0]);
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
