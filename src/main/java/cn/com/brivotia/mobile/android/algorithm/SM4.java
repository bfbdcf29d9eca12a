package cn.com.brivotia.mobile.android.algorithm;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SM4-CBC with PKCS#7 padding; key and IV are 16 bytes each. Returns null when the data cannot be
 * decrypted.
 */
public class SM4 {

    public byte[] encodeNative(byte[] key, byte[] iv, byte[] data) {
        return run(true, key, iv, data);
    }

    public byte[] decodeNative(byte[] key, byte[] iv, byte[] data) {
        return run(false, key, iv, data);
    }

    private byte[] run(boolean encrypt, byte[] key, byte[] iv, byte[] data) {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        try {
            int len = cipher.processBytes(data, 0, data.length, out, 0);
            len += cipher.doFinal(out, len);
            byte[] result = new byte[len];
            System.arraycopy(out, 0, result, 0, len);
            return result;
        } catch (InvalidCipherTextException e) {
            e.printStackTrace();
            return null;
        }
    }
}
