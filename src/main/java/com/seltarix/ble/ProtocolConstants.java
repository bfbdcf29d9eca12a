package com.seltarix.ble;

/**
 * Framing of the classic key link: a 10-byte header (0x6F, four length bytes, channel) before the
 * payload.
 */
final class ProtocolConstants {
    static final int HEADER_LENGTH = 10;

    private ProtocolConstants() {
    }
}
