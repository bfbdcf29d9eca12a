/*
 * Builds request signatures. makeSign wraps a flattened value string from a map or JSON object
 * between two copies of the app key, then hashes the result with SHA-256 and keeps 32 hex
 * characters. The makeSignData overloads walk keys in sorted order and recurse into nested objects
 * and arrays, so the signature does not depend on insertion order. The hex digests and the
 * whitespace stripper can also be called on their own.
 */
package com.ixdario.appsdk.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUtil {
    /**
     * Returns the 16-byte MD5 digest of the UTF-8 bytes as 32 lowercase hex characters; a missing
     * algorithm or encoding is rethrown as IllegalArgumentException.
     */
    public static String getMD5Digest(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes("UTF-8"));
            byte[] bytes = md.digest();
            Logger.d("getMD5Digest", bytes.length + "");
            StringBuilder s = new StringBuilder("");
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF maps a negative byte into 0..255, so byte -1 gives "ff" rather
                // than a sign-extended int; a one-digit result such as "a" for 10 gets a leading
                // zero, keeping exactly two characters per byte.
                String tempString = Integer.toHexString(0xFF & bytes[i]);
                if (tempString.length() < 2) {
                    s.append(0);
                }
                s.append(tempString);

            }
            return s.toString();
        } catch (GeneralSecurityException ex) {
            throw new IllegalArgumentException(ex);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * SHA-256 digest of the string as lowercase hex, cut to its first 32 characters.
     *
     * @param string the input text
     * @return the shortened hex digest
     */
    public static String getSHA256(String string) {
        // Any failure, including a NullPointerException from a null input, is rethrown as
        // RuntimeException.
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(string.getBytes("UTF-8"));
            byte[] bytes = md.digest();
            StringBuilder s = new StringBuilder("");
            for (int i = 0; i < bytes.length; i++) {
                String tempString = Integer.toHexString(0xFF & bytes[i]);
                if (tempString.length() < 2) {
                    s.append(0);
                }
                s.append(tempString);
            }

            // The full digest is 64 hex characters, so the kept half encodes only the first 16 of
            // its 32 bytes.
            return s.toString().substring(0, 32);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The hashed text is appKey + data + appKey; makeSignData is called again only for the log
     * line, which prints the data without the key.
     */
    public static String makeSign(Map<String, Object> dataMap, String appKey) {
        StringBuilder s = new StringBuilder();
        s.append(appKey);
        s.append(makeSignData(dataMap));
        s.append(appKey);

        Logger.d("signStr=", makeSignData(dataMap));
        return getSHA256(s.toString());
    }

    /**
     * Same construction as the map overload, so equal data gives the same signature in either
     * form.
     */
    public static String makeSign(JSONObject jsonObject, String appKey) {
        StringBuilder s = new StringBuilder();
        s.append(appKey);
        s.append(makeSignData(jsonObject));
        s.append(appKey);

        Logger.d("signStr=", makeSignData(jsonObject));
        return getSHA256(s.toString());
    }

    /**
     * Concatenates only values, never keys, in ascending key order. Example: {b=2, a={y=Y, x=X}}
     * visits a first, recursing to "XY", then appends "2", giving "XY2". A null value appends as
     * "null".
     */
    public static String makeSignData(Map<String, Object> dataMap) {
        StringBuilder s = new StringBuilder();
        List<String> list = new ArrayList<String>(dataMap.size());
        list.addAll(dataMap.keySet());
        Collections.sort(list);
        for (String key : list) {
            if (dataMap.get(key) instanceof Map<?, ?>) {
                s.append(makeSignData((Map<String, Object>) dataMap.get(key)));
            } else if (dataMap.get(key) instanceof List<?>) {
                // List elements keep their own order; maps inside a list are flattened
                // recursively, while anything else, nested lists included, is appended as its
                // string form.
                List objList = (List<?>) dataMap.get(key);
                for (int i = 0; i < objList.size(); i++) {
                    if (objList.get(i) instanceof Map<?, ?>) {
                        s.append(makeSignData((Map<String, Object>) objList.get(i)));
                    } else {
                        s.append(objList.get(i));
                    }
                }
            } else {
                s.append(dataMap.get(key));
            }
        }
        return s.toString();
    }

    /**
     * Keys are copied out and sorted so the output does not depend on the object's iteration
     * order; a key whose lookup throws contributes nothing.
     */
    public static String makeSignData(JSONObject jsonObject) {
        StringBuilder s = new StringBuilder();
        List<String> list = new ArrayList<String>();
        Iterator<String> its = jsonObject.keys();
        while (its.hasNext()) {
            list.add(its.next());
        }
        Collections.sort(list);
        for (String key : list) {
            try {
                Object value = jsonObject.get(key);
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    for (int i = 0; i < array.length(); i++) {
                        Object o = array.get(i);
                        if (o instanceof JSONObject) {
                            s.append(makeSignData((JSONObject) o));
                        } else {
                            s.append(String.valueOf(o));
                        }
                    }
                } else if (value instanceof JSONObject) {
                    JSONObject jsonObj = (JSONObject) value;
                    s.append(makeSignData(jsonObj));
                } else {
                    s.append(String.valueOf(value));
                }
            } catch (Exception e) {

            }

        }
        return s.toString();
    }

    public static String replaceBlank(String src) {
        String dest = "";
        if (src != null) {
            // \s already covers tab, carriage return and newline, so replaceAll removes every
            // whitespace character; null input returns an empty string.
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = pattern.matcher(src);
            dest = matcher.replaceAll("");
        }
        return dest;
    }
}
