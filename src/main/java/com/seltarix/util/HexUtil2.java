/*
 * Private helpers that format bytes as uppercase two-digit hex, each followed by a space.
 */
package com.seltarix.util;

// Static utility for hex formatting (string only—no conversion back to byte[])
public final class HexUtil2 {
    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // %02X prints a byte as unsigned, so {0x0A, (byte) 0xFF} gives "0A FF " with a
            // trailing space.
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    private static String toHexLimit(byte[] data, int maxBytes) {
        StringBuilder sb = new StringBuilder();
        // Reads exactly maxBytes entries, so a maxBytes above data.length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < maxBytes; i++) {
            sb.append(String.format("%02X ", data[i]));
        }
        return sb.toString();
    }
}
