package cn.zalreria.iprotect.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.zalreria.iprotect.Keys;

import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void sm2Sm3Sm4AndSignaturesRoundTrip() {
        Keys sm2 = new Keys();
        String priv = sm2.privateKey.getD().toString(16);
        String pub = "04" + sm2.x + sm2.y;
        assertEquals("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0",
                AlgUtils.getSM3("abc".getBytes(StandardCharsets.UTF_8)));

        StringBuffer c = new StringBuffer(), p = new StringBuffer();
        assertEquals(0, AlgUtils.encryptSM2("transfer 100", pub, c));
        assertEquals(0, AlgUtils.decryptSM2(priv, c.toString(), p));
        assertEquals("transfer 100", p.toString());

        String key = "00112233445566778899AABBCCDDEEFF";
        StringBuffer c4 = new StringBuffer(), p4 = new StringBuffer();
        assertEquals(0, AlgUtils.encryptSM4("account", key, c4));
        assertEquals(0, AlgUtils.decryptSM4(key, c4.toString(), p4));
        assertEquals("account", p4.toString());
        assertEquals(1, AlgUtils.decryptSM4("00112233445566778899AABBCCDDEEFE", c4.toString(), new StringBuffer()));

        byte[] data = "order 42".getBytes(StandardCharsets.UTF_8);
        for (boolean single : new boolean[]{true, false}) {
            String sig = AlgUtils.getSignData(single, priv, data);
            assertTrue(AlgUtils.getVerifyData(single, sig, data, pub));
            assertFalse(AlgUtils.getVerifyData(single, sig, "order 43".getBytes(StandardCharsets.UTF_8), pub));
        }
    }

    @Test
    public void hmacTripleDesAndTheRpcFramesFollowTheirParameters() throws Exception {
        assertEquals("F7BC83F430538424B13298E6AA6FB143EF4D59A14946175997479DBC2D1A3CD8",
                AlgUtils.getHMAC(true, "The quick brown fox jumps over the lazy dog", "key", "SHA256"));

        String params = "{\"key\":\"0123456789ABCDEFFEDCBA9876543210\",\"data\":\"PIN 1234\"}";
        String cipher = AlgUtils.get3DES(true, params);
        Cipher des = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Hex.decode("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF"), "DESede"));
        assertEquals("PIN 1234", new String(des.doFinal(Hex.decode(cipher)), StandardCharsets.UTF_8));
        assertEquals("PIN 1234", AlgUtils.get3DES(false, "{\"key\":\"0123456789ABCDEFFEDCBA9876543210\",\"type\":\"decrypt\",\"data\":\"" + cipher + "\"}"));
        assertNull(AlgUtils.get3DES(true, "not json"));

        StringBuffer k1sk2 = new StringBuffer(), enData = new StringBuffer(), sessionKey = new StringBuffer();
        assertEquals(0, AlgUtils.encryptUpStream("device-1", "", "{\"op\":\"login\"}", k1sk2, enData));
        assertEquals(0, AlgUtils.decryptDownStream("device-1", k1sk2.toString(), sessionKey));
        StringBuffer plain = new StringBuffer();
        assertEquals(0, AlgUtils.decryptSM4(sessionKey.toString(), enData.toString(), plain));
        assertEquals("{\"op\":\"login\"}", plain.toString());
        assertEquals(1, AlgUtils.decryptDownStream("device-2", k1sk2.toString(), new StringBuffer()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuffer info = new StringBuffer();
        assertEquals(5, AlgUtils.readKeyInfo(activity, info));
        assertEquals(0, AlgUtils.saveKeyInfo(activity, "key info"));
        assertEquals(0, AlgUtils.readKeyInfo(activity, info));
        assertEquals("key info", info.toString());
    }

    @Test
    public void certificateRequestsAreSignedWithTheRequestedDigest() throws Exception {
        CertUtils certUtils = new CertUtils();
        byte[] der = certUtils.creatCertSignRequest("CN=Alice,O=Bank".getBytes(StandardCharsets.UTF_8), null, CertUtils.ALGORITHM_SHA1);
        CertificationRequest csr = CertificationRequest.getInstance(der);
        assertEquals("CN=Alice,O=Bank", csr.getCertificationRequestInfo().getSubject().toString());
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                csr.getCertificationRequestInfo().getSubjectPublicKeyInfo().getEncoded()));
        Signature sha1 = Signature.getInstance("SHA1withRSA");
        sha1.initVerify(key);
        sha1.update(csr.getCertificationRequestInfo().getEncoded());
        assertTrue(sha1.verify(csr.getSignature().getBytes()));

        Signature md5 = Signature.getInstance("MD5withRSA");
        md5.initVerify(key);
        md5.update("request".getBytes(StandardCharsets.UTF_8));
        assertTrue(md5.verify(Base64.getDecoder().decode(certUtils.getBeebSign("request", CertUtils.ALGORITHM_MD5))));

        byte[] info = certUtils.creatCertRequestInfo("CN=Bob".getBytes(StandardCharsets.UTF_8), null, "SM2");
        assertEquals("CN=Bob", org.bouncycastle.asn1.pkcs.CertificationRequestInfo.getInstance(info).getSubject().toString());
    }

    @Test
    public void theKeyStoreKeepsKeysByAliasAndChecksTheModulus() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecKeyUtils store = new SecKeyUtils(activity);
        assertEquals(SecKeyUtils.ERROR_NO, store.generateSecKey("login"));
        assertEquals(SecKeyUtils.ERROR_KEY_EXIST, store.generateSecKey("login"));
        assertEquals(Collections.singletonList("login"), new SecKeyUtils(activity).getAllSecKeyAlias());

        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair server = g.generateKeyPair();
        String modulus = Hex.toHexString(((RSAPublicKey) server.getPublic()).getModulus().toByteArray()).toUpperCase();
        store.setPublicModulus(modulus, "00");
        assertNull(store.getCipheredSecKey("login", "a", "b"));
        assertEquals(SecKeyUtils.ERROR_MODULUS_HMAC, store.lastError());

        store.setPublicModulus(modulus, Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(modulus.getBytes(StandardCharsets.UTF_8))));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, server.getPrivate());
        byte[] keyAndMac = rsa.doFinal(Hex.decode(store.getCipheredSecKey("login", "a", "b")));
        byte[] secKey = Arrays.copyOf(keyAndMac, 16);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secKey, "HmacSHA1"));
        assertArrayEquals(mac.doFinal("ab".getBytes(StandardCharsets.UTF_8)), Arrays.copyOfRange(keyAndMac, 16, keyAndMac.length));
        assertEquals(Hex.toHexString(mac.doFinal("abpayment".getBytes(StandardCharsets.UTF_8))).toUpperCase(),
                store.SHA1WithCiphered("login", "a", "b", "payment"));

        store.removeSecKey("login");
        assertEquals(0, store.getSecKeyNumber());
        assertNull(store.SHA1WithCiphered("login", "a", "b", "payment"));
        assertEquals(SecKeyUtils.ERROR_NOT_FOUND, store.lastError());
    }
}
