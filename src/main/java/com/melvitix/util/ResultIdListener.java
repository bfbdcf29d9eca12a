/*
 * Posts handler message 2 on the owning AuthClient, carrying the Result's id string as obj.
 */
package com.melvitix.util;

import android.os.Message;

import cn.com.brivotia.mobile.android.result.Result;

class ResultIdListener implements Result.ResultListener {
  final AuthClient owner;

  ResultIdListener(AuthClient paramAuthClient) {
    this.owner = paramAuthClient;
  }

  @Override
  public void handleResult(Result paramResult) {
    Message localMessage = new Message();
    localMessage.what = 2;
    localMessage.obj = paramResult.getResultID();
    this.owner.handler.sendMessage(localMessage);
  }
}
