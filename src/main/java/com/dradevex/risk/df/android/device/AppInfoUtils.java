/*
 * Reads the host app's display label and version string from a Context. Label failures are caught
 * and give an empty string, while the version text comes from DeviceUtils2.
 */
package com.dradevex.risk.df.android.device;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtils {


    /**
     * 应用名称
     */
    public static String getAppLabel(Context context) {
        String appName;
        try {
            PackageManager packageManager = context.getPackageManager();
            appName = (String) packageManager.getApplicationLabel(context.getApplicationInfo());
        } catch (Throwable e) {
            LogUtils.logException(e);
            // Any failure lands here and returns an empty string, including a label that is a
            // CharSequence but not a String.
            appName = "";
        }

        return appName;
    }


    /**
     * 应用信息
     */
    public static String getAppInfo(Context context) {
        return DeviceUtils2.getAppVersion(context);
    }


}
