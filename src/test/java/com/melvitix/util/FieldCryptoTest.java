package com.melvitix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Field encryption (AES, key and IV from the native library), its digest and the Base64 codec. */
@RunWith(RobolectricTestRunner.class)
public class FieldCryptoTest {

    @Test
    public void fieldEncryptsToHexAndDecryptsBack() {
        String plain = "userId=6222021234567890";
        String cipher = CryptoUtils.encrypt(plain);
        assertTrue(cipher.matches("[0-9a-f]+"));
        assertEquals(0, cipher.length() % 32);
        assertNotEquals(CryptoUtils.toHex(plain.getBytes(StandardCharsets.UTF_8)), cipher);
        assertEquals(plain, CryptoUtils.decrypt(cipher));
    }

    @Test
    public void damagedCipherTextDecryptsToNull() {
        String cipher = CryptoUtils.encrypt("secret");
        assertNull(CryptoUtils.decrypt(cipher.substring(0, cipher.length() - 2)));
        assertNull(CryptoUtils.decrypt("zz"));
    }

    @Test
    public void signedFieldCarriesCipherAndSaltedDigest() {
        String signed = CryptoUtils.signWithDigest("abc");
        String[] parts = signed.split("\\|");
        assertEquals("abc", CryptoUtils.decrypt(parts[0]));
        assertEquals(64, parts[1].length());
        assertEquals(parts[1], CryptoUtils.sha256Hex("abc"));
    }

    @Test
    public void base64MatchesTheStandardForEveryPaddingLength() {
        for (int n = 0; n <= 5; n++) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) {
                data[i] = (byte) (0xF0 + i * 7);
            }
            String encoded = Base64Codec.encode(data);
            assertEquals(Base64.getEncoder().encodeToString(data), encoded);
            assertArrayEquals(data, Base64Codec.decode(encoded));
        }
    }
}
