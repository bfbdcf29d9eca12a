/*
 * Records the protocol metadata from the startup fetch on the activity. Both paths end by sending
 * message 20211202 with 0 to the handler.
 */
package com.melvitix.mobilebank;

import android.os.Message;

import com.melvitix.util.ProtocolMapCallback;

import java.util.Map;

class ProtocolInfoListener implements ProtocolMapCallback {
    final ProtocolLoadCallback2 outer;

    ProtocolInfoListener(ProtocolLoadCallback2 callback) {
        this.outer = callback;
    }

    @Override
    public void onEmpty() {
        // These are the same states as ProtocolLoadCallback2.onFailure: privacy 3 and service 2,
        // the values used below when a title is missing.
        this.outer.outer.privacyProtocolState = 3;
        this.outer.outer.serviceProtocolState = 2;
        Message message = new Message();
        message.what = 20211202;
        message.obj = Integer.valueOf(0);
        this.outer.outer.handler.sendMessage(message);
    }

    @Override
    public void onParsed(boolean containProTip, boolean containProTitle, boolean containSerTitle, boolean containProUrl, boolean containProContent, Map<String, String> map) {
        System.out.println(map.toString());
        // Stored unconditionally, so it is null when ProTime is absent. SaveProTimeClickListener2
        // later saves this value under ProTime.
        this.outer.outer.protocolTime = map.get("ProTime");
        if (containProTip) {
            this.outer.outer.protocolTip = map.get("ProTip");
        }
        if (containProTitle) {
            this.outer.outer.privacyProtocolTitle = map.get("ProTitle");
            // The privacy state is 1 with a title and 3 without; the service state below is 1 or
            // 2.
            this.outer.outer.privacyProtocolState = 1;
        } else {
            this.outer.outer.privacyProtocolState = 3;
        }
        if (containSerTitle) {
            this.outer.outer.serviceProtocolTitle = map.get("SerProTitle");
            this.outer.outer.serviceProtocolState = 1;
        } else {
            this.outer.outer.serviceProtocolState = 2;
        }
        Message message = new Message();
        message.what = 20211202;
        message.obj = Integer.valueOf(0);
        this.outer.outer.handler.sendMessage(message);
    }
}
