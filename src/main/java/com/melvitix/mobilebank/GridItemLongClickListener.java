package com.melvitix.mobilebank;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a bank removes it from the grid (its stored state goes back to 0); the add
 * placeholder ignores it.
 */
class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final GridViewActivity activity;

	GridItemLongClickListener(GridViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == activity.displayList.size() - 1) {
			return false;
		}
		activity.prefs.edit().putInt(activity.displayList.get(position).getLabel(), 0).commit();
		activity.getGridViewData();
		activity.adapter.notifyDataSetChanged();
		return true;
	}
}
