package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dradevex.risk.df.android.task.DeviceInfoSubmitTask;
import com.dradevex.risk.df.android.task.StatusSubmitTask;
import com.melvitix.domain.DBConfigReader;
import com.melvitix.meldavik.MeldaVikLiveActivity;
import com.melvitix.ssl.SslHostnameVerifier;
import com.melvitix.util.CryptoUtils;
import com.melvitix.util.PreferenceStore;
import com.melvitix.util.SkipPhotoUtil;
import com.raldalia.mobilebank.R;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

/** The page's calls for cloud certificates, field crypto, other screens, head photo, risk token and face check. */
@RunWith(RobolectricTestRunner.class)
public class MainPageServicesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** The quoted arguments of the page callback in a reply, unescaped. */
    private static List<String> args(String reply) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("'((?:[^'\\\\]++|\\\\.)*+)'").matcher(reply.substring(reply.indexOf('(')));
        while (m.find()) {
            Matcher esc = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(m.group(1));
            StringBuffer text = new StringBuffer();
            while (esc.find()) {
                String e = esc.group(1);
                String c = e.length() == 5 ? String.valueOf((char) Integer.parseInt(e.substring(1), 16)) : e;
                esc.appendReplacement(text, Matcher.quoteReplacement(c));
            }
            esc.appendTail(text);
            out.add(text.toString());
        }
        return out;
    }

    /** The bank server's signature over a server random or a business text, keyed by the app's HKE secret. */
    private static String vouch(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(DBConfigReader.getHKEAppSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return java.util.Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Waits for the page's reply containing part; a timeout shows the last reply. */
    private static String reply(MainPage page, String part) {
        try {
            return page.waitForReply(part);
        } catch (AssertionError e) {
            throw new AssertionError("no reply with " + part + "; last: " + page.lastReply(), e);
        }
    }

    private static Intent waitForStart(Activity activity) {
        Intent[] next = new Intent[1];
        StartTest.waitFor(() -> (next[0] = StartTest.startedFrom(activity)) != null);
        return next[0];
    }

    /** Server random, authenticate, download and sign, each called as the page calls it, answer the page. */
    @Test
    public void cloudCertificateCallsAnswerThePage() throws Exception {
        MainPage page = new MainPage();
        page.bridge.NativeCall("requestHKEServerRandom", "5", "2");
        assertTrue(page.lastReply().contains("CSII.requestHKEServerRandom(csii__data[2])"));
        page.bridge.requestHKEServerRandom("{\"userName\":\"Zhang San\",\"idType\":\"0\",\"idNo\":\"110101199001019"
                + SystemClock.uptimeMillis() % 1000 + "\",\"phoneNo\":\"13800000000\",\"deviceID\":\"dev-1\"}");
        List<String> random = args(reply(page, "csii__callback[5]('0','"));
        assertTrue(random.get(1).matches("[0-9a-f]{64}"));

        // a signature the bank server did not make: the page gets the error code alone
        page.bridge.authenticateWithServerSignature(vouch(random.get(1) + "x"));
        assertEquals(Collections.singletonList("1003"), args(reply(page, "csii__callback[5]('1003')")));

        page.bridge.requestHKEServerRandom("{\"userName\":\"Li Si\",\"idType\":\"0\",\"idNo\":\"220101199001019"
                + SystemClock.uptimeMillis() % 1000 + "\",\"phoneNo\":\"13900000000\",\"deviceID\":\"dev-1\"}");
        random = args(reply(page, "csii__callback[5]('0','"));
        page.bridge.authenticateWithServerSignature(vouch(random.get(1)));
        assertEquals(List.of("0", ""), args(reply(page, "csii__callback[5]('0','')")));

        page.bridge.downloadYZTCertificate();
        JsonObject cert = JsonParser.parseString(args(reply(page, "SerialNumber")).get(1)).getAsJsonObject();
        assertTrue(cert.get("SubjectCN").getAsString().startsWith("Li Si@"));

        String business = "{\"service\":\"transfer\",\"certSN\":\"" + cert.get("SerialNumber").getAsString()
                + "\",\"businessRunningNo\":\"R1\",\"signatureType\":\"1\",\"createDate\":\"20260101\",\"businessText\":\"100.00\"}";
        page.bridge.signCFCACertificate("{\"BusinessMsg\":" + business + ",\"BusinessSignature\":\"" + vouch(business) + "\"}");
        String signature = args(reply(page, "csii__callback[5]('0','M")).get(1);
        Signature verifier = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
        verifier.initVerify(CertificateFactory.getInstance("X.509", new BouncyCastleProvider()).generateCertificate(
                new ByteArrayInputStream(Base64.decode(cert.get("ContentBase64").getAsString(), Base64.DEFAULT))).getPublicKey());
        verifier.update(business.getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(signature, Base64.DEFAULT)));
    }

    /** Field encryption both ways, and SM2-sealed field encryption with the version reply's key both ways. */
    @Test
    public void fieldCryptoAnswersThePage() throws Exception {
        MainPage page = new MainPage();
        page.bridge.NativeCall("EncryptField", "6", "1");
        assertTrue(page.lastReply().contains("CSII.nativeEncrypt(csii__data[1])"));
        page.bridge.nativeEncrypt("6222021234567890");
        List<String> encrypted = args(page.lastReply());
        assertEquals("0", encrypted.get(0));
        String cipher = encrypted.get(1).split("\\|")[0];
        page.bridge.nativeDecrypt(cipher);
        assertEquals(List.of("0", "6222021234567890"), args(page.lastReply()));
        page.bridge.nativeDecrypt("zz");
        assertEquals("csii__callback[6]('1')", page.lastReply());

        // SM2 with the public key the version reply gives (MainActivity.key), here one whose private key the test holds,
        // set once the app's own version check at start has set it
        StartTest.waitFor(() -> page.main.updateUrl != null);
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN());
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
        AsymmetricCipherKeyPair bankKey = generator.generateKeyPair();
        MainActivity.key = Hex.toHexString(((ECPublicKeyParameters) bankKey.getPublic()).getQ().getEncoded(false));
        page.bridge.NativeCall("encData", "7", "3");
        assertTrue(page.lastReply().contains("CSII.nativeEncrypt2(csii__data[3],7)"));
        page.bridge.nativeEncrypt2("abc", 7);
        List<String> sm2 = args(page.lastReply());
        assertEquals("0", sm2.get(0));
        // the bank opens the session key's envelope (SM2) with its key, then the field (AES, 128-bit key as MyApp sets)
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, bankKey.getPrivate());
        byte[] c = Hex.decode(sm2.get(1));
        byte[] sessionKey = engine.processBlock(c, 0, 65 + 32 + 16);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"));
        assertEquals("abc", new String(aes.doFinal(c, 113, c.length - 113), StandardCharsets.UTF_8));
        page.bridge.NativeCall("decData", "8", "4");
        assertTrue(page.lastReply().contains("CSII.nativeDecrypt2(csii__data[4],8)"));
        page.bridge.nativeDecrypt2(sm2.get(1), 8);
        assertEquals(List.of("0", "abc"), args(page.lastReply()));
    }

    /** The SSL check against the chain the app's own connection kept: '1' while the server keeps its chain, 'error' once it changed. */
    @Test
    public void sslCheckComparesWithTheKeptChain() throws Exception {
        // the app's start names the host its verifier trusts
        Robolectric.buildActivity(FirstStartActivity.class).setup();
        MainPage page = new MainPage();
        page.bridge.NativeCall("VertifySSL", "8", "4");
        assertTrue(page.lastReply().contains("CSII.verifySSL(csii__data[4])"));
        page.bridge.verifySSL("");
        reply(page, "csii__callback[8]");
        page.bridge.NativeCall("VertifySSL", "9", "4");
        page.bridge.verifySSL("");
        assertEquals("csii__callback[9]('1')", reply(page, "csii__callback[9]"));

        // a later start's verifier has no session yet: the stored chain answers
        MyApp.mCSIIHostnameVerifier = new SslHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(MyApp.mCSIIHostnameVerifier);
        page.bridge.NativeCall("VertifySSL", "10", "4");
        page.bridge.verifySSL("");
        assertEquals("csii__callback[10]('1')", reply(page, "csii__callback[10]"));

        StubServer.call("/stub/sslCheck/renew");
        page.bridge.NativeCall("VertifySSL", "11", "4");
        page.bridge.verifySSL("");
        assertEquals(List.of("error", "证书校验失败"), args(reply(page, "csii__callback[11]")));
    }

    /** Fund, banner mall, Huaxingou (its login address back to the page), merchant and browser screens open with the page's links. */
    @Test
    public void linkCallsOpenTheirScreens() {
        MainPage page = new MainPage();
        String url = "https://127.0.0.1:8443/pmobile/index.html?BankId=1";
        page.bridge.NativeCall("OpenFundLinks", "9", "1");
        assertTrue(page.lastReply().contains("CSII.doOpenFundLinks(csii__data[1])"));
        page.bridge.doOpenFundLinks(url);
        Intent fund = StartTest.startedFrom(page.main);
        assertEquals(FundWebActivity.class.getName(), fund.getComponent().getClassName());
        assertEquals(url, fund.getStringExtra("p"));

        page.bridge.OpenBannerLinks(Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        ShadowActivity.IntentForResult mall = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(ShoppingMallActivity.class.getName(), mall.intent.getComponent().getClassName());
        assertEquals(url, mall.intent.getStringExtra("p"));

        page.bridge.NativeCall("huaXinGouUrl", "9", "2");
        assertTrue(page.lastReply().contains("CSII.OpenhuaxinLinks(csii__data[2])"));
        page.bridge.OpenhuaxinLinks(url);
        ShadowActivity.IntentForResult shop = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(2019080804, shop.requestCode);
        HuaxingouActivity huaxingou = Robolectric.buildActivity(HuaxingouActivity.class, shop.intent).setup().get();
        new HuaxingouActivity.JsInteration(huaxingou).baner_login("https://127.0.0.1:8443/mall/login.html?u=1");
        shadowOf(page.main).receiveResult(shop.intent, shadowOf(huaxingou).getResultCode(), shadowOf(huaxingou).getResultIntent());
        assertEquals("csii__callback[9]('https://127.0.0.1:8443/mall/login.html?u=1')", page.lastReply());

        // a phone has its device id
        android.provider.Settings.Secure.putString(page.main.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        page.bridge.NativeCall("Go2MobilePayPage", "9", "3");
        assertTrue(page.lastReply().contains("CSII.doGetWebParams(csii__data[3])"));
        page.bridge.doGetWebParams(url);
        ShadowActivity.IntentForResult merchant = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(SimpleWebActivity.class.getName(), merchant.intent.getComponent().getClassName());
        assertTrue(merchant.intent.getStringExtra("MerchantURL").startsWith(url + "&_merchantId="));

        page.bridge.Native_csOpenUrl("https://127.0.0.1:8443/notice.html");
        Intent browser = StartTest.startedFrom(page.main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://127.0.0.1:8443/notice.html", browser.getDataString());
    }

    /** The banner login address from the bank, and a PDF the page names, downloaded and shown. */
    @Test
    public void bannerLoginAndPdfDownloadGoThroughTheBank() throws Exception {
        MainPage page = new MainPage();
        page.bridge.NativeCall("GetBanLoginUrl", "3", "1");
        assertTrue(page.lastReply().contains("CSII.GetBanLoginUrl(csii__data[1])"));
        page.bridge.GetBanLoginUrl("https://127.0.0.1:8443/pmobile/BannerLogin.do|{\"userId\":\"u7\"}");
        List<String> login = args(page.lastReply());
        assertEquals("1", login.get(0));
        JsonObject answer = JsonParser.parseString(login.get(1)).getAsJsonObject();
        assertEquals("u7", answer.get("userId").getAsString());
        assertTrue(answer.get("loginUrl").getAsString().matches("https://127\\.0\\.0\\.1:8443/mall/login\\.html\\?ticket=[0-9a-f]{64}"));
        // a host off the bank's list is refused with a notice, from the thread the page's call runs on
        List<String> hosts = MyApp.hostNames;
        MyApp.hostNames = new ArrayList<>(List.of("127.0.0.1"));
        Thread call = new Thread(() -> page.bridge.GetBanLoginUrl("https://localhost:8443/pmobile/BannerLogin.do|{}"));
        call.start();
        call.join();
        MyApp.hostNames = hosts;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("链接localhost失败，请联系开户行。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        page.bridge.NativeCall("helpDocument", "4", "2");
        assertTrue(page.lastReply().contains("CSII.startDownPdf(csii__data[2])"));
        page.bridge.startDownPdf("使用说明|/pmobile/protocol/help.pdf");
        Intent pdf = waitForStart(page.main);
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("使用说明", pdf.getStringExtra("PDFTITLE"));
        byte[] head = new byte[5];
        try (java.io.FileInputStream in = new java.io.FileInputStream(pdf.getStringExtra("PDFPATH"))) {
            assertEquals(5, in.read(head));
        }
        assertEquals("%PDF-", new String(head, StandardCharsets.US_ASCII));

        // a file that is no PDF closes the screen rather than crashing it
        File broken = File.createTempFile("broken", ".pdf");
        java.nio.file.Files.write(broken.toPath(), "not a pdf".getBytes(StandardCharsets.US_ASCII));
        PdfActivity screen = Robolectric.buildActivity(PdfActivity.class,
                new Intent(pdf).putExtra("PDFPATH", broken.getPath())).setup().get();
        assertTrue(screen.isFinishing());
    }

    /** Head photo from the album, cropped, and the picture handed to the page. */
    @Test
    public void headPhotoFromAlbumIsCroppedAndGivenToThePage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainPage page = new MainPage();
        page.bridge.NativeCall("SetHeadPortrait", "10", "1");
        assertTrue(page.lastReply().contains("CSII.resizePortrait()"));
        page.bridge.resizePortrait();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult pick = shadowOf(page.main).getNextStartedActivityForResult();
        assertTrue(SkipPhotoUtil.isPhotoRequest(pick.requestCode));
        Bitmap picture = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF00FF00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/42");
        shadowOf(page.main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(page.main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        ShadowActivity.IntentForResult crop = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(20141104, crop.requestCode);
        ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class, crop.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clip.findViewById(R.id.sure).performClick();
        shadowOf(page.main).receiveResult(crop.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

        List<String> reply = args(page.lastReply());
        assertTrue(page.lastReply().startsWith("csii__callback[10]("));
        assertEquals("0", reply.get(0));
        assertEquals(new PreferenceStore(clip).getAvatarBase64().replaceAll("\\s", ""), reply.get(1));
        assertFalse(reply.get(1).isEmpty());
    }

    /** The page's own background (SelectCustomBG) offers its three choices; deleting clears it for the page. */
    @Test
    public void customBackgroundOffersItsChoices() {
        MainPage page = new MainPage();
        page.bridge.NativeCall("SelectCustomBG", "6");
        page.lastReply();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        assertEquals("拍照,从相册选择,删除背景", String.join(",", items));
        shadowOf(dialog).clickOnItem(2);
        assertEquals("csii__callback[6]('delete','')", page.lastReply());
    }

    /** The device risk token reaches the page and the bank under the configured partner; the face check's result comes back. */
    @Test
    public void riskTokenAndFaceCheckAnswerThePage() throws Exception {
        com.dradevex.risk.df.android.AntiFraudManager.getInstance().reset();
        MainPage page = new MainPage();
        page.bridge.NativeCall("GetBQSTokenKey");
        assertTrue(page.lastReply().contains("CSII.getBqsTokenKey()"));
        page.bridge.getBqsTokenKey();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        String token = MainActivity.BQStokenkey;
        assertNotNull(token);
        assertEquals("androidSetValue(\"csii__bqsTokenKey='" + token + "'\")", page.lastReply());
        String[] records = new String[1];
        StartTest.waitFor(() -> {
            try {
                records[0] = StubServer.call("/stub/risk/records?tokenKey=" + token);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return records[0].contains("partnerId");
        });
        assertTrue(records[0].contains("\"partnerId\":\"" + DBConfigReader.getBQSPartnerId() + "\""));
        // the upload's threads end before the risk SDK's state is used again
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DeviceInfoSubmitTask || thread instanceof StatusSubmitTask) {
                thread.join(40000);
            }
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.bridge.NativeCall("MeldaVikLive", "12", "5");
        assertTrue(page.lastReply().contains("CSII.getUserId(csii__data[5])"));
        page.bridge.getUserId("alice");
        Intent consentIntent = waitForStart(page.main);
        assertEquals(FaceAuthActivity.class.getName(), consentIntent.getComponent().getClassName());
        assertEquals(CryptoUtils.encrypt("alice"), consentIntent.getStringExtra("userValue"));

        FaceAuthActivity consent = Robolectric.buildActivity(FaceAuthActivity.class, consentIntent).setup().get();
        consent.findViewById(R.id.checkbox_border).performClick();
        consent.findViewById(R.id.face_toauth).performClick();
        Intent live = StartTest.startedFrom(consent);
        MeldaVikLiveActivity screen = Robolectric.buildActivity(MeldaVikLiveActivity.class, live).setup().get();
        StartTest.waitFor(screen::isFinishing);
        shadowOf(consent).receiveResult(live, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(page.main).receiveResult(consentIntent, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
        assertEquals(List.of("1", shadowOf(screen).getResultIntent().getStringExtra("info")), args(page.lastReply()));
        assertTrue(page.lastReply().startsWith("csii__callback[12]("));
    }
}
