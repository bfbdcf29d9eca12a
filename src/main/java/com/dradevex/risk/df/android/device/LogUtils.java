package com.dradevex.risk.df.android.device;

/**
 * Logging hooks; all output is disabled.
 */
public class LogUtils {


    public static void logDebug(String message) {
    }

    /**
     * The body is empty, so every catch block that calls this drops the exception without trace.
     */
    public static void logException(Throwable exception) {
    }

    public static void logInfo(String message) {
    }


}
