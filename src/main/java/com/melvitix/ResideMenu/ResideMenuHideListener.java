/*
 * Closes the side menu when the view it is attached to is clicked, by calling closeMenu.
 */
package com.melvitix.ResideMenu;

import android.view.View;

class ResideMenuHideListener implements View.OnClickListener {

	final ResideMenuLayout menu;

	ResideMenuHideListener(final ResideMenuLayout derivedInstance) {
		menu = derivedInstance;
	}

	@Override
	public void onClick(final View view) {
		menu.closeMenu();
	}
}
