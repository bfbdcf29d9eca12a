package com.dradevex.risk.df.android.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdUtils {

    /**
     * The telephony device id (IMEI or MEID). Returns "" without telephony, without permission
     * (always so from Android 10 on for ordinary apps) or on any failure.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
        return deviceId == null ? "" : deviceId;
    }
}
