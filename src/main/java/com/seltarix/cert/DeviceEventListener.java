package com.seltarix.cert;

/**
 * Type tag for classes that take part in key device events.
 */
public interface DeviceEventListener {
}
