/*
 * Click listener for the next action; like the finish and skip listeners, it calls enterMain.
 */
package com.melvitix.mobilebank;

import android.view.View;

class NewGuideNextClickListener implements View.OnClickListener {
	
	final GuideNewActivity activity;
	
	NewGuideNextClickListener(GuideNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.enterMain();
	}
}
