/*
 * Shows an HTML text passed in the "text" extra, with the "title" extra as its heading, in a
 * WebView. onCreate reads both extras, then setupWebView configures the view and loads the text
 * wrapped by setWebVIewImage. The settings turn JavaScript on, block network images and turn file
 * access off. Back sets result code 1001, closes the screen and sends a local "showPrivacy"
 * broadcast.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.TextView;

/** 
 *  描           述：弹出网页
 */
public class GuideHtmlActivity extends BaseActivity {

	private WebView webView;
	private String htmlBody;
	private TextView titleView;
	private String titleText;
	private Handler handler = new Handler();
	boolean dataLoaded = false;

	private void setupWebView() {
		// The hardware-acceleration window flag exists only from API 11.
		if (Build.VERSION.SDK_INT >= 11){ 
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		webView = (WebView) findViewById(R.id.guidWebView);
		titleView = (TextView) findViewById(R.id.tvTitle);
		// A null or empty title leaves whatever text the layout gives the title view.
		if (!TextUtils.isEmpty(titleText)) {
			titleView.setText(titleText);
		}
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);//支持視窗
		settings.setLoadWithOverviewMode(true);//適應內容大小
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// Images that would load over the network are not fetched, so only inline content in the
		// text is drawn.
		settings.setBlockNetworkImage(true); 
		settings.setAllowFileAccess(false);
		settings.setSaveFormData(false);
		settings.setDomStorageEnabled(true);
		settings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		webView.setWebViewClient(new PrivacyWebViewClient(this));
		findViewById(R.id.closeIcon).setOnClickListener(new PrivacyCloseClickListener(this));
		webView.setWebChromeClient(new WebChromeClient());
		// With a null base URL the content has no origin, so relative links and images in the text
		// don't resolve.
		webView.loadDataWithBaseURL(null, setWebVIewImage(htmlBody), "text/html",  "utf-8", null);
	}

	/**
	 * Wraps the body in a page with a device-width viewport and user scaling off, images and
	 * tables capped at 100% width, and long words allowed to wrap. A null body is concatenated as
	 * the text "null".
	 */
	public static String setWebVIewImage(String htmlBody) {
		String html ="<html>"
				+ "<head>" 
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> "
				+ "<style>img{max-width: 100%; width:auto; height:auto;}</style>"
				+ "<style>table{max-width: 100%; width:auto; height:auto;}"
				+ "body{word-wrap:break-word;}</style>" 
				+ "</head>" 
				+ "<body>"
				+ htmlBody
				+ "</body>" 
				+ "</html>"; 
		return html;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidehtml2_webview);
		Intent intent = getIntent();
		try {
			htmlBody = intent.getStringExtra("text");
			titleText = intent.getStringExtra("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		setupWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			// GuideActivity's onActivityResult matches only the request code 1001, so it doesn't
			// check this result code.
			setResult(1001);
			finish();			
			// Sent after finish and received only by receivers in this process registered for the
			// package name plus ".showPrivacy".
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getPackageName() + ".showPrivacy"));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
