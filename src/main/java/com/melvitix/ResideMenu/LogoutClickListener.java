/*
 * Sends a click on the menu's logout item to the hosting MainActivity as an empty message with a
 * fixed code. The context must be that activity, or the cast throws.
 */
package com.melvitix.ResideMenu;

import android.content.Context;
import android.view.View;

import com.melvitix.mobilebank.MainActivity;

/**
 * 退出控制
 */
class LogoutClickListener implements View.OnClickListener {
	final ResideMenuLayout menu;
	private final Context context;

	LogoutClickListener(final ResideMenuLayout derivedInstance, final Context context) {
		menu = derivedInstance;
		this.context = context;
	}

	@Override
	public void onClick(final View view) {
		((MainActivity) context).handler.sendEmptyMessage(160919);
	}
}
