package com.melvitix.core.view;

/**
 * Told which index letter the user touched on a MyLetterListView.
 */
public interface OnSectionSelectedListener {
	public void onItemSelected(String string);
}
