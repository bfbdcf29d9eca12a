/*
 * Click listener that opens the new guide activity's first dialog on any tap.
 */
package com.melvitix.mobilebank;

import android.view.View;

class NewGuideDetailClickListener implements View.OnClickListener {
	
	final GuideNewActivity activity;
	
	NewGuideDetailClickListener(GuideNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showFirstDialog();
	}
}
