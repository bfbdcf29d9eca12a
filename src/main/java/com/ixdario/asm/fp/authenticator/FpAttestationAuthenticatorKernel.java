package com.ixdario.asm.fp.authenticator;

import android.content.Context;
import android.util.Base64;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.authenticator.AKException;
import com.ixdario.asm.fp.util.Logger;
import com.ixdario.authenticationso.authenticator.AuthenticatorKernel;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The fingerprint authenticator (AAID 004A#01AD): one key store EC P-256 key per registration,
 * made with the final challenge as attestation challenge, used only after the fingerprint
 * matcher has verified the user. Signatures are raw r|s (ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW),
 * public keys raw X9.62 (ALG_KEY_ECC_X962_RAW).
 */
public class FpAttestationAuthenticatorKernel extends AuthenticatorKernel {
    private static final String TAG = FpAttestationAuthenticatorKernel.class.getSimpleName();
    public static final String AAID = "004A#01AD";
    private static final short ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW = 0x0001;
    private static final short ALG_KEY_ECC_X962_RAW = 0x0100;
    private static final int B64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public FpAttestationAuthenticatorKernel(Context context, IMatcher matcher) throws AKException {
        super(context, matcher);
        if (matcher == null) {
            throw new AKException("no matcher");
        }
    }

    @Override
    public byte[] register(String appID, String userName, byte[] finalChallengeHash) throws AKException {
        String keyID = Base64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8), B64);
        if (!FpCryptoStoreUtils.generateKsEcdsaKeyPair(keyID, finalChallengeHash, context)) {
            throw new AKException("key generation failed");
        }
        try {
            byte[] pub = FpCryptoStoreUtils.getFpsKsEcdsaPublicKey(keyID);
            byte[] x962 = new byte[1 + 2 * FpCryptoStoreUtils.EC_KEY_SIZE];
            x962[0] = 0x04;
            System.arraycopy(pub, 2, x962, 1, FpCryptoStoreUtils.EC_KEY_SIZE);
            System.arraycopy(pub, 4 + FpCryptoStoreUtils.EC_KEY_SIZE, x962, 1 + FpCryptoStoreUtils.EC_KEY_SIZE,
                    FpCryptoStoreUtils.EC_KEY_SIZE);
            byte[] krd = tlv(TAG_UAFV1_KRD,
                    tlv(TAG_AAID, AAID.getBytes(StandardCharsets.US_ASCII)),
                    tlv(TAG_ASSERTION_INFO, le16(1), new byte[]{1}, le16(ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW),
                            le16(ALG_KEY_ECC_X962_RAW)),
                    tlv(TAG_FINAL_CHALLENGE, finalChallengeHash),
                    tlv(TAG_KEYID, keyID.getBytes(StandardCharsets.US_ASCII)),
                    tlv(TAG_COUNTERS, le32(0), le32(0)),
                    tlv(TAG_PUB_KEY, x962));
            byte[] signature = signAfterMatch(keyID, userName, krd, true);
            byte[] attestation = tlv(TAG_ATTESTATION_BASIC_FULL, tlv(TAG_SIGNATURE, signature),
                    attestationCerts(keyID));
            addKeyID(appID, keyID);
            return tlv(TAG_UAFV1_REG_ASSERTION, krd, attestation);
        } catch (AKException e) {
            FpCryptoStoreUtils.removeKey(keyID);
            throw e;
        } catch (Exception e) {
            FpCryptoStoreUtils.removeKey(keyID);
            throw new AKException("registration failed", e);
        }
    }

    @Override
    public byte[] authenticate(String appID, String[] keyIDs, byte[] finalChallengeHash) throws AKException {
        List<String> registered = getKeyIDs(appID);
        String keyID = null;
        for (String id : registered) {
            if (keyIDs == null || keyIDs.length == 0 || Arrays.asList(keyIDs).contains(id)) {
                keyID = id;
            }
        }
        if (keyID == null) {
            throw new AKException("no registered key for " + appID);
        }
        byte[] nonce = new byte[8];
        new SecureRandom().nextBytes(nonce);
        byte[] signedData = tlv(TAG_UAFV1_SIGNED_DATA,
                tlv(TAG_AAID, AAID.getBytes(StandardCharsets.US_ASCII)),
                tlv(TAG_ASSERTION_INFO, le16(1), new byte[]{1}, le16(ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW)),
                tlv(TAG_AUTHENTICATOR_NONCE, nonce),
                tlv(TAG_FINAL_CHALLENGE, finalChallengeHash),
                tlv(TAG_TRANSACTION_CONTENT_HASH, new byte[0]),
                tlv(TAG_KEYID, keyID.getBytes(StandardCharsets.US_ASCII)),
                tlv(TAG_COUNTERS, le32(nextCounter())));
        byte[] signature = signAfterMatch(keyID, null, signedData, false);
        return tlv(TAG_UAFV1_AUTH_ASSERTION, signedData, tlv(TAG_SIGNATURE, signature));
    }

    @Override
    public void deregister(String appID, String keyID) {
        List<String> ids = getKeyIDs(appID);
        for (String id : ids) {
            if (keyID == null || keyID.isEmpty() || keyID.equals(id)) {
                FpCryptoStoreUtils.removeKey(id);
                removeKeyID(appID, id);
            }
        }
    }

    /**
     * Lets the matcher verify the fingerprint on the key's Signature, then signs.
     */
    private byte[] signAfterMatch(String keyID, String userName, byte[] data, boolean register) throws AKException {
        Signature signature = FpCryptoStoreUtils.initKsEcdsaSignature(keyID);
        if (signature == null) {
            throw new AKException("key " + keyID + " unusable");
        }
        IMatcher.MatcherInParams in = new IMatcher.MatcherInParams().setUserName(userName).setPayload(signature);
        IMatcher.MatcherOutParams out = register ? matcher.register(in) : matcher.authenticate(in);
        if (out == null || out.getMatchResult() != IMatcher.RESULT.SUCCESS) {
            Logger.i(TAG, "user not verified: " + (out == null ? null : out.getMatchResult()));
            throw new AKException(out != null && out.getMatchResult() == IMatcher.RESULT.CANCEL
                    ? "cancelled" : "not verified");
        }
        if (out.getPayload() instanceof Signature) {
            signature = (Signature) out.getPayload();
        }
        try {
            signature.update(data);
            return FpCryptoStoreUtils.packageKsEcdsaSignedData(signature.sign());
        } catch (Exception e) {
            throw new AKException("signing failed", e);
        }
    }

    private static byte[] attestationCerts(String keyID) {
        String chain = FpCryptoStoreUtils.exportKeyAttestation(keyID);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            JSONArray certs = new JSONArray(chain);
            for (int i = 0; i < certs.length(); i++) {
                byte[] cert = tlv(TAG_ATTESTATION_CERT, Base64.decode(certs.getString(i), Base64.DEFAULT));
                out.write(cert, 0, cert.length);
            }
        } catch (Exception e) {
            Logger.e(TAG, "no attestation chain: " + chain);
            throw new IllegalStateException("no attestation chain", e);
        }
        return out.toByteArray();
    }
}
