/*
 * Configuration bean read by AntiFraudManager.init. Device info collection, sensor collection,
 * auto upload and upload enablement default to true. Every other flag defaults to false and every
 * String to null. getConfigUrl and isCollectDeviceInfo are package-private, so only classes in
 * this package read them.
 */
package com.dradevex.risk.df.android;

public class AntiFraudParams {

    /**
     * init logs and returns early when this is null or empty.
     */
    private String partnerId;

    private String channel;

    private String appName;

    private boolean sandbox;

    private String tag;

    private boolean logEnabled;

    private boolean collectDeviceInfo = true;

    /**
     * When non-empty, init stores this value as the client key.
     */
    private String configUrl;

    private boolean autoUpload = true;

    /**
     * init reads this flag as the gate for fetching the token, not for starting sensor collection.
     */
    private boolean collectSensor = true;

    private boolean uploadEnabled = true;

    private boolean strictEnvironmentCheck;

    String getConfigUrl() {
        return configUrl;
    }

    public void setAppName(String name) {
        this.appName = name;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setCollectDeviceInfo(boolean collectDeviceInfo) {
        this.collectDeviceInfo = collectDeviceInfo;
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    boolean isCollectDeviceInfo() {
        return collectDeviceInfo;
    }

    public String getTag() {
        return tag;
    }

    public boolean isCollectSensor() {
        return collectSensor;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public boolean isStrictEnvironmentCheck() {
        return strictEnvironmentCheck;
    }
}
