package com.ixdario.gmdeviceidlib.util;

/**
 * Turns a size text from Formatter.formatFileSize into a locale-free form: no spaces and the unit
 * in Latin letters ("1.50 吉字节" and "1.50 GB" both give "1.50GB").
 */
public class PinyinUtil {

    private static final String[][] UNITS = {
            {"千字节", "KB"}, {"兆字节", "MB"}, {"吉字节", "GB"}, {"太字节", "TB"}, {"拍字节", "PB"},
            {"字节", "B"}};

    public static String parseSize(String size) {
        if (size == null) {
            return null;
        }
        String res = size.replaceAll("\\s", "");
        for (String[] unit : UNITS) {
            res = res.replace(unit[0], unit[1]);
        }
        return res;
    }
}
