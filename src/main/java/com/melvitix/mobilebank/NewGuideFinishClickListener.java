/*
 * Click listener that leaves the new guide for the main screen through enterMain.
 */
package com.melvitix.mobilebank;

import android.view.View;

class NewGuideFinishClickListener implements View.OnClickListener {
	
	final GuideNewActivity activity;
	
	NewGuideFinishClickListener(GuideNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.enterMain();
	}
}
