/*
 * Makes the privacy page WebView load every link itself, because returning false never hands a URL
 * elsewhere.
 */
package com.melvitix.mobilebank;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PrivacyWebViewClient extends WebViewClient {
	
	final GuideHtmlActivity activity;

	PrivacyWebViewClient(GuideHtmlActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;

	}
}
