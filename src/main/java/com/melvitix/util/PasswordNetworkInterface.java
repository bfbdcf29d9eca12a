/*
 * A NetworkInterface that sends POST requests through AsyncRequest, while GET answers at once with
 * a description of the request. doHTTPPost adds or reads an imei field and records it in the
 * owner's statusText. It then nests the url and params under dictPrams in the owner's shared
 * extras map and sends the whole extras map as JSON. The owner's appId is passed first to
 * AsyncRequest and is also returned as the exact host.
 */
package com.melvitix.util;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.net.NetworkInterface;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PasswordNetworkInterface extends NetworkInterface {
  private final String imei;
  final AuthClient owner;

  PasswordNetworkInterface(AuthClient paramAuthClient, String paramString) {
    this.owner = paramAuthClient;
    this.imei = paramString;
  }

  @Override
  protected void doDownload(String paramString1, String paramString2, File paramFile,
      NetworkInterface.NetworkDownloadCallback paramNetworkDownloadCallback) {
  }

  @Override
  protected void doHTTPGet(String paramString, Map<String, String> paramMap,
      NetworkInterface.NetworkCallback<JSONObject> paramNetworkCallback) {
    // No request is made: the callback synchronously gets a JSON object holding the url and the
    // params serialized by Gson.
    Object localObject = new JSONObject();
    try {
      ((JSONObject) localObject).put("url", paramString);
      ((JSONObject) localObject).put("params", new Gson().toJson(paramMap));
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    paramNetworkCallback.onSucceed((JSONObject) localObject);
  }

  @Override
  protected void doHTTPPost(String paramString, Map<String, String> paramMap,
      NetworkInterface.NetworkCallback<JSONObject> paramNetworkCallback) {
    HashMap localHashMap;
    if (!TextUtils.isEmpty(this.imei)) {
      // The caller's map is changed in place, so the imei field stays in it.
      paramMap.put("imei", this.imei);
      this.owner.statusText = this.imei;
    } else {
      // Without a stored imei, the caller's value is used, and it may be null.
      this.owner.statusText = ((String) paramMap.get("imei"));
    }
    localHashMap = new HashMap();
    localHashMap.put("params", paramMap);
    localHashMap.put("url", paramString);
    // This overwrites the previous entry, so extras carries only the latest request's url and
    // params.
    this.owner.extras.put("dictPrams", localHashMap);
    new AsyncRequest(this.owner.appId, new Gson().toJson(this.owner.extras), new HttpCallbackAdapter(this,
        paramNetworkCallback)).start3();
  }

  @Override
  protected void doUpload(String paramString1, String paramString2, File paramFile, Map<String, String> paramMap,
      NetworkInterface.NetworkUploadCallback paramNetworkUploadCallback) {
  }

  @Override
  public String getExactHost() {
    return this.owner.appId;
  }

  @Override
  public String getSSLTrustCert() {
    return null;
  }

  @Override
  public void setTimeout(int paramInt) {
  }
}
