package com.seltarix.jni.nativestub;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * Stand-in helper (not the real one) for the native stand-in libhbCommand-jni (stubs/native/hbCommand.c):
 * the SM4 and SM3 work it hands on to Java. Written for this project.
 */
public final class HbCommandCrypto {
    private HbCommandCrypto() {
    }

    /** SM4-ECB decipher of a hex answer under the session key; the plain text in upper-case hex. */
    public static String sm4Decrypt(byte[] key, String cipherHex) {
        byte[] in = Hex.decode(cipherHex);
        if (in.length == 0 || in.length % 16 != 0) {
            return null;
        }
        SM4Engine engine = new SM4Engine();
        engine.init(false, new KeyParameter(key));
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i += 16) {
            engine.processBlock(in, i, out, i);
        }
        return Hex.toHexString(out).toUpperCase();
    }

    /** SM3 of the data, upper-case hex. */
    public static String sm3(byte[] data) {
        SM3Digest d = new SM3Digest();
        d.update(data, 0, data.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return Hex.toHexString(out).toUpperCase();
    }
}
