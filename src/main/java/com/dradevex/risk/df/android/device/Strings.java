/*
 * Null-safe checks: isBlank treats whitespace as blank, while isEmpty is true only for null or "".
 */
package com.dradevex.risk.df.android.device;

public class Strings {
    public Strings() {
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isEmpty(String value) {
        return (value == null || value.length() == 0) && isBlank(value);
    }
}
