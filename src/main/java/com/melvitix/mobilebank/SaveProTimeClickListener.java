/*
 * Marks the agreement dialog as handled and saves proTime under ProTime; a null proTime makes
 * putString remove the key, so the read-back prints an empty string.
 */
package com.melvitix.mobilebank;

import android.content.SharedPreferences;
import android.view.View;

class SaveProTimeClickListener implements View.OnClickListener {
	
	final GuideActivity activity;
	
	SaveProTimeClickListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialogShown = true;
		SharedPreferences.Editor editor = activity.prefs.edit();
		editor.putString("ProTime", activity.proTime);
		editor.commit();
		String tiem = activity.prefs.getString("ProTime", "");
		System.out.println(tiem);
	}
}
