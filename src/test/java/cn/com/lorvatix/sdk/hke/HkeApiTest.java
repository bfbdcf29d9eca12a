package cn.com.lorvatix.sdk.hke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.BatchSignResult;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.HKEService;
import cn.com.lorvatix.sdk.hke.util.Constants;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer;
import stubshadows.FakeAndroidKeyStore;

/** The HKE SDK's jobs through HKEApi and HKEWithPasswordApi, against the stand-in HKE server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HkeApiTest {

    private static final String APP_ID = "hke-app";
    private static final String SECRET = "hke-app-secret";
    private static final AtomicInteger users = new AtomicInteger();

    private HKEApi api;
    private HKEWithPasswordApi wrapper;
    private String idNo;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void init() {
        FakeAndroidKeyStore.install();
        Constants.setLanguage(Constants.LANGUAGE_EN_US);
        HKEWithPasswordApi.initialize(RuntimeEnvironment.getApplication(), APP_ID, SECRET, HKEServiceType.PRODUCT);
        api = HKEApi.getInstance();
        wrapper = HKEWithPasswordApi.getInstance();
    }

    static final class Result<T> implements Callback<T> {
        volatile boolean done;
        volatile T value;
        volatile HKEException error;

        @Override
        public void onResult(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(HKEException e) {
            error = e;
            done = true;
        }
    }

    /** Runs an SDK call and loops the main thread until its callback is called (or the time is up). */
    static <T> Result<T> await(Consumer<Callback<T>> call, long millis) {
        Result<T> result = new Result<>();
        call.accept(result);
        long end = System.currentTimeMillis() + millis;
        while (!result.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result;
    }

    static <T> T ok(Consumer<Callback<T>> call) {
        Result<T> result = await(call, 20000);
        assertTrue("no answer", result.done);
        if (result.error != null) {
            throw new AssertionError("failed: " + result.error.getErrorCode() + " " + result.error.getMessage(), result.error);
        }
        return result.value;
    }

    static <T> HKEException fails(Consumer<Callback<T>> call) {
        Result<T> result = await(call, 20000);
        assertTrue("no answer", result.done);
        assertNotNull("succeeded: " + result.value, result.error);
        return result.error;
    }

    /** The business server's signature over a server random or a business text. */
    static String vouch(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A new user: server random, the business server's signature of it, authenticate. */
    private AuthenticateInfo signIn() {
        idNo = "11010119900101" + (1000 + users.incrementAndGet());
        return signInAgain();
    }

    /** The same user authenticates again (once downloaded, both certificates are listed). */
    private AuthenticateInfo signInAgain() {
        String random = ok(cb -> api.requestHKEServerRandom("Zhang San", "0", idNo, "13800000000", "device-1", cb));
        return ok(cb -> api.authenticateWithServerSignature(vouch(random), cb));
    }

    /** The key id of the user's encryption certificate, the one envelopes are made for. */
    private String encryptionKeyId() {
        for (CFCACertificate certificate : signInAgain().getCertificates()) {
            if (certificate.getKeyUsage() == Constants.KEY_USAGE.USAGE_ENCRYPT) {
                return certificate.getSerialNumber();
            }
        }
        throw new AssertionError("no encryption certificate");
    }

    private String session() {
        return new ConnectionStringSupplier(api.connectionHolder).get();
    }

    private CFCACertificate download() {
        return ok(cb -> api.downloadCertificate(cb));
    }

    static X509Certificate x509(CFCACertificate certificate) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509", new BouncyCastleProvider())
                .generateCertificate(new ByteArrayInputStream(certificate.getContent()));
    }

    static boolean verifies(CFCACertificate certificate, String text, String signature) throws Exception {
        Signature verifier = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
        verifier.initVerify(x509(certificate).getPublicKey());
        verifier.update(text.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.getDecoder().decode(signature));
    }

    // ---- 1. setup

    @Test
    public void setupVersionLanguageServerAndLog() throws Exception {
        assertEquals(HKEApi.getVersion(), HKEWithPasswordApi.getVersion());
        assertFalse(HKEApi.getVersion().isEmpty());
        assertFalse(api.isSupportSE());
        HKEWithPasswordApi.setLanguage(Constants.LANGUAGE_ZH_CN);
        HKEException chinese = fails((Callback<String> cb) -> api.requestHKEServerRandom("", "0", "1", "1", "d", cb));
        assertEquals("100b0001:用户姓名为空", chinese.getMessage());

        // the service list chooses the server: a dead port fails, the stand-in answers
        api.setHkeServices(Collections.singletonList(new HKEService("localhost", "127.0.0.1", 1)));
        HKEException down = fails((Callback<String> cb) -> api.requestHKEServerRandom("Li", "0", "2", "3", "d", cb));
        assertEquals(-1, down.getErrorCode());
        api.setHkeServices(Collections.singletonList(new HKEService("localhost", "127.0.0.1", StubServer.PORT)));
        assertEquals(64, ok((Callback<String> cb) -> api.requestHKEServerRandom("Li", "0", "2", "3", "d", cb)).length());
        assertTrue(api.getHKELog().contains("E random -> java.net.ConnectException"));
        assertTrue(api.getHKELog().contains("I random -> 0"));
    }

    @Test
    public void debugServerAddressOnlyForDebugType() throws Exception {
        api.setDebugServerAddress("10.0.0.1", 9);
        assertEquals("", api.getDebugServerIp());

        HKEApi.initialize(RuntimeEnvironment.getApplication(), APP_ID, SECRET, HKEServiceType.DEBUG);
        HKEApi debug = HKEApi.getInstance();
        try {
            debug.setDebugServerAddress("127.0.0.1", 70000);
            throw new AssertionError("port accepted");
        } catch (HKEException e) {
            assertEquals(Constants.HKE_ERROR_SERVER_PORT_INVALID, e.getErrorCode());
        }
        debug.setDebugServerAddress("127.0.0.1", StubServer.PORT);
        assertEquals("127.0.0.1", debug.getDebugServerIp());
        assertEquals(StubServer.PORT, debug.getDebugServerPort());
        assertEquals(64, ok((Callback<String> cb) -> debug.requestHKEServerRandom("Wang", null, "5", "6", "d", cb)).length());
    }

    // ---- 2. authenticate

    @Test
    public void authenticateGivesTheUsersState() {
        AuthenticateInfo info = signIn();
        assertEquals(0, info.getCertificates().size());
        assertEquals(AuthenticateInfo.HKE_NO_CERTITICATE_REASON_NOT_DOWNLOAD, info.getNoCertificateReasonCode());
        assertEquals(AuthenticateInfo.HKE_PIN_STATE_NOT_SET, info.getPinState());
        assertEquals(1, info.getServerFingerprintState());
    }

    @Test
    public void authenticateRefusesEmptyAndForeignSignatures() {
        assertEquals(Constants.HKE_ERROR_PARAMETER_SERVER_RANDOM_SIGNATURE,
                fails((Callback<AuthenticateInfo> cb) -> api.authenticateWithServerSignature(null, cb)).getErrorCode());
        String random = ok((Callback<String> cb) -> api.requestHKEServerRandom("Zhao", "0", "77", "88", "d", cb));
        assertEquals(1003, fails((Callback<AuthenticateInfo> cb) ->
                api.authenticateWithServerSignature(vouch(random + "x"), cb)).getErrorCode());
    }

    // ---- 3. server random

    @Test
    public void serverRandomInEveryForm() {
        assertTrue(ok((Callback<String> cb) -> api.requestHKEServerRandom("Qian", "1", "P123", "139", "d", "app", cb)).matches("[0-9a-f]{64}"));
        assertTrue(ok((Callback<String> cb) -> wrapper.requestHKEServerRandomWithEncryptedData("Qian", "1", "P123", "139", "d", "enc", "key", cb)).matches("[0-9a-f]{64}"));
        assertTrue(ok((Callback<String> cb) -> wrapper.requestHKEServerRandomWithEncryptedData("Qian", "1", "P123", "139", "d", "enc", "key", "iv", cb)).matches("[0-9a-f]{64}"));
        // identity fields are required, each with its own code
        assertEquals(Constants.HKE_ERROR_PARAMETER_IDENTITY_NUMBER,
                fails((Callback<String> cb) -> api.requestHKEServerRandom("Qian", "1", "", "139", "d", cb)).getErrorCode());
        assertEquals(Constants.HKE_ERROR_PARAMETER_SUBSCRIBER_IDENTITY,
                fails((Callback<String> cb) -> api.requestHKEServerRandom("Qian", "1", "P1", null, "d", cb)).getErrorCode());
        assertEquals(Constants.HKE_ERROR_PARAMETER_DEVICE_ID,
                fails((Callback<String> cb) -> api.requestHKEServerRandom("Qian", "1", "P1", "139", "", cb)).getErrorCode());
    }

    // ---- 5. certificate download

    @Test
    public void downloadGivesTheSm2SigningCertificate() throws Exception {
        assertEquals(Constants.HKE_ERROR_USER_ID_INVALID, fails((Callback<CFCACertificate> cb) -> {
            HKEApi.initialize(RuntimeEnvironment.getApplication(), APP_ID, SECRET, HKEServiceType.PRODUCT);
            HKEApi.getInstance().downloadCertificate(cb);
        }).getErrorCode());
        init();
        signIn();
        CFCACertificate certificate = download();
        assertEquals(Constants.CERT.SM2, certificate.getCert());
        assertEquals(Constants.KEY_USAGE.USAGE_SIGN, certificate.getKeyUsage());
        X509Certificate x509 = x509(certificate);
        assertEquals(certificate.getSerialNumber(), x509.getSerialNumber().toString(16).toUpperCase());
        assertTrue(x509.getKeyUsage()[0]);
        assertEquals(certificate.getSerialNumber(),
                ok((Callback<CFCACertificate> cb) -> wrapper.downloadCertificate(certificate.getSerialNumber(), cb)).getSerialNumber());
        assertEquals(Constants.HKE_ERROR_DOWNLOAD_CERTIFICATE_SUCCESS_BUT_NO_CERTIFICATE,
                fails((Callback<CFCACertificate> cb) -> api.downloadCertificate("00", cb)).getErrorCode());
    }

    // ---- 4. signing

    @Test
    public void signAndBatchSignWithTheCertificate() throws Exception {
        signIn();
        CFCACertificate certificate = download();
        String text = "{\"service\":\"transfer\",\"businessRunningNo\":\"R1\",\"businessText\":\"100.00\"}";
        String signature = ok(cb -> api.signMessageWithBusinessMessage(text, vouch(text), cb));
        assertTrue(verifies(certificate, text, signature));

        String batch = "[{\"businessRunningNo\":\"R2\",\"amount\":\"1\"},{\"businessRunningNo\":\"R3\",\"amount\":\"2\"}]";
        BatchSignResult result = ok(cb -> api.batchSignMessage(batch, vouch(batch), cb));
        assertEquals(2, result.getSignatures().size());
        assertEquals("R3", result.getSignatures().get(1).getBusinessRunningNo());
        assertTrue(verifies(certificate, "{\"businessRunningNo\":\"R3\",\"amount\":\"2\"}",
                result.getSignatures().get(1).getSignature()));
    }

    @Test
    public void signRefusesTextTheBusinessServerDidNotSign() {
        signIn();
        download();
        assertEquals(1002, fails((Callback<String> cb) -> api.signMessageWithBusinessMessage("pay 1", vouch("pay 100"), cb)).getErrorCode());
        assertEquals(Constants.HKE_ERROR_PARAMETER_BUSINESS_TEXT_SIGNATURE,
                fails((Callback<String> cb) -> api.signMessageWithBusinessMessage("pay 1", null, cb)).getErrorCode());
    }

    // ---- 6. envelopes

    @Test
    public void envelopeOpensWithItsCertificatesKeyIdAndPin() {
        signIn();
        CFCACertificate signing = download();
        String keyId = encryptionKeyId();
        ok((Callback<Void> cb) -> wrapper.setPassword("r0", "123456", cb));
        byte[] plain = "account 6222 0000".getBytes(StandardCharsets.UTF_8);
        byte[] envelope = ok(cb -> api.encryptSM2Envelope(plain, cb));
        assertFalse(new String(envelope, StandardCharsets.ISO_8859_1).contains("6222"));
        assertArrayEquals(plain, ok((Callback<byte[]> cb) -> api.decryptSM2Envelope(envelope, keyId, "123456", cb)));
        HKEException wrong = fails((Callback<byte[]> cb) -> api.decryptSM2Envelope(envelope, keyId, "654321", cb));
        assertEquals(5, ((HKEPasswordInvalidException) wrong).getLeftPasswordRetryIime());
        // the envelope was not made for the signing certificate's key
        assertEquals(1006, fails((Callback<byte[]> cb) ->
                api.decryptSM2Envelope(envelope, signing.getSerialNumber(), "123456", cb)).getErrorCode());

        // the password form names the user's session too
        assertArrayEquals(plain, ok((Callback<byte[]> cb) ->
                wrapper.decryptSM2EnvelopeByPassword(envelope, session(), keyId, SECRET, "123456", cb)));
        assertEquals(Constants.HKE_ERROR_USER_ID_INVALID, fails((Callback<byte[]> cb) ->
                wrapper.decryptSM2EnvelopeByPassword(envelope, "0" + session(), keyId, SECRET, "123456", cb)).getErrorCode());
        assertEquals(Constants.HKE_ERROR_PARAMETER_ENCRYPT_PLAIN_DATA,
                fails((Callback<byte[]> cb) -> api.encryptSM2Envelope(new byte[0], cb)).getErrorCode());
    }

    // ---- 7. password

    @Test
    public void passwordSetVerifyChangeAndRetries() {
        AuthenticateInfo before = signIn();
        assertEquals(AuthenticateInfo.HKE_PIN_STATE_NOT_SET, before.getPinState());
        assertEquals(1001, fails((Callback<Void> cb) -> wrapper.verifyPassword("r", "111111", cb)).getErrorCode());
        ok((Callback<Void> cb) -> wrapper.setPassword("r", "111111", cb));
        ok((Callback<Void> cb) -> wrapper.verifyPassword("r", "111111", cb));

        HKEException wrong = fails((Callback<Void> cb) -> wrapper.verifyPassword("r", "222222", cb));
        assertEquals(5, ((HKEPasswordInvalidException) wrong).getLeftPasswordRetryIime());
        assertEquals(268501002, wrong.getErrorCode());
        wrong = fails((Callback<Void> cb) -> wrapper.verifyPassword("r", "333333", cb));
        assertEquals(4, ((HKEPasswordInvalidException) wrong).getLeftPasswordRetryIime());

        // a right password gives all retries back; a change needs the old one, and a wrong one counts down
        ok((Callback<Void> cb) -> wrapper.verifyPassword("r", "111111", cb));
        wrong = fails((Callback<Void> cb) -> wrapper.changePassword(APP_ID, SECRET, "999999", "444444", cb));
        assertEquals(5, ((HKEPasswordInvalidException) wrong).getLeftPasswordRetryIime());
        ok((Callback<Void> cb) -> wrapper.changePassword(APP_ID, SECRET, "111111", "444444", cb));
        ok((Callback<Void> cb) -> wrapper.verifyPassword("r", "444444", cb));
        assertEquals(Constants.HKE_ERROR_PARAMETER_PASSWORD,
                fails((Callback<Void> cb) -> wrapper.setPassword("r", null, cb)).getErrorCode());
    }

    @Test
    public void passwordLocksAfterTheLastRetry() {
        signIn();
        ok((Callback<Void> cb) -> wrapper.setPassword("r", "111111", cb));
        for (int left = 5; left >= 0; left--) {
            HKEException wrong = fails((Callback<Void> cb) -> wrapper.verifyPassword("r", "000000", cb));
            assertEquals(left, ((HKEPasswordInvalidException) wrong).getLeftPasswordRetryIime());
        }
        HKEException locked = fails((Callback<Void> cb) -> wrapper.verifyPassword("r", "111111", cb));
        assertEquals(0, ((HKEPasswordInvalidException) locked).getLeftPasswordRetryIime());
    }

    // ---- 8. fingerprint, and the fingerprint forms of 4 and 6

    @Test
    public void fingerprintActivateUseDeactivate() throws Exception {
        assertEquals(HKEWithPasswordApi.HKE_BIOMETRY_STATE_READY,
                HKEWithPasswordApi.getBiometryState(RuntimeEnvironment.getApplication()));
        signIn();
        CFCACertificate certificate = download();
        Signature signature = wrapper.generateFingerprintSignatureObject(true);
        assertEquals("SHA256withECDSA", signature.getAlgorithm());
        ok((Callback<Void> cb) -> wrapper.activateFingerprint(signature, cb));

        String session = session();
        String text = "{\"businessRunningNo\":\"F1\"}";
        String signed = ok(cb -> wrapper.signBusinessMessageByFingerprint(session, text, signature, cb));
        assertTrue(verifies(certificate, text, signed));
        String batch = "[{\"businessRunningNo\":\"F2\"}]";
        BatchSignResult result = ok(cb -> wrapper.batchSignMessageByFingerprint(batch, vouch(batch), signature, cb));
        assertEquals("F2", result.getSignatures().get(0).getBusinessRunningNo());
        byte[] envelope = ok(cb -> wrapper.encryptSM2Envelope(new byte[]{1, 2, 3}, cb));
        String keyId = encryptionKeyId();
        assertArrayEquals(new byte[]{1, 2, 3}, ok((Callback<byte[]> cb) ->
                wrapper.decryptSM2EnvelopeByFingerPrint(envelope, session, keyId, signature, cb)));

        // the server knows the device's key: ready
        AuthenticateInfo info = ok(cb -> wrapper.authenticateWithServerSignature(vouch(
                ok((Callback<String> c) -> api.requestHKEServerRandom("Zhang San", "0", idNo, "138", "d", c))), cb));
        assertEquals(HKEWithPasswordApi.HKESERVER_BIOMETRY_STATE_READY, info.getServerFingerprintState());
        assertEquals(session, session());

        ok((Callback<Void> cb) -> wrapper.deactivateFingerprint(cb));
        assertEquals(823192, fails((Callback<String> cb) ->
                wrapper.signBusinessMessageByFingerprint(session, text, signature, cb)).getErrorCode());
    }

    @Test
    public void fingerprintKeyChangedOnTheDevice() throws Exception {
        String idNo = "11010119900101" + (1000 + users.incrementAndGet());
        String random = ok(cb -> api.requestHKEServerRandom("Zhou", "0", idNo, "138", "d", cb));
        ok((Callback<AuthenticateInfo> cb) -> api.authenticateWithServerSignature(vouch(random), cb));
        download();
        Signature first = wrapper.generateFingerprintSignatureObject(true);
        ok((Callback<Void> cb) -> wrapper.activateFingerprint(first, cb));
        // a new key under the same alias: the server still holds the old one
        Signature other = wrapper.generateFingerprintSignatureObject(true);
        String text = "{\"businessRunningNo\":\"F9\"}";
        assertEquals(823192, fails((Callback<String> cb) ->
                wrapper.signBusinessMessageByFingerprint(session(), text, other, cb)).getErrorCode());
        String again = ok(cb -> api.requestHKEServerRandom("Zhou", "0", idNo, "138", "d", cb));
        AuthenticateInfo info = ok(cb -> api.authenticateWithServerSignature(vouch(again), cb));
        assertEquals(HKEWithPasswordApi.HKESERVER_BIOMETRY_STATE_NEED_UPDATE, info.getServerFingerprintState());
        assertEquals(Constants.HKE_ERROR_PARAMETER_SIGNATURE,
                fails((Callback<Void> cb) -> wrapper.activateFingerprint(null, cb)).getErrorCode());
    }

    @Test
    public void fingerprintNeedsASession() {
        HKEApi.initialize(RuntimeEnvironment.getApplication(), APP_ID, SECRET, HKEServiceType.PRODUCT);
        HKEWithPasswordApi.initialize(RuntimeEnvironment.getApplication(), APP_ID, SECRET, HKEServiceType.PRODUCT);
        try {
            HKEWithPasswordApi.getInstance().generateFingerprintSignatureObject(true);
            throw new AssertionError("made a key without a session");
        } catch (HKEException e) {
            assertEquals(Constants.HKE_ERROR_USER_ID_INVALID, e.getErrorCode());
        }
    }

    // ---- cancels

    @Test
    public void cancelledRequestsAreNeverAnswered() throws Exception {
        signIn();
        Result<CFCACertificate> download = new Result<>();
        Result<String> random = new Result<>();
        Result<Void> password = new Result<>();
        Result<String> sign = new Result<>();
        api.downloadCertificate(download);
        api.requestHKEServerRandom("Sun", "0", "9", "9", "d", random);
        wrapper.setPassword("r", "123456", password);
        api.signMessageWithBusinessMessage("t", vouch("t"), sign);
        api.cancelDownloadCertificate();
        wrapper.cancelRequestHKEServerRandom();
        wrapper.cancelSetPassword();
        Result<String> after = await(cb -> api.requestHKEServerRandom("Sun", "0", "9", "9", "d", cb), 20000);
        assertNotNull(after.value);
        assertFalse(download.done || random.done || password.done);
        assertTrue(sign.done);

        Result<Void> verify = new Result<>();
        Result<byte[]> encrypt = new Result<>();
        wrapper.verifyPassword("r", "1", verify);
        api.encryptSM2Envelope(new byte[]{1}, encrypt);
        wrapper.cancelAll();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(verify.done || encrypt.done);
        assertNull(verify.error);
    }
}
