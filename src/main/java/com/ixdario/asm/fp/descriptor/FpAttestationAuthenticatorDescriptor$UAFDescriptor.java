package com.ixdario.asm.fp.descriptor;

import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;

/**
 * Every getter returns a constant, so the UAF metadata is the same for every instance and device.
 */
public class FpAttestationAuthenticatorDescriptor$UAFDescriptor implements IAuthenticatorDescriptor.IUAFDescriptor{

	final FpAttestationAuthenticatorDescriptor descriptor;
	
	public FpAttestationAuthenticatorDescriptor$UAFDescriptor(FpAttestationAuthenticatorDescriptor descriptor) {
		this.descriptor = descriptor;
	}
	
	@Override
	public long getAttachmentHint() {
		return 1L;
	}
	@Override
	public long getUserVerification() {
		return 2L;
	}
	@Override
	public short getTcDisplay() {
		return 1;
	}
	@Override
	public String getTcDisplayContentType() {
		return "text/plain";
	}
	@Override
	public boolean isRoamingAuthenticator() {
		return false;
	}
	@Override
	public boolean isSecondFactorOnly() {
		return false;
	}
}
