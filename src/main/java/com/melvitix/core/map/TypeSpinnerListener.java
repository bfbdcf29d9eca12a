/*
 * Handles the point-type spinner. Positions 0, 1 and 2 set the activity's bankType to "all", "atm"
 * or "branch" and refresh the shown points with that value; other positions change nothing.
 */
package com.melvitix.core.map;

import android.view.View;
import android.widget.AdapterView;

class TypeSpinnerListener

	implements AdapterView.OnItemSelectedListener {

	final BankMapActivity activity;
	TypeSpinnerListener(BankMapActivity bankMapActivity) {
		activity = bankMapActivity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			activity.bankType = "all";
			activity.refreshPoints(activity.bankType);
			break;
		case 1:
			activity.bankType = "atm";
			activity.refreshPoints(activity.bankType);
			break;
		case 2:
			activity.bankType = "branch";
			activity.refreshPoints(activity.bankType);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
