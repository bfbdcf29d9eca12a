package com.ixdario.asm.fp.descriptor;

import android.content.pm.PackageManager;

import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;

import java.util.ArrayList;

/**
 * Reports fixed OSTP registration and authentication metadata for the outer descriptor.
 */
public class FpAttestationAuthenticatorDescriptor$OSTPDescriptor implements IAuthenticatorDescriptor.IOSTPDescriptor {

	final FpAttestationAuthenticatorDescriptor descriptor;

	public FpAttestationAuthenticatorDescriptor$OSTPDescriptor(FpAttestationAuthenticatorDescriptor descriptor) {
		this.descriptor = descriptor;
	}
	@Override
	public String getAuthDBOldFileName() {
		return null;
	}

	@Override
	public String getAuthFactor() {
		return "Fingerprint";
	}

	@Override
	public String getAuthInstallMethod() {
		return "Embedded";
	}

	@Override
	public ArrayList<String> getAuthSchemes() {
		// Each list getter builds a new list, so callers may change the result without affecting
		// later calls.
		ArrayList<String> authSchemes = new ArrayList<String>();
        authSchemes.add("AUTH_JWS");
        return authSchemes;
	}

	@Override
	public String getAuthSecType() {
		return "Software";
	}

	@Override
	public ArrayList<String> getAuthSuites() {
		ArrayList<String> algVector = new ArrayList<String>();
        algVector.add("ES256");
        algVector.add("RS256");

        return algVector;
	}

	@Override
	public ArrayList<String> getRegModes() {
		ArrayList<String> regModes = new ArrayList<String>();
		regModes.add("Asym1pass");
        return regModes;
	}

	@Override
	public ArrayList<String> getRegSchemes() {
		ArrayList<String> regSchemes = new ArrayList<String>();
		regSchemes.add("REG_JWS");
        return regSchemes;
	}

	@Override
	public Boolean isSecureDisplaySupported() {
		return false;
	}

	@Override
	public String getVersion() {
		try {
			// Flags 0 requests only basic package info; versionName comes from the host app's
			// package.
			return descriptor.mContext.getPackageManager().getPackageInfo(descriptor.mContext.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			// Fallback version string used when the package name cannot be resolved.
			return "0.0.0.0";
		}
	}
	
}
