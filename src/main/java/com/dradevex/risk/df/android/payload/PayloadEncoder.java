package com.dradevex.risk.df.android.payload;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * Wire form of the uploaded texts: Base64 (one line) of the UTF-8 bytes, with one filler
 * character of the Base64 alphabet inserted at a random index. The same index is used for the
 * payload and the supply info and is sent as ignoreIndex; removing the character there gives
 * plain Base64 again.
 */
public class PayloadEncoder {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static InfoPayload encode(String data) {
        return encode(data, null);
    }

    public static InfoPayload encode(String data, String supply) {
        String payload = toBase64(data);
        String supplyInfo = supply == null ? null : toBase64(supply);
        int limit = supplyInfo == null ? payload.length() : Math.min(payload.length(), supplyInfo.length());
        int index = RANDOM.nextInt(limit + 1);
        char filler = ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length()));
        payload = payload.substring(0, index) + filler + payload.substring(index);
        if (supplyInfo != null) {
            supplyInfo = supplyInfo.substring(0, index) + filler + supplyInfo.substring(index);
        }
        return new InfoPayload(payload, supplyInfo, index);
    }

    private static String toBase64(String text) {
        return Base64.encodeToString(String.valueOf(text).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
