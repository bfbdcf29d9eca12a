/*
 * Hides the bank information activity's overlay with GONE, which also removes it from layout;
 * views must be changed on the UI thread.
 */
package com.melvitix.mobilebank;

import android.view.View;

class HideViewRunnable implements Runnable {
    final BankInformationActivity activity;

    HideViewRunnable(BankInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.overlayView.setVisibility(View.GONE);
    }
}
