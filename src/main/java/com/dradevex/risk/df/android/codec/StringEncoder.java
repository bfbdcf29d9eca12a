package com.dradevex.risk.df.android.codec;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes a text as URL-safe Base64 of its UTF-8 bytes, on one line. The result uses only
 * letters, digits, '-', '_' and '=', so it serves as a file name and passes the client key check.
 */
public class StringEncoder {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
