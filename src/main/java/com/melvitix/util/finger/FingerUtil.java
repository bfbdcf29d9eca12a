package com.melvitix.util.finger;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;

/**
 * Fingerprint login state. Written from the gesture screens' calls (availability, whether
 * fingerprint login is open); the fingerprint login values the main screen reads join here with
 * the FIDO part.
 */
public class FingerUtil {

	private static final String PREFS = "FingerUtil";
	private static final String KEY_OPEN = "fingerOpen";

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
}
