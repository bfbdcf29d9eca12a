/*
 * Serializes the whole Result to a JSON string with Gson and posts it as the obj of handler
 * message 1 on the owning AuthClient.
 */
package com.melvitix.util;

import android.os.Message;

import cn.com.brivotia.mobile.android.result.Result;

import com.google.gson.Gson;

class JsonResultListener implements Result.ResultListener {
  final AuthClient owner;

  JsonResultListener(AuthClient paramAuthClient) {
    this.owner = paramAuthClient;
  }

  @Override
  public void handleResult(Result paramResult) {
    Message localMessage = new Message();
    String str = new Gson().toJson(paramResult);
    localMessage.what = 1;
    localMessage.obj = str;
    this.owner.handler.sendMessage(localMessage);
  }
}
