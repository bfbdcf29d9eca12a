/*
 * Rejecting the protocol clears the accepted flag and shows a dialog saying the app cannot be used
 * without agreeing.
 */
package com.melvitix.mobilebank;

import android.view.View;

class ProtocolRejectClickListener implements View.OnClickListener {
    final MainActivity outer;

    ProtocolRejectClickListener(MainActivity activity) {
        this.outer = activity;
    }

    @Override
    public void onClick(View view) {
        this.outer.protocolAccepted = false;
        this.outer.showMessageDialog("我行移动银行将按照上述协议为您提供服务，如您不同意以上协议，则无法继续使用我行手机银行。");
    }
}
