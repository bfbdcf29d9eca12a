/*
 * Describes a fingerprint authenticator to the ASM SDK. The constructor builds one AAID entry
 * keyed by its label. The getters return fixed matcher and AK selector classes, resource ids for
 * the title, description and icon, and constant flags. getOSTPDescriptor and getUAFDescriptor
 * build a new nested descriptor on each call, each holding a reference back to this instance.
 * OSTPDescriptor uses that reference to reach the stored Context when it reports the app version.
 */
package com.ixdario.asm.fp.descriptor;

import android.content.Context;
import android.content.pm.PackageManager;

import com.raldalia.mobilebank.R;

import com.ixdario.asm.fp.akselector.FpAttestationAkSelector;
import com.ixdario.asm.fp.authui.FpMatcher;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FpAttestationAuthenticatorDescriptor implements IAuthenticatorDescriptor{
	
	public static final String AUTHENTICATOR_LABEL = "keystore_attestation_label";
	
	/**
	 * Package-private so OSTPDescriptor.getVersion can reach it through its descriptor reference;
	 * it is set once in the constructor.
	 */
	Context mContext = null;
	
	private final Map<String, IAuthenticatorDescriptor.AAIDInfo> AAIDMap;
    
    public FpAttestationAuthenticatorDescriptor(Context ctx) {
    	// Sized for the single entry the constructor adds.
    	AAIDMap = new HashMap<String, IAuthenticatorDescriptor.AAIDInfo>(1);
    	mContext = ctx;
    	
        IAuthenticatorDescriptor.AAIDInfo aaidLogIn = new IAuthenticatorDescriptor.AAIDInfo();
        aaidLogIn.aaid = "004A#01AD";
        aaidLogIn.label = AUTHENTICATOR_LABEL;
        aaidLogIn.certificateChain = null;
        aaidLogIn.autoConfigure = true;
        // Keyed by the label rather than the aaid, so lookups in the map returned by getAAIDInfo
        // must use the label string.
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
		// Returns the field itself, not a copy, so a caller's changes to the map are seen by later
		// calls.
		return AAIDMap;
	}
	
	@Override
	public IAuthenticatorDescriptor.IOSTPDescriptor getOSTPDescriptor() {
		// Builds a new wrapper on each call; the wrappers share only this descriptor and its
		// context.
		return new OSTPDescriptor(this);
	}

	@Override
	public IAuthenticatorDescriptor.IUAFDescriptor getUAFDescriptor() {
		return new UAFDescriptor(this);
	}

	/**
	 * Returns fixed OSTP metadata; only getVersion depends on runtime state.
	 */
	public static class OSTPDescriptor implements IAuthenticatorDescriptor.IOSTPDescriptor {

		final FpAttestationAuthenticatorDescriptor descriptor;

		public OSTPDescriptor(FpAttestationAuthenticatorDescriptor descriptor) {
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
			// Each list getter builds a new list per call, so a caller may modify the result
			// without affecting other callers.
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
	        // The order is kept as added: ES256 first, then RS256.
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
				// Looks up this app's own package through the stored context, with no flags, and
				// returns its versionName.
				return descriptor.mContext.getPackageManager().getPackageInfo(descriptor.mContext.getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e) {
				// Fallback when the package lookup fails, so NameNotFoundException never escapes
				// this method.
				return "0.0.0.0";
			}
		}
	
	}

	/**
	 * Every getter returns a constant; a new instance is made each time getUAFDescriptor is
	 * called.
	 */
	public static class UAFDescriptor implements IAuthenticatorDescriptor.IUAFDescriptor{

		final FpAttestationAuthenticatorDescriptor descriptor;
	
		public UAFDescriptor(FpAttestationAuthenticatorDescriptor descriptor) {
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
}
