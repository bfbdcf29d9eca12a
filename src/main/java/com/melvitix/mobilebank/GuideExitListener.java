/*
 * Dialog button listener that closes the guide activity; the dialog and the button index are
 * ignored.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class GuideExitListener implements DialogInterface.OnClickListener {
	
	final GuideActivity activity;
	
	GuideExitListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		activity.finish();
	}
}
