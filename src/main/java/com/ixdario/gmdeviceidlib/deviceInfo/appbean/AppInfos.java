package com.ixdario.gmdeviceidlib.deviceInfo.appbean;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the app-list collectors keep it.
 */
public class AppInfos {
    public String packageName;
    public String appName;
    public Drawable icon;
    public long firstInstallTime;
    public int Uid;
}
