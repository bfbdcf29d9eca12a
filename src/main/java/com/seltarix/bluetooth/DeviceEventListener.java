package com.seltarix.bluetooth;

/**
 * Type tag for classes that take part in key device events.
 */
public interface DeviceEventListener {
}
