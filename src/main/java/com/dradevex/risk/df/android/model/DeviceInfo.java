package com.dradevex.risk.df.android.model;

import org.json.JSONObject;

/**
 * The device record that DeviceInfoSubmitTask uploads. toString gives it as a JSON object; fields
 * left null are left out.
 */
public class DeviceInfo {

    private String packageName;

    private String appName;

    private String appVersion;

    private String osVersion;

    private String model;

    private String deviceId;

    private String androidId;

    private String networkType;

    private String carrier;

    private String screenResolution;

    private String partnerCode;

    private String appId;

    private String channel;

    private String sessionId;

    private String brand;

    private String riskEnvironment;

    private String cpuAbi;

    private String macAddress;

    private String sdkVersion;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setPartnerCode(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setRiskEnvironment(String riskEnvironment) {
        this.riskEnvironment = riskEnvironment;
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("packageName", packageName);
            json.putOpt("appName", appName);
            json.putOpt("appVersion", appVersion);
            json.putOpt("osVersion", osVersion);
            json.putOpt("model", model);
            json.putOpt("deviceId", deviceId);
            json.putOpt("androidId", androidId);
            json.putOpt("networkType", networkType);
            json.putOpt("carrier", carrier);
            json.putOpt("screenResolution", screenResolution);
            json.putOpt("partnerCode", partnerCode);
            json.putOpt("appId", appId);
            json.putOpt("channel", channel);
            json.putOpt("sessionId", sessionId);
            json.putOpt("brand", brand);
            json.putOpt("riskEnvironment", riskEnvironment);
            json.putOpt("cpuAbi", cpuAbi);
            json.putOpt("macAddress", macAddress);
            json.putOpt("sdkVersion", sdkVersion);
        } catch (Exception e) {
            // putOpt fails only on a null or empty key.
        }
        return json.toString();
    }
}
