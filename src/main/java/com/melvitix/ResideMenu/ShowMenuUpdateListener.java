package com.melvitix.ResideMenu;

import com.nineoldandroids.a.ac;
import com.nineoldandroids.a.aj;

class ShowMenuUpdateListener implements aj {

	final ResideMenuLayout menu;

	ShowMenuUpdateListener(ResideMenuLayout derivedInstance) {
		menu = derivedInstance;
	}

	@Override
	public void onAnimationUpdate(final ac animation) {
		float value = (Float) animation.i();
		menu.touchDisableView.setTranslationX(value);
		menu.touchDisableView.setTranslationY(0);
		float scale = (menu.menuWidth - Math.abs(value) / 5) / menu.menuWidth;
		menu.touchDisableView.setScaleY(scale);
		menu.menuView.setAlpha(value / menu.menuOffset);
		float BackgroundScale = menu.menuWidth / (menu.menuWidth - (Math.abs(menu.menuOffset) / 5 - Math.abs(value) / 5));
		menu.backgroundLayout.setScaleX(BackgroundScale);
	}
}
