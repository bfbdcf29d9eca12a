/*
 * Decides once, in the constructor, whether a fingerprint authenticator kernel with key
 * attestation can be offered, and exposes it with its AAID info through the two getters. The
 * constructor runs its checks in a fixed order: protocol not OSTP, API level 23 or higher,
 * attestation supported with a TEE security level, and fingerprint hardware detected. The first
 * failing check returns and leaves both fields null. The AAID is looked up only after the kernel
 * is built, so a null kernel from getAuthenticatorKernel means the ASM is disabled. The permission
 * callback only logs the outcome.
 */
package com.ixdario.asm.fp.akselector;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.ixdario.asm.fp.assestation.KeyASecurityType;
import com.ixdario.asm.fp.authenticator.FpAttestationAuthenticatorKernel;
import com.ixdario.asm.fp.util.FpUtil;
import com.ixdario.asm.fp.util.Logger;
import com.ixdario.authenticationso.authenticator.AuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;
import com.dorrotro.authenticator.AKException;

import java.util.UUID;

public class FpAttestationAkSelector implements IAKSelector {

	private static final String TAG = FpAttestationAkSelector.class.getSimpleName();

	/**
	 * Stays null unless every check passes and the kernel constructor succeeds.
	 */
	private AuthenticatorKernel mAk = null;
	/**
	 * Assigned only after mAk, so a non-null value here implies a kernel exists.
	 */
	private IAuthenticatorDescriptor.AAIDInfo mAAID = null;

	@TargetApi(23)
	public FpAttestationAkSelector(Context context, ProtocolType protocolType,IAuthenticatorDescriptor desc, IMatcher matcher) {
		Logger.d(TAG, "Loading AKSelector for protocol " + protocolType);

		mAk = null;

		// Disabling OSTP support
		if (protocolType == ProtocolType.OSTP) {
			Logger.i(TAG, "OSTP not supported, disabling the ASM");
			return;
		}

		// FPS is Android 6+ only
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Logger.i(TAG, "Android version should be Marshmallow or above, disabling the ASM");
			return;
		}
		// The same random challenge feeds both the support check and the security-level query.
		String challenge = UUID.randomUUID()
				.toString();
		boolean checkSupport = FpUtil.checkSupport(context, challenge);
		// The security level is only queried when attestation is supported
		KeyASecurityType asecurityLevel = checkSupport ? FpUtil.getASecurityLevel(challenge) : null;
		// When attestation is unsupported, the level is null, which differs from TEE and yields
		// false.
		boolean securityLevel = asecurityLevel == KeyASecurityType.TEE;
		if (!checkSupport || !securityLevel) {
			Logger.i(TAG, "current device is not support attestation and support store TEE");
			return;
		}

		// Make sure that fingerprint hardware is present installed
		FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);

		if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
			Logger.i(TAG, "Fingerprint hardware not detected, disabling the ASM");
			return;
		}

		// An AKException is printed and disables the ASM, leaving both fields null.
		try {
			mAk = new FpAttestationAuthenticatorKernel(context, matcher);
		} catch (AKException e) {
			e.printStackTrace();
			return;
		}

		mAAID = desc.getAAIDInfo().get("keystore_attestation_label");

		Logger.d(TAG, "Loading AKSelector success ");

	}

	@Override
	public IAuthenticatorDescriptor.AAIDInfo getAAIDInfo() {
		return mAAID;
	}

	@Override
	public IAuthenticatorKernel getAuthenticatorKernel() {
		return mAk;
	}

	// Callback for Marshmallow permission system
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		if (requestCode == 0 && grantResults.length > 0 &&
				grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Permission is granted
			Logger.d(TAG, "FPS permission granted, performing authentication");
		} else {
			Logger.d(TAG, "FPS permission not granted");
		}
	}
}
