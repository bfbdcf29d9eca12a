package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.raldalia.mobilebank.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The main page's native input, time stamp, popup lists, occupation, quick-pay bind, account, contacts. */
@RunWith(RobolectricTestRunner.class)
public class MainPageInputTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static void pick(Dialog dialog, int listId, int position) {
        shadowOf((ListView) dialog.findViewById(listId)).performItemClick(position);
    }

    /** Popup list: the page's field box and values; the value tapped goes to the callback the command named. */
    @Test
    public void dropdownMenuHandsTheTappedValueToThePage() {
        MainPage page = new MainPage();
        page.bridge.NativeCall("openDropdownMenu", "4", "7");
        assertEquals("androidGetValue(\"CSII.getPopupDatas(csii__data[7])\")", page.lastReply());

        page.bridge.getPopupDatas("10%%200%%300%%340%%活期%%定期");
        page.lastReply();
        pick(ShadowDialog.getLatestDialog(), R.id.popuplist, 1);
        assertEquals("csii__callback[4]('定期')", page.lastReply());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        page.bridge.NativeCall("openDropdownMenuSpecial", "5", "2");
        assertEquals("androidGetValue(\"CSII.getPopupDatasSpecial(csii__data[2])\")", page.lastReply());
        page.bridge.getPopupDatasSpecial("10&200&300&340&A%B&C");
        page.lastReply();
        pick(ShadowDialog.getLatestDialog(), R.id.popuplist, 0);
        assertEquals("csii__callback[5]('A%B')", page.lastReply());
    }

    /** Occupation: first level, then the children of the chosen code; the leaf's code goes back to the page. */
    @Test
    public void occupationPickerHandsTheLeafCodeToThePage() {
        MainPage page = new MainPage();
        page.bridge.NativeCall("OccupationSelect", "3", "1");
        assertEquals("androidGetValue(\"CSII.OccupationSelect(csii__data[1])\")", page.lastReply());

        page.bridge.OccupationSelect("{\"occupationOneList\":[{\"code\":\"1\",\"name\":\"专业技术人员\"},"
                + "{\"code\":\"2\",\"name\":\"办事人员\"}],\"occupationMap\":{\"2\":[{\"code\":\"21\",\"name\":\"文员\"},"
                + "{\"code\":\"22\",\"name\":\"秘书\"}]}}");
        page.lastReply();
        Dialog selector = ShadowDialog.getLatestDialog();
        pick(selector, R.id.listView, 1);
        pick(selector, R.id.listView, 1);
        assertEquals("csii__callback[3]('22')", page.lastReply());
        assertTrue(!selector.isShowing());
    }

    /** Account: CopyFullAcNo asks the page for the number, shows it, and "复制" puts it on the clipboard. */
    @Test
    public void fullAccountNumberIsShownAndCopied() {
        MainPage page = new MainPage();
        page.bridge.NativeCall("CopyFullAcNo", "2", "6");
        assertEquals("androidGetValue(\"CSII.getAcNo(csii__data[6])\")", page.lastReply());

        page.bridge.getAcNo("6222021234567890123");
        page.lastReply();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        page.lastReply();
        ClipboardManager clipboard = (ClipboardManager) page.main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6222021234567890123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Quick-pay bind: the page's bind request opens its H5 bind page in the app's web screen. */
    @Test
    public void cloudQuickPayBindOpensTheBindPage() {
        MainPage page = new MainPage();
        page.bridge.NativeCall("CloudQuickPayBind", "8", "0");
        assertEquals("androidGetValue(\"CSII.CloudQuickPayBind(csii__data[0])\")", page.lastReply());

        page.bridge.CloudQuickPayBind("{\"h5ReqUrl\":\"https://127.0.0.1:8443/pmobile/bind.html\"}");
        page.lastReply();
        ShadowActivity.IntentForResult bind = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(SimpleWebActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertEquals("https://127.0.0.1:8443/pmobile/bind.html", bind.intent.getStringExtra("MerchantURL"));
    }

    /** Time stamp: the page's server time gives the clock gap the page and the app's server time use. */
    @Test
    public void pageTimeStampSetsTheServerClockGap() {
        MainPage page = new MainPage();
        long server = System.currentTimeMillis() + 60000;
        page.bridge.NativeCall_Android_TimeStamp(String.valueOf(server));
        String reply = page.lastReply();
        assertTrue(reply, reply.startsWith("androidSetValue(\"csii__stampGap='"));
        long gap = Long.parseLong(reply.replaceAll("\\D", ""));
        assertTrue(reply, gap > 59000 && gap <= 60000);
        assertTrue(Math.abs(page.main.getServerTimestamp() - server) < 1000);
    }

    /** Native input: the page's field type and length; Done hands the typed text to the page. */
    @Test
    public void nativeInputFieldHandsItsTextToThePage() {
        MainPage page = new MainPage();
        page.bridge.NativeCall_Android_EditText(1f, 16f, "#333333", "0", "number", 300f);
        page.bridge.Native_SAEditTextAttrSet_1("1", "4", "[0-9]");
        page.lastReply();
        EditText field = page.main.inputField;
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());

        for (char key : "12a345".toCharArray()) {
            field.append(String.valueOf(key));
        }
        assertEquals("1234", field.getText().toString());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("csii__InputContent('1234','')", page.lastReply());
        assertEquals(View.GONE, field.getVisibility());

        page.bridge.NativeCall_Android_EditText(1f, 16f, "#333333", "0", "password", 300f);
        page.lastReply();
        assertEquals(View.VISIBLE, field.getVisibility());
    }

    /** Native input: the system keyboard comes up for the page's field; Done puts it away and resets the page's input mode. */
    @Test
    public void nativeInputBringsUpAndPutsAwayTheKeyboard() {
        MainPage page = new MainPage();
        org.robolectric.shadows.ShadowInputMethodManager keyboard = shadowOf((android.view.inputmethod.InputMethodManager)
                page.main.getSystemService(Context.INPUT_METHOD_SERVICE));
        page.bridge.NativeCall_Android_EditText(1f, 16f, "#333333", "0", "system", 300f);
        StartTest.waitFor(keyboard::isSoftInputVisible);

        page.main.inputField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StartTest.waitFor(() -> page.main.webViewReset);
        assertTrue(!keyboard.isSoftInputVisible());
    }

    /** Contacts: the picked contact's numbers are listed; the chosen one reaches the page's callback. */
    @Test
    public void pickedContactNumberReachesThePage() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainPage page = new MainPage();
        page.bridge.NativeCall("GetNativePhone", "2", "3");
        page.lastReply();
        ShadowActivity.IntentForResult pickContact = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pickContact.intent.getAction());

        shadowOf(page.main).receiveResult(pickContact.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));
        pick(ShadowDialog.getLatestDialog(), R.id.phonelist, 1);
        assertEquals("androidGetValue(\"CSII.Native_csGetNativePhone(csii__data[3])\")", page.lastReply());

        page.bridge.Native_csGetNativePhone("alice");
        assertEquals("csii__callback[2]('13900000042','alice')", page.lastReply());

        shadowOf(page.main.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        page.bridge.NativeCall("Go2ContactPage", "9");
        page.lastReply();
        ShadowActivity.IntentForResult contactPage = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(2015082102, contactPage.requestCode);
        shadowOf(page.main).receiveResult(contactPage.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));
        pick(ShadowDialog.getLatestDialog(), R.id.phonelist, 0);
        page.bridge.Native_csGetNativePhone("alice");
        assertEquals("csii__callback[9]('13800000042','alice')", page.lastReply());
    }

    /** The phone's contacts: two numbers for contact 42. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("42".equals(args[0])) {
                cursor.addRow(new Object[] { "13800000042" });
                cursor.addRow(new Object[] { "13900000042" });
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
