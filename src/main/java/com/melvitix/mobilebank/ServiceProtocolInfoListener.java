/*
 * Shows the parsed service protocol in a dialog when inline content is present, and otherwise
 * shows the retry-later message.
 */
package com.melvitix.mobilebank;

import com.melvitix.util.ProtocolMapCallback;

import java.util.Map;

class ServiceProtocolInfoListener implements ProtocolMapCallback {
    final ServiceProtocolFetchCallback outer;

    ServiceProtocolInfoListener(ServiceProtocolFetchCallback callback) {
        this.outer = callback;
    }

    @Override
    public void onEmpty() {
        this.outer.outer.outer.showMessageDialog("未获取到相关协议信息，请稍后再试");
    }

    @Override
    public void onParsed(boolean containProTip, boolean containProTitle, boolean containSerTitle, boolean containProUrl, boolean containProContent, Map<String, String> map) {
        // Unlike the privacy flow, a ProUrl is not followed here, so a URL-only answer ends in the
        // message dialog. The title is read from SerProTitle without a check.
        if (containProContent) {
            this.outer.outer.outer.serviceProtocolTitle = map.get("SerProTitle");
            this.outer.outer.outer.serviceProtocolContent = map.get("SerProContent");
            this.outer.outer.outer.showServiceProtocolDialog();
            return;
        }
        this.outer.outer.outer.showMessageDialog("未获取到相关协议信息，请稍后再试");
    }
}
