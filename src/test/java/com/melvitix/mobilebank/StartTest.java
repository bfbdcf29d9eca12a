package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvitix.domain.DBConfigReader;
import com.raldalia.mobilebank.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The app's start: launcher, guide with the consent dialog, protocol screens, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.call("/stub/privacyAsPdf?value=false");
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(DBConfigReader.getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (the stand-in server answers on other threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    static Intent startedFrom(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private GuideActivity guideWithConsentDialog() {
        Activity first = Robolectric.buildActivity(FirstStartActivity.class).setup().get();
        Intent next = startedFrom(first);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return guide;
    }

    private static TextView dialogView(int id) {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void firstStartShowsGuideAndConsentWithServerTextsThenAgreeOpensMain() {
        GuideActivity guide = guideWithConsentDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请您阅读隐私政策100000000001和服务协议100000000001。",
                dialogView(R.id.txt_msg).getText().toString());
        assertEquals("《隐私政策100000000001》", dialogView(R.id.txt_privacy).getText().toString());
        assertEquals("《服务协议100000000001》", dialogView(R.id.txt_agreement).getText().toString());

        // The guide pages swipe; the indicator follows.
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());

        dialogView(R.id.btn_pos).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("20261201", prefs.getString("ProTime", ""));

        guide.allPageViews.get(2).findViewById(R.id.btngo).performClick();
        assertFalse(prefs.getBoolean("isFirstStart", true));
        Intent main = startedFrom(guide);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        WebView webView = activity.findViewById(R.id.main_webview);
        assertEquals(DBConfigReader.getLocalWebview_URL(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void disagreeWarnsAndTheStartButtonReopensTheDialog() {
        GuideActivity guide = guideWithConsentDialog();
        dialogView(R.id.btn_neg).performClick();
        android.app.AlertDialog tip = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        guide.allPageViews.get(2).findViewById(R.id.btngo).performClick();
        assertNull(startedFrom(guide));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs.getBoolean("isFirstStart", true));
    }

    @Test
    public void privacyLinkOpensTheFetchedHtml() {
        GuideActivity guide = guideWithConsentDialog();
        dialogView(R.id.txt_privacy).performClick();
        Intent[] html = new Intent[1];
        waitFor(() -> (html[0] = startedFrom(guide)) != null);
        assertEquals(GuideHtmlActivity.class.getName(), html[0].getComponent().getClassName());
        assertEquals("隐私政策100000000001", html[0].getStringExtra("title"));
        assertTrue(html[0].getStringExtra("text").contains("我行依法保护您的个人信息"));
        GuideHtmlActivity screen = Robolectric.buildActivity(GuideHtmlActivity.class, html[0]).setup().get();
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.guidWebView)).getLastLoadDataWithBaseURL().data
                .contains("我行依法保护您的个人信息"));
    }

    @Test
    public void serviceLinkOpensTheFetchedHtml() {
        GuideActivity guide = guideWithConsentDialog();
        dialogView(R.id.txt_agreement).performClick();
        Intent[] html = new Intent[1];
        waitFor(() -> (html[0] = startedFrom(guide)) != null);
        assertEquals("服务协议100000000001", html[0].getStringExtra("title"));
        assertTrue(html[0].getStringExtra("text").contains("服务条款"));
    }

    @Test
    public void privacyPdfIsDownloadedAndShown() throws Exception {
        StubServer.call("/stub/privacyAsPdf?value=true");
        GuideActivity guide = guideWithConsentDialog();
        dialogView(R.id.txt_privacy).performClick();
        Intent[] pdf = new Intent[1];
        waitFor(() -> (pdf[0] = startedFrom(guide)) != null);
        assertEquals(PdfActivity.class.getName(), pdf[0].getComponent().getClassName());
        assertTrue(new java.io.File(pdf[0].getStringExtra("PDFPATH")).length() > 0);
        PdfActivity screen = Robolectric.buildActivity(PdfActivity.class, pdf[0]).setup().get();
        assertEquals(1, ((android.widget.ListView) screen.findViewById(R.id.pdf_view)).getAdapter().getCount());
    }

    @Test
    public void laterStartGoesStraightToMainUnlessTheGuideVersionChanged() {
        prefs.edit().putBoolean("isFirstStart", false)
                .putString("guideShow", DBConfigReader.getGuideVersionShow()).commit();
        Activity first = Robolectric.buildActivity(FirstStartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), startedFrom(first).getComponent().getClassName());

        prefs.edit().putString("guideShow", "old").commit();
        first = Robolectric.buildActivity(FirstStartActivity.class).setup().get();
        assertEquals(GuideActivity.class.getName(), startedFrom(first).getComponent().getClassName());
        assertEquals(DBConfigReader.getGuideVersionShow(), prefs.getString("guideShow", ""));
    }

    /** A later start (no guide in this run): the app's default HTTPS host check answers for the bank's host and keeps its certificates. */
    @Test
    public void laterStartChecksTheBankHost() throws Exception {
        BaseActivity.setSharedPreferences(null);
        prefs.edit().putBoolean("isFirstStart", false)
                .putString("guideShow", DBConfigReader.getGuideVersionShow()).commit();
        Activity first = Robolectric.buildActivity(FirstStartActivity.class).setup().get();
        Robolectric.buildActivity(MainActivity.class, startedFrom(first)).setup();

        javax.net.ssl.SSLSocket socket = (javax.net.ssl.SSLSocket) javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory()
                .createSocket("127.0.0.1", StubServer.PORT);
        try {
            assertTrue(javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier().verify(MyApp.myhost, socket.getSession()));
        } finally {
            socket.close();
        }
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("SSLSESSION", Context.MODE_PRIVATE)
                .getString("SSL", "").contains("127.0.0.1"));
    }
}
