package cn.com.brivotia.mobile.android.algorithm;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * SM3 digest (32 bytes).
 */
public class SM3 {

    public byte[] digest(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
