/*
 * Marks the first start as done and closes the new guide with a result code.
 */
package com.melvitix.mobilebank;

import android.view.View;

class NewGuideDoneClickListener implements View.OnClickListener {
	
	final GuideNewActivity activity;
	
	NewGuideDoneClickListener(GuideNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.saveFirstStartFlag();
		// setResult must come before finish so that the caller receives this code.
		activity.setResult(2020072302);
		activity.finish();
	}
}
