package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.melvitix.meldavik.MeldaVikLiveActivity;
import com.raldalia.mobilebank.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The face consent screen: its protocol link, and start -> liveness screen -> the result handed back. */
@RunWith(RobolectricTestRunner.class)
public class FaceAuthTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void protocolAsHtml() throws Exception {
        StubServer.call("/stub/faceProtocolAsPdf?value=false");
    }

    private static FaceAuthActivity consent() {
        return Robolectric.buildActivity(FaceAuthActivity.class, new Intent()
                .putExtra("title", "人脸识别协议").putExtra("time", "300").putExtra("userValue", "alice"))
                .setup().get();
    }

    private static Intent waitForStart(Activity activity) {
        Intent[] next = new Intent[1];
        StartTest.waitFor(() -> (next[0] = StartTest.startedFrom(activity)) != null);
        return next[0];
    }

    @Test
    public void protocolLinkShowsTheFetchedText() {
        FaceAuthActivity activity = consent();
        activity.findViewById(R.id.face_title).performClick();
        Intent html = waitForStart(activity);
        assertEquals(GuideHtmlActivity.class.getName(), html.getComponent().getClassName());
        assertTrue(html.getStringExtra("text").length() > 0);
    }

    @Test
    public void protocolLinkOpensThePdfFormInThePdfScreen() throws Exception {
        StubServer.call("/stub/faceProtocolAsPdf?value=true");
        FaceAuthActivity activity = consent();
        activity.findViewById(R.id.face_title).performClick();
        Intent pdf = waitForStart(activity);
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        PdfActivity screen = Robolectric.buildActivity(PdfActivity.class, pdf).setup().get();
        assertEquals(1, ((ListView) screen.findViewById(R.id.pdf_view)).getAdapter().getCount());
    }

    /** The page's getUserId asks for the consent once; after it, the same user goes straight to liveness. */
    @Test
    public void aUserWhoConsentedOnceGoesStraightToLiveness() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainPage page = new MainPage();
        page.bridge.getUserId("bob");
        Intent consentIntent = waitForStart(page.main);
        assertEquals(FaceAuthActivity.class.getName(), consentIntent.getComponent().getClassName());
        FaceAuthActivity consent = Robolectric.buildActivity(FaceAuthActivity.class, consentIntent).setup().get();
        consent.findViewById(R.id.checkbox_border).performClick();
        consent.findViewById(R.id.face_toauth).performClick();
        assertEquals(MeldaVikLiveActivity.class.getName(), StartTest.startedFrom(consent).getComponent().getClassName());

        page.bridge.getUserId("bob");
        assertEquals(MeldaVikLiveActivity.class.getName(), waitForStart(page.main).getComponent().getClassName());
    }

    @Test
    public void startRunsTheLivenessScreenAndHandsItsLicenceResultBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FaceAuthActivity activity = consent();
        activity.findViewById(R.id.checkbox_border).performClick();
        activity.findViewById(R.id.face_toauth).performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeldaVikLiveActivity.class.getName(), live.getComponent().getClassName());

        MeldaVikLiveActivity screen = Robolectric.buildActivity(MeldaVikLiveActivity.class, live).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(activity).receiveResult(live, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(11, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("code", -1));
        assertTrue(activity.isFinishing());
    }
}
