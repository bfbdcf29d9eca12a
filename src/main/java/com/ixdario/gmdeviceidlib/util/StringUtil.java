package com.ixdario.gmdeviceidlib.util;

public class StringUtil {

    /**
     * @return the UTF-8 bytes of str in Base64, or null for null
     */
    public static String str2base64(String str) {
        return ByteUtil.byte2base64(ByteUtil.str2Byte(str));
    }
}
