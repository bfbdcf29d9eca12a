/*
 * On confirm, it saves the first-start flag through PrivacyHelp, then calls the callback's
 * onCallBack if one is set. The flag is saved even when there is no callback.
 */
package com.melvitix.mobilebank;

import android.view.View;

/**
 * <p>
 * 点击事件{@linkplain PrivacyConfirmClickListener}
 * </p>
 */
class PrivacyConfirmClickListener implements View.OnClickListener {

    final PrivacyHelp helper;

    PrivacyConfirmClickListener(PrivacyHelp helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        helper.saveFirstStartFlag();
        if (helper.callback != null) {
            helper.callback.onCallBack();
        }
    }
}
