/*
 * WebViewHelper for HuaxingouActivity that also keeps the activity under its own type.
 */
package com.melvitix.mobilebank;

class HuaxingouWebViewHelper extends WebViewHelper {
	
	final HuaxingouActivity activity;

	HuaxingouWebViewHelper(HuaxingouActivity activity) {
		super(activity);
		this.activity = activity;
	}
}
