package com.melvitix.mobilebank;

import android.widget.EditText;

/**
 * Types into the main screen's native input field: "del" deletes the character before the cursor,
 * "" removes the selection, any other text replaces the selection.
 */
class NativeKeyboard {

	final MainActivity activity;

	NativeKeyboard(MainActivity activity) {
		this.activity = activity;
	}

	void input(String key) {
		EditText field = activity.inputField;
		if (field == null) {
			return;
		}
		int start = Math.max(0, Math.min(field.getSelectionStart(), field.getSelectionEnd()));
		int end = Math.max(0, Math.max(field.getSelectionStart(), field.getSelectionEnd()));
		if ("del".equals(key)) {
			if (start == end && start > 0) {
				field.getText().delete(start - 1, start);
			} else if (start != end) {
				field.getText().delete(start, end);
			}
		} else {
			field.getText().replace(start, end, key);
		}
	}
}
