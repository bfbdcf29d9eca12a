package com.melvitix.mobilebank;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * The last item is the add placeholder and opens the bank list; any other item selects its bank
 * (its label becomes pmbweb) and opens the main screen.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {

	final GridViewActivity activity;

	GridItemClickListener(GridViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == activity.displayList.size() - 1) {
			Intent intent = new Intent(activity, BankInformationActivity.class);
			// The new bank goes after the ones on the grid.
			intent.putExtra("displayItem", position + 1);
			activity.startActivity(intent);
		} else {
			GridViewActivity.pmbweb = activity.displayList.get(position).getLabel();
			activity.startActivity(new Intent(activity, MainActivity.class));
		}
	}
}
