/*
 * Parses the privacy protocol response with the P type marker, and shows the activity's
 * retry-later message when the request fails.
 */
package com.melvitix.mobilebank;

import com.melvitix.util.AsyncRequest;
import com.melvitix.util.RequestResultCallback;

class PrivacyProtocolFetchCallback implements RequestResultCallback {
    final PrivacyProtocolClickListener2 outer;

    PrivacyProtocolFetchCallback(PrivacyProtocolClickListener2 listener) {
        this.outer = listener;
    }

    @Override
    public void onSuccess(String url, String result) {
        // The "&PType=P" argument matches the suffix PrivacyProtocolClickListener2 appended to the
        // request address.
        AsyncRequest.parseProtocol(result, "&PType=P", new PrivacyProtocolInfoListener(this));
    }

    @Override
    public void onFailure(String url, String result) {
        this.outer.outer.showMessageDialog("未获取到相关协议信息，请稍后再试");
    }
}
