package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import com.melvitix.util.UkeyBench;
import com.melvitix.util.CryptoUtils;
import com.raldalia.mobilebank.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import stubshadows.StandInUkey;

/** The page's Bluetooth key calls on the CSII bridge and their replies to the page. */
@RunWith(RobolectricTestRunner.class)
public class MainPageUkeyTest {
    private MainPage page;
    private StandInUkey key;
    private String lastSeen;

    @Before
    public void setUp() throws Exception {
        UkeyBench.freshApp();
        page = new MainPage();
        key = StandInUkey.switchOn("HB20240001");
    }

    @After
    public void tearDown() {
        key.switchOff();
    }

    /** Waits for a new reply to the page (not the one seen last) and returns it. */
    private String waitForReply(String part) {
        String before = lastSeen;
        UkeyBench.waitFor(() -> page.lastReply() != null && page.lastReply() != before && page.lastReply().contains(part));
        return lastSeen = page.lastReply();
    }

    private static String pin(String pin) {
        String block = "1" + Integer.toString(pin.length(), 17) + new StringBuilder(pin).reverse() + "x";
        return CryptoUtils.sha256Hex(block + "T9") + CryptoUtils.encrypt(block);
    }

    /**
     * The page's way: NativeCall names the call and its callback and data slots, the app asks the
     * page for the data, and the page hands it to the bridge's method of that name.
     */
    private void call(String name, Runnable pageHandsData) {
        page.bridge.NativeCall(name, "3", "4");
        assertEquals("androidGetValue(\"CSII." + name + "(csii__data[4])\")", waitForReply("CSII." + name));
        pageHandsData.run();
    }

    private void connect() {
        call("connectUkey", () -> page.bridge.connectUkey("{\"id\":\"HB20240001\",\"type\":\"HB\"}"));
        assertEquals("csii__callback[3]('0','成功')", waitForReply("('0','"));
    }

    @Test
    public void connectUkeyConnectsTheKey() {
        connect();
        assertTrue(key.linked());
    }

    /**
     * Location is off when the page calls connectUkey: the app asks the user to switch location on;
     * the user goes to the location settings from its dialog, turns location on and comes back, and
     * the call goes on.
     */
    @Test
    public void connectUkeyWithLocationOffAsksForLocationAndGoesOnAfterSettings() {
        ShadowLocationManager location = shadowOf((LocationManager) page.main.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        page.bridge.NativeCall("connectUkey", "3", "4");
        page.lastReply();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(page.main.appName + "需要开启位置服务", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("连接蓝牙盾需要开启手机的位置服务，请在设置中打开。",
                ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        dialog.findViewById(R.id.btn_right).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(page.main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("androidGetValue(\"CSII.connectUkey(csii__data[4])\")", waitForReply("CSII.connectUkey"));
        page.bridge.connectUkey("{\"id\":\"HB20240001\",\"type\":\"HB\"}");
        assertEquals("csii__callback[3]('0','成功')", waitForReply("('0','"));
        assertTrue(key.linked());
    }

    @Test
    public void getCertGivesTheCertificate() throws Exception {
        connect();
        call("getCert", () -> page.bridge.getCert("5678"));
        assertEquals("csii__callback[3]('0','" + Base64.encodeToString(key.sm2Cert.getEncoded(), Base64.NO_WRAP) + "')",
                waitForReply("('0','"));
    }

    @Test
    public void signAsyncGivesTheSignatureAfterTheButton() throws Exception {
        connect();
        call("signAsync", () -> page.bridge.signAsync("{\"signData\":\"<T>转账</T>\",\"strPin\":\"" + pin("123456")
                + "\",\"signAlg\":\"2\",\"trsTime\":\"T9\"}"));
        assertEquals("csii__callback[3]('31','按键提示')", waitForReply("('31','"));
        key.pressButton();
        String r = waitForReply("('0','");
        java.security.Signature v = java.security.Signature.getInstance("SHA256withRSA");
        v.initVerify(key.rsaCert.getPublicKey());
        v.update("<T>转账</T>".getBytes("UTF-8"));
        assertTrue(v.verify(Base64.decode(r.substring(r.indexOf("('0','") + 6, r.length() - 2), 0)));
    }

    @Test
    public void changePinTellsThePage() {
        connect();
        call("changePin", () -> page.bridge.changePin("{\"oldPin\":\"" + pin("123456") + "\",\"newPin\":\""
                + pin("112233") + "\",\"trsTime\":\"T9\"}"));
        assertEquals("csii__callback[3]('0','密码修改成功')", waitForReply("('0','密码"));
        assertTrue(key.hasPin("112233"));
    }

    @Test
    public void changePinWithAWrongOldPinTellsTheTriesLeft() {
        connect();
        for (int left = 5; left >= 4; left--) {
            call("changePin", () -> page.bridge.changePin("{\"oldPin\":\"" + pin("654321") + "\",\"newPin\":\""
                    + pin("112233") + "\",\"trsTime\":\"T9\"}"));
            assertEquals("csii__callback[3]('3','key密码错误,剩余重试次数:" + left + "')", waitForReply("('3','"));
        }
        assertTrue(key.hasPin("123456"));
    }
}
