/*
 * Dialog button listener that finishes the new guide activity, ignoring which button was pressed.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class NewGuideExitListener implements DialogInterface.OnClickListener {
	
	final GuideNewActivity activity;
	
	NewGuideExitListener(GuideNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
