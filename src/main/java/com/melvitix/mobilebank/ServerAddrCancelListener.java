package com.melvitix.mobilebank;

import android.content.DialogInterface;

/**
 * Closes the server address dialog without saving anything.
 */
class ServerAddrCancelListener implements DialogInterface.OnClickListener {

	final GridViewActivity activity;

	ServerAddrCancelListener(GridViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
