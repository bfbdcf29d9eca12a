/*
 * Highlights the indicator dot of the selected guide page and resets every other dot to the normal
 * drawable.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.support.v4.view.ViewPager;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
	
	final GuideActivity activity;
	
	GuidePageChangeListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {

		// 高亮的效果

		for (int i = 0; i < activity.indicators.length; i++) {
			// With four dots and position 2, dot 2 ends active and dots 0, 1 and 3 normal;
			// position must be a valid indicators index.
			activity.indicators[position]
					.setBackgroundResource(R.drawable.indicator_small_active);
			if (position != i) {
				activity.indicators[i]
						.setBackgroundResource(R.drawable.indicator_small_normal);
			}
		}
	}
}
