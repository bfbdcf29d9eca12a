/*
 * On tap, clears the new guide's pending flag and then shows its disagree dialog.
 */
package com.melvitix.mobilebank;

import android.view.View;

class NewGuideRetryClickListener implements View.OnClickListener {
	
	final GuideNewActivity activity;
	
	NewGuideRetryClickListener(GuideNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.pending = false;
		activity.showDisagreeDialog();
	}
}
