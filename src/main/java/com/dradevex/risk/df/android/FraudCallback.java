/*
 * Listener that gets the client key on success, or an error code and message.
 */
package com.dradevex.risk.df.android;

public interface FraudCallback {

    void onSuccess(String clientKey);

    void onError(String code, String msg);
}
