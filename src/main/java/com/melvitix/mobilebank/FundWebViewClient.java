package com.melvitix.mobilebank;

class FundWebViewClient extends WebViewHelper {

	final FundWebActivity activity;

	FundWebViewClient(FundWebActivity activity) {
		super(activity);
		this.activity = activity;
	}
}
