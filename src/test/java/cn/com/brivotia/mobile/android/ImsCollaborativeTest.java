package cn.com.brivotia.mobile.android;

import static cn.com.brivotia.mobile.android.ImsSdkEndToEndTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;

import cn.com.brivotia.mobile.android.managers.CertManager;
import cn.com.brivotia.mobile.android.managers.OSLoginManager;
import cn.com.brivotia.mobile.android.managers.PDFManager;
import cn.com.brivotia.mobile.android.managers.SignManager;
import cn.com.brivotia.mobile.android.managers.UserManager;
import cn.com.brivotia.mobile.android.net.InfosecSocket;
import cn.com.brivotia.mobile.android.result.Result;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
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
 * Collaborative (two-party SM2) certificates and signatures, the signed (type 2) and encrypted
 * (type 3) API checks and the native SSL socket, against the stand-in server and native library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImsCollaborativeTest {

    private Context context;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void context() {
        context = RuntimeEnvironment.getApplication();
    }

    private void platform(String appId, String config, String secret) throws Exception {
        StubServer.call("/stub/ims/config?appid=" + appId + config + (secret == null ? "" : "&secret=" + secret));
        Result r = await(l -> IMSSdk.initialization(context, new VolleyNetworkInterface(context, "127.0.0.1:8443", "stub-ca"), appId, secret, l));
        assertEquals("000000", r.getResultID());
    }

    /** Collaborative platforms hand out the OTP seed that authorises the server's share here. */
    private void registerDevice(String user) {
        assertEquals("000000", await(l -> new OSLoginManager(context).deviceRegiste(user, "old-device", "val", "push-1", l)).getResultID());
    }

    private static boolean verifies(String certB64, String plain, String signatureB64) throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", new BouncyCastleProvider())
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(certB64)));
        Signature s = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
        s.initVerify(cert.getPublicKey());
        s.update(plain.getBytes());
        return s.verify(Base64.getDecoder().decode(signatureB64));
    }

    @Test
    public void collaborativeCertificateSignAndUpdate() throws Exception {
        platform("collab", "&A11=1&A12=1&A20=1", null);
        assertTrue(IMSSdk.isCollaborative());
        registerDevice("ivy");
        CertManager certs = new CertManager(context);
        SignManager signs = new SignManager(context);
        assertEquals("000000", await(l -> certs.requestCert("ivy", "252525", l)).getResultID());
        String cert = certs.getCert("ivy");

        // the signature made by the two shares verifies with the certificate's (joint) key alone
        Result raw = await(l -> signs.sign("ivy", "252525", "pay 500".getBytes(), 0, l));
        assertEquals("000000", raw.getResultID());
        assertTrue(verifies(cert, "pay 500", raw.getResultDesc()));
        assertFalse(verifies(cert, "pay 501", raw.getResultDesc()));
        Result attached = await(l -> signs.sign("ivy", "252525", "pay 600".getBytes(), 1, l));
        assertTrue(signs.attachVerifyLocal(attached.getResultDesc()));
        assertEquals("IE1010", await(l -> signs.sign("ivy", "000000", "x".getBytes(), 0, l)).getResultID());

        // an update makes new shares: the old certificate no longer fits what is signed now
        assertEquals("000000", await(l -> certs.updateCert("ivy", "252525", l)).getResultID());
        String renewed = certs.getCert("ivy");
        assertNotEquals(cert, renewed);
        Result again = await(l -> signs.sign("ivy", "252525", "pay 700".getBytes(), 0, l));
        assertTrue(verifies(renewed, "pay 700", again.getResultDesc()));
        assertFalse(verifies(cert, "pay 700", again.getResultDesc()));
    }

    @Test
    public void collaborativePdfSeal() throws Exception {
        // A13=0: the device starts the joint signature; A13=1: the server starts it
        for (String mode : new String[]{"0", "1"}) {
            platform("pdfcollab" + mode, "&A11=1&A20=1&A13=" + mode, null);
            String user = "lena" + mode;
            registerDevice(user);
            assertEquals("000000", await(l -> new CertManager(context).requestCert(user, "535353", l)).getResultID());
            PDFManager pdf = new PDFManager(context);
            File doc = new File(context.getFilesDir(), "order.pdf");
            Files.write(doc.toPath(), ("%PDF-1.4\n% order " + mode + "\n%%EOF\n").getBytes());
            String random = await(l -> pdf.randomFromFile(user, doc, l)).getResultDesc();
            String fileHash = new JSONObject(await(l -> pdf.downloadPDF(user, random, l)).getResultDesc()).getString("fileHash");
            Result signed = await(l -> pdf.signPDF(user, "535353", 1, random, fileHash, 1, new Rect(10, 200, 110, 100), "ok", l));
            assertEquals("000000", signed.getResultID());
        }
    }

    @Test
    public void collaborativePairedCertificateDecrypts() throws Exception {
        platform("pairedcollab", "&A11=1&A20=1&A18=1", null);
        registerDevice("jack");
        CertManager certs = new CertManager(context);
        // the encryption key's wrapping opens only with both shares
        assertEquals("000000", await(l -> certs.requestCert("jack", "868686", l)).getResultID());
        byte[] cipher = certs.encryptByCert("jack", "joint secret".getBytes());
        Result plain = await(l -> certs.decryptByCert("jack", "868686", cipher, l));
        assertEquals("joint secret", new String(Base64.getDecoder().decode(plain.getResultDesc())));
    }

    @Test
    public void signedAndEncryptedApiChecks() throws Exception {
        String secret = Base64.getEncoder().encodeToString("0123456789abcdef0123456789abcdef".getBytes());
        for (String type : new String[]{"2", "3"}) {
            String app = "check" + type;
            platform(app, "&A14=" + type, secret);
            assertEquals(Integer.parseInt(type), new IMSAction(context).getApiCheckType());
            UserManager users = new UserManager(context);
            Result added = await(l -> users.newUser("kim" + type, "Kim Wu", "13900000000", "", 2, 1, l));
            assertEquals("000000", added.getResultID());
            Result code = await(l -> users.getSignCode("kim" + type, "", 1, l));
            assertTrue(code.getResultDesc().matches("\\d{6}"));
            assertEquals("000000", await(l -> users.signUp("kim" + type, code.getResultDesc(), l)).getResultID());
            assertEquals("Kim Wu", users.getRealName("kim" + type));

            // a client with another secret is refused
            IMSSdk.appSecretKey = Base64.getEncoder().encodeToString("another secret of 32 bytes......".getBytes());
            assertEquals("100013", await(l -> users.lockUser("kim" + type, l)).getResultID());
        }
    }

    /** Sends one HTTP request over the socket and reads the reply to its end. */
    private static String exchange(InfosecSocket socket, String path) throws Exception {
        socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n").getBytes());
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n; (n = in.read(buffer)) > 0; ) {
            reply.write(buffer, 0, n);
        }
        socket.close();
        return reply.toString();
    }

    @Test
    public void sslSocketOneWayAndWithClientCertificate() throws Exception {
        Properties config = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("ims-stub.properties")) {
            config.load(in);
        }
        int port = Integer.parseInt(config.getProperty("socket.port").trim());
        platform("rsacerts", "&A05=RSA&A06=2048", null);
        assertEquals("000000", await(l -> new CertManager(context).requestCert("lee", "131313", l)).getResultID());

        InfosecSocket oneWay = new InfosecSocket("127.0.0.1", port);
        assertTrue(oneWay.connect());
        InputStream afterClose = oneWay.getInputStream();
        assertTrue(exchange(oneWay, "/stub/ims/peer").endsWith("\r\n\r\nnone"));
        // a byte read on the closed channel is an error, not the end of the stream
        assertThrows(java.io.IOException.class, afterClose::read);

        InfosecSocket twoWay = new InfosecSocket("127.0.0.1", port);
        twoWay.setClientCert("lee", "131313");
        assertTrue(twoWay.connect());
        assertTrue(exchange(twoWay, "/stub/ims/peer").contains("CN=lee@"));

        InfosecSocket wrongPin = new InfosecSocket("127.0.0.1", port);
        wrongPin.setClientCert("lee", "000000");
        assertFalse(wrongPin.connect());
    }
}
