/*
 * Chooses how to show the parsed privacy protocol: inline content comes first, then a document
 * URL, and otherwise an error dialog.
 */
package com.melvitix.mobilebank;

import com.melvitix.util.ProtocolMapCallback;

import java.util.Map;

class PrivacyProtocolInfoListener implements ProtocolMapCallback {
    final PrivacyProtocolFetchCallback outer;

    PrivacyProtocolInfoListener(PrivacyProtocolFetchCallback callback) {
        this.outer = callback;
    }

    @Override
    public void onEmpty() {
        this.outer.outer.outer.showMessageDialog("未获取到相关协议信息，请稍后再试");
    }

    @Override
    public void onParsed(boolean containProTip, boolean containProTitle, boolean containSerTitle, boolean containProUrl, boolean containProContent, Map<String, String> map) {
        if (containProContent) {
            // The title is read from ProTitle although only ProContent was checked, so it may be
            // null.
            this.outer.outer.outer.privacyProtocolContent = map.get("ProContent");
            this.outer.outer.outer.privacyProtocolTitle = map.get("ProTitle");
            this.outer.outer.outer.showPrivacyProtocolDialog();
        } else if (containProUrl) {
            // protocolUrl is the path DownloadFileRunnable appends to the web server address when
            // it fetches the file.
            this.outer.outer.outer.protocolUrl = map.get("ProUrl");
            this.outer.outer.outer.startDownPdf1();
        } else {
            this.outer.outer.outer.showMessageDialog("未获取到相关协议信息，请稍后再试");
        }
    }
}
