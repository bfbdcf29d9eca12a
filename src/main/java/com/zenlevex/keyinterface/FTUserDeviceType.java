package com.zenlevex.keyinterface;

/**
 * KEY device types a user can pick for IKeyInterface.initialize.
 */
public enum FTUserDeviceType {
    FTO_DEVICETYPE_BLUETOOTH,
    FTO_DEVICETYPE_AUDIO
}
