package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvitix.core.webserver.WebService;
import com.melvitix.domain.DBConfigReader;

/**
 * 手机银行主界面：显示银行页面的WebView。
 */
public class MainActivity extends BaseActivity {

	/** 当前主界面 **/
	public static Context context;
	/** 旧版协议引导页是否显示 **/
	public static boolean GuideNew;
	/** 应用配置 **/
	private static SharedPreferences preferences;
	/** Gesture screens: set when leaving a gesture screen, read on return **/
	public static boolean isgoingToAppActiviy;
	public static boolean isgoingToApp;
	public static boolean isFromBackGround;
	public static boolean isChange;
	public static int GESTUREMODIFY;

	public Handler handler = new Handler();
	public WebView webView;

	public static SharedPreferences getPreferences() {
		return preferences;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		preferences = getSharedPreferences(DBConfigReader.getSharedPreferencesName(), MODE_PRIVATE);
		// 本地Web服务：为页面提供assets中的资源并转发其余请求
		startService(new Intent(this, WebService.class));
		setContentView(R.layout.webview);
		webView = (WebView) findViewById(R.id.main_webview);
		initWebView();
		loadUrlByVersion(DBConfigReader.getLocalWebview_URL());
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(false);
		webView.setWebViewClient(new WebViewClient());
	}

	/**
	 * Loads a page, or runs a "javascript:" URL in the current page.
	 */
	public void loadUrlByVersion(String url) {
		if (url.startsWith("javascript:")) {
			webView.evaluateJavascript(url.substring("javascript:".length()), null);
		} else {
			webView.loadUrl(url);
		}
	}
}
