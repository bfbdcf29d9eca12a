/*
 * Shows a web page in a WebView under a 50dp header with a close button, taking the URL from the
 * "p" intent extra. onCreate sizes the header, stores the URL and calls initWebView, which
 * configures the view, registers a JsInteration object as android_control and loads the page.
 * Scripts in the page can end the screen through that object, either plainly or after setting an
 * OK result that carries a login URL back to the caller. The back key always closes the screen.
 * handleMessage reloads the page and shows the progress bar again when its one known message code
 * arrives.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.melvitix.util.PreferenceStore;

public class HuaxingouActivity extends Activity implements Handler.Callback {
    private String url;
    WebView webView;
    LinearLayout progressBar;
    View closeButton;
    private LinearLayout headLayout;
    boolean reloadPending = false;
    private Handler handler = new Handler(this);

    @SuppressLint("JavascriptInterface")
    @SuppressWarnings("deprecation")
    private void initWebView() {
        // API 11 is the first level that has the hardware-accelerated window flag.
        if (Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        webView = (WebView) findViewById(R.id.HuaxingouWebView);
        progressBar = (LinearLayout) findViewById(R.id.huaxingou_linear_progressBar);
        webView.setBackgroundColor(Color.WHITE);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        // The WebView will not offer to remember passwords typed into page forms.
        webView.getSettings().setSavePassword(false);
        // Page scripts reach this object as window.android_control; from API 17 only its methods
        // marked @JavascriptInterface can be called.
        webView.addJavascriptInterface(new JsInteration(this), "android_control");

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Images from the network are not fetched while this flag stays true; the page's other
        // resources still load.
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebViewClient(new HuaxingouWebViewHelper(this));
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 a secure page may not load plain http subresources.
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true); // 设置支持Javascript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDatabaseEnabled(true); // 启用或禁用 WebView数据库。 这个设置默认禁用。
        // Enable DOM
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(true); // 启用或禁用缩放结合使用。

        webSettings.setSupportZoom(true); // 启用或禁用支持缩放

        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webSettings.setUseWideViewPort(true); // 是否该设置可以使用宽视口，在使用 manifest
        // 中引用的WebView HTML标记的meta标记使用width属性将总是尊重

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 设置渲染算法
        webSettings.setLoadWithOverviewMode(true); // 加载页面是否自动缩放以适合屏幕

        webView.setWebChromeClient(new HuaxingouChromeClient(this));
        webView.loadUrl(url);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // For this what value the flag is cleared and the same URL is loaded again. Returning
            // false lets the Handler's own handleMessage run afterwards, which does nothing for a
            // plain Handler.
            case 2019080809:
                reloadPending = false;
                webView.loadUrl(url);
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huaxingou_webview);
        Intent intent = getIntent();
        String p = null;
        try {
            // getStringExtra gives null when the extra is absent, and that null becomes the URL
            // passed to loadUrl.
            p = intent.getStringExtra("p");
        } catch (Exception e) {
            e.printStackTrace();
        }
        headLayout = (LinearLayout) findViewById(R.id.huaxingou_head);
        ViewGroup.LayoutParams layoutParams = headLayout.getLayoutParams();
        // The header height is whatever PreferenceStore.dpToPx returns for 50 on this screen, and
        // the width fills the parent.
        layoutParams.height = PreferenceStore.dpToPx(this, 50);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        headLayout.setLayoutParams(layoutParams);

        String urlString = p;
        this.url = urlString;
        initWebView();
        closeButton = findViewById(R.id.huaxingou_imv_close);
        closeButton.setOnClickListener(new HuaxingouCloseListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back closes the screen instead of going back in the page's history; returning true marks
        // the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();// 结束Activity，退出
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

	public static class JsInteration {

		final HuaxingouActivity owner;

		public JsInteration(HuaxingouActivity activity)
	    {
	        owner = activity;
	    }

		@JavascriptInterface
		public void baner_login(String msg) {
			Intent intent = new Intent(owner, MainActivity.class);
			Bundle data = new Bundle();
			data.putString("loginurl", msg);
			intent.putExtras(data);
			owner.setResult(Activity.RESULT_OK, intent);
			owner.finish();
		}

		@JavascriptInterface
		public void goBack() {
			// Closes the screen with no result set, which the caller sees as RESULT_CANCELED.
			owner.finish();
		}

	}

    public static class MyJavaScriptInterface
    {
        final HuaxingouActivity owner;

        protected MyJavaScriptInterface(HuaxingouActivity activity)
        {
            owner = activity;
        }
    }
}
