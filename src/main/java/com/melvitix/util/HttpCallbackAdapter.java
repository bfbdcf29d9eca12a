/*
 * Bridges AsyncRequest results back to a NetworkInterface callback. A failure passes its second
 * string to onFailed. A success hands its response text to AsyncRequest.handleRepStr together with
 * a JsonCallbackAdapter for the same callback.
 */
package com.melvitix.util;

import cn.com.brivotia.mobile.android.net.NetworkInterface;

class HttpCallbackAdapter implements RequestResultCallback {
  final PasswordNetworkInterface owner;
  private final NetworkInterface.NetworkCallback callback;

  HttpCallbackAdapter(PasswordNetworkInterface paramPasswordNetworkInterface,
      NetworkInterface.NetworkCallback paramNetworkCallback) {
    this.owner = paramPasswordNetworkInterface;
    this.callback = paramNetworkCallback;
  }

  @Override
  public void onFailure(String paramString1, String paramString2) {
    this.callback.onFailed(paramString2);
  }

  @Override
  public void onSuccess(String paramString1, String paramString2) {
    AsyncRequest.handleRepStr(paramString2, new JsonCallbackAdapter(this, this.callback));
  }
}
