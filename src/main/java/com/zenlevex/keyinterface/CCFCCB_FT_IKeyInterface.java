/*
 * Key-device operations in which each asynchronous call hands its outcome to a Callback as an int
 * error code plus a typed result. getSDKVersion returns its value directly, and disConnectBth and
 * safeFinalize take no callback.
 */
package com.zenlevex.keyinterface;

import android.content.Context;

import java.util.List;

public interface CCFCCB_FT_IKeyInterface {

    /**
     * init
     */
    public void initialize(final Context context, Callback<String> callback);

    /**
     * connect
     */
    public void ConnectBLEDevice(int nMode, String strDeviceNumber, Callback<String> callback);

    /**
     * get sn
     */
    public void getSN(Callback<String> callback);

    /**
     * @Enumcertificate
     */
    public void enumCert(Callback<List<CertInfo>> callback);

    /**
     * read cert
     */
    public void getCert(String strSN, Callback<CertInfo> callback);

    /**
     * sign
     */
    public void signAsync(String strSN, String strData, int nSignAlg, Callback<String> callback);

    /**
     * get sdk version
     */
    public String getSDKVersion();

    /**
     * break connect
     */
    public void disConnectBth();

    /**
     * destroy
     */
    public void safeFinalize();

    /**
     * change pin
     */
    public void changePin(String oldPin, String newPin, Callback<String> callback);

    /**
     * Single result hook shared by every asynchronous method. The error code is a plain int, not
     * the FTErrCode enum, and T varies: String, CertInfo or a list of CertInfo.
     */
    public interface Callback<T> {
        public void onResult(int iErrorCode, T result);
    }

}
