/*
 * Shows one web page whose address comes from the launching intent's "p" extra. onCreate sets the
 * layout and reads that address, then setupWebView configures the WebView and loads it. The
 * settings turn JavaScript and DOM storage on, turn caching off and turn zoom on. When a message
 * with the matching code reaches the handler, handleMessage loads the same address again and shows
 * the progress bar. Back closes the screen.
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
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.LinearLayout;

@SuppressLint("SetJavaScriptEnabled")
public class FundWebActivity extends Activity implements Handler.Callback {
	private String url;
	LinearLayout progressBar;
	boolean reloadPending=false;
	private WebView webView;

	/**
	 * Handler(Callback) sends each message to handleMessage here, on the looper of the thread that
	 * builds the activity.
	 */
	private Handler handler = new Handler(this);

	private void setupWebView() {

		// The hardware-acceleration window flag exists only from API 11, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 11){ 
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		webView = (WebView) findViewById(R.id.FundWebView);
		progressBar = (LinearLayout) findViewById(R.id.fund_linear_progressBar);
		webView.setBackgroundColor(Color.WHITE);
		webView.requestFocus();
		webView.requestFocusFromTouch();
		// The WebView is told not to store passwords typed into the page.
		webView.getSettings().setSavePassword(false);

		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(ZoomDensity.CLOSE);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);

		// Both clients get this activity, so page and progress events can reach its fields, such
		// as progressBar.
		webView.setWebChromeClient(new FundWebChromeClient(FundWebActivity.this));
		webView.setWebViewClient(new FundWebViewClient(FundWebActivity.this));
		webView.loadUrl(url);		
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Any other message code is ignored.
		case 20161220:
			// The pending flag is cleared first, so a reload asked for during this load can be
			// queued again.
			reloadPending=false;
			webView.loadUrl(url);
			progressBar.setVisibility(View.VISIBLE);
			break;

		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fund_webview);
		Intent iGet=getIntent();
		try { 

			// If the extra is absent, url stays null and that is what setupWebView loads.
			url = iGet.getStringExtra("p");

		} catch (Exception e) {
			e.printStackTrace();
		}
		setupWebView();

	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {

		if(keyCode==KeyEvent.KEYCODE_BACK) {

			// Back closes the screen at once and does not step back through the WebView's history.
			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds only a reference to the owning activity and declares no methods of its own.
	 */
	public static class MyJavaScriptInterface {

		final FundWebActivity activity;

		protected MyJavaScriptInterface(FundWebActivity activity) {
			this.activity = activity;
		}

	}
}
