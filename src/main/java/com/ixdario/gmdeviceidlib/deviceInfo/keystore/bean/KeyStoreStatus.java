package com.ixdario.gmdeviceidlib.deviceInfo.keystore.bean;

public enum KeyStoreStatus {
    SUCCESS,
    FAILED
}
