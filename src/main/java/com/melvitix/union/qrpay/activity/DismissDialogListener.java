/*
 * Closes the invalid-QR alert that ResultHandler shows for message 400 when its button is tapped.
 */
package com.melvitix.union.qrpay.activity;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
	final ResultHandler handler;

	DismissDialogListener(ResultHandler resultHandler) {
		this.handler = resultHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
