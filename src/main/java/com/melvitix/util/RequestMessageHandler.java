/*
 * Runs on the handler's thread and turns messages from worker tasks into listener calls, reading
 * results that the tasks stored on the owner before sending. Messages with what 1 and 2 go to
 * requestHandler, 3 to listener and 6 to responseHandler. Unknown what or arg1 values are ignored.
 */
package com.melvitix.util;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class RequestMessageHandler extends Handler {
    final RequestUtil owner;

    RequestMessageHandler(RequestUtil requestUtil) {
        this.owner = requestUtil;
    }

    /**
     * case 1 参数表单检索后完成的消息处理
     * case 2 获取参数出错
     * case 3 协议
     * case 6 结果回调
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 参数表单检索后完成的消息处理
                owner.requestHandler.onLoaded(owner.isCanceled, owner.isRunning, owner.isSuccess, owner.isFinished, owner.isRetry, owner.params);
                break;
            case 2: // 参数表单处理发生错误的消息处理
                owner.requestHandler.onError();
                break;
            // Sent by HttpPostTask. arg1 1 means any Protocol other than "N", 0 means Protocol
            // "N", and -1 means a status other than 200, an empty body or an exception.
            case 3:
                switch (msg.arg1) {
                    case 1:
                        // onDone gets all five fields. HttpPostTask sets method when pUrl is
                        // present and charset when it is not.
                        owner.listener.onDone(owner.isSecure, owner.contentType, owner.charset, owner.method, owner.accept);
                        break;
                    case 0:
                        owner.listener.onSuccess(owner.contentType, owner.accept);
                        break;
                    case -1:
                        owner.listener.onCancel();
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                // For what 6, arg1 1 carries a JSONObject in obj. arg1 -1 carries an error whose
                // text goes to onError with code 500.
                switch (msg.arg1) {
                    case 1:
                        owner.responseHandler.onSuccess((JSONObject) msg.obj);
                        break;
                    case -1:
                        owner.responseHandler.onError(500, String.valueOf(msg.obj));
                        break;
                    default:
                        break;
                }
                break;
        }
    }
}
