package com.melvitix.mobilebank;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hides the progress bar once the page has loaded.
 */
class FundWebChromeClient extends WebChromeClient {

	final FundWebActivity activity;

	FundWebChromeClient(FundWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			activity.progressBar.setVisibility(View.GONE);
		}
	}
}
