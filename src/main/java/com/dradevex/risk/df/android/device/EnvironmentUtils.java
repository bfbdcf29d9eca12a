package com.dradevex.risk.df.android.device;

import android.os.Build;

import java.io.File;

/**
 * Checks behind the riskEnvironment flag. The plain check looks for an su binary; the strict one
 * also counts test-keys builds and emulators.
 */
public class EnvironmentUtils {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/su/bin/su"};

    public static boolean isRiskEnvironment() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRiskEnvironmentStrict() {
        if (isRiskEnvironment()) {
            return true;
        }
        String tags = String.valueOf(Build.TAGS);
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String hardware = String.valueOf(Build.HARDWARE);
        return tags.contains("test-keys") || fingerprint.startsWith("generic")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }
}
