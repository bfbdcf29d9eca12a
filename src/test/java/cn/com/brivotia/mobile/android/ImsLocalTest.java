package cn.com.brivotia.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import cn.com.brivotia.mobile.android.managers.CertManager;
import cn.com.brivotia.mobile.android.managers.SignManager;
import cn.com.brivotia.mobile.android.managers.TokenManager;
import cn.com.brivotia.mobile.android.result.Result;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's local paths over the native stand-in, before any key or seed exists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImsLocalTest {

    private Context context;

    @Before
    public void nativeLayer() {
        context = RuntimeEnvironment.getApplication();
        new IMSAction(context).initNative();
    }

    private static Result now(ImsSdkEndToEndTest.Call call) {
        AtomicReference<Result> result = new AtomicReference<>();
        call.run(result::set);
        return result.get();
    }

    @Test
    public void tokenWithoutSeed() {
        TokenManager token = new TokenManager(context);
        assertFalse(token.isSeedExist("zoe"));
        assertEquals("IE1013", now(l -> token.verifyPIN("zoe", "", l)).getResultID());
        // no seed: the store reports an error, not a PIN miss
        assertEquals("IE1044", now(l -> token.verifyPIN("zoe", "123456", l)).getResultID());
    }

    @Test
    public void certificateJobsNeedACertificate() {
        assertFalse(new CertManager(context).isCertExist("zoe"));
        assertEquals("IE1005", now(l -> new CertManager(context).verifyPIN("zoe", "123456", l)).getResultID());
        assertEquals("IE1005", now(l -> new SignManager(context).sign("zoe", "123456", "x".getBytes(), 0, l)).getResultID());
    }

    @Test
    public void initAnswerMissingAFieldIsAJsonError() throws Exception {
        assertEquals("IE1008", new IMSAction(context).saveInitConfig(new JSONObject().put("resultcode", "000000")).getResultID());
    }

    @Test
    public void pdfNamedWithASpaceIsAPdf() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("FILE_UPLOAD_PDF_SIZE", 2048L).commit();
        File doc = new File(context.getFilesDir(), "signed contract.pdf");
        Files.write(doc.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        assertNotNull(new IMSPDFAction(context).buildSignedPdfParams("zoe", doc));
        assertNotNull(new IMSPDFAction(context).buildUploadPdfParams("zoe", doc));
    }
}
