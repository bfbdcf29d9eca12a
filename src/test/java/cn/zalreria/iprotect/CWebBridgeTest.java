package cn.zalreria.iprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import cn.zalreria.iprotect.keyboard.CKeyboardView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CWebBridgeTest {

    @Test
    public void aPageDrivesTheKeyboardAndHearsItsStateThroughJavascriptUrls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> urls = new ArrayList<String>();
        WebView webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                urls.add(url.substring(url.lastIndexOf("})(") + 3));
                super.loadUrl(url);
            }
        };
        activity.setContentView(webView);
        CWebBridge bridge = new CWebBridge(activity);
        bridge.initialBridge(webView);
        assertSame(bridge, shadowOf(webView).getJavascriptInterface("CWebBridge"));

        assertTrue(bridge.createKeyboard("pin"));
        bridge.setKeyboardType("pin", (short) 2);
        bridge.setKeyboardRandom("pin", (short) 0);
        bridge.setStateCallback("pin", "bank.onKeyboard");
        Keys sm2 = new Keys();
        assertTrue(bridge.setPublicKey("pin", "04" + sm2.x + sm2.y, null));
        bridge.showCKeyboard("pin");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("'bank.onKeyboard','pin','show'," + (int) (227 * 1.2f) + ")", urls.get(0));

        CKeyboardView keys = Keys.findInWindows(CKeyboardView.class);
        Keys.type(keys, Keys.NUMBER_ROWS, "4711");
        assertEquals("'bank.onKeyboard','pin','update',4)", urls.get(4));
        assertEquals(4, bridge.getLength("pin"));
        assertEquals("4711", sm2.decrypt(bridge.getValue("pin", "UTF-8")));

        Keys.press(keys, Keys.NUMBER_ROWS, 'F');
        assertEquals("'bank.onKeyboard','pin','dismiss',4)", urls.get(5));
        assertFalse(keys.isShown());
        bridge.clear("pin");
        assertEquals(0, bridge.getLength("pin"));
    }

    @Test
    public void getCipherTextEncryptsThePlaintextWithTheAlgorithmKeyAndIv() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CWebBridge bridge = new CWebBridge(activity);
        StringBuffer out = new StringBuffer();
        String key = "0123456789ABCDEFFEDCBA9876543210";

        assertEquals(0, bridge.getCipherText("hello", key, "", "web", "SM4", out));
        StringBuffer back = new StringBuffer();
        assertEquals(0, cn.zalreria.iprotect.utils.AlgUtils.decryptSM4(key, out.toString(), back));
        assertEquals("hello", back.toString());
        assertNotNull(out.toString());
    }
}
