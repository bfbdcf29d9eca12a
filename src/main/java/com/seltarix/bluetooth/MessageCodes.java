package com.seltarix.bluetooth;

/**
 * Type tag for the key managers' message users.
 */
public interface MessageCodes {
}
