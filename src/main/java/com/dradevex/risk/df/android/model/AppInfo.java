package com.dradevex.risk.df.android.model;

/**
 * The host app's package, label and version, or (from DeviceInfoUtils.getCpuInfo) the cpu's
 * hardware, processor and serial lines.
 */
public class AppInfo {

    private String packageName;

    private String appName;

    private String appVersion;

    private String hardware;

    private String processor;

    private String serial;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setProcessor(String processor) {
        this.processor = processor;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
