package com.meldavik.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device identifiers for FaceConfig.getUniqueId. Each returns "" when the value is unavailable.
 */
public class DeviceUtils {

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            Logs.e("DeviceUtils", "getIMEI: " + e.getMessage());
            return "";
        }
    }

    public static String getSerialNumber(Context context) {
        try {
            return Build.getSerial();
        } catch (SecurityException e) {
            Logs.e("DeviceUtils", "getSerial: " + e.getMessage());
            return "";
        }
    }

    /**
     * MAC of the first network interface that has one.
     */
    public static String getLocalMacAddressFromWifiInfo() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String mac = getMac(ni.getName());
                if (!mac.isEmpty()) {
                    return mac;
                }
            }
        } catch (Exception e) {
            Logs.e("DeviceUtils", "getLocalMac: " + e.getMessage());
        }
        return "";
    }

    public static String getMacFromWifiInfo() {
        return getMac("wlan0");
    }

    public static String getMacFromEthernetInfo() {
        return getMac("eth0");
    }

    private static String getMac(String name) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(name);
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Logs.e("DeviceUtils", "getMac " + name + ": " + e.getMessage());
            return "";
        }
    }
}
