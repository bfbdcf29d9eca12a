package com.ixdario.gmdeviceidlib.util;

import android.util.Base64;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;

/**
 * Byte, string and Base64 conversions used by the device collectors.
 */
public class ByteUtil {

    public static String byte2base64(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] str2Byte(String str) {
        if (str == null) {
            return null;
        }
        return str.getBytes(StandardCharsets.UTF_8);
    }

    public static String jsonarray2String(JSONArray array) {
        return array == null ? null : array.toString();
    }
}
