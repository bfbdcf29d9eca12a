/*
 * Closes the privacy page and then broadcasts packageName.showPrivacy within the app; finish()
 * does not return early, so the broadcast is still sent.
 */
package com.melvitix.mobilebank;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

class PrivacyCloseClickListener implements View.OnClickListener {
	
	final GuideHtmlActivity activity;
	
	PrivacyCloseClickListener(GuideHtmlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		LocalBroadcastManager.getInstance(activity).sendBroadcast(
				new Intent(activity.getPackageName() + ".showPrivacy"));

	}
}
