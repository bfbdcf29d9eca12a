/*
 * Closes the dialog held by an AlertDialogBuilder on any click, with no other action.
 */
package com.melvitix.util;

import android.view.View;

/**
 * 点击后关闭Dialog监听
 *
 */
class DismissClickListener implements View.OnClickListener
{
	final AlertDialogBuilder dialog;
	DismissClickListener(final AlertDialogBuilder dialog)
	{
		this.dialog = dialog;
	}


	public void onClick(View v)
	{
		dialog.dialog.dismiss();
	}
}
