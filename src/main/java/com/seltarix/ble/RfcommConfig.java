package com.seltarix.ble;

/**
 * Whether the classic key link uses a secure (authenticated) RFCOMM socket.
 */
final class RfcommConfig {
    private RfcommConfig() {
    }

    static boolean isSecure() {
        return true;
    }
}
