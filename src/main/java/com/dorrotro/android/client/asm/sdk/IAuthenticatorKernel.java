package com.dorrotro.android.client.asm.sdk;

import com.dorrotro.authenticator.AKException;

/**
 * A UAF authenticator: makes keys, and answers register and sign commands with UAF TLV
 * assertions.
 */
public interface IAuthenticatorKernel {

    /**
     * @return the UAFV1_REG_ASSERTION TLV of a new key for appID and userName
     */
    byte[] register(String appID, String userName, byte[] finalChallengeHash) throws AKException;

    /**
     * @param keyIDs the keys the server accepts (base64url), or null for any key of appID
     * @return the UAFV1_AUTH_ASSERTION TLV signed by a registered key of appID
     */
    byte[] authenticate(String appID, String[] keyIDs, byte[] finalChallengeHash) throws AKException;

    /**
     * Removes the key (base64url keyID) of appID; an empty keyID removes all of appID's keys.
     */
    void deregister(String appID, String keyID);

    /**
     * @return the keyIDs (base64url) registered for appID
     */
    java.util.List<String> getKeyIDs(String appID);
}
