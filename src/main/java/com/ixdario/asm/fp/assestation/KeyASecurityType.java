package com.ixdario.asm.fp.assestation;

/**
 * Where the key store keeps an attested key (attestation SecurityLevel 0, 1, 2).
 */
public enum KeyASecurityType {
    SOFTWARE,
    TEE,
    STRONGBOX;

    public static KeyASecurityType valueOf(int level) {
        switch (level) {
            case 0:
                return SOFTWARE;
            case 1:
                return TEE;
            case 2:
                return STRONGBOX;
            default:
                return null;
        }
    }
}
