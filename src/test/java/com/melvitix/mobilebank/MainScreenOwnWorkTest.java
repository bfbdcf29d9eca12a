package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.melvitix.domain.DBConfigReader;
import com.raldalia.mobilebank.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubserver.StubServer;

/** The main screen's own work: version check, protocol update dialogs, sensors and warnings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenOwnWorkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void resetServer() throws Exception {
        StubServer.call("/stub/latestVersion?version=1.0&force=no");
        // The version dialogs live on the check's own thread: close them before the test ends.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            dialog.dismiss();
            StartTest.waitFor(() -> !dialog.isShowing());
        }
    }

    /**
     * Starts the main screen and waits for its start-up version check to give its verdict: the
     * host list comes with the answer, and any dialog follows it at once on the check's thread.
     */
    private static MainActivity startAndAwaitVersionCheck() throws InterruptedException {
        MyApp.hostNames = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartTest.waitFor(() -> MyApp.hostNames != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Job 1: the installed version (1.0) is the latest: the start-up check shows no dialog, learns the server hosts. */
    @Test
    public void upToDateShowsNoUpdateDialog() throws Exception {
        startAndAwaitVersionCheck();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Collections.singletonList("127.0.0.1"), MyApp.hostNames);
    }

    /** Job 1: a newer version offers the update, which may be put off. */
    @Test
    public void newerVersionOffersUpdate() throws Exception {
        StubServer.call("/stub/latestVersion?version=1.0.1&force=no");
        MainActivity main = startAndAwaitVersionCheck();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("发现客户端新版本1.0.1"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartTest.waitFor(() -> !dialog.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Job 1: a forced update cannot be put off; updating opens the download and leaves the app. */
    @Test
    public void forcedUpdateOnlyUpdates() throws Exception {
        StubServer.call("/stub/latestVersion?version=2.0&force=yes");
        MainActivity main = startAndAwaitVersionCheck();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://127.0.0.1:8443/pmobile/download/mbank-2.0.apk", download.getDataString());
        StartTest.waitFor(main::isFinishing);
    }

    /** Job 1: the page's own check (CheckVersion) tells the user when the app is already the latest. */
    @Test
    public void pageVersionCheckSaysLatest() {
        MainPage page = new MainPage();
        page.bridge.NativeCall("CheckVersion");
        StartTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("当前已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A later start after a first one whose consent was given for the protocols of {@code proTime}. */
    private static MainActivity startAfterConsentOf(String proTime) {
        RuntimeEnvironment.getApplication().getSharedPreferences(DBConfigReader.getSharedPreferencesName(),
                Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).putString("ProTime", proTime).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Dialog awaitProtocolDialog() {
        StartTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Job 2: protocols newer than the consent ask again; their texts open from the dialog; agreeing stores their time. */
    @Test
    public void updatedProtocolsAskForConsentAgain() {
        MainActivity main = startAfterConsentOf("20201231");
        Dialog dialog = awaitProtocolDialog();
        assertEquals("请您阅读隐私政策100000000001和服务协议100000000001。",
                ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());

        dialog.findViewById(R.id.txt_privacy).performClick();
        StartTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("隐私政策100000000001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        dialog.findViewById(R.id.btn_pos).performClick();
        assertEquals("20261201", MainActivity.preferences.getString("ProTime", ""));

        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartTest.waitFor(() -> again.protocolTime != null);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Job 2: declining the updated protocols tells the user the app cannot be used without them. */
    @Test
    public void decliningUpdatedProtocolsExplains() {
        startAfterConsentOf("");
        awaitProtocolDialog().findViewById(R.id.btn_neg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("如您不同意以上协议"));
    }

    /** Job 3: shaking the phone (x and z past their thresholds) asks the page to change its skin. */
    @Test
    public void shakeChangesSkin() {
        MainPage page = new MainPage();
        SensorManager sensors = (SensorManager) page.main.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {7f, 0f, 8f}).build());
        assertEquals("changeSkin()", page.lastReply());
    }

    /** Job 3: a screenshot taken while the main screen is up (a new picture under Screenshots) warns the user. */
    @Test
    public void screenshotWarns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/Screenshots/");
        picture.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "Screenshot_1.png");
        picture.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis() + 1000);
        main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        main.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("可能有恶意软件对您的操作进行截屏，请谨慎操作！", ShadowToast.getTextOfLatestToast());
    }

    /** The page's WebView: its database gets twice the room it asks for; a page that starts loading and never finishes times out. */
    @Test
    public void stalledPageLoadTimesOut() throws Exception {
        MainPage page = new MainPage();
        java.util.List<Long> quota = new java.util.ArrayList<>();
        shadowOf(page.webView()).getWebChromeClient().onExceededDatabaseQuota(DBConfigReader.getLocalWebview_URL(), "csii",
                1000, 4000, 100000, quota::add);
        assertEquals(Long.valueOf(8000), quota.get(0));

        shadowOf(page.webView()).getWebViewClient().onPageStarted(page.webView(), DBConfigReader.getLocalWebview_URL(), null);
        StartTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("通讯失败，请检查网络连接！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        MainScreenTest.awaitErrorLog("CSII.error:Communicationfailure:Loadtimeout");
    }
}
