/*
 * Callback fired when a service connection or request fails.
 */
package com.ixdario.appsdk.commlib;

public interface ConnectionErrorCallback {
    void onError();
}
