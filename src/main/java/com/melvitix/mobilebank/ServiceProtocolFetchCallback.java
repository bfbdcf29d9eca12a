/*
 * Parses the service protocol response with the S type marker, and shows the retry-later message
 * when the request fails.
 */
package com.melvitix.mobilebank;

import com.melvitix.util.AsyncRequest;
import com.melvitix.util.RequestResultCallback;

class ServiceProtocolFetchCallback implements RequestResultCallback {
    final ServiceProtocolClickListener2 outer;

    ServiceProtocolFetchCallback(ServiceProtocolClickListener2 listener) {
        this.outer = listener;
    }

    @Override
    public void onSuccess(String url, String result) {
        // The "&PType=S" argument matches the suffix ServiceProtocolClickListener2 appended.
        AsyncRequest.parseProtocol(result, "&PType=S", new ServiceProtocolInfoListener(this));
    }

    @Override
    public void onFailure(String url, String result) {
        this.outer.outer.showMessageDialog("未获取到相关协议信息，请稍后再试");
    }
}
