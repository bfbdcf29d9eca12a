package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.melvitix.domain.DBConfigReader;
import com.melvitix.util.PreferenceStore;
import com.raldalia.mobilebank.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The main screen's own work: the gesture screens' broadcasts and the first-start privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static void broadcast(MainActivity main, String suffix, String finish) {
        Intent intent = new Intent(main.getPackageName() + suffix);
        if (finish != null) {
            intent.putExtra("TAG_FINISH", finish);
        }
        LocalBroadcastManager.getInstance(main).sendBroadcast(intent);
    }

    /** Jobs a and c: the page's command, through the registered bridge and the handler, opens the QR scanner. */
    @Test
    public void pageCommandReachesItsHandlerCase() {
        MainPage page = new MainPage();
        page.bridge.NativeCall("ScanQrCode", "3");
        page.lastReply();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(page.main).getNextStartedActivityForResult();
        org.junit.Assert.assertEquals(com.melvitix.union.qrpay.activity.CaptureActivity.class.getName(),
                scan.intent.getComponent().getClassName());
        org.junit.Assert.assertEquals(2017031701, scan.requestCode);
    }

    /** A gesture screen's "reset" verdict reaches the main screen, which turns gesture login off. */
    @Test
    public void gestureResetBroadcastTurnsGestureLoginOff() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceStore store = new PreferenceStore(main);
        store.saveUserSeq("alice,1001");
        store.saveGestureFlags("1001", "Y", "Y");

        broadcast(main, ".gestureFinshOld", "4");
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("N", store.getGestureLoginFlag("1001"));
    }

    /** The consent dialog of a first start, from the bank's privacy protocol. */
    @Test
    public void showPrivacyBroadcastShowsConsentFromServerAndAgreeingStoresIt() throws Exception {
        StubServer.call("/stub/privacyAsPdf?value=false");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = main.getSharedPreferences(DBConfigReader.getSharedPreferencesName(),
                Context.MODE_PRIVATE);

        main.showPrivacyDialog();
        StartTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
        assertEquals("请您阅读隐私政策100000000001和服务协议100000000001。", message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_privacy).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideHtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("隐私政策100000000001", page.getStringExtra("title"));

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertFalse(prefs.getBoolean("isFirstStart", true));
    }

    /** Error log upload: the report reaches the bank's ClientErrorLog.do with bank id, error text (no spaces or dots) and device. */
    @Test
    public void errorLogReachesTheBankServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.RZuserNameAndSeq = "1001";

        main.doSendErrorLog("OTP bind failed.code 17");

        String log = awaitErrorLog("OTPbindfailedcode17");
        assertTrue(log.startsWith("bankid:100000000001;userSeq:1001;CSII.error:OTPbindfailedcode17;DeviceType:android;"));
        assertTrue(log.endsWith("DeviceID:" + main.getDeviceNo()));
    }

    /** Waits until the stand-in bank server's last error log holds part, and gives that log. */
    static String awaitErrorLog(String part) {
        String[] log = new String[1];
        StartTest.waitFor(() -> {
            try {
                log[0] = StubServer.call("/stub/lastErrorLog");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return log[0].contains(part);
        });
        return log[0];
    }

    /** An error text with a line break, as a stack trace has, still reaches the bank's ClientErrorLog.do. */
    @Test
    public void errorLogWithALineBreakReachesTheBankServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.doSendErrorLog("OTP unbind failed\ncode 18");

        awaitErrorLog("CSII.error:OTPunbindfailed\ncode18;");
    }

    /** First run: the page's agreement check opens the guide; the guide's "agreed" result reaches the page's callback. */
    @Test
    public void guideResultReachesThePage() {
        MainPage page = new MainPage();
        page.bridge.NativeCall("GetPriAgreeFlag", "6");
        assertEquals("androidGetValue(\"CSII.GuideNewActivity()\")", page.lastReply());
        page.bridge.GuideNewActivity();
        org.robolectric.shadows.ShadowActivity.IntentForResult guide = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(GuideNewActivity.class.getName(), guide.intent.getComponent().getClassName());

        shadowOf(page.main).receiveResult(guide.intent, 2020072302, null);
        assertEquals("csii__callback[6]('1')", page.lastReply());
    }

    /** The screen going off clears the mark that the user went to another of the app's screens. */
    @Test
    public void screenOffClearsTheGoingToAppMark() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.isgoingToAppActiviy = true;
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(MainActivity.isgoingToAppActiviy);
    }
}
