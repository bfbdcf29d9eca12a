package com.melvitix.util.finger;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;

import com.melvitix.mobilebank.MainActivity;

/**
 * Fingerprint login state. Written from the gesture screens' calls (availability, whether
 * fingerprint login is open); the fingerprint login values the main screen reads join here with
 * the FIDO part.
 */
public class FingerUtil {

	private static final String PREFS = "FingerUtil";
	private static final String KEY_OPEN = "fingerOpen";
	/** Tag of the fingerprint login value ("user name,user seq"). */
	public static final String USER_TAG = "FingerprintsUser";
	/** Tag of the fingerprint pay value ("user name,pay token"). */
	public static final String PAY_TAG = "FingerprintsUserForPay";

	private final Context context;

	private FingerUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FingerUtil getInstance(Context context) {
		return new FingerUtil(context);
	}

	/**
	 * @return whether the device has a fingerprint sensor with at least one enrolled finger
	 */
	@SuppressWarnings("deprecation")
	public static boolean isFingerprintAvailable(Context context) {
		FingerprintManager manager = (FingerprintManager) context
				.getSystemService(Context.FINGERPRINT_SERVICE);
		return manager != null && manager.isHardwareDetected()
				&& manager.hasEnrolledFingerprints();
	}

	/**
	 * @return whether fingerprint login has been opened on this device
	 */
	public boolean isOpen() {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_OPEN, false);
	}

	/**
	 * @return the value kept for tag, or "" when none is kept
	 */
	public String readValue(String tag) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(tag, "");
	}

	/**
	 * @return the part after the first comma of the value kept for tag, or "" when it has none
	 */
	public String readSecondField(String tag) {
		String[] fields = readValue(tag).split(",", 2);
		return fields.length > 1 ? fields[1] : "";
	}

	/**
	 * Keeps value for tag; keeping the login value opens fingerprint login.
	 */
	public void saveValue(String tag, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(tag, value);
		if (USER_TAG.equals(tag)) {
			editor.putBoolean(KEY_OPEN, true);
		}
		editor.commit();
	}

	/**
	 * Drops the value of tag; dropping the login value closes fingerprint login.
	 */
	public void removeValue(String tag) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.remove(tag);
		if (USER_TAG.equals(tag)) {
			editor.putBoolean(KEY_OPEN, false);
		}
		editor.commit();
	}

	/**
	 * Hands the fingerprint login user (its user seq) to the page after a fingerprint unlock.
	 */
	public static void applyUserInfo(MainActivity activity, String userSeq) {
		activity.loadUrlByVersion("javascript:androidSetValue(\"csii__userSeq='" + userSeq + "'\")");
	}
}
