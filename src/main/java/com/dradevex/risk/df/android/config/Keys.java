package com.dradevex.risk.df.android.config;

/**
 * Identity values copied into every DeviceInfo record.
 */
public class Keys {

    public static String partnerCode;

    public static String appId;

    public static String channel;

    public static String sdkVersion = "2.5.1";
}
