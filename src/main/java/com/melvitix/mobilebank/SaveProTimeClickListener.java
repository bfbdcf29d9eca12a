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
		activity.agreed = true;
		SharedPreferences.Editor editor = activity.preferences.edit();
		// commit() writes synchronously, so the read-back below already sees the new ProTime.
		editor.putString("ProTime", activity.proTime);
		editor.commit();
		String tiem = activity.preferences.getString("ProTime", "");
		System.out.println(tiem);
	}
}
