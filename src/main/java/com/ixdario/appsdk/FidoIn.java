package com.ixdario.appsdk;

/**
 * The app's input to FidoAppSDK: a UAF request from the bank's server, or (for checkNetSupport)
 * the server's answer to the device ability check with the transaction and authenticator types.
 */
public class FidoIn {
    private String fidoIn;
    private String checkDeviceAbilityServerResp;
    private String transType;
    private String[] authType;

    public static FidoIn Builder() {
        return new FidoIn();
    }

    public String getFidoIn() {
        return fidoIn;
    }

    public FidoIn setFidoIn(String fidoIn) {
        this.fidoIn = fidoIn;
        return this;
    }

    public String getCheckDeviceAbilityServerResp() {
        return checkDeviceAbilityServerResp;
    }

    public FidoIn setCheckDeviceAbilityServerResp(String checkDeviceAbilityServerResp) {
        this.checkDeviceAbilityServerResp = checkDeviceAbilityServerResp;
        return this;
    }

    public String getTransType() {
        return transType;
    }

    public FidoIn setTransType(String transType) {
        this.transType = transType;
        return this;
    }

    public String[] getAuthType() {
        return authType;
    }

    public FidoIn setAuthType(String[] authType) {
        this.authType = authType;
        return this;
    }
}
