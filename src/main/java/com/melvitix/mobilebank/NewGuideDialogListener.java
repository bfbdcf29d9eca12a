/*
 * Dialog button listener that exits the app through the new guide activity, whichever button was
 * pressed.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class NewGuideDialogListener implements DialogInterface.OnClickListener {
	
	final GuideNewActivity activity;
	
	NewGuideDialogListener(GuideNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		activity.exitApp();
	}
}
