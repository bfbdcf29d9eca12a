package com.dradevex.risk.df.android.info;

import org.json.JSONObject;

/**
 * The status record that StatusSubmitTask uploads; toString gives it as a JSON object.
 */
public class DeviceInfoSubmission {

    private String deviceInfo;

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("deviceInfo", deviceInfo);
        } catch (Exception e) {
            // putOpt fails only on a null or empty key.
        }
        return json.toString();
    }
}
