/*
 * A Handler that routes AuthClient messages by their what code to the matching callback field on
 * the owner. The callbacks run on the Looper of the thread that creates it.
 */
package com.melvitix.util;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

class MessageDispatcher extends Handler {
  final AuthClient owner;

  MessageDispatcher(AuthClient paramAuthClient) {
    this.owner = paramAuthClient;
  }

  @Override
  public void handleMessage(Message paramMessage) {
    switch (paramMessage.what) {
    default:
      return;
    case 0: {
      // arg1 0 means success; any other value means failure.
      if (paramMessage.arg1 == 0) {
        this.owner.initCallback.onSuccess();
        return;
      }
      this.owner.initCallback.onFailure();
      return;
    }
    case 1: {
      this.owner.userStatusCallback.onObject(paramMessage.obj);
      return;
    }
    case 2: {
      this.owner.signUpCallback.onString((String) paramMessage.obj);
      return;
    }
    case 3: {
      this.owner.seedCallback.onValue(paramMessage.arg1);
      return;
    }
    case 4: {
      this.owner.tokenStatusCallback.onCode(paramMessage.arg1);
      return;
    }
    case 5: {
      this.owner.otpCallback.onMap((Map) paramMessage.obj);
      return;
    }
    // Code 6 falls out of the switch to the call below; codes 0 to 5 return first, and unknown
    // codes return in default.
    case 6:
    }
    this.owner.resultCallback.onState(paramMessage.arg1);
  }
}
