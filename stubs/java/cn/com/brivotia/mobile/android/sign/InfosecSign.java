/*
 * Stand-in (not the real one) for the IMS SDK's signing class, whose native methods are missing:
 * the same calls, done in Java by the native stand-in (ImsNative) with the keys and certificates
 * it keeps. Written for this project from the SDK's callers.
 */
package cn.com.brivotia.mobile.android.sign;

import cn.com.brivotia.mobile.android.nativestub.ImsNative;

public class InfosecSign {

    public InfosecSign() {
    }

    /** Raw signature (Base64) over data with the user's key; the third argument is the PIN. */
    public String signNative(byte[] data, String user, String pin, String tsa) {
        return ImsNative.sign(data, user, pin);
    }

    /** Signature over the given hash bytes, as signNative signs data. */
    public String signHashNative(byte[] hash, String user, String pin, String tsa) {
        return ImsNative.sign(hash, user, pin);
    }

    public String makeAttachedSignNative(byte[] plain, String cert, String signature, String tsa) {
        return ImsNative.makeSignedData(plain, cert, signature);
    }

    public String makeDetachedSignNative(String cert, String signature, String tsa) {
        return ImsNative.makeSignedData(null, cert, signature);
    }

    /** The signed content as text when the attached signature holds, else null. */
    public String attachedVerifyNative(String signed) {
        byte[] content = ImsNative.verifySignedData(signed, null);
        return content == null ? null : new String(content);
    }

    /** "OK" when the detached signature holds over plain, else null. */
    public String detachedVerifyNative(byte[] plain, String signed) {
        return ImsNative.verifySignedData(signed, plain) == null ? null : "OK";
    }

    /** Raw signature check with the certificate of the named user (or the certificate given). */
    public boolean rawVerifyNative(byte[] plain, String userOrCert, String signature, String certInfo) {
        return ImsNative.rawVerify(plain, userOrCert, signature);
    }

    public String makeEnvelopeNative(String user, String pin, byte[] plain) {
        return ImsNative.makeEnvelope(user, plain);
    }

    public byte[] openEnvelopeNative(String pin, String user, String envelope) {
        return ImsNative.openEnvelope(pin, user, envelope);
    }
}
