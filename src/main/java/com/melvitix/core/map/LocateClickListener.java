/*
 * Handles the locate button: clears the activity's initialized flag, sets zoom 15 and passes the
 * last known location to updateLocation.
 */
package com.melvitix.core.map;

import android.view.View;

class LocateClickListener

	implements View.OnClickListener {

	final BankMapActivity activity;

	LocateClickListener(BankMapActivity bankMapActivity) {
		activity = bankMapActivity;
	}

	@Override
	public void onClick(View v) {
		// Because the flag is cleared, further clicks do nothing until something sets initialized
		// back to true.
		if (activity.initialized) {
			activity.initialized = false;
			activity.zoomLevel = 15;
			activity.updateLocation(activity.lastLocation);
			System.out.println("点击定位，进行当前位置定位操作！");
		}
	}

}
