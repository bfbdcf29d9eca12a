/*
 * Finds or creates a persistent client key and copies it into several stores. getClientKey tries
 * each source in turn: the in-memory cache, the app files directory, SharedPreferences, external
 * storage and then keystore aliases. Each source is wrapped in its own try, so a failing one falls
 * through to the next. The first key that passes isValidKey is written back to every store by
 * storeClientKey. If none is valid, a new encoded random key is generated and stored the same way.
 */
package com.dradevex.risk.df.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.dradevex.risk.df.android.codec.StringEncoder;
import com.dradevex.risk.df.android.device.DeviceUtils2;
import com.dradevex.risk.df.android.device.LogUtils;

import com.dradevex.risk.df.android.device.Strings;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ClientKeyManager {

    private static String cachedClientKey;

    /**
     * The file name is StringEncoder.encode of the logical name, so "clientKey" is not the literal
     * name on disk.
     */
    private static File keyFile(File dir, String key) {
        return new File(dir, StringEncoder.encode(key));
    }

    /**
     * UUID text with hyphens removed, giving 32 lowercase hex characters.
     */
    private static String generateRandomKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Synchronized, so the first caller's lookup fills cachedClientKey and concurrent callers
     * don't generate different keys.
     */
    public static synchronized String getClientKey(Context context) {
        if (!Strings.isBlank(cachedClientKey)) {
            return cachedClientKey;
        }
        try {
            // A null or invalid result still overwrites cachedClientKey, but the blank check above
            // means a later call searches again.
            cachedClientKey = readAppCacheKey(context);
            if (isValidKey(cachedClientKey)) {
                storeClientKey(context, cachedClientKey);
                return cachedClientKey;
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            cachedClientKey = DeviceUtils2.getPreferences(context).getString("clientKey", "");
            if (isValidKey(cachedClientKey)) {
                storeClientKey(context, cachedClientKey);
                return cachedClientKey;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            cachedClientKey = readSdCardKey();
            if (isValidKey(cachedClientKey)) {
                storeClientKey(context, cachedClientKey);
                return cachedClientKey;
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            cachedClientKey = readKeystoreKey();
            if (isValidKey(cachedClientKey)) {
                storeClientKey(context, cachedClientKey);
                return cachedClientKey;
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        // Reached only when no source yields a valid key. The generated key is persisted at once,
        // so the next process finds it in the first source.
        cachedClientKey = generateClientKey(context);
        storeClientKey(context, cachedClientKey);
        return cachedClientKey;
    }

    /**
     * The key is stored only as the alias of a generated RSA key pair, encoded in Base64 and
     * decoded with the same flag in readKeystoreKey. Requires API 18 or higher, and any failure is
     * logged and ignored.
     */
    private static void storeInKeystore(Context context, String clientKey) {
        try {
            if (context != null && Build.VERSION.SDK_INT >= 18) {
                LogUtils.logInfo("storeKeyStoreWithClientKey clientKey=" + clientKey);
                String encodedStr = Base64.encodeToString(clientKey.getBytes(), 0);
                KeyStoreHelper helper = new KeyStoreHelper();
                helper.createKey(context, encodedStr);
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Writes to the hidden directory ".antifraud_df" under external storage. If that directory
     * can't be created, it falls back to "antifraud_df" at the same location.
     */
    private static void storeOnSdCard(String clientKey) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), ".antifraud_df");
            boolean sdcardValid = DeviceUtils2.tryMkdirs(dir);
            if (!dir.exists() || !sdcardValid) {
                dir = new File(dir.getAbsolutePath().replace(".antifraud_df", "antifraud_df"));
                DeviceUtils2.tryMkdirs(dir);
            }
            DeviceUtils2.writeFile(keyFile(dir, "clientKey"), clientKey);
            LogUtils.logInfo("storeSdCardWithClientKey clientKey=" + clientKey);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Returns the first alias whose Base64 decoding is longer than 5 characters, or null. Any
     * alias in the keystore can match, not only one made by storeInKeystore.
     */
    private static String readKeystoreKey() {
        String clientKey = null;
        KeyStoreHelper helper = new KeyStoreHelper();
        List<String> aliases = helper.listAliases();
        Iterator<String> iterator = aliases.iterator();
        while (iterator.hasNext()) {
            String encodeKey = iterator.next();
            if (Strings.isEmpty(encodeKey)) {
                continue;
            }
            try {
                // An alias that fails to decode is logged and skipped, so the scan continues with
                // the next one.
                String decodedKey = new String(Base64.decode(encodeKey.getBytes(), 0));
                if (decodedKey.length() > 5) {
                    clientKey = decodedKey;
                    break;
                }
            } catch (Throwable e) {
                LogUtils.logException(e);
            }
        }
        LogUtils.logInfo("getClientKeyByKeystore clientKey=" + clientKey);
        return clientKey;
    }

    private static String generateClientKey(Context context) {
        String clientKey = generateRandomKey();
        String enKey = StringEncoder.encode(clientKey);
        // Falls back to the raw 32-character key when encoding returns an empty result.
        if (!TextUtils.isEmpty(enKey)) {
            clientKey = enKey;
        }
        LogUtils.logInfo("getGenerate clientKey=" + clientKey);
        return clientKey;
    }

    private static void storeInAppCache(Context context, String clientKey) {
        if (context != null) {
            try {
                File dir = context.getFilesDir();
                DeviceUtils2.tryMkdirs(dir);
                DeviceUtils2.writeFile(keyFile(dir, "clientKey"), clientKey);
                LogUtils.logInfo("storeAppCacheWithClientKey clientKey=" + clientKey);
            } catch (Throwable e) {
                LogUtils.logException(e);
            }
        }
    }

    private static boolean isValidKey(String clientKey) {
        // Accepts only letters, digits, underscore, "=" and "-". For example "ab_c=1" is valid,
        // while "ab c" or an empty string is not.
        if (TextUtils.isEmpty(clientKey) || !clientKey.matches("^[0-9a-zA-Z_=-]+$")) {
            LogUtils.logInfo("validClientKey failure clientKey=" + clientKey);
            return false;
        }
        return true;
    }

    /**
     * Creating the directory is a side effect of reading. A file named "new_deviceId" takes
     * precedence over "clientKey".
     */
    private static String readSdCardKey() {
        File dir = new File(Environment.getExternalStorageDirectory(), ".antifraud_df");
        boolean sdcardValid = DeviceUtils2.tryMkdirs(dir);
        if (!dir.exists() || !sdcardValid) {
            dir = new File(dir.getAbsolutePath().replace(".antifraud_df", "antifraud_df"));
            DeviceUtils2.tryMkdirs(dir);
        }
        String clientKey = DeviceUtils2.readFile(keyFile(dir, "new_deviceId"));
        if (Strings.isBlank(clientKey)) {
            clientKey = DeviceUtils2.readFile(keyFile(dir, "clientKey"));
            LogUtils.logInfo("getClientKeyBySdCard clientKey=" + clientKey);
        }
        return clientKey;
    }

    /**
     * Returns null without a context. As with the external storage read, "new_deviceId" is checked
     * before "clientKey".
     */
    private static String readAppCacheKey(Context context) {
        String clientKey = null;
        if (context != null) {
            File newDeviceIdFile = keyFile(context.getFilesDir(), "new_deviceId");
            clientKey = DeviceUtils2.readFile(newDeviceIdFile);
            if (Strings.isBlank(clientKey)) {
                File clientKeyFile = keyFile(context.getFilesDir(), "clientKey");
                clientKey = DeviceUtils2.readFile(clientKeyFile);
                LogUtils.logInfo("getClientKeyByAppCache clientKey=" + clientKey);
            }
        }
        return clientKey;
    }

    private static void storePreferences(Context context, String clientKey) {
        if (context != null) {
            try {
                SharedPreferences preferences = DeviceUtils2.getPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("clientKey", clientKey);
                // apply writes asynchronously, so a failed disk write does not raise an error
                // here.
                editor.apply();
                LogUtils.logInfo("storePreferencesWithClientKey clientKey=" + clientKey);
            } catch (Throwable e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * With a null context only the external storage copy is written. The other three stores need
     * the context.
     */
    private static void storeClientKey(Context context, String clientKey) {
        try {
            if (context != null) {
                storePreferences(context, clientKey);
                storeInKeystore(context, clientKey);
                storeInAppCache(context, clientKey);
            }
            storeOnSdCard(clientKey);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
    }
}
