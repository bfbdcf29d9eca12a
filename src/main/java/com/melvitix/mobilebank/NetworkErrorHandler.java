/*
 * Handler for the privacy helper that reacts to any message by reading agreeCode and disagreeCode.
 * When agreeCode is 0, it shows a non-cancellable network alert with a single dismiss button. When
 * either code is 1, it shows the agreement dialog again. The checks are independent, so agreeCode
 * 0 together with disagreeCode 1 triggers both.
 */
package com.melvitix.mobilebank;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class NetworkErrorHandler extends Handler {
    final PrivacyHelp helper;

    NetworkErrorHandler(PrivacyHelp helper) {
        super();
        this.helper = helper;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (helper.agreeCode == 0) {
            new AlertDialog.Builder(helper.activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("请检查网络连接！")
                    .setCancelable(false)
                    .setNegativeButton("知道了", new DismissDialogListener2(this))
                    .show();
        }
        if (helper.agreeCode == 1 || helper.disagreeCode == 1) {
            helper.showAgreementDialog();
        }
    }
}
