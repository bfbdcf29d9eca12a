package cn.com.lorvatix.sdk.hke.util;

public final class Hex {

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * For each possible byte value (0-255), precompute the uppercase hex digit
     * for the high nibble (bits 4-7) and low nibble (bits 0-3).
     */
    private static final char[] HIGH_NIBBLE_CHARS;
    private static final char[] LOW_NIBBLE_CHARS;

    static {
        HIGH_NIBBLE_CHARS = new char[256];
        LOW_NIBBLE_CHARS = new char[256];
        for (int i = 0; i < 256; i++) {
            HIGH_NIBBLE_CHARS[i] = HEX_DIGITS[(i >> 4) & 0x0F];
            LOW_NIBBLE_CHARS[i] = HEX_DIGITS[i & 0x0F];
        }
    }

    /**
     * Encodes a byte array into a hex string using precomputed lookup tables.
     * <p>e.g. {@code {0xAB, 0x01} -> "AB01"}
     */
    public static String toHexString(final byte[] input) {
        // Two characters per byte. Empty input yields "".
        final char[] output = new char[input.length * 2];
        int pos = 0;
        for (int i = 0; i < input.length; i++) {
            // Java bytes are signed, so masking maps them to 0–255. For example, (byte) 0xAB is
            // -85, masking gives 171, and the lookups give 'A' and 'B'.
            final int byteValue = input[i] & 0xFF;
            output[pos++] = HIGH_NIBBLE_CHARS[byteValue];
            output[pos++] = LOW_NIBBLE_CHARS[byteValue];
        }
        return new String(output, 0, pos);
    }

    /**
     * Lookup table mapping ASCII characters to their numeric value.
     * Non-hex characters map to -1. Valid: '0'-'9' (0-9), 'A'-'F' (10-15), 'a'-'f' (10-15).
     */
    private static final byte[] DECODE_TABLE;

    static {
        // The size is 103 because 'f' is 102, the last valid index. Any char above 'f' must be
        // range-checked before lookup.
        DECODE_TABLE = new byte[103];
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (byte i = 0; i < 10; i++) {
            // Fills ASCII 48–57 ('0'–'9') with 0–9.
            DECODE_TABLE['0' + i] = i;
        }
        for (byte i = 0; i < 6; i++) {
            DECODE_TABLE['A' + i] = (byte) (10 + i);
            DECODE_TABLE['a' + i] = (byte) (10 + i);
        }
    }

}
