/*
 * Bridge handler that shows loading and queues each page request with its reply function in
 * jDatas. It starts sendGMrequest only when isSendReq is false; otherwise the request waits in the
 * queue.
 */
package com.melvitix.mobilebank;

import com.melvitix.util.BridgeHolder;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

class JsBridgeHandler implements BridgeHandler {

    final MainActivity activity;

    JsBridgeHandler(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void handler(String text, CallBackFunction function) {
        activity.ShowLoading("");
        BridgeHolder bridgeHolder = new BridgeHolder();
        bridgeHolder.setText(text);
        bridgeHolder.setBridge(function);
        activity.jDatas.add(bridgeHolder);
        if (activity.isSendReq == false) {
            // 说明上一个请求已经请求完成，可以发起下一次请求
            activity.sendGMrequest();
        }
    }
}
