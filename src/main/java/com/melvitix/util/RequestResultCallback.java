/*
 * Receives the result code and response text on success, or a failure code and a message.
 */
package com.melvitix.util;

public interface RequestResultCallback {

    void onFailure(String code, String msg);

    void onSuccess(String resultCode, String result);

}
