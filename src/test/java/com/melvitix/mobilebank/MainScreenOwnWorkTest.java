package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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

    /** Starts the main screen and waits for its start-up version check to give its verdict. */
    private static MainActivity startAndAwaitVersionCheck() {
        MyApp.hostNames = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.checkingVersion = true;
        StartTest.waitFor(() -> MyApp.hostNames != null && !main.checkingVersion);
        return main;
    }

    /** Job 1: the installed version (1.0) is the latest: the start-up check shows no dialog, learns the server hosts. */
    @Test
    public void upToDateShowsNoUpdateDialog() {
        MainActivity main = startAndAwaitVersionCheck();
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
}
