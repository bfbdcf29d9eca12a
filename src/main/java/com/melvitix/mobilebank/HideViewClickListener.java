/*
 * Click listener that hides the guide activity's zoomed image view, removing it from the layout
 * with GONE.
 */
package com.melvitix.mobilebank;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {
	
	final GuideActivity activity;
	
	HideViewClickListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		activity.zoomImageView.setVisibility(View.GONE);
	}
}
