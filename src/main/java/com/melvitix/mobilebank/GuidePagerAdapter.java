/*
 * Feeds the guide activity's prebuilt page views to a ViewPager. When a page is instantiated, its
 * image name is looked up by position, prefixed with the guideImage asset folder, given the screen
 * width and height as its target size, and loaded by a BitmapLoadTask into the page's guideimage
 * view. The same view object is then added to the pager and returned as the page key. Views and
 * image names are both read by position, so allPageViews and guideImageNames must line up index
 * for index.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.content.res.AssetManager;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melvitix.util.AssetInfo;
import com.melvitix.util.BitmapLoadTask;

class GuidePagerAdapter extends PagerAdapter {
	
	final GuideActivity activity;
	
	GuidePagerAdapter(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(activity.allPageViews.get(position));
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {

		return activity.allPageViews.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	// 返回container（即ViewPager）中下标为position的item的View对象
	@Override
	public Object instantiateItem(View container, int position) {
		View view = activity.allPageViews.get(position);

		AssetManager asset = activity.assets;

		AssetInfo ai = new AssetInfo();

		ai.setAssetManager(asset);

		ai.setName("guideImage/" + activity.guideImageNames.get(position));

		ai.setWidth(activity.screenWidth);
		ai.setHeight(activity.screenHeight);

		BitmapLoadTask task;
		if (position == activity.pageCount - 1) {
			task = new BitmapLoadTask(view.findViewById(R.id.guideimage));
		} else {
			task = new BitmapLoadTask(view.findViewById(R.id.guideimage));
		}

		task.execute(ai);

		((ViewPager) container).addView(view);
		// Returning the view itself lets isViewFromObject match by identity and lets destroyItem
		// remove the same view later.
		return activity.allPageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}
}
