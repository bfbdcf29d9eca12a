package com.dradevex.risk.df.android.model;

/**
 * One scanned wifi network; isCurrent marks the access point in use.
 */
public class WifiNetwork {

    public String ssid;

    public boolean isCurrent;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setCurrent(boolean current) {
        this.isCurrent = current;
    }
}
