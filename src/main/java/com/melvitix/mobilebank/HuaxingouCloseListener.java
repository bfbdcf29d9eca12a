/*
 * Click listener that closes the HuaxingouActivity screen by finishing it on any tap.
 */
package com.melvitix.mobilebank;

import android.view.View;

class HuaxingouCloseListener implements View.OnClickListener {
	
	final HuaxingouActivity activity;
	
	HuaxingouCloseListener(HuaxingouActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
