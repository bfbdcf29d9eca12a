/*
 * Handles the startup protocol request. A response goes to ProtocolInfoListener for parsing, and a
 * failure sets the no-title states and notifies the handler.
 */
package com.melvitix.mobilebank;

import android.os.Message;

import com.melvitix.util.AsyncRequest;
import com.melvitix.util.RequestResultCallback;

class ProtocolLoadCallback2 implements RequestResultCallback {
    final MainActivity outer;

    ProtocolLoadCallback2(MainActivity activity) {
        this.outer = activity;
    }

    @Override
    public void onSuccess(String url, String result) {
        // The empty suffix argument differs from the P and S values passed by the single-protocol
        // fetches.
        AsyncRequest.parseProtocol(result, "", new ProtocolInfoListener(this));
    }

    @Override
    public void onFailure(String url, String result) {
        this.outer.privacyProtocolState = 3;
        this.outer.serviceProtocolState = 2;
        Message message = new Message();
        message.what = 20211202;
        message.obj = Integer.valueOf(0);
        this.outer.handler.sendMessage(message);
    }
}
