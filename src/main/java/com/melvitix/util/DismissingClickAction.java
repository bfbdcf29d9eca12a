/*
 * Runs a wrapped click listener and then dismisses the builder's dialog, so if the listener
 * throws, the dialog stays open.
 */
package com.melvitix.util;

import android.view.View;

/**
 * 点击后结束dialog显示
 * 
 */
class DismissingClickAction implements View.OnClickListener
{
	final AlertDialogBuilder dialog;

	private final View.OnClickListener listener;

	DismissingClickAction(final AlertDialogBuilder dialog, final View.OnClickListener listener)
	{
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onClick(View v)
	{
		listener.onClick(v);
		dialog.dialog.dismiss();
	}
}
