package com.ixdario.appsdk;

import com.ixdario.appsdk.commlib.api.FidoStatus;

import java.util.Map;

/**
 * The answer of each FidoAppSDK call to the app.
 */
public class FIDOReInfo {
    private FidoStatus status = FidoStatus.FAILED;
    private FidoStatus fpStatus = FidoStatus.FAILED;
    private String mfacResponse;
    private Map<String, String> deviceInfoMap;

    public FIDOReInfo() {
    }

    public FIDOReInfo(FidoStatus status) {
        this.status = status;
    }

    public FidoStatus getStatus() {
        return status;
    }

    public void setStatus(FidoStatus status) {
        this.status = status;
    }

    /**
     * @return whether the server's policy takes this device's fingerprint authenticator
     */
    public FidoStatus getFpStatus() {
        return fpStatus;
    }

    public void setFpStatus(FidoStatus fpStatus) {
        this.fpStatus = fpStatus;
    }

    /**
     * @return the UAF response message for the server
     */
    public String getMfacResponse() {
        return mfacResponse;
    }

    public void setMfacResponse(String mfacResponse) {
        this.mfacResponse = mfacResponse;
    }

    public Map<String, String> getDeviceInfoMap() {
        return deviceInfoMap;
    }

    public void setDeviceInfoMap(Map<String, String> deviceInfoMap) {
        this.deviceInfoMap = deviceInfoMap;
    }
}
