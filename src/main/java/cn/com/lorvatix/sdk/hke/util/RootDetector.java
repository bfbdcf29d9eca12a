package cn.com.lorvatix.sdk.hke.util;

import java.io.File;

/**
 * Looks for signs of a rooted device in the file system.
 */
public final class RootDetector {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    };

    private static final String[] ROOT_APP_PATHS = {
            "/system/app/Superuser.apk", "/system/app/SuperSU.apk", "/system/app/Superuser"
    };

    private RootDetector() {
    }

    public static boolean isRooted() {
        return anyExists(SU_PATHS);
    }

    public static boolean hasRootManagementApp() {
        return anyExists(ROOT_APP_PATHS);
    }

    private static boolean anyExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
