package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.melvitix.domain.DBConfigReader;
import com.raldalia.mobilebank.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Fund, mall and merchant web pages, the bank grid and list, and the older consent screen. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(DBConfigReader.getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    private static String loaded(Activity activity, int webViewId) {
        return shadowOf((android.webkit.WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void webPagesLoadTheUrlTheyAreGiven() {
        String url = "https://127.0.0.1:8443/pmobile/index.html?BankId=1";
        assertEquals(url, loaded(Robolectric.buildActivity(FundWebActivity.class,
                new Intent().putExtra("p", url)).setup().get(), R.id.FundWebView));
        assertEquals(url, loaded(Robolectric.buildActivity(ShoppingMallActivity.class,
                new Intent().putExtra("p", url)).setup().get(), R.id.WebView));
        assertEquals(url, loaded(Robolectric.buildActivity(SimpleWebActivity.class,
                new Intent().putExtra("MerchantURL", url)).setup().get(), R.id.WebView));
    }

    @Test
    public void huaxingouPageHandsTheLoginUrlBackAndGoBackCloses() {
        String url = "https://127.0.0.1:8443/pmobile/index.html?BankId=1";
        HuaxingouActivity page = Robolectric.buildActivity(HuaxingouActivity.class,
                new Intent().putExtra("p", url)).setup().get();
        assertEquals(url, loaded(page, R.id.HuaxingouWebView));
        new HuaxingouActivity.JsInteration(page).baner_login("https://127.0.0.1:8443/login");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("https://127.0.0.1:8443/login", shadowOf(page).getResultIntent().getStringExtra("loginurl"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void mainScreenStartsTheLocalWebServiceWhichServesAssetsAndForwardsTheRest() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(com.melvitix.core.webserver.WebService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(com.melvitix.core.webserver.WebService.class, service).create().startCommand(0, 1);
        String base = "http://127.0.0.1:" + DBConfigReader.getNativeWebServerPort();
        String asset = null;
        for (int i = 0; i < 100 && asset == null; i++) {
            try {
                asset = read(base + "/bankinfo/bankinfo.xml");
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
        assertTrue(asset.contains("Beiyuan Bank"));
        assertTrue(read(base + "/pmobile/index.html?BankId=7").contains("BankId 7"));
    }

    private static String read(String url) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void bankGridShowsChosenBanksInStateOrderAndStoresTheServer() {
        prefs.edit().putInt("100000000002", 1).putInt("100000000001", 2).commit();
        GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class).setup().get();
        GridView view = grid.findViewById(R.id.gridview);
        assertEquals(3, view.getAdapter().getCount());
        assertEquals("Beiyuan Bank", grid.displayList.get(0).getCode());
        assertEquals("Anhe Bank", grid.displayList.get(1).getCode());

        grid.findViewById(R.id.addServer).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextAddr)).setText("https://127.0.0.1:8443/pmobile");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("https://127.0.0.1:8443", prefs.getString("AddIp", ""));
        assertEquals("pmobile", prefs.getString("mbversion", ""));

        // The add placeholder opens the bank list; the new bank goes after the chosen ones.
        view.performItemClick(null, 2, 2);
        Intent list = shadowOf(grid).getNextStartedActivity();
        assertEquals(BankInformationActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(3, list.getIntExtra("displayItem", 0));
    }

    @Test
    public void bankListSearchesAndAddsTheTappedBank() {
        BankInformationActivity activity = Robolectric.buildActivity(BankInformationActivity.class,
                new Intent().putExtra("displayItem", 3)).setup().get();
        ListView list = activity.findViewById(R.id.bankinfo_lv);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.search_et)).setText("Bei");
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getInt("100000000002", 0));
        assertTrue(activity.isFinishing());
    }

    /** A bank icon wider than tall and smaller than the 72x72 cell is scaled up and cropped to the cell. */
    @Test
    public void smallWideBankIconFillsItsCell() {
        android.graphics.Bitmap icon = com.melvitix.core.support.SystemHelper.fitBitmap(
                android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888), 72, 72);
        assertEquals(72, icon.getWidth());
        assertEquals(72, icon.getHeight());
    }

    @Test
    public void olderConsentScreenShowsServerTextsAndAgreeSetsItsResult() {
        GuideNewActivity activity = Robolectric.buildActivity(GuideNewActivity.class).setup().get();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请您阅读隐私政策100000000001和服务协议100000000001。",
                ((android.widget.TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        dialog.findViewById(R.id.btn_pos).performClick();
        assertEquals(2020072302, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(false, prefs.getBoolean("isFirstStart", true));
    }
}
