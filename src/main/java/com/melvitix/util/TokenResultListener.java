/*
 * Posts handler message 5 on the owning AuthClient with a map holding TOKEN, taken from the Result
 * text, and IMEI, the owner's statusText at that moment.
 */
package com.melvitix.util;

import android.os.Message;

import cn.com.brivotia.mobile.android.result.Result;

import java.util.HashMap;

class TokenResultListener implements Result.ResultListener {
  final AuthClient owner;

  TokenResultListener(AuthClient paramAuthClient) {
    this.owner = paramAuthClient;
  }

  @Override
  public void handleResult(Result paramResult) {
    Message localMessage = new Message();
    HashMap localHashMap = new HashMap();
    localMessage.what = 5;
    String[] arrayOfString = paramResult.toString().split(":");
    // The text is split on colons: 000000:abc gives TOKEN abc, and E1:abc gives TOKEN E1. 000000:
    // falls back to the result id, because split drops the trailing empty piece.
    if (arrayOfString.length > 1) {
      if (arrayOfString[0].equals("000000")) {
        localHashMap.put("TOKEN", arrayOfString[1]);
        localHashMap.put("IMEI", this.owner.statusText);
      } else {
        localHashMap.put("TOKEN", arrayOfString[0]);
        localHashMap.put("IMEI", this.owner.statusText);
      }
    } else {
      localHashMap.put("TOKEN", paramResult.getResultID());
      localHashMap.put("IMEI", this.owner.statusText);
    }
    localMessage.obj = localHashMap;
    this.owner.handler.sendMessage(localMessage);
  }
}
