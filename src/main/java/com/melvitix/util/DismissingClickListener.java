/*
 * Calls the wrapped listener first, then closes the builder's dialog, just as
 * DismissingClickAction does.
 */
package com.melvitix.util;

import android.view.View;

class DismissingClickListener  implements View.OnClickListener {
	final AlertDialogBuilder dialog;

	DismissingClickListener(final AlertDialogBuilder dialog, final View.OnClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	private final View.OnClickListener listener;
	@Override
	public void onClick(View  v) {
		listener.onClick(v);
		dialog.dialog.dismiss();
	}
}
