package com.seltarix.data;

/**
 * Marker for the card command classes; holds no members of its own.
 */
public interface CommonConstants {
}
