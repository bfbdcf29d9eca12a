package com.ixdario.gmdeviceidlib.deviceInfo.keystore.bean;

/**
 * Security level of a key: the attestation SecurityLevel values (0 software, 1 trusted
 * environment, 2 StrongBox), plus NOATTESTATION for a key without an attestation record.
 */
public enum KeyStoreLevel {
    SOFTWARE,
    TEE,
    STRONGBOX,
    NOATTESTATION;

    public static KeyStoreLevel valueOf(int level) {
        switch (level) {
            case 0:
                return SOFTWARE;
            case 1:
                return TEE;
            case 2:
                return STRONGBOX;
            default:
                return NOATTESTATION;
        }
    }
}
