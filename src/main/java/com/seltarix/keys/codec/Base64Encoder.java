package com.seltarix.keys.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 atoms for BlockEncoder: three input bytes become four characters, '=' pads a short atom.
 */
public final class Base64Encoder extends BlockEncoder {
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    @Override
    protected int bytesPerAtom() {
        return 3;
    }

    @Override
    protected int bytesPerLine() {
        return 57;
    }

    @Override
    protected void encodeAtom(final OutputStream out, final byte[] data, final int offset, final int len) throws IOException {
        int b0 = data[offset] & 0xFF;
        int b1 = len > 1 ? data[offset + 1] & 0xFF : 0;
        int b2 = len > 2 ? data[offset + 2] & 0xFF : 0;
        out.write(ALPHABET[b0 >> 2]);
        out.write(ALPHABET[((b0 << 4) | (b1 >> 4)) & 0x3F]);
        out.write(len > 1 ? ALPHABET[((b1 << 2) | (b2 >> 6)) & 0x3F] : '=');
        out.write(len > 2 ? ALPHABET[b2 & 0x3F] : '=');
    }
}
