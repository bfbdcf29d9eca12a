package com.dradevex.risk.df.android.payload;

/**
 * One encoded upload: the payload, the supply info (null when there was none) and the index of
 * the filler character that the server drops from both before decoding.
 */
public class InfoPayload {

    private final String payload;

    private final String supplyInfo;

    private final int ignoreIndex;

    InfoPayload(String payload, String supplyInfo, int ignoreIndex) {
        this.payload = payload;
        this.supplyInfo = supplyInfo;
        this.ignoreIndex = ignoreIndex;
    }

    public String getPayload() {
        return payload;
    }

    public String getSupplyInfo() {
        return supplyInfo;
    }

    public int getIgnoreIndex() {
        return ignoreIndex;
    }
}
