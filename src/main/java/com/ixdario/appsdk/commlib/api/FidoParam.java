/*
 * Carries per-call options for a FIDO request: the client location and the matcher UI are stored
 * per instance. The root-check, use-service and system-fingerprint flags are static, so every
 * instance shares them. Setters return this so that calls can be chained.
 */
package com.ixdario.appsdk.commlib.api;

public class FidoParam implements Cloneable {
    private static boolean isCheckroot = false;
    private static boolean isUseService = false;
    private static boolean isUseSysFinger = false;
    private IAppSDK.ClientLocation location = null;
    private MatcherUI ui = null;

    public static void setIsCheckroot(boolean isCheckroot) {
        FidoParam.isCheckroot = isCheckroot;
    }

    public static void setIsUseService(boolean isUseService) {
        FidoParam.isUseService = isUseService;
    }

    public static void setIsUseSysFinger(boolean isUseSysFinger) {
        FidoParam.isUseSysFinger = isUseSysFinger;
    }

    public static boolean isIsCheckroot() {
        return isCheckroot;
    }

    public static boolean isIsUseService() {
        return isUseService;
    }

    public static boolean isIsUseSysFinger() {
        return isUseSysFinger;
    }

    public FidoParam setUi(MatcherUI ui) {
        this.ui = ui;
        return this;
    }

    public IAppSDK.ClientLocation getLocation() {
        return location;
    }

    public MatcherUI getUi() {
        return ui;
    }

    public boolean isUseSysFinger() {
        return isUseSysFinger;
    }

    public FidoParam setLocation(IAppSDK.ClientLocation location) {
        this.location = location;
        return this;
    }

    /**
     * Writes the static flag, so it changes the value seen by every FidoParam and by
     * isIsUseSysFinger, not just this instance.
     */
    public FidoParam setUseSysFinger(boolean b) {
        this.isUseSysFinger = b;
        return this;
    }

    /**
     * A shallow Object.clone: the copy shares the same location and ui references, and the static
     * flags stay shared.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        // Mixes instance fields with the shared static flags, so two instances print the same flag
        // values.
        return "FidoParam{" +
                "location=" + location +
                ", ui=" + ui +
                ", isUseSysFinger=" + isUseSysFinger +
                ", isUseService=" + isUseService +
                ", isCheckroot=" + isCheckroot +
                '}';
    }
}
