/*
 * Certificate filter choices with an int lookup. The case numbers match each constant's
 * declaration position, 0 through 9, so ALL is 0 and the three SM2 kinds are 7 to 9.
 */
package com.zenlevex.keyinterface;

/**
 * Used to define the type of certificate, the user can filter the certificates needed.
 */
public enum FTUserCertType {
    /**
     * Order carries meaning because valueOf(int) hard-codes positions. Inserting or reordering
     * constants means updating its cases too.
     */
    FTO_CERTTYPE_ALL,               //All certificates
    FTO_CERTTYPE_RSA1024_PLAIN,     //1024 PLAIN
    FTO_CERTTYPE_RSA1024_REEXAMINE, //1024 REEXAMINE
    FTO_CERTTYPE_RSA1024_MIX,       //1024 MIX
    FTO_CERTTYPE_RSA2048_PLAIN,     //2048 PLAIN
    FTO_CERTTYPE_RSA2048_REEXAMINE, //2048 REEXAMINE
    FTO_CERTTYPE_RSA2048_MIX,       //2048 MIX
    FTO_CERTTYPE_SM2_PLAIN,         //SM2 PLAIN
    FTO_CERTTYPE_SM2_REEXAMINE,     //SM2 REEXAMINE
    FTO_CERTTYPE_SM2_MIX;           //SM2 MIX

    /**
     * Overloads the compiler-generated valueOf(String) rather than replacing it. For example,
     * valueOf(4) gives FTO_CERTTYPE_RSA2048_PLAIN.
     */
    public static FTUserCertType valueOf(int value) {
        FTUserCertType ret = null;
        switch (value) {
            case 0:
                ret = FTO_CERTTYPE_ALL;
                break;
            case 1:
                ret = FTO_CERTTYPE_RSA1024_PLAIN;
                break;
            case 2:
                ret = FTO_CERTTYPE_RSA1024_REEXAMINE;
                break;
            case 3:
                ret = FTO_CERTTYPE_RSA1024_MIX;
                break;
            case 4:
                ret = FTO_CERTTYPE_RSA2048_PLAIN;
                break;
            case 5:
                ret = FTO_CERTTYPE_RSA2048_REEXAMINE;
                break;
            case 6:
                ret = FTO_CERTTYPE_RSA2048_MIX;
                break;
            case 7:
                ret = FTO_CERTTYPE_SM2_PLAIN;
                break;
            case 8:
                ret = FTO_CERTTYPE_SM2_REEXAMINE;
                break;
            case 9:
                ret = FTO_CERTTYPE_SM2_MIX;
                break;
        }
        // Any int outside 0 to 9, such as -1 or 10, matches no case, leaves ret as null and
        // returns null. Callers need a null check before using the result.
        return ret;
    }
}
