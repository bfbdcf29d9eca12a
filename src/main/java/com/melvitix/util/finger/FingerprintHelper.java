package com.melvitix.util.finger;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Message;

import com.melvitix.mobilebank.MainActivity;

/**
 * The page's fingerprint login and pay: checks the sensor, lets the user lay a finger on it and
 * reports to the main screen's handler, and keeps the values the page hands over (in FingerUtil).
 * Answers to the page go as handler messages: 20200613 carries a callback value, 2018090101 /
 * 2018090104 ask the page for the value to keep (login / pay), 2018090103 / 2018090105 log in /
 * pay with the kept value.
 */
@SuppressWarnings("deprecation")
public class FingerprintHelper {
	public static final String USER_TAG = FingerUtil.USER_TAG;
	public static final String PAY_TAG = FingerUtil.PAY_TAG;

	static final int MSG_CALLBACK = 20200613;
	static final int MSG_ASK_USER = 2018090101;
	static final int MSG_LOGIN = 2018090103;
	static final int MSG_ASK_PAY_USER = 2018090104;
	static final int MSG_PAY = 2018090105;

	private static String password;

	private final MainActivity activity;

	private FingerprintHelper(MainActivity activity) {
		this.activity = activity;
	}

	public static FingerprintHelper getInstance(MainActivity activity) {
		return new FingerprintHelper(activity);
	}

	/**
	 * The text the page gives to show with the next fingerprint check.
	 */
	public void setPassword(String text) {
		password = text;
	}

	public static String getPassword() {
		return password;
	}

	/** Answers '0' when the sensor has an enrolled finger, '1' otherwise. */
	public void checkAvailability() {
		send(MSG_CALLBACK, FingerUtil.isFingerprintAvailable(activity) ? "0" : "1");
	}

	/** A fingerprint check, then log in (USER_TAG) or pay (PAY_TAG) with the kept value. */
	public void verify(final String tag) {
		if (FingerUtil.getInstance(activity).readValue(tag).isEmpty()) {
			send(MSG_CALLBACK, "1");
			return;
		}
		authenticate(USER_TAG.equals(tag) ? MSG_LOGIN : MSG_PAY);
	}

	/** A fingerprint check, then ask the page for the value to keep under tag. */
	public void register(String tag) {
		authenticate(USER_TAG.equals(tag) ? MSG_ASK_USER : MSG_ASK_PAY_USER);
	}

	/** Answers the value kept under tag ("" when none). */
	public void sendStoredValue(String tag) {
		send(MSG_CALLBACK, FingerUtil.getInstance(activity).readValue(tag));
	}

	/**
	 * The page's answer to a keep request: activation "1" keeps value under tag, anything else
	 * drops the tag's value. Answers '0'.
	 */
	public void handleResult(String tag, String activation, String value) {
		if ("1".equals(activation) && value != null && !value.isEmpty()) {
			FingerUtil.getInstance(activity).saveValue(tag, value);
		} else {
			FingerUtil.getInstance(activity).removeValue(tag);
		}
		send(MSG_CALLBACK, "0");
	}

	private void authenticate(final int onSuccess) {
		if (!FingerUtil.isFingerprintAvailable(activity)) {
			send(MSG_CALLBACK, "1");
			return;
		}
		FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
		manager.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
			@Override
			public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
				send(onSuccess, "0");
			}

			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				send(MSG_CALLBACK, "1");
			}
		}, activity.handler);
	}

	private void send(int what, String obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		activity.handler.sendMessage(msg);
	}
}
