package com.seltarix.keys.codec;

/**
 * Reads Base64 text back to bytes; line breaks and other non-alphabet characters are skipped.
 */
public final class Base64Decoder {

    public byte[] decode(final String text) throws CodecException {
        String clean = text.replaceAll("[^A-Za-z0-9+/=]", "");
        try {
            return java.util.Base64.getDecoder().decode(clean);
        } catch (IllegalArgumentException e) {
            throw new CodecException(e.getMessage());
        }
    }
}
