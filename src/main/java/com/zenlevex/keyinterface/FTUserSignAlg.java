package com.zenlevex.keyinterface;

/**
 * Signature algorithms for IKeyInterface.sign.
 */
public enum FTUserSignAlg {
    FTO_SIGNALG_RSA_SHA1,
    FTO_SIGNALG_RSA_SHA256,
    FTO_SIGNALG_SM2_SM3
}
