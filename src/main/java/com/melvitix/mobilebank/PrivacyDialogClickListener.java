/*
 * Dialog button handler that clears MainActivity.GuideNew and dismisses the dialog. If PrivacyHelp
 * has a callback it then calls onForcedFinish; otherwise only those first two steps happen.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

/**
 * <p>
 * Dialog点击事件{@linkplain PrivacyDialogClickListener}
 * </p>
 */
class PrivacyDialogClickListener implements DialogInterface.OnClickListener {

    final PrivacyHelp helper;

    PrivacyDialogClickListener(PrivacyHelp helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.GuideNew = false;
        dialog.dismiss();
        if (helper.callback != null) {
            helper.callback.onForcedFinish();
        }


    }
}
