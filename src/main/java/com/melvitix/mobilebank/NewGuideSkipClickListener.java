/*
 * Click listener that skips the rest of the guide and goes to the main screen through enterMain.
 */
package com.melvitix.mobilebank;

import android.view.View;

class NewGuideSkipClickListener implements View.OnClickListener {
	
	final GuideNewActivity activity;
	
	NewGuideSkipClickListener(GuideNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.enterMain();
	}
}
