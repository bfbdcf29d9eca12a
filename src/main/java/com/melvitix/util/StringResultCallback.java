/*
 * Receives one string; parseAndroidClient passes the AndroidClient JSON or "".
 */
package com.melvitix.util;

public interface StringResultCallback {

    void onResult(String result);
}
