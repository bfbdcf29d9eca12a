package com.melvitix.mobilebank;

import android.view.View;

/**
 * Opens the server address dialog.
 */
class AddServerClickListener implements View.OnClickListener {

	final GridViewActivity activity;

	AddServerClickListener(GridViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showServerAddrDialog();
	}
}
