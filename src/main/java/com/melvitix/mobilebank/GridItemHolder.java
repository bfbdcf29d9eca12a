/*
 * Caches the icon and label views of one grid cell for GridViewActivity.
 */
package com.melvitix.mobilebank;

import android.widget.ImageView;
import android.widget.TextView;

class GridItemHolder {
	final GridViewActivity activity;
	
	ImageView icon;

	TextView label;

	GridItemHolder(GridViewActivity activity) {
		this.activity = activity;
	}

}
