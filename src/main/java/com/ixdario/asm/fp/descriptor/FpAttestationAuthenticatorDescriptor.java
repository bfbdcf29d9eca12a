package com.ixdario.asm.fp.descriptor;

import android.content.Context;

import com.raldalia.mobilebank.R;

import com.ixdario.asm.fp.akselector.FpAttestationAkSelector;
import com.ixdario.asm.fp.authui.FpMatcher;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes one fingerprint authenticator with one AAID entry and fixed OSTP and UAF metadata.
 */
public class FpAttestationAuthenticatorDescriptor implements IAuthenticatorDescriptor{
	
	public static final String AUTHENTICATOR_LABEL = "keystore_attestation_label";
	
	Context mContext = null;
	
	private final Map<String, IAuthenticatorDescriptor.AAIDInfo> AAIDMap;
    
    /**
     * The context is kept so OSTPDescriptor.getVersion can look up the host package.
     */
    public FpAttestationAuthenticatorDescriptor(Context ctx) {
    	AAIDMap = new HashMap<String, IAuthenticatorDescriptor.AAIDInfo>(1);
    	mContext = ctx;
    	
        IAuthenticatorDescriptor.AAIDInfo aaidLogIn = new IAuthenticatorDescriptor.AAIDInfo();
        aaidLogIn.aaid = "004A#01AD";
        aaidLogIn.label = AUTHENTICATOR_LABEL;
        aaidLogIn.certificateChain = null;
        aaidLogIn.autoConfigure = true;
        // The map is keyed by the label, not by the AAID string. Lookups must use
        // AUTHENTICATOR_LABEL.
        AAIDMap.put(aaidLogIn.label, aaidLogIn);
    }

	@Override
	public Class<? extends IMatcher> getMatcherClass() {
		return FpMatcher.class;
	}

	@Override
	public byte getMatcherVersion() {
		return 0;
	}

	@Override
	public Class<? extends IAKSelector> getAuthenticatorSelectorClass() {
		return FpAttestationAkSelector.class;
	}

	@Override
	public boolean hasSettings() {
		return false;
	}

	@Override
	public int getTitle() {
		return R.string.nativefps_title;
	}

	@Override
	public int getDescription() {
		return R.string.nativefps_description;
	}

	@Override
	public int getIcon() {
		return R.drawable.nativefps_icon;
	}

	@Override
	public boolean isAKManagedMatcher() {
		return true;
	}

	@Override
	public boolean isTransactionShownByAuthUI() {
		return true;
	}

	@Override
	public Map<String, IAuthenticatorDescriptor.AAIDInfo> getAAIDInfo() {
		// Returns the field itself, not a copy. Changes a caller makes show up in this descriptor.
		return AAIDMap;
	}
	
	@Override
	public IAuthenticatorDescriptor.IOSTPDescriptor getOSTPDescriptor() {
		// A new wrapper is built on each call. It reads mContext through this descriptor.
		return new FpAttestationAuthenticatorDescriptor$OSTPDescriptor(this);
	}

	@Override
	public IAuthenticatorDescriptor.IUAFDescriptor getUAFDescriptor() {
		return new FpAttestationAuthenticatorDescriptor$UAFDescriptor(this);
	}
}
