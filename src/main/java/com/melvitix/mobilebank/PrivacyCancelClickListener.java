/*
 * Click handler that asks the shared PrivacyHelp to show its disagree dialog and does nothing
 * else.
 */
package com.melvitix.mobilebank;

import android.view.View;

/**
 * <p>
 * 点击事件 {@linkplain PrivacyCancelClickListener}
 * </p>
 */
class PrivacyCancelClickListener implements View.OnClickListener {

    final PrivacyHelp helper;

    PrivacyCancelClickListener(PrivacyHelp helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        helper.showDisagreeDialog();
    }
}
