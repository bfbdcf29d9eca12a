package com.melvitix.mobilebank;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.raldalia.mobilebank.R;

import org.robolectric.Robolectric;

/** Test helper: the main screen as its page sees it, the CSII bridge it calls and the replies it gets back. */
final class MainPage {

    final MainActivity main;
    final MainActivity.MyJavaScriptInterface bridge;

    MainPage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = (MainActivity.MyJavaScriptInterface) shadowOf(webView()).getJavascriptInterface("CSII");
    }

    WebView webView() {
        return (WebView) main.findViewById(R.id.main_webview);
    }

    /**
     * The page's jsbridge call, made as the page makes it: the handler registered under {@code name}
     * gets {@code data}; an answer comes back as jsBridgeAnswer(callbackId, answer).
     */
    void callHandler(String name, String data, String callbackId) {
        ((BridgeWebView) shadowOf(webView()).getJavascriptInterface("JsBridge")).callHandler(name, data, callbackId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last script the app ran in the page, after the main thread has done its work. */
    String lastReply() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /** Waits (up to StartTest.waitFor's limit) until the last script run in the page contains {@code part}. */
    String waitForReply(String part) {
        StartTest.waitFor(() -> {
            String reply = lastReply();
            return reply != null && reply.contains(part);
        });
        return lastReply();
    }
}
