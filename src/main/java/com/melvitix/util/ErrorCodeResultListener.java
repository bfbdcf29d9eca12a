/*
 * Turns a Result into handler message 4 on the owning AuthClient, with arg1 0 when the result id
 * is IE1023 and -1 for any other id.
 */
package com.melvitix.util;

import android.os.Message;

import cn.com.brivotia.mobile.android.result.Result;

class ErrorCodeResultListener implements Result.ResultListener {
  final AuthClient owner;

  ErrorCodeResultListener(AuthClient paramAuthClient) {
    this.owner = paramAuthClient;
  }

  @Override
  public void handleResult(Result paramResult) {
    Message localMessage = new Message();
    localMessage.what = 4;
    if (paramResult.getResultID().equals("IE1023")) {
      localMessage.arg1 = 0;
    } else {
      localMessage.arg1 = -1;
    }
    this.owner.handler.sendMessage(localMessage);
  }
}
