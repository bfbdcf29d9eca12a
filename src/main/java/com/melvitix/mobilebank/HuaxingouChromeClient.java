/*
 * WebChromeClient with default behaviour that only keeps a reference to its HuaxingouActivity.
 */
package com.melvitix.mobilebank;

import android.webkit.WebChromeClient;

class HuaxingouChromeClient extends WebChromeClient {
	
	final HuaxingouActivity activity;
	
	HuaxingouChromeClient(HuaxingouActivity activity) {
		this.activity = activity;
	}

}
