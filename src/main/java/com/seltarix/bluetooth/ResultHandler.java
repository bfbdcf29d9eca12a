package com.seltarix.bluetooth;

import android.os.Message;

/**
 * Maps a key status word to the manager's result code in msg.what (retries or seconds left in
 * msg.obj) and records in lastResult whether the step is still waiting for the key button (1) or
 * has ended (2).
 */
final class ResultHandler {
	static int lastResult = 0;

	private ResultHandler() {
	}

	/**
	 * @param sw        status word, or a transport code
	 * @param operation the step that asked (1 verify PIN, 2 change PIN, 4/5 PIN wait polls, 6/7
	 *                  sign, 15 challenge)
	 */
	static void mapResultCode(int sw, int operation, Message msg) {
		lastResult = 2;
		msg.obj = null;
		if (sw == 0x9000 || sw == 0) {
			msg.what = 0;
		} else if (sw == 134217729) {
			msg.what = 41;
		} else if (sw == Integer.MIN_VALUE) {
			msg.what = 8;
		} else if ((sw & 0xFF00) == 0x6C00) {
			// waiting for the button; the low byte is the time left
			lastResult = 1;
			msg.what = 13;
			msg.obj = Integer.valueOf(sw & 0xFF);
		} else if ((sw & 0xFFF0) == 0x63C0) {
			int left = sw & 0x0F;
			msg.obj = Integer.valueOf(left);
			if (left == 0) {
				msg.what = 2;
			} else {
				msg.what = 3;
			}
		} else if (sw == 0x6983) {
			msg.obj = Integer.valueOf(0);
			msg.what = 2;
		} else if (sw == 0x6985) {
			msg.what = 7;
		} else if (sw == 0x6A84 || sw == 0x6A82) {
			msg.what = 9;
		} else {
			msg.what = 1;
		}
	}
}
