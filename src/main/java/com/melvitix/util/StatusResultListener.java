/*
 * Posts handler message 3 on the owning AuthClient, with arg1 1 when the result id is 000000 and 2
 * otherwise, so arg1 is never 0.
 */
package com.melvitix.util;

import android.os.Message;

import cn.com.brivotia.mobile.android.result.Result;

class StatusResultListener implements Result.ResultListener {
  final AuthClient owner;

  StatusResultListener(AuthClient paramAuthClient) {
    this.owner = paramAuthClient;
  }

  @Override
  public void handleResult(Result paramResult) {
    Message localMessage = new Message();
    localMessage.what = 3;
    if (paramResult.getResultID().equals("000000")) {
      localMessage.arg1 = 1;
    } else {
      localMessage.arg1 = 2;
    }
    this.owner.handler.sendMessage(localMessage);
  }
}
