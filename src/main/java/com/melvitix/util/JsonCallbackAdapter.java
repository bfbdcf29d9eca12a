/*
 * Delivers JSON results to a NetworkInterface callback, with both of its methods reporting through
 * onSucceed.
 */
package com.melvitix.util;

import android.util.Log;

import cn.com.brivotia.mobile.android.net.NetworkInterface;

import org.json.JSONObject;

class JsonCallbackAdapter implements JsonResultCallback {
  final HttpCallbackAdapter owner;
  private final NetworkInterface.NetworkCallback callback;

  JsonCallbackAdapter(HttpCallbackAdapter paramHttpCallbackAdapter,
      NetworkInterface.NetworkCallback paramNetworkCallback) {
    this.owner = paramHttpCallbackAdapter;
    this.callback = paramNetworkCallback;
  }

  @Override
  public void onFailure(int paramInt, String paramString) {
    // The failure message is wrapped in a JSON object under the field key and passed to onSucceed;
    // the int code is dropped.
    try {
      JSONObject localJSONObject = new JSONObject();
      localJSONObject.put("key", paramString);
      this.callback.onSucceed(localJSONObject);
      return;
    } catch (Exception localException) {
      // Exceptions from building the object, or thrown by the callback itself, are only logged.
      Log.e("", "DynamicPassword=>DoHttpPost=>" + localException.toString(), localException);
    }
  }

  @Override
  public void onJsonResult(JSONObject paramJSONObject) {
    this.callback.onSucceed(paramJSONObject);
  }
}
