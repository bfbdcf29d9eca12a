/*
 * Hides the clude_ll tip panel with GONE, so it frees its layout space, then calls the activity's
 * DisLoading.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.view.View;

class CloseTipClickListener implements View.OnClickListener {
	
	final GuideActivity activity;
	
	CloseTipClickListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.findViewById(R.id.clude_ll).setVisibility(View.GONE);
		activity.DisLoading();
	}
}
