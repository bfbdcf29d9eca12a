/*
 * Holds process-wide static settings for picking the device's unique ID: a source type, defaulting
 * to ANDROID_ID, and a custom value that is returned only when the type is OTHER. getUniqueId
 * reads the type on every call, so a setUniqueType call affects all later lookups straight away.
 */
package com.meldavik.face.api;

import android.content.Context;

import com.meldavik.utils.DeviceUtils;
import com.meldavik.utils.UniqueType;

/**
 * 人脸参数
 */

public class FaceConfig {
    /**
     * Returned only for type OTHER, and stays empty until setUniqueId is called.
     */
    private static String sUniqueId = "";   //自定义唯一编号
    private static UniqueType sUniqueType = UniqueType.ANDROID_ID;    //默认使用系统属性ANDROID_ID作为唯一编号

    /**
     * 获取唯一编号
     */
    public static String getUniqueId(Context context) {
        String uuid = "";
        // Switching on a null type, as left by setUniqueType(null), throws NullPointerException.
        switch (getUniqueType()) {
            case MAC:
                // The MAC-based sources drop the colons, e.g. 00:11:22:33:44:55 becomes
                // 001122334455.
                uuid = DeviceUtils.getLocalMacAddressFromWifiInfo().replace(":", "");
                break;
            case WLAN_MAC:
                uuid = DeviceUtils.getMacFromWifiInfo().replace(":", "");
                break;
            case ETH_MAC:
                uuid = DeviceUtils.getMacFromEthernetInfo().replace(":", "");
                break;
            case IMEI:
                uuid = DeviceUtils.getIMEI(context);
                break;
            case ANDROID_ID:
                uuid = DeviceUtils.getAndroidId(context);
                break;
            case SERIAL_NUMBER:
                uuid = DeviceUtils.getSerialNumber(context);
                break;
            case OTHER:
                uuid = sUniqueId;
                break;
        }
        return uuid;
    }

    /**
     * 设置唯一编号
     *
     * @param uniqueId 唯一编号
     */
    public static void setUniqueId(String uniqueId) {
        sUniqueId = uniqueId;
    }

    /**
     * 获取唯一编号类型
     *
     * @return {com.meldavik.utils.UniqueType}
     */
    public static UniqueType getUniqueType() {
        return sUniqueType;
    }

    /**
     * 设置唯一编号类型
     *
     * @param type {com.meldavik.utils.UniqueType}
     */
    public static void setUniqueType(UniqueType type) {
        sUniqueType = type;
    }
}
