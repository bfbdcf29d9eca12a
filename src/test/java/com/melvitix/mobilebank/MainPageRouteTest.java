package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvitix.core.map.BankMapActivity;
import com.melvitix.core.map.MapTestSupport;
import com.melvitix.core.map.TextDisplay;
import com.melvitix.union.qrpay.activity.BiggerCodeActivity;
import com.melvitix.union.qrpay.activity.CaptureActivity;
import com.melvitix.union.qrpay.decoding.BitmapLuminanceSource;
import com.melvitix.util.PreferenceStore;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.HybridBinarizer;
import com.raldalia.mobilebank.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The page's calls through the CSII bridge: command router, map, QR codes and page state, each read back as the page gets it. */
@RunWith(RobolectricTestRunner.class)
public class MainPageRouteTest {

    private final MainPage page = new MainPage();

    @After
    public void dropOverlay() {
        MainActivity.secureOverlayButton = null;
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The quoted arguments of the page's last csii__callback reply. */
    private String[] callbackArgs(int callback) {
        String reply = page.waitForReply("csii__callback[" + callback + "](");
        return reply.substring(reply.indexOf("]('") + 3, reply.lastIndexOf("')")).split("','");
    }

    private static String decode(String base64) throws Exception {
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))))
                .getText();
    }

    /** Commands in the one-, two- and three-argument forms reach their cases, which call the page back. */
    @Test
    public void commandsOfEachFormReachTheirHandlerCases() {
        page.bridge.NativeCall("SetBackFlag");
        assertEquals("androidGetValue(\"CSII.NativeCall_Android_SetStayPage(csii__backButton_flag)\")", page.lastReply());

        page.bridge.NativeCall("ChangeLongPress", "3", "2");
        assertEquals("androidGetValue(\"CSII.changeLongPress(csii__data[2])\")", page.lastReply());

        // The side menu's side ("1" left) travels in the command's second argument.
        page.bridge.NativeCall("ShowResideMenu", "1");
        assertEquals("androidGetValue(CSII.setMenu(1))", page.lastReply());

        page.bridge.NativeCall("PageLoadedNotify", "4");
        page.lastReply();
        assertTrue(((TextView) page.main.findViewById(R.id.versionName)).getText().toString().startsWith("程序版本: v"));
        assertTrue(page.main.resideMenu != null);
    }

    /** Opens the map a page call started and lets the screen draw for three seconds; the map then stands at lat, lon. */
    private static ActivityController<BankMapActivity> openMap(Intent started, double lat, double lon) throws Exception {
        ActivityController<BankMapActivity> map = MapTestSupport.open(started);
        MapTestSupport.frames(map.get(), 3000);
        assertCentre(map.get(), lat, lon);
        return map;
    }

    private static void assertCentre(BankMapActivity map, double lat, double lon) {
        IGeoPoint centre = ((MapView) map.findViewById(R.id.map)).getMapCenter();
        assertEquals(lat, centre.getLatitude(), 0.0005);
        assertEquals(lon, centre.getLongitude(), 0.0005);
    }

    /** The page's point and type open the bank map there; the plain map opens once location is granted, on
     *  the stand-in server's branches, and filters them, opens a branch's details and finds the user. */
    @Test
    public void mapCallsOpenBankMapWithThePagesPointAndType() throws Exception {
        MapTestSupport.reset();
        page.bridge.NativeCall("OpenMapWithLocationAndType");
        assertEquals("androidGetValue(\"CSII.NativeCall_Android_MapLocationAndType(csii__maplon,csii__maplat,csii__maptype)\")",
                page.lastReply());
        // ATM 0001-1 of the stand-in server's list, as the page passes it.
        page.bridge.NativeCall_Android_MapLocationAndType("116.398700", "39.910778", "atm");
        Intent map = shadowOf(page.main).getNextStartedActivity();
        assertEquals(BankMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("116.398700", map.getStringExtra("csii__maplon"));
        assertEquals("39.910778", map.getStringExtra("csii__maplat"));
        assertEquals("atm", map.getStringExtra("csii__maptype"));
        assertEquals(2, map.getIntExtra("flag", -1));
        ActivityController<BankMapActivity> shown = openMap(map, 39.910778, 116.3987);
        assertEquals(Arrays.asList("ATM 0001-1"), MapTestSupport.titles(shown.get()));
        MapTestSupport.close(shown);

        page.bridge.NativeCall_Android_MapType("branch");
        map = shadowOf(page.main).getNextStartedActivity();
        assertEquals("branch", map.getStringExtra("csii__maptype"));
        assertEquals(3, map.getIntExtra("flag", -1));
        shown = openMap(map, 39.9087, 116.3995);
        assertEquals(Arrays.asList("支行 0001-1", "支行 0001-2", "支行 0001-3"), MapTestSupport.titles(shown.get()));
        MapTestSupport.close(shown);

        page.bridge.NativeCall("OpenMapScreen");
        page.lastReply();
        assertTrue(shadowOf(page.main).getNextStartedActivity().getComponent() == null);
        assertEquals(15, shadowOf(page.main).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        page.main.onRequestPermissionsResult(15, shadowOf(page.main).getLastRequestedPermission().requestedPermissions,
                new int[] { 0, 0 });
        page.lastReply();
        map = shadowOf(page.main).getNextStartedActivity();
        assertEquals(BankMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(0, map.getIntExtra("flag", -1));
        shown = openMap(map, 39.9087, 116.3995);
        BankMapActivity screen = shown.get();
        assertEquals(6, MapTestSupport.titles(screen).size());
        ((Spinner) screen.findViewById(R.id.sort_spinner)).setSelection(1);
        MapTestSupport.settle(screen);
        assertEquals(Arrays.asList("ATM 0001-1", "ATM 0001-2", "ATM 0001-3"), MapTestSupport.titles(screen));
        assertTrue(MapTestSupport.tap(screen, "ATM 0001-2"));
        screen.findViewById(R.id.bankinfo_dialog).performClick();
        assertEquals(TextDisplay.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        MapTestSupport.location().simulateLocation(MapTestSupport.fix(39.9200, 116.4100));
        MapTestSupport.settle(screen);
        screen.findViewById(R.id.map_location).performClick();
        MapTestSupport.frames(screen, 3000);
        assertCentre(screen, 39.9200, 116.4100);
        MapTestSupport.close(shown);
    }

    /** What the app asked for last, under {@code requestCode}. */
    private String[] asked(int requestCode) {
        ShadowActivity.PermissionsRequest ask = shadowOf(page.main).getLastRequestedPermission();
        assertEquals(requestCode, ask.requestCode);
        return ask.requestedPermissions;
    }

    /** The user grants what was asked for under {@code requestCode}. */
    private void grantAsked(int requestCode, String[] permissions) {
        grant(permissions);
        page.main.onRequestPermissionsResult(requestCode, permissions, new int[permissions.length]);
    }

    /** The page's head-photo dialog, and the user taps 打开相机. */
    private void openCameraFromPortraitDialog() {
        page.bridge.resizePortrait();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Permission asks: once the user grants, each call that asked carries on to its result. The key's
     * ask comes while the camera's is still open, so the system cancels it (empty result) first.
     */
    @Test
    public void grantedPermissionsCarryEachCallOn() {
        shadowOf((LocationManager) page.main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled("gps", true);
        page.bridge.NativeCall("SetHeadPortrait", "10", "1");
        page.lastReply();
        openCameraFromPortraitDialog();
        String[] camera = asked(4);
        page.bridge.NativeCall("connectUkey", "3", "4");
        page.lastReply();
        grantAsked(17, asked(17));
        assertEquals("androidGetValue(\"CSII.connectUkey(csii__data[4])\")", page.lastReply());
        grantAsked(4, camera);
        assertEquals("androidGetValue(\"CSII.resizePortrait()\")", page.lastReply());
        openCameraFromPortraitDialog();
        assertEquals(2023013101, shadowOf(page.main).getNextStartedActivityForResult().requestCode);

        page.bridge.NativeCall("Go2ContactPage", "9");
        page.lastReply();
        grantAsked(13, asked(13));
        page.lastReply();
        assertEquals(2015082102, shadowOf(page.main).getNextStartedActivityForResult().requestCode);
    }

    /** A scan's result comes back to the page's callback, whichever way the scanner closes. */
    @Test
    public void scannedCodeReachesThePageCallback() {
        page.bridge.NativeCall("ScanQrCode", "3");
        page.lastReply();
        ShadowActivity.IntentForResult scan = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(page.main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("capture_result", "https://pay.example/q?o='42'"));
        assertEquals("https://pay.example/q?o=\\'42\\'", callbackArgs(3)[0]);

        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        page.bridge.NativeCall("OpenQRCode", "6");
        page.lastReply();
        scan = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(2238, scan.requestCode);
        shadowOf(page.main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("capture_result", "2"));
        assertEquals("2", callbackArgs(6)[0]);
    }

    /** Codes made for the page decode to its content, are saved, and the enlarged code opens. */
    @Test
    public void qrCodesAreGeneratedSavedAndEnlarged() throws Exception {
        page.bridge.NativeCall("GenerateQRCode", "5", "1");
        assertEquals("androidGetValue(\"CSII.nativeGenerateQRCode(csii__data[1])\")", page.lastReply());
        page.bridge.nativeGenerateQRCode("pay:1001");
        String[] generated = callbackArgs(5);
        assertEquals("0", generated[0]);
        assertEquals("pay:1001", decode(generated[1]));

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        page.bridge.NativeCall("SaveQRCode", "7");
        assertEquals("androidGetValue(\"CSII.nativeSaveQRCode()\")", page.lastReply());
        page.bridge.nativeSaveQRCode();
        String[] saved = callbackArgs(7);
        assertEquals("0", saved[0]);
        assertTrue(new File(saved[1]).length() > 0);

        page.bridge.generateQrCodeAndBarCode_Union("6222000011112222");
        String[] union = callbackArgs(7);
        assertEquals("0", union[0]);
        assertEquals("6222000011112222", decode(union[1].split(";")[0]));
        assertEquals("6222000011112222", decode(union[1].split(";")[1]));

        page.bridge.NativeCall("SaveReceiveQrCode", "8", "2");
        assertEquals("androidGetValue(\"CSII.saveReciveQrCode_Union(csii__data[2])\")", page.lastReply());
        page.bridge.saveReciveQrCode_Union("6222000011112222");
        String[] receive = callbackArgs(8);
        assertEquals("0", receive[0]);
        assertTrue(new File(receive[1]).length() > 0);

        // The page names a picture of its own web files (the assets' pmbweb folder).
        page.bridge.NativeCall("SaveQRCodeInGallery", "9", "3");
        page.bridge.toSaveQRCodeInGallery("css/images/icon/user.png");
        assertEquals("0", callbackArgs(9)[0]);
        page.bridge.NativeCall("SaveQRCodeInGallery", "10", "3");
        page.bridge.toSaveQRCodeInGallery("css/images/icon/none.png");
        assertEquals("1", callbackArgs(10)[0]);

        page.bridge.showBiggerCode("QR;6222000011112222");
        Intent bigger = shadowOf(page.main).getNextStartedActivity();
        assertEquals(BiggerCodeActivity.class.getName(), bigger.getComponent().getClassName());
        assertEquals("QR", bigger.getStringExtra("Type"));
        assertEquals("6222000011112222", bigger.getStringExtra("content"));
    }

    /** The side menu opens on the page's side with the customer's details and avatar. */
    @Test
    public void sideMenuShowsCustomerAndAvatar() throws Exception {
        File avatar = File.createTempFile("head", ".png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        page.bridge.NativeCall("PageLoadedNotify", "4");
        page.bridge.NativeCall("ShowResideMenu", "1");
        page.lastReply();
        page.bridge.setMenu("1");
        assertEquals("androidGetValue(CSII.toSetRMInfo(csii__headImg,csii__cifName,csii__cifNo,csii__loginTime,csii__reserveInfo))",
                page.lastReply());

        page.bridge.toSetRMInfo(avatar.toURI().toString() + ",x", "张三丰", "6228480001", "2026-12-16 09:30", "100000000001");
        page.lastReply();
        android.view.View menu = page.main.resideMenu.getMenuView();
        assertEquals("尊敬的，张*丰", ((TextView) menu.findViewById(R.id.rm_name)).getText().toString());
        assertEquals("6228480001", ((TextView) menu.findViewById(R.id.rm_customerNo)).getText().toString());
        assertEquals("2026-12-16 09:30", ((TextView) menu.findViewById(R.id.rm_loginTm)).getText().toString());
        assertEquals("100000000001", ((TextView) menu.findViewById(R.id.rm_reserve)).getText().toString());
        assertTrue(page.main.resideMenu.isMenuOpened());
        // The menu's slide runs to its end, as on the phone.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        ImageView head = (ImageView) menu.findViewById(R.id.head);
        StartTest.waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.RED, ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(4, 4));
    }

    /** A customer without an avatar gets the side menu's default head. */
    @Test
    public void sideMenuShowsTheDefaultHead() {
        openSideMenuWithoutAvatar();
        ImageView head = (ImageView) page.main.resideMenu.getMenuView().findViewById(R.id.head);
        assertEquals(R.drawable.default_head, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    /** The side menu opened again while it slides shut stays open with its menu. */
    @Test
    public void sideMenuOpensAgainWhileItCloses() {
        openSideMenuWithoutAvatar();
        android.view.View menu = page.main.resideMenu.getMenuView();
        menu.findViewById(R.id.reside_menu).performClick();
        page.bridge.toSetRMInfo("", "张三丰", "6228480001", "2026-12-16 09:30", "100000000001");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        assertTrue(page.main.resideMenu.isMenuOpened());
        assertEquals(page.main.resideMenu, menu.getParent());
    }

    /** The page opens the side menu with a customer without an avatar, and the slide runs to its end. */
    private void openSideMenuWithoutAvatar() {
        page.bridge.NativeCall("PageLoadedNotify", "4");
        page.bridge.NativeCall("ShowResideMenu", "1");
        page.lastReply();
        page.bridge.setMenu("1");
        page.lastReply();
        page.bridge.toSetRMInfo("", "张三丰", "6228480001", "2026-12-16 09:30", "100000000001");
        // The menu's slide runs to its end, as on the phone.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
    }

    /** Screenshot block, page flags, long press, session and bank id, gesture verdict and closing. */
    @Test
    public void pageStateCallsChangeTheMainScreen() {
        page.bridge.NativeCall("IsAllowScreenShot", "1", "4");
        assertEquals("androidGetValue(\"CSII.AllowScreenShotShift(csii__data[4])\")", page.lastReply());
        page.bridge.AllowScreenShotShift("-1");
        page.lastReply();
        page.bridge.AllowScreenShotShift("-1");
        page.lastReply();
        assertTrue(MainActivity.secureOverlayButton.isAttachedToWindow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) MainActivity.secureOverlayButton.getLayoutParams();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        page.bridge.AllowScreenShotShift("0");
        page.lastReply();
        assertFalse(MainActivity.secureOverlayButton.isAttachedToWindow());

        page.bridge.NativeCall("SetContent1Flag");
        assertEquals("androidGetValue(\"CSII.NativeCall_Content1Show(true)\")", page.lastReply());
        page.bridge.NativeCall_Content1Show(true);
        page.bridge.NativeCall_Android_SetStayPage("1");
        page.bridge.NativeCall("SetBackFlagPop");
        assertEquals("androidGetValue(\"CSII.NativeCall_Android_SetPopupCancelable(csii__backButton_pop)\")", page.lastReply());
        page.bridge.NativeCall_Android_SetPopupCancelable("1");
        assertTrue(page.main.isContent1Show && page.main.isStayPage && page.main.isPopupCancelable);

        page.bridge.changeLongPress("1");
        assertTrue(shadowOf(page.webView()).getOnLongClickListener().onLongClick(page.webView()));
        page.bridge.changeLongPress("0");
        assertFalse(shadowOf(page.webView()).getOnLongClickListener().onLongClick(page.webView()));

        page.bridge.getSessionid("F00D");
        assertEquals("F00D", MainActivity.WEBSESSIONID);
        assertEquals("100000000001", page.bridge.getBankId());

        PreferenceStore store = new PreferenceStore(page.main);
        store.saveUserSeq("alice,1001");
        store.saveGestureFlags("1001", "Y", "Y");
        page.bridge.NativeCall("CloseGestureFlag", "2");
        page.bridge.closeActivity("1");
        page.lastReply();
        assertEquals("javascript:csii__callback[2]('0')", shadowOf(page.webView()).getLastLoadedUrl());
        assertEquals("N", store.getGestureLoginFlag("1001"));

        page.bridge.NativeCall("CloseBank", "1", "5");
        assertEquals("androidGetValue(\"CSII.CloseBank(csii__data[5])\")", page.lastReply());
        page.bridge.CloseBank("");
        assertTrue(page.main.isFinishing());
    }

    /** The main layout: the page's CloseSplashScreen takes the splash away; the banner fades on a tap and hides by its button. */
    @Test
    public void splashClosesAndBannerHides() {
        assertTrue(page.main.findViewById(R.id.progress).isShown());
        page.bridge.NativeCall("CloseSplashScreen");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        assertEquals(null, page.main.findViewById(R.id.progress));

        android.view.View banner = page.main.findViewById(R.id.tapLayoutId);
        banner.setVisibility(android.view.View.VISIBLE);
        banner.performClick();
        assertEquals(android.view.View.GONE, banner.getVisibility());
        assertTrue(banner.getAnimation() instanceof android.view.animation.AlphaAnimation);
        banner.setVisibility(android.view.View.VISIBLE);
        page.main.findViewById(R.id.closebtn).performClick();
        assertEquals(android.view.View.GONE, banner.getVisibility());
    }

    /** updateKeyBoardStatus: while the page's keyboard is up the window pans, otherwise it resizes. */
    @Test
    public void keyboardStatusSwitchesTheSoftInputMode() {
        page.bridge.NativeCall("updateKeyBoardStatus,TRUE");
        page.lastReply();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, page.main.getWindow().getAttributes().softInputMode);
        page.bridge.NativeCall("updateKeyBoardStatus,FALSE");
        page.lastReply();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, page.main.getWindow().getAttributes().softInputMode);
    }

    private void pressBack() {
        page.main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        page.main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        page.lastReply();
    }

    /** Back: a page that asks to stay (or shows its content layer, once) keeps the main screen; the popup list's cancelability is the page's. */
    @Test
    public void backStaysOnThePageThatAsksIt() {
        page.bridge.NativeCall_Android_SetStayPage("1");
        pressBack();
        assertFalse(page.main.isFinishing());

        page.bridge.NativeCall_Android_SetPopupCancelable("0");
        page.bridge.getPopupDatas("10%%200%%300%%340%%活期%%定期");
        page.lastReply();
        assertFalse(shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).isCancelable());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        page.bridge.NativeCall_Android_SetStayPage("0");
        page.bridge.NativeCall_Content1Show(true);
        pressBack();
        assertFalse(page.main.isFinishing());
        pressBack();
        assertTrue(page.main.isFinishing());
    }
}
