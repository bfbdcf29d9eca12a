package com.dradevex.risk.df.android.state;

/**
 * Process-wide state: the last battery broadcast, and the upload timing that
 * AntiFraudManager.shouldInit reads. uploading stays true from init until its gather upload ends.
 */
public class Keys {

    public static String batteryStatus = "";

    public static String batteryPlugged = "";

    public static String batteryLevel = "";

    public static volatile long lastUploadTime;

    public static volatile long uploadInterval;

    public static volatile boolean uploading;
}
