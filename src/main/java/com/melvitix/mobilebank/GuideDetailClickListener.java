/*
 * Click listener that moves the guide activity forward by calling its goNext method.
 */
package com.melvitix.mobilebank;

import android.view.View;

class GuideDetailClickListener implements View.OnClickListener {
	
	final GuideActivity activity;
	
	GuideDetailClickListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.goNext();
	}
}
