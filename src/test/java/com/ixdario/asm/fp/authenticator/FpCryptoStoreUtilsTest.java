package com.ixdario.asm.fp.authenticator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FpCryptoStoreUtilsTest {

    private static byte[] der(int rLen, int sLen) {
        byte[] d = new byte[6 + rLen + sLen];
        d[0] = 0x30;
        d[1] = (byte) (4 + rLen + sLen);
        d[2] = 0x02;
        d[3] = (byte) rLen;
        for (int i = 0; i < rLen; i++) {
            d[4 + i] = (byte) (i + 1);
        }
        d[4 + rLen] = 0x02;
        d[5 + rLen] = (byte) sLen;
        for (int i = 0; i < sLen; i++) {
            d[6 + rLen + i] = (byte) (0x80 + i);
        }
        return d;
    }

    @Test
    public void derSignatureBecomesFixedWidthRAndS() throws Exception {
        // r with a leading sign byte (33) and a short s (31) both come out as 32 bytes
        byte[] d = der(33, 31);
        d[4] = 0;
        byte[] raw = FpCryptoStoreUtils.packageKsEcdsaSignedData(d);
        assertEquals(64, raw.length);
        assertEquals(2, raw[0]);
        assertEquals(0, raw[32]);
        assertEquals((byte) 0x80, raw[33]);
        assertArrayEquals(new byte[]{(byte) 0x9e}, new byte[]{raw[63]});
    }

    @Test
    public void overLongSIsRefused() {
        try {
            FpCryptoStoreUtils.packageKsEcdsaSignedData(der(32, 40));
            fail("s of 40 bytes taken");
        } catch (Exception expected) {
            assertEquals("Invalid ECDSA signature: incorrect length of s", expected.getMessage());
        }
    }
}
