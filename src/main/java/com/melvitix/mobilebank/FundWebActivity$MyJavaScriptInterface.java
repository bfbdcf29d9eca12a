package com.melvitix.mobilebank;

/**
 * Holds only a reference to the FundWebActivity that created it.
 */
public class FundWebActivity$MyJavaScriptInterface {

	final FundWebActivity activity;

	protected FundWebActivity$MyJavaScriptInterface(FundWebActivity activity) {
		this.activity = activity;
	}

}
