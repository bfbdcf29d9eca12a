package cn.com.brivotia.mobile.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.algorithm.SM3;

import java.util.Locale;
import java.util.UUID;

/**
 * Device identity sent to the IMS server as "imei": the Android id, or when the device has none an
 * id made once and kept in the SDK's preferences.
 */
public class DeviceIdHelper {

    public static String getImei(Context context) {
        return getDeviceId(context);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("IMS_DEVICE", Context.MODE_PRIVATE);
        id = prefs.getString("DEVICE_ID", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("DEVICE_ID", id).apply();
        }
        return id;
    }

    /**
     * Two-step number for API check type 1: six digits from SM3(device id || minute), so the
     * server can compute the same number for the sent imei.
     */
    public static String getOtpNum() {
        long minute = System.currentTimeMillis() / 60000L;
        byte[] hash = new SM3().digest(getDeviceId(IMSSdk.mContext).concat(String.valueOf(minute)).getBytes());
        int offset = hash[hash.length - 1] & 0x0f;
        int code = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return String.format(Locale.US, "%06d", code % 1000000);
    }
}
