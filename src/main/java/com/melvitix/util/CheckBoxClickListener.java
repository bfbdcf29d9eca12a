/*
 * Flips a CheckBoxL's checked state on each click, redraws its image, then passes the new state to
 * the listener in point when one is set.
 */
package com.melvitix.util;

import android.view.View;

class CheckBoxClickListener implements View.OnClickListener {
	final CheckBoxL checkBox;

	CheckBoxClickListener(final CheckBoxL checkBox) {
		this.checkBox = checkBox;
	}

	public void onClick(View v) {
		if (checkBox.checked) {
			checkBox.checked = false;
			checkBox.refreshImage();
		} else {
			checkBox.checked = true;
			checkBox.refreshImage();
		}
		if (checkBox.point != null) {
			checkBox.point.onToggle(checkBox.checked);
		}

	}
}
