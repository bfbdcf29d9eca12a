/*
 * Posts handler message 0 on the owning AuthClient, with arg1 0 when the result id is 000000 and
 * -1 for any other id.
 */
package com.melvitix.util;

import android.os.Message;

import cn.com.brivotia.mobile.android.result.Result;

class SimpleResultListener implements Result.ResultListener {
  final AuthClient owner;

  SimpleResultListener(AuthClient paramAuthClient) {
    this.owner = paramAuthClient;
  }

  @Override
  public void handleResult(Result paramResult) {
    Message localMessage = new Message();
    localMessage.what = 0;
    if (paramResult.getResultID().equals("000000")) {
      localMessage.arg1 = 0;
    } else {
      localMessage.arg1 = -1;
    }
    this.owner.handler.sendMessage(localMessage);
  }
}
