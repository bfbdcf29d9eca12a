/*
 * Receives protocol details through onDone, two strings through onSuccess, or a cancel signal.
 */
package com.melvitix.util;

public interface ResultCallback {

    void onDone(boolean isSecure, String contentType, String charset, String pUrl, String creatorTime);

    void onSuccess(String creatorTime, String requestParams);

    void onCancel();
}
