/*
 * Click listener that opens the new guide activity's second dialog on any tap.
 */
package com.melvitix.mobilebank;

import android.view.View;

class NewGuideMoreClickListener implements View.OnClickListener {
	
	final GuideNewActivity activity;
	
	NewGuideMoreClickListener(GuideNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		activity.showSecondDialog();
	}
}
