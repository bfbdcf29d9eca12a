package com.meldavik.utils;

/**
 * Source of the device's unique id used for AppId licensing (see FaceConfig.getUniqueId).
 */
public enum UniqueType {
    MAC,
    WLAN_MAC,
    ETH_MAC,
    IMEI,
    ANDROID_ID,
    SERIAL_NUMBER,
    OTHER
}
