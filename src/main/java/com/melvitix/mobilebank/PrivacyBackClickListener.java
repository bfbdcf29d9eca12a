/*
 * Click handler that asks the shared PrivacyHelp to show its second page.
 */
package com.melvitix.mobilebank;

import android.view.View;

/**
 * <p>
 * 点击事件{@linkplain PrivacyBackClickListener}
 * </p>
 */
class PrivacyBackClickListener implements View.OnClickListener {

    final PrivacyHelp helper;

    PrivacyBackClickListener(PrivacyHelp helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        helper.showSecondPage();
    }
}
