package com.ixdario.gmdeviceidlib.deviceInfo.keystore.assertion;

import com.ixdario.gmdeviceidlib.deviceInfo.keystore.bean.KeyStoreLevel;

/**
 * The KeyDescription record of a key attestation certificate, as KeyStoreUtil parses it.
 */
public class KeyDescription {
    private int attestationVersion;
    private int attestationSecurityLevel;
    private int keymasterVersion;
    private int keymasterSecurityLevel;
    private byte[] attestationChallenge;
    private byte[] reserved;
    private AuthorizationList softwareEnforced;
    private AuthorizationList teeEnforced;

    public int getAttestationVersion() {
        return attestationVersion;
    }

    public void setAttestationVersion(int attestationVersion) {
        this.attestationVersion = attestationVersion;
    }

    public KeyStoreLevel getAttestationSecurityLevel() {
        return KeyStoreLevel.valueOf(attestationSecurityLevel);
    }

    public void setAttestationSecurityLevel(int attestationSecurityLevel) {
        this.attestationSecurityLevel = attestationSecurityLevel;
    }

    public int getKeymasterVersion() {
        return keymasterVersion;
    }

    public void setKeymasterVersion(int keymasterVersion) {
        this.keymasterVersion = keymasterVersion;
    }

    public KeyStoreLevel getKeymasterSecurityLevel() {
        return KeyStoreLevel.valueOf(keymasterSecurityLevel);
    }

    public void setKeymasterSecurityLevel(int keymasterSecurityLevel) {
        this.keymasterSecurityLevel = keymasterSecurityLevel;
    }

    public byte[] getAttestationChallenge() {
        return attestationChallenge;
    }

    public void setAttestationChallenge(byte[] attestationChallenge) {
        this.attestationChallenge = attestationChallenge;
    }

    public byte[] getReserved() {
        return reserved;
    }

    public void setReserved(byte[] reserved) {
        this.reserved = reserved;
    }

    public AuthorizationList getSoftwareEnforced() {
        return softwareEnforced;
    }

    public void setSoftwareEnforced(AuthorizationList softwareEnforced) {
        this.softwareEnforced = softwareEnforced;
    }

    public AuthorizationList getTeeEnforced() {
        return teeEnforced;
    }

    public void setTeeEnforced(AuthorizationList teeEnforced) {
        this.teeEnforced = teeEnforced;
    }
}
