package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the JsBridge library's WebView (served only from JitPack): Java registers handlers
 * by name; the page calls one as {@code JsBridge.callHandler(name, data, callbackId)} and gets the
 * handler's answer as {@code jsBridgeAnswer(callbackId, answer)}, run in the page.
 */
public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(this, "JsBridge");
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** The page's call: the named handler runs on the main thread; an unknown name is ignored. */
    @JavascriptInterface
    public void callHandler(final String name, final String data, final String callbackId) {
        mainThread.post(new Runnable() {
            public void run() {
                BridgeHandler handler = handlers.get(name);
                if (handler != null) {
                    handler.handler(data, new CallBackFunction() {
                        public void onCallBack(final String answer) {
                            mainThread.post(new Runnable() {
                                public void run() {
                                    evaluateJavascript("jsBridgeAnswer(" + JSONObject.quote(callbackId) + ","
                                            + JSONObject.quote(answer) + ")", null);
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
