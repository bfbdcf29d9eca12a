/*
 * Delivers SslPostTask results on the handler's thread. For what 1, arg1 0 calls onSuccess and
 * arg1 -1 calls onFailure, both with the owner's resultCode and msg.obj as text. All other
 * messages are ignored.
 */
package com.melvitix.util;

import android.os.Handler;
import android.os.Message;

class AsyncRequestHandler extends Handler {
    final AsyncRequest owner;

    AsyncRequestHandler(AsyncRequest asyncRequest) {
        this.owner = asyncRequest;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 请求结果
                if (msg.arg1 == 0) {
                    owner.callback.onSuccess(owner.resultCode, msg.obj.toString());
                } else if (msg.arg1 == -1) {
                    owner.callback.onFailure(owner.resultCode, msg.obj.toString());
                }
                break;
        }
    }
}
