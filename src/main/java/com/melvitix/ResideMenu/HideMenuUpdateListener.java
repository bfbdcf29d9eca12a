/*
 * Runs on every frame of the closing animation started by closeMenu. Each frame moves and
 * vertically shrinks the wrapped content, fades the menu and rescales the background from the
 * animated offset. When the offset reaches 0, the menu view is detached from the layout.
 */
package com.melvitix.ResideMenu;

import com.nineoldandroids.animation.ValueAnimator;

class HideMenuUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final ResideMenuLayout menu;

	HideMenuUpdateListener(ResideMenuLayout derivedInstance) {
		menu = derivedInstance;
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator animation) {
		float value = (Float) animation.getAnimatedValue();
		menu.touchDisableView.setTranslationX(value);
		menu.touchDisableView.setTranslationY(0);
		float scale = (menu.menuWidth - Math.abs(value) / 5) / menu.menuWidth;
		menu.touchDisableView.setScaleY(scale);
		// Alpha is value divided by the offset, so it falls from 1 to 0 as the content returns
		// home.
		menu.menuView.setAlpha(value / menu.menuOffset);
		float BackgroundScale = menu.menuWidth / (menu.menuWidth - (Math.abs(menu.menuOffset) / 5 - Math.abs(value) / 5));
		menu.backgroundLayout.setScaleX(BackgroundScale);
		// 动画回到原点后移除菜单
		if (value == 0.0f) {
			menu.removeView(menu.menuView);
		}
	}
}
