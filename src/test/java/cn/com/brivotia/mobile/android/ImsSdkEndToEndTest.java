package cn.com.brivotia.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;

import cn.com.brivotia.mobile.android.managers.AppManager;
import cn.com.brivotia.mobile.android.managers.CertAndTokenManager;
import cn.com.brivotia.mobile.android.managers.CertManager;
import cn.com.brivotia.mobile.android.managers.DownloadManager;
import cn.com.brivotia.mobile.android.managers.OSLoginManager;
import cn.com.brivotia.mobile.android.managers.PDFManager;
import cn.com.brivotia.mobile.android.managers.QRManager;
import cn.com.brivotia.mobile.android.managers.SignManager;
import cn.com.brivotia.mobile.android.managers.TokenManager;
import cn.com.brivotia.mobile.android.managers.UserManager;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The IMS SDK's jobs through its public calls, against the stand-in server and native library. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImsSdkEndToEndTest {

    private Context context;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void init() {
        context = RuntimeEnvironment.getApplication();
        Result r = await(l -> IMSSdk.initialization(context, new VolleyNetworkInterface(context, "127.0.0.1:8443", "stub-ca"), null, null, l));
        assertEquals("000000", r.getResultID());
    }

    public interface Call {
        void run(Result.ResultListener l);
    }

    /** Runs an SDK call and loops the main thread until its listener is called. */
    static Result await(Call call) {
        AtomicReference<Result> result = new AtomicReference<>();
        call.run(result::set);
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no result", result.get());
        return result.get();
    }

    @Test
    public void initializationStoresPlatformConfig() {
        IMSAction action = new IMSAction(context);
        assertEquals("SM2", action.getCertAlgorithm());
        assertEquals(256, action.getCertKeyLength());
        assertTrue(IMSSdk.isCertAvailable() && IMSSdk.isTokenAvailable());
        assertFalse(IMSSdk.isCollaborative());
    }

    @Test
    public void tokenSeedOtpAndPin() {
        TokenManager token = new TokenManager(context);
        assertEquals("000000", await(l -> token.requestSeed("alice", "135790", l)).getResultID());
        assertTrue(token.isSeedExist("alice"));
        Result otp = await(l -> token.getOTP("alice", "135790", "app", 1700000000L, null, 6, 60, l));
        assertEquals("000000", otp.getResultID());
        assertTrue(otp.getResultDesc().matches("\\d{6}"));
        // the device's seed, kept also under the id the server gave, gives the same password
        String seedId = token.getSeedIDs("alice").iterator().next();
        assertEquals(otp.getResultDesc(), await(l -> token.getOTPWithSeed("alice", "135790", seedId, "app", 1700000000L, null, 6, 60, l)).getResultDesc());
        // QR login with the token: the server checks the password for the QR's random
        assertEquals("000000", await(l -> new QRManager(context).qrLoginByToken("alice", "135790", "login|r4nd0m|1700000000", l)).getResultID());
        // the server now knows the seed: netpassstate 2
        assertEquals("IE1023", await(l -> token.getStatusOnLine("alice", l)).getResultID());

        Result wrong = await(l -> token.verifyPIN("alice", "000000", l));
        assertEquals("IE1010", wrong.getResultID());
        assertEquals("5", wrong.getResultDesc());
        assertEquals("000000", await(l -> token.changePIN("alice", "135790", "246800", l)).getResultID());
        assertEquals("IE1010", await(l -> token.verifyPIN("alice", "135790", l)).getResultID());
        assertEquals("000000", await(l -> token.verifyPIN("alice", "246800", l)).getResultID());

        assertTrue(token.clearTokenData("alice"));
        assertFalse(token.isSeedExist("alice"));
        assertEquals("IE1013", await(l -> token.requestSeed("alice", "", l)).getResultID());
    }

    @Test
    public void tokenPinTriesRunOutLocksUser() {
        TokenManager token = new TokenManager(context);
        assertEquals("000000", await(l -> token.requestSeed("carol", "111111", l)).getResultID());
        for (int i = 5; i > 0; i--) {
            assertEquals(String.valueOf(i), await(l -> token.verifyPIN("carol", "999999", l)).getResultDesc());
        }
        // the sixth miss locks the user online; further tries answer IE1045
        await(l -> token.verifyPIN("carol", "999999", l));
        assertTrue(new UserManager(context).isLocked("carol"));
        assertEquals("IE1045", await(l -> token.verifyPIN("carol", "111111", l)).getResultID());
    }

    @Test
    public void userRegistrationAndLock() throws Exception {
        UserManager users = new UserManager(context);
        Result added = await(l -> users.newUser("bob", "Bob Li", "13800000000", "", 2, 1, l));
        assertEquals("000000", added.getResultID());
        Result code = await(l -> users.getSignCode("bob", "", 1, l));
        assertEquals("000000", code.getResultID());
        assertEquals("100002", await(l -> users.signUp("bob", "wrong", l)).getResultID());
        assertEquals("000000", await(l -> users.signUp("bob", code.getResultDesc(), l)).getResultID());
        assertEquals("Bob Li", users.getRealName("bob"));
        assertEquals("13800000000", users.getMobileNo("bob"));
        assertTrue(users.getSignedUsers().contains("bob"));

        assertEquals("000000", await(l -> users.lockUser("bob", l)).getResultID());
        assertTrue(users.isLocked("bob"));
        assertEquals("000000", await(l -> users.unLockUser("bob", code.getResultDesc(), l)).getResultID());
        assertFalse(users.isLocked("bob"));
        assertEquals("000000", await(l -> users.updateUserEmail("bob", "", "bob@example.com", l)).getResultID());
        // the reply's other fields become the description: no certificate and no seed yet
        JSONObject state = new JSONObject(await(l -> users.getStatusOnLine("bob", l)).getResultDesc());
        assertEquals("1", state.getString("certstate"));
        assertEquals("0", state.getString("netpassstate"));
        assertTrue(users.deleteUser("bob"));
    }

    @Test
    public void signUpNeedsTheCodeIssuedToAUserTheBankAdded() {
        UserManager users = new UserManager(context);
        assertEquals("000000", await(l -> users.newUser("dora", "Dora Xu", "13700000000", "", 2, 1, l)).getResultID());
        assertEquals("100002", await(l -> users.signUp("dora", "123456", l)).getResultID());
        assertEquals("100005", await(l -> users.signUp("stranger", "123456", l)).getResultID());
        Result code = await(l -> users.getSignCode("dora", "", 1, l));
        assertEquals("000000", await(l -> users.signUp("dora", code.getResultDesc(), l)).getResultID());
    }

    @Test
    public void failingRequestStillAnswersTheCaller() {
        // a null e-mail cannot be form-encoded: the request fails on the queue's worker, and the caller hears of it
        assertEquals("IE1049", await(l -> new UserManager(context).updateUserEmail("bob", "", null, l)).getResultID());
    }

    @Test
    public void certificateRequestUseAndDelete() throws Exception {
        // a platform with paired (signing + encryption) certificates
        StubServer.call("/stub/ims/config?appid=paired&A18=1");
        assertEquals("000000", await(l -> IMSSdk.initialization(context, IMSSdk.networkInterface, "paired", null, l)).getResultID());
        CertManager certs = new CertManager(context);
        assertEquals("000000", await(l -> certs.requestCert("dave", "112233", l)).getResultID());
        assertTrue(certs.isCertExist("dave"));
        assertTrue(certs.getCertField("dave", 1).contains("dave@"));
        assertEquals("IE1023", await(l -> certs.getStatusOnLine("dave", l)).getResultID());

        byte[] cipher = certs.encryptByCert("dave", "secret".getBytes());
        Result plain = await(l -> certs.decryptByCert("dave", "112233", cipher, l));
        assertEquals("000000", plain.getResultID());
        assertEquals("secret", new String(Base64.getDecoder().decode(plain.getResultDesc())));
        String envelope = certs.makeEnvelop("dave", "112233", "sealed".getBytes());
        Result opened = await(l -> certs.openEnvelop("dave", "112233", envelope, l));
        assertEquals("sealed", new String(Base64.getDecoder().decode(opened.getResultDesc())));

        assertEquals("IE1010", await(l -> certs.verifyPIN("dave", "000000", l)).getResultID());
        assertEquals("000000", await(l -> certs.changePIN("dave", "112233", "445566", l)).getResultID());
        assertEquals("000000", await(l -> certs.verifyPIN("dave", "445566", l)).getResultID());
        assertTrue(certs.deleteCert("dave"));
        assertFalse(certs.isCertExist("dave"));
        assertEquals("IE1005", await(l -> certs.verifyPIN("dave", "445566", l)).getResultID());
    }

    @Test
    public void certificateAndSeedInOneRequest() {
        assertEquals("000000", await(l -> new CertAndTokenManager(context).request("gina", "654321", l)).getResultID());
        assertTrue(new TokenManager(context).isSeedExist("gina"));
        Result otp = await(l -> new TokenManager(context).getOTP("gina", "654321", "app", 1700000000L, null, 6, 60, l));
        assertTrue(otp.getResultDesc().matches("\\d{6}"));
        // single certificates neither decrypt nor open envelopes
        CertManager certs = new CertManager(context);
        assertTrue(certs.isCertExist("gina"));
        assertEquals("IE1056", await(l -> certs.decryptByCert("gina", "654321", new byte[16], l)).getResultID());
    }

    @Test
    public void signAndVerifyLocalAndOnline() {
        CertManager certs = new CertManager(context);
        assertEquals("000000", await(l -> certs.requestCert("erin", "778899", l)).getResultID());
        SignManager signs = new SignManager(context);
        Result attached = await(l -> signs.sign("erin", "778899", "pay 100".getBytes(), 1, l));
        assertEquals("000000", attached.getResultID());
        assertTrue(signs.attachVerifyLocal(attached.getResultDesc()));
        assertEquals("000000", await(l -> signs.attachVerifyOnLine(attached.getResultDesc(), l)).getResultID());

        Result detached = await(l -> signs.sign("erin", "778899", "pay 200".getBytes(), 2, l));
        assertEquals("000000", await(l -> signs.detachVerifyOnLine("pay 200", detached.getResultDesc(), l)).getResultID());
        assertEquals("100003", await(l -> signs.detachVerifyOnLine("pay 999", detached.getResultDesc(), l)).getResultID());

        Result raw = await(l -> signs.sign("erin", "778899", "pay 300".getBytes(), 0, l));
        String cert = certs.getCert("erin");
        assertEquals("000000", await(l -> signs.rawVerifyOnLine(cert, raw.getResultDesc(), "pay 300", l)).getResultID());
        assertEquals("IE1010", await(l -> signs.sign("erin", "000000", "x".getBytes(), 0, l)).getResultID());
        assertEquals("IE1005", await(l -> signs.sign("nobody", "778899", "x".getBytes(), 0, l)).getResultID());
    }

    @Test
    public void localDetachedAndRawVerify() {
        CertManager certs = new CertManager(context);
        assertEquals("000000", await(l -> certs.requestCert("jill", "313131", l)).getResultID());
        SignManager signs = new SignManager(context);
        String detached = await(l -> signs.sign("jill", "313131", "pay 400".getBytes(), 2, l)).getResultDesc();
        assertTrue(signs.detachVerifyLocal("pay 400", detached.getBytes()));
        assertFalse(signs.detachVerifyLocal("pay 401", detached.getBytes()));
        String raw = await(l -> signs.sign("jill", "313131", "pay 500".getBytes(), 0, l)).getResultDesc();
        String cert = certs.getCert("jill");
        assertTrue(signs.rawVerifyLocal(cert, raw.getBytes(), "pay 500"));
        assertFalse(signs.rawVerifyLocal(cert, raw.getBytes(), "pay 501"));
    }

    @Test
    public void pdfSealSignDownloadAndVerify() throws Exception {
        CertManager certs = new CertManager(context);
        assertEquals("000000", await(l -> certs.requestCert("harry", "246810", l)).getResultID());
        PDFManager pdf = new PDFManager(context);
        File image = new File(context.getFilesDir(), "seal.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        assertEquals("000000", await(l -> pdf.registeSealer("harry", "246810", image, 1, "Harry Ltd", l)).getResultID());
        assertEquals("iVBORwECAw==", await(l -> pdf.downloadSealer("harry", 1, l)).getResultDesc());
        assertEquals("100010", await(l -> pdf.downloadSealer("harry", 2, l)).getResultID());

        File doc = new File(context.getFilesDir(), "contract.pdf");
        Files.write(doc.toPath(), "%PDF-1.4\n1 0 obj << >> endobj\n%%EOF\n".getBytes());
        String random = await(l -> pdf.randomFromFile("harry", doc, l)).getResultDesc();
        String fileHash = new JSONObject(await(l -> pdf.downloadPDF("harry", random, l)).getResultDesc()).getString("fileHash");
        // PIN, seal type, random, file hash, page, position (top above bottom), reason
        assertEquals("IE1013", await(l -> pdf.signPDF("harry", "246810", 1, random, fileHash, 1, new Rect(10, 100, 110, 200), "ok", l)).getResultID());
        Result signed = await(l -> pdf.signPDF("harry", "246810", 1, random, fileHash, 1, new Rect(10, 200, 110, 100), "ok", l));
        assertEquals("000000", signed.getResultID());

        // the signed file comes down through the SDK's download and verifies online; the original does not
        String url = new JSONObject(signed.getResultDesc()).getString("url");
        Result down = await(l -> new DownloadManager().download(url, "signed.pdf", new File(context.getFilesDir(), "down"),
                new NetworkInterface.NetworkDownloadCallback() {
                    @Override
                    public void onSucceed(File f) {
                        l.handleResult(new Result("000000", f.getPath()));
                    }

                    @Override
                    public void onFailed(String message) {
                        l.handleResult(new Result("failed", message));
                    }

                    @Override
                    public void onProgress(int progress, int max) {
                    }

                    @Override
                    public void onStart() {
                    }
                }));
        assertEquals("000000", down.getResultID());
        assertEquals("000000", await(l -> pdf.verifyPDFFile("harry", new File(down.getResultDesc()), l)).getResultID());
        assertEquals("100008", await(l -> pdf.verifyPDFFile("harry", doc, l)).getResultID());
    }

    @Test
    public void qrLoginPcLoginAndAppVersion() throws Exception {
        CertManager certs = new CertManager(context);
        assertEquals("000000", await(l -> certs.requestCert("frank", "123123", l)).getResultID());
        QRManager qr = new QRManager(context);
        assertEquals("000000", await(l -> qr.qrLoginByCert("frank", "123123", "login|r4nd0m|1700000000", 0, l)).getResultID());
        assertEquals("IE1013", await(l -> qr.qrLoginByCert("frank", "123123", "login-only", 0, l)).getResultID());

        OSLoginManager os = new OSLoginManager(context);
        assertEquals("000000", await(l -> os.bind("frank", "office-pc", "PC-01", "4711", l)).getResultID());
        Result pcs = await(l -> os.getPCList("frank", l));
        assertEquals("PC-01", new JSONArray(pcs.getResultDesc()).getJSONObject(0).getString("pcimei"));

        Result version = await(l -> new AppManager(context).checkIntegratorVersion(l));
        assertEquals("000000", version.getResultID());
        assertEquals("https://127.0.0.1:8443/" + context.getPackageName() + ".apk", version.getResultDesc());

        assertEquals("r4nd0m", new PDFManager(context).randomFromQR("seal|r4nd0m|1"));
    }

    /** A QR login request as QRManager sends it, with the given signature and flag. */
    private Result qrLogin(String user, String signed, int flag) {
        IMSQRAction qr = new IMSQRAction(context);
        Map<String, String> params = qr.buildQrLoginParams(user, qr.parseQrData("login|r4nd0m|1700000000"), signed, flag);
        return await(l -> IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + "/qrcode/loginByQRCode.action", params,
                new NetworkInterface.NetworkCallback<JSONObject>() {
                    @Override
                    public void onSucceed(JSONObject result) {
                        l.handleResult(qr.parseResponse(result));
                    }

                    @Override
                    public void onFailed(String message) {
                        l.handleResult(new Result("IE1036", message));
                    }
                }));
    }

    @Test
    public void qrLoginRefusesASignatureThatDoesNotHold() {
        assertEquals("000000", await(l -> new CertManager(context).requestCert("gus", "424242", l)).getResultID());
        byte[] attached = Base64.getDecoder().decode(
                await(l -> new SignManager(context).sign("gus", "424242", "r4nd0m".getBytes(), 1, l)).getResultDesc());
        assertEquals("000000", qrLogin("gus", Base64.getEncoder().encodeToString(attached), 2).getResultID());
        attached[attached.length - 1] ^= 1;
        assertEquals("100003", qrLogin("gus", Base64.getEncoder().encodeToString(attached), 2).getResultID());
    }

    @Test
    public void loginLogOnlyForABoundPc() throws Exception {
        OSLoginManager os = new OSLoginManager(context);
        assertEquals("000000", await(l -> os.bind("hank", "home-pc", "PC-07", "1234", l)).getResultID());
        JSONObject entry = new JSONArray(await(l -> os.getLoginLog("hank", "PC-07", l)).getResultDesc()).getJSONObject(0);
        assertEquals("home-pc", entry.getString("pcname"));
        assertEquals("100009", await(l -> os.getLoginLog("hank", "PC-99", l)).getResultID());
    }

    @Test
    public void pushIdIsTheOneIssuedAtDeviceRegistration() {
        OSLoginManager os = new OSLoginManager(context);
        assertEquals("100005", await(l -> os.getPushID("iris", "session-1", l)).getResultID());
        assertEquals("000000", await(l -> os.deviceRegiste("iris", "old-device", "val", "push-1", l)).getResultID());
        String pushId = await(l -> os.getPushID("iris", "session-1", l)).getResultDesc();
        assertNotNull(pushId);
        assertEquals(pushId, await(l -> os.getPushID("iris", "session-2", l)).getResultDesc());
    }
}
